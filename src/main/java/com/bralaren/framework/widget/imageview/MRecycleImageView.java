package com.bralaren.framework.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bralaren.framework.widget.base.MImageView;

/**
 * Image view that skips drawing a bitmap already recycled (e.g. evicted from the image cache)
 * instead of crashing on it.
 */
public class MRecycleImageView extends MImageView {

	/**
	 * Changes a downloaded bitmap before it is cached and shown.
	 */
	public interface IProcessCallback {
		Bitmap processBitmap(String url, Bitmap bmp);
	}

	/**
	 * Progress of a download: begin, rate 0-100, end.
	 */
	public interface IStatusChanged {
		void onBegin();

		void onProgress(int rate);

		void onEnd();
	}

	public MRecycleImageView(Context context) {
		super(context);
	}

	public MRecycleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && bitmap.isRecycled()) {
				return;
			}
		}
		super.onDraw(canvas);
	}
}
