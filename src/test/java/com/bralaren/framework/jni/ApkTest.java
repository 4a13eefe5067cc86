/*
 * Tests the native diff and patch in Apk using two zip files that differ only by a version number.
 * A diff of old and new must produce a patch far smaller than the new file, and applying it to the
 * old file must give back the new file byte for byte. A missing input, an input that is not a
 * patch, or a truncated patch must each return -1.
 */
package com.bralaren.framework.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** libapk: a patch made from two APKs turns the old one into the new one. */
public class ApkTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A small APK-like zip: a manifest-ish text and a dex-ish binary that differs per version. */
	private File apk(String name, int version) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest versionCode=\"" + version + "\"/>").getBytes("UTF-8"));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			// Level 0 deflate keeps the dex bytes nearly raw, so the file's similarity between
			// versions is not hidden by compression.
			zip.setMethod(ZipEntry.DEFLATED);
			zip.setLevel(0);
			// Version 1 gives 41000 bytes and version 3 gives 43000.
			byte[] dex = new byte[40000 + version * 1000];
			for (int i = 0; i < dex.length; i++) {
				// At positions where i % 251 equals the version, the byte is the version;
				// elsewhere it is the low byte of i * 7. For example, i = 3 holds 3 in version 3
				// and 21 in version 1.
				dex[i] = (byte) (i % 251 == version ? version : i * 7);
			}
			zip.write(dex);
		}
		File f = tmp.newFile(name);
		Files.write(f.toPath(), bytes.toByteArray());
		return f;
	}

	@Test
	public void diffThenPatchGivesBackTheNewApk() throws Exception {
		assertTrue(Apk.isInitialized());
		File old = apk("old.apk", 1), neu = apk("new.apk", 3);
		File patch = new File(tmp.getRoot(), "p.patch"), out = new File(tmp.getRoot(), "out.apk");
		assertEquals(0, Apk.apkDiffNative(old.getPath(), neu.getPath(), patch.getPath()));
		// The patch must be under a quarter of the new file's size.
		assertTrue(patch.length() < neu.length() / 4);
		assertEquals(0, Apk.apkPatchNative(old.getPath(), patch.getPath(), out.getPath()));
		assertArrayEquals(Files.readAllBytes(neu.toPath()), Files.readAllBytes(out.toPath()));
	}

	@Test
	public void badInputFails() throws Exception {
		File old = apk("old.apk", 1), out = new File(tmp.getRoot(), "out.apk");
		// The old path with "x" added does not exist.
		assertEquals(-1, Apk.apkDiffNative(old.getPath() + "x", old.getPath(), out.getPath()));
		// an APK is no patch
		assertEquals(-1, Apk.apkPatchNative(old.getPath(), old.getPath(), out.getPath()));
		File cut = tmp.newFile("cut.patch");
		assertEquals(0, Apk.apkDiffNative(old.getPath(), apk("new.apk", 2).getPath(), cut.getPath()));
		byte[] p = Files.readAllBytes(cut.toPath());
		// A patch cut to half its length must be rejected.
		Files.write(cut.toPath(), java.util.Arrays.copyOf(p, p.length / 2));
		assertEquals(-1, Apk.apkPatchNative(old.getPath(), cut.getPath(), out.getPath()));
	}
}
