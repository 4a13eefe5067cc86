/*
 * Checks two stored settings. The user id from a login is kept for the next start. With logging to
 * storage off, nothing lands in the log directory; once it is on, an error is written as a line
 * ending in " E/Tag: message". A request to an unreachable address then fails with debug off, and
 * with debug on it finishes with the callback proxy's debug JSON parsed.
 */
package com.cyriren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.data.model.BaseModel;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;
import com.bralaren.framework.utils.LogUtils;
import com.cyriren.Application;
import com.cyriren.Host;
import com.cyriren.app.entity.NotifyEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.parser.NotifyParser;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

	@Test
	public void theUsersIdIsKeptForTheNextStart() {
		// No id is stored before the first login.
		assertNull(Preference.getUserEntity().id);
		UserEntity.get().login("u7");
		assertEquals("u7", Preference.getUserEntity().id);
	}

	@Test
	public void theLogSwitchWritesTheLogFileAndTheDebugSwitchAnswersFailedRequests() throws Exception {
		File dir = Application.get().getExternalFilesDir("log");
		LogUtils.info("Test", "not stored");
		// dir.list() is null when the directory does not exist yet, which counts as zero files.
		assertEquals(0, dir.list() == null ? 0 : dir.list().length);
		Preference.setIsStorageLog(true);
		LogUtils.error("Test", "stored line");
		// Takes the first file in the log directory as the log written by the error call.
		String log = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), "UTF-8");
		assertTrue(log, log.endsWith(" E/Test: stored line\n"));
		assertFalse(log.contains("not stored"));

		// One slot per pass, written by the callbacks; an array because the anonymous callback can
		// only capture final locals.
		final String[] got = new String[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			Preference.setIsDebug(i == 1);
			Entity<NotifyEntity> entity = new Entity<NotifyEntity>();
			// Port 1 on the loopback address, so the real request cannot succeed.
			entity.setBaseUrl("http://127.0.0.1:1/count");
			// With retries off, the failure reaches the callback on the first attempt.
			entity.setRetryOnError(false);
			entity.setParser(new NotifyParser());
			HttpFactory.get().createHttp(entity, new BaseModel.CallbackProxy<NotifyEntity>(new Callback<NotifyEntity>() {
				public void onFinish(Entity<NotifyEntity> e) { got[n] = "finish " + e.getParsedData().zhiyin; }
				public void onError(Entity<NotifyEntity> e) { got[n] = "error"; }
			}) {
				protected String getDebugJson() {
					return "{\"errorcode\":\"0\",\"result\":{\"around_count\":1,\"zhiyin_count\":2}}";
				}
			}).excute();
			Host.waitFor(() -> got[n] != null);
		}
		// Pass 0 (debug off) must fail, while pass 1 (debug on) parses zhiyin_count 2 from the
		// debug JSON, giving "finish 2".
		assertEquals("error", got[0]);
		assertEquals("finish 2", got[1]);
	}
}
