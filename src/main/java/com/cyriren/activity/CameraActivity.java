/*
 * Opens a photo flow with cropping off and compression on, writes the result to a fixed cache file
 * name, and forwards that image to PostActivity under the extra postcamera. On creation it first
 * looks for that file in the cache folder. If the file is found, the image is forwarded and the
 * activity closes at once; otherwise the take button is clicked programmatically. Cancelling
 * request 1 closes it too.
 */
package com.cyriren.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.bralaren.framework.activity.PhotoChooserActivity;
import com.cyriren.R;
import com.cyriren.app.activity.PostActivity;

import java.io.File;

public class CameraActivity extends PhotoChooserActivity {
	
	public static final String CAMERAFILE = "camera.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getCachePicFolderName(), getCompressPicFileName());
		if (file.exists()) {
			// A compressed image from an earlier run is reused instead of taking a new one.
			gotoPostActivity(Uri.fromFile(file));
			finish();
		} else {
			btnTake.performClick();
		}
	}
	
	@Override
	protected int getContentViewResId() {
		return R.layout.activity_photochooser;
	}
	
	@Override
	protected void onFindView() {
		super.onFindView();
		crop = false;
		compress = true;
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
	}
	
	@Override
	protected String getCompressPicFileName() {
		return CAMERAFILE;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// request code 1: taking a picture was cancelled
		if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}
	
	@Override
	protected void onSetResultCompress(Intent data) {
		super.onSetResultCompress(data);
		// Whatever parcelable the result intent holds under data is passed on unchanged.
		gotoPostActivity(data.getParcelableExtra("data"));
	}
	
	private void gotoPostActivity(Parcelable uri) {
		Intent intent = new Intent(this, PostActivity.class);
		intent.putExtra("postcamera", uri);
		startActivity(intent);
	}

}
