/*
 * Draws a progress bar on an image view: a tiled background bitmap, then up to two tiled
 * foreground bitmaps, each clipped to its own percentage. Horizontal bars fill from the left and
 * vertical bars from the bottom. setProgress and setProgress2 start a worker thread that counts
 * towards the target and posts each step to a handler. The handler calls drawProgress or
 * drawProgress2 on its own thread to store the value and invalidate. Bitmaps are recycled on
 * detach and decoded again from their saved resource ids on attach. An optional tip text follows
 * the edge of the horizontal first layer, or sits above the vertical second layer.
 */
package com.bralaren.framework.widget.chart;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bralaren.framework.utils.ImageUtils;
import com.bralaren.framework.widget.base.MImageView;

public class RectProgressBar extends MImageView {
	/**
	 * Read at every onDraw. Changing it does not invalidate by itself.
	 */
	private boolean isHorizontal = false;// 默认为纵向

	private Drawable fgShadeDrawable;// 水平进度条的末端封口图素
	private Drawable fgShadeDrawable2;

	private BitmapDrawable bgDrawable;// 底层的图素
	private BitmapDrawable fgDrawable;// 底层的第一前景图素
	private BitmapDrawable fgDrawable2;// 底层的第二前景图素
	/**
	 * onAttachedToWindow uses these ids to decode the bitmaps again after onDetachedFromWindow
	 * recycled them.
	 */
	private int bgRes, fgRes, fgRes2;// 上面三个图素的资源，重新附着到窗口时据此重新载入

	/**
	 * These hold the percentages actually drawn. The terminate values below are where each
	 * animation stops.
	 */
	private int progress;// 第一前景图素的当前显示比例
	private int progress2;// 第二前景图素的当前显示比例
	private boolean isShowProgress;// 第一前景图素的显示状态标识量
	private boolean isShowProgress2;// 第二前景图素的显示状态标识量

	private int terminateProgress;// 第一前景图素的目标显示比例
	private int terminateProgress2;// 第二前景图素的目标显示比例

	private Resources rsc = getResources();

	public RectProgressBar(Context context) {
		this(context, null);
	}

