package com.bralaren.framework.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.R;
import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.utils.ImageUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * Takes a picture with the camera app into the picture cache folder, optionally crops it, and
 * optionally compresses it. The result Uri is returned in the extra "data".
 */
public class PhotoChooserActivity extends BaseActivity {

	/** Request code of the camera. */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_CROP = 2;
	private static final String CAPTURE_FILE = "capture.jpg";
	private static final String CROP_FILE = "crop.jpg";
	/** Largest size of a compressed picture, in bytes. */
	private static final long COMPRESS_SIZE = 512 * 1024;

	protected View btnTake;
	/** Crop the picture after it is taken. */
	protected boolean crop;
	/** Compress the picture; the result then arrives in onSetResultCompress. */
	protected boolean compress;

	/**
	 * Path of the folder that holds the taken and compressed pictures.
	 */
	public static String CachePicFolder() {
		File dir = BaseApplication.get().getExternalCacheDir();
		if (dir == null) dir = BaseApplication.get().getCacheDir();
		return new File(dir, "photochooser").getAbsolutePath();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewResId());
	}

	protected int getContentViewResId() {
		return R.layout.activity_photochooser;
	}

	/** The cache folder, created if missing. */
	protected String getCachePicFolderName() {
		String folder = CachePicFolder();
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		return folder;
	}

	/** Name of the compressed picture, random by default. */
	protected String getCompressPicFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return "compress" + format.format(new Date()) + "_" + new Random().nextInt(100000) + ".jpg";
	}

	@Override
	protected void onFindView() {
		super.onFindView();
		Button button = new Button(this);
		button.setText(R.string.widget_photochooser_camera);
		addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		btnTake = button;
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		btnTake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCachePicFolderName(), CAPTURE_FILE)));
				try {
					startActivityForResult(intent, REQUEST_CAMERA);
				} catch (ActivityNotFoundException e) {
					// No camera app: handled like a cancelled capture.
					onActivityResult(REQUEST_CAMERA, RESULT_CANCELED, null);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAMERA) {
			Uri uri = Uri.fromFile(new File(getCachePicFolderName(), CAPTURE_FILE));
			if (crop) {
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCachePicFolderName(), CROP_FILE)));
				startActivityForResult(intent, REQUEST_CROP);
			} else {
				onPictureReady(uri);
			}
		} else if (requestCode == REQUEST_CROP) {
			onPictureReady(Uri.fromFile(new File(getCachePicFolderName(), CROP_FILE)));
		}
	}

	private void onPictureReady(final Uri uri) {
		if (!compress) {
			setResult(RESULT_OK, new Intent().putExtra("data", uri));
			finish();
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.MDialogStyle);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.photochooser_compress);
		dialog.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		// Decoding and encoding run off the main thread; the result is posted back.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri result = uri;
				Bitmap bitmap = ImageUtils.compressBitmapByBound(PhotoChooserActivity.this, uri,
						WindowManager.get().getScreenWidth() * 2, WindowManager.get().getScreenHeight() * 2);
				if (bitmap != null) {
					Uri compressed = ImageUtils.compressBitmapByQuanlity(bitmap, COMPRESS_SIZE, getCachePicFolderName(), getCompressPicFileName());
					// Without a compressed copy the original picture is returned.
					if (compressed != null) result = compressed;
				}
				final Intent data = new Intent().putExtra("data", result);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed()) return;
						dialog.dismiss();
						onSetResultCompress(data);
					}
				});
			}
		}).start();
	}

	/**
	 * Receives the compressed picture's Uri in the extra "data". By default it is returned as this
	 * activity's result and the activity closes.
	 */
	protected void onSetResultCompress(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}
}
