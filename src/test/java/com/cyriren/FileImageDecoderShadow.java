package com.cyriren;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * The host's part: Robolectric's legacy ImageDecoder shadow lacks the file form that SDK 35 calls
 * (with a length), so ImageView.setImageURI of a file gave no decoder. It decodes the file as a stream.
 */
@Implements(ImageDecoder.class)
public class FileImageDecoderShadow extends ShadowImageDecoder {

	@Implementation
	protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) throws IOException {
		return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
	}
}