	public RectProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * These handlers bind to the looper of the thread that creates the view. Worker threads post
	 * progress values in msg.what, and the redraw runs on that looper thread, keeping the show flag
	 * last set. Values from a thread that a later call has replaced are dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == loadingThread)
				drawProgress(msg.what, isShowProgress);
		}
	};

	private Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj == loadingThread2)
				drawProgress2(msg.what, isShowProgress2);
		}
	};

	/**
	 * Each field holds the newest animation thread. An older thread stops looping once it is no
	 * longer the one stored here, and the handlers drop its messages.
	 */
	private volatile Thread loadingThread;
	private volatile Thread loadingThread2;

	public RectProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// paint1 already exists, because field initializers run after super() and before this
		// body. paint2 is created here.
		paint1.setStyle(Paint.Style.FILL);
		paint1.setColor(Color.rgb(100, 100, 100));
		paint1.setAntiAlias(true);// 设置画笔的锯齿效果
		paint1.setTypeface(Typeface.DEFAULT_BOLD);

		paint2 = new Paint();
		paint2.setStyle(Paint.Style.FILL);
		paint2.setColor(Color.rgb(240, 80, 143));
		paint2.setAntiAlias(true);// 设置画笔的锯齿效果
		paint2.setTypeface(Typeface.DEFAULT_BOLD);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 设定进度条的显示方向
	 * 
	 * @param yes
	 *            true表示为水平方向排列
	 */
	public void setIsHorizontal(boolean yes) {
		isHorizontal = yes;
	}

	/**
	 * 设定水平放大是头尾的封口图素
	 * 
	 * 
	 */
	public void setFgShadeDrawableRes(int drawableRes) {
		fgShadeDrawable = rsc.getDrawable(drawableRes);
		invalidate();
	}

	public void setFgShadeDrawableRes2(int drawableRes) {
		fgShadeDrawable2 = rsc.getDrawable(drawableRes);
		invalidate();
	}

	/**
	 * 设置背景图素
	 * 
	 * @param drawableRes
	 *            图素的资源
	 */
	public void setBgDrawable(int drawableRes) {
		bgRes = drawableRes;
		// A new bitmap is decoded on every call. The id is saved first so a later reattach can
		// reload it.
		Bitmap bitmap = ImageUtils.decodeResource(getResources(), drawableRes);
		bgDrawable = new BitmapDrawable(getResources(), bitmap);

		invalidate();
	}

	/**
	 * 设置进度条的前景的第一层图素
	 * 
	 * @param drawableRes
	 *            图素的资源
	 */
	public void setFgDrawable(int drawableRes) {
		fgRes = drawableRes;
		Bitmap bitmap = ImageUtils.decodeResource(getResources(), drawableRes);
		fgDrawable = new BitmapDrawable(getResources(), bitmap);

		invalidate();
	}

	/**
	 * 设置进度条的前景的第二层图素
	 * 
	 * @param drawableRes
	 *            图素的资源
	 */
	public void setFgDrawable2(int drawableRes) {
		fgRes2 = drawableRes;
		Bitmap bitmap = ImageUtils.decodeResource(getResources(), drawableRes);
		fgDrawable2 = new BitmapDrawable(getResources(), bitmap);

		invalidate();
	}

	/**
	 * 重新附着到窗口时载入分离时回收的位图
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// isRecycled is false for a null drawable, so layers that were never set stay null and no
		// unset id is decoded.
		if (isRecycled(bgDrawable))
			setBgDrawable(bgRes);
		if (isRecycled(fgDrawable))
			setFgDrawable(fgRes);
		if (isRecycled(fgDrawable2))
			setFgDrawable2(fgRes2);
	}

	/**
	 * 从窗口分离时回收位图
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 解决释放时，整个进程占用内存过大，而导致的系统强制关闭问题，具体问题在于位图Drawable未作回收。
		// 切记。此处需要特别小心，如果释放了不该释放的，可能会出现不易察觉的显示问题
		recycleDrawable(bgDrawable);
		recycleDrawable(fgDrawable);
		recycleDrawable(fgDrawable2);
	}

	private boolean isRecycled(BitmapDrawable drawable) {
		return drawable != null && drawable.getBitmap() != null && drawable.getBitmap().isRecycled();
	}

	private void recycleDrawable(BitmapDrawable drawable) {
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/* -- begin drawProgressbar -- */
	/**
	 * 设置第一前景层的当前显示百分比及是否显示
	 * 
	 * @param progress
	 *            允许0到100之间的数值
	 * @param isShowProgress
	 *            当前状态是否显示
	 */
	public void setProgress(int progress, boolean isShowProgress) {
		this.isShowProgress = isShowProgress;
		// The show flag is stored even when progress is out of range. In that case the target and
		// any running animation stay as they are.
		if (progress >= 0 & progress <= 100) {
			this.terminateProgress = progress;
			// Each call starts a new animation thread, and any thread still running stops.
			loading();
		}
	}

	/**
	 * 设置第一前景层的当前显示百分比及是否显示
	 * 
	 * @param progress
	 *            允许0到100之间的数值
	 * @param isShowProgress
	 *            当前状态是否显示
	 */
	public void drawProgress(int progress, boolean isShowProgress) {
		// Draws the value at once, with no animation. The handler calls this for each animation
		// step.
		this.isShowProgress = isShowProgress;
		if (progress >= 0 & progress <= 100) {
			this.progress = progress;
			invalidate();// 重绘该view
		}
	}

	private synchronized void loading() {
		Thread t = new Thread() {
			@Override
			public void run() {
				int i = 0;
				// The loop steps by 8 until within 5 of the target, then by 1, with 40ms per step.
				// Steps past the target are sent as the target: 20 sends 8, 16, 17, 18, 19, 20, 20.
				while (i <= terminateProgress && this == loadingThread) {
					try {
						if (i < (terminateProgress - 5))
							i += 8;
						else
							++i;
						handler.obtainMessage(Math.min(i, terminateProgress), this).sendToTarget();
						sleep(40);
					} catch (InterruptedException e) {
						// An interrupt only cuts that step's sleep short. The loop goes on while
						// this thread is still current.
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		loadingThread = t;
		t.start();
	}

	/* -- begin drawProgress2 -- */
	/**
	 * 设置第二前景层的当前显示百分比及是否显示
	 * 
	 * @param progress2
	 *            允许0到100之间的数值
	 * @param isShowProgress2
	 *            当前状态是否显示
	 */
	public synchronized void setProgress2(int progress2, boolean isShowProgress2) {
		this.isShowProgress2 = isShowProgress2;
		if (progress2 >= 0 & progress2 <= 100) {
			this.terminateProgress2 = progress2;
			loading2();
		}
	}

	/**
	 * 设置第二前景层的当前显示百分比及是否显示
	 * 
	 * @param progress2
	 *            允许0到100之间的数值
	 * @param isShowProgress2
	 *            当前状态是否显示
	 */
	public synchronized void drawProgress2(int progress2, boolean isShowProgress2) {
		this.isShowProgress2 = isShowProgress2;
		if (progress2 >= 0 & progress2 <= 100) {
			this.progress2 = progress2;
			invalidate();// 重绘该view
		}
	}

	private synchronized void loading2() {
		Thread t = new Thread() {
			@Override
			public void run() {
				int i = 0;
				// Uses the same stepping and stop rule as loading, for the second layer.
				while (i <= terminateProgress2 && this == loadingThread2) {
					try {
						if (i < (terminateProgress2 - 5))
							i += 8;
						else
							++i;
						handler2.obtainMessage(Math.min(i, terminateProgress2), this).sendToTarget();
						sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				super.run();
			}
		};
		loadingThread2 = t;
		t.start();
	}

	// 绘制文字提示部分

	// 实例化画笔并打开抗锯齿和定义font属性
	private Paint paint1 = new Paint();
	private Paint paint2;

	private String tipText = null;// 需要显示的文字内容
	private int tipTextSize = 35;// 文字的大小(单位：像素)
	private int tipTextMarginLeft = 20;

	/**
	 * This many pixels are taken off the horizontal first layer's fill whenever tip text is set.
	 */
	private int tipTextWidthOffset = 110;

	public void setTipText(String txt) {
		// 按屏幕宽度换算文字大小
		int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

		// The size is scaled to screen width against a 768px reference and replaces any size set
		// earlier: a 1080px screen gives 35 * 1080 / 768 = 49px. Call setTipTextSize afterwards to
		// keep a fixed size. Neither method invalidates.
		this.tipTextSize = 35 * screenWidth / 768;// 768是参考基准
		this.tipText = txt;
	}

	public void setTipTextSize(int size) {
		this.tipTextSize = size;
	}

	public void setTipTextMarginLeft(int size) {
		this.tipTextMarginLeft = size;
	}

	protected void onDraw(Canvas canvas) {
		// The background is tiled before super.onDraw, so the image's own content lies on it, and
		// both foreground layers are drawn after, on top.
		if (bgDrawable != null) {
			Bitmap bitmap = bgDrawable.getBitmap();
			if (isHorizontal) {
				ImageUtils.drawHRepeaterInPix(0, 0, getWidth(), getHeight(),
						bitmap, canvas);
			} else {
				ImageUtils.drawVRepeaterInPix(0, 0, getWidth(), getHeight(),
						bitmap, canvas);
			}
		}
		super.onDraw(canvas);

		if (fgDrawable != null && isShowProgress) {
			Bitmap bitmap = fgDrawable.getBitmap();
			if (isHorizontal) {
				// Width 500 at 50% gives 250, or 140 with tip text. Once the fill is under 110px,
				// the tip text makes it negative and the clip is empty.
				int progressCurr = getWidth() * progress / 100;
				if (tipText != null) {
					progressCurr -= tipTextWidthOffset;// 微调校正崩溃进度条的位置，满足实际效果
				}
				canvas.save();
				canvas.clipRect(0, 0, 0 + progressCurr, getHeight());
				ImageUtils.drawHRepeaterInPix(0, 0, 0 + progressCurr,
						getHeight(), bitmap, canvas);
				canvas.restore();

				if (fgShadeDrawable != null) {
					// 绘制进度条崩溃边缘的封口图素
					canvas.save();
					// The end cap sits just right of the fill edge at its intrinsic size and is
					// clipped to that size, so it moves with the progress.
					canvas.clipRect(0 + progressCurr, 0, 0 + progressCurr
							+ fgShadeDrawable.getIntrinsicWidth(),
							0 + fgShadeDrawable.getIntrinsicHeight());
					fgShadeDrawable.setBounds(0 + progressCurr, 0,
							0 + progressCurr
									+ fgShadeDrawable.getIntrinsicWidth(), 0
									+ fgShadeDrawable.getIntrinsicHeight());
					fgShadeDrawable.draw(canvas);
					canvas.restore();
				}

				// 绘制进度条上面的文字提示
				if (tipText != null) {
					canvas.save();
					paint1.setTextSize(tipTextSize);
					float len = paint1.measureText(tipText);
					// The text is clipped to start at the fill edge. Its baseline is (height -
					// size) / 2 + size * 30 / 35, so height 60 and size 35 give 12 + 30 = 42.
					canvas.clipRect(0 + progressCurr, 0, 0 + progressCurr
							+ len + tipTextMarginLeft, 0 + getHeight());
					canvas.drawText(tipText, 0 + progressCurr
							+ tipTextMarginLeft,
							0
									+ (0 + getHeight() - tipTextSize)
									/ 2
									+ (tipTextSize * 30 / 35), paint1);
					canvas.restore();
				}

			} else {
				// A vertical fill grows from the bottom: height 200 at 30% gives 60, so rows 140
				// to 200 are drawn.
				int progressCurr = getHeight() * progress / 100;
				canvas.save();
				canvas.clipRect(0, 0 + getHeight() - progressCurr, getWidth(),
						getHeight());
				ImageUtils.drawVRepeaterInPix(0, 0 + getHeight() - progressCurr,
						getWidth(), getHeight(), bitmap, canvas);
				canvas.restore();
			}
		}
		// The second layer is drawn after the first, so it covers the first wherever both are
		// shown.
		if (fgDrawable2 != null && isShowProgress2) {
			Bitmap bitmap = fgDrawable2.getBitmap();
			if (isHorizontal) {
				int progressCurr = getWidth() * progress2 / 100;
				canvas.save();
				canvas.clipRect(0, 0, 0 + progressCurr, getHeight());
				ImageUtils.drawHRepeaterInPix(0, 0, 0 + progressCurr,
						getHeight(), bitmap, canvas);
				canvas.restore();

				if (fgShadeDrawable2 != null) {
					// 绘制进度条崩溃边缘的封口图素
					canvas.save();
					canvas.clipRect(0 + progressCurr, 0, 0 + progressCurr
							+ fgShadeDrawable2.getIntrinsicWidth(),
							0 + fgShadeDrawable2.getIntrinsicHeight());
					fgShadeDrawable2.setBounds(0 + progressCurr, 0,
							0 + progressCurr
									+ fgShadeDrawable2.getIntrinsicWidth(), 0
									+ fgShadeDrawable2.getIntrinsicHeight());
					fgShadeDrawable2.draw(canvas);
					canvas.restore();
				}

			} else {
				int progressCurr = getHeight() * progress2 / 100;

				canvas.save();
				canvas.clipRect(0, 0 + getHeight() - progressCurr, getWidth(),
						getHeight());
				ImageUtils.drawVRepeaterInPix(0, 0 + getHeight() - progressCurr,
						getWidth(), getHeight(), bitmap, canvas);
				canvas.restore();

				// 绘制进度条上面的文字提示
				if (tipText != null) {
					canvas.save();
					// A smaller size is used, 3/5 of the tip size plus 2 (23 for 35). The baseline
					// sits that far above the fill's top, at the left edge.
					paint2.setTextSize(tipTextSize * 3 / 5 + 2);
					canvas.drawText(tipText, 0, 0 + getHeight() - progressCurr
							- (tipTextSize * 3 / 5 + 2), paint2);
					canvas.restore();
				}
			}
		}
	}
}
