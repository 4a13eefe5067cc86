/*
 * Shows an image inside a frame whose size is clamped to a Boundary of minimum and maximum width
 * and height. setImageUrl chooses loadImageWeb or loadImageLocal, and each passes an
 * ImageWorker.ProcessCallback to ImageFetcher. Those callbacks resize the frame and the inner
 * MRecycleImageView, swap background drawables and move mLoadStatus from NOTSET through LOADING to
 * SUCC or ERROR. They act only while their URL still equals mImageUrl, so a result for a replaced
 * URL is dropped. Nothing loads until a Boundary with four positive limits is set.
 */
package com.bralaren.framework.widget.imageview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralaren.framework.R;
import com.bralaren.framework.cache.image.ImageCache;
import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.cache.image.ImageWorker;
import com.bralaren.framework.manager.TextModeManager;
import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.utils.ImageUtils;
import com.bralaren.framework.widget.base.MFrameLayout;
import com.bralaren.framework.widget.base.MProgressBar;
import com.bralaren.framework.widget.base.MTextView;

import java.io.File;

public class MBoundaryImageView extends MFrameLayout {
	
	// ////////////////////////////////////////////////////////////////////////////////////////
    // Attrs
	// ////////////////////////////////////////////////////////////////////////////////////////
	protected String mImageUrl;
	/**
	 * Directory for cached bitmaps; when empty, no cache file is read or written.
	 */
	protected String mImageFolder;
	/**
	 * Size limits for the frame; setImageUrl does nothing while this is null or any of its four
	 * limits is not positive.
	 */
	protected Boundary mBoundary;
	/**
	 * Background drawables, passed through ThemeHelper.getResourceID before use: shown while
	 * loading, as the fallback in text mode, and after a failed web load.
	 */
	protected int mLoadingResID, mTapToLoadResID, mLoadErrResID;
	/**
	 * Holds one of NOTSET, LOADING, SUCC or ERROR; the click handler and setImageUrl both read it.
	 */
	protected int mLoadStatus;
    protected MRecycleImageView mImageView;
    protected MTextView mProgressText;
    protected View mLayoutProgress;
    protected MProgressBar mProgressBar;
    /**
     * When true, isTextMode defers to TextModeManager; when false, text mode is ignored.
     */
    protected boolean mCheckPicMode;
    /**
     * Caller's click listener; while set, it replaces the built-in retry on click.
     */
    protected View.OnClickListener mClickListener;
    protected MRecycleImageView.IProcessCallback mProcessCallback;
    protected MRecycleImageView.IStatusChanged mStatusListener;
    
    // ////////////////////////////////////////////////////////////////////////////////////////
    // Const
	// ////////////////////////////////////////////////////////////////////////////////////////
    private static final int NOTSET = 0;
    private static final int LOADING = 1;
    private static final int SUCC = 2;
    private static final int ERROR = 3;

    public MBoundaryImageView(Context context) {
        super(context);
        initializeImageView();
    }

    public MBoundaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeImageView();
    }

    public MBoundaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeImageView();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Resetting status and URL lets the same URL load again after the view is reattached,
    	// instead of being skipped as already loaded.
    	mLoadStatus = NOTSET;
    	mImageUrl = null;
    }

    @Override
    protected void initializeAttr(AttributeSet attrs, int defStyle) {
        super.initializeAttr(attrs, defStyle);
        TypedArray dataTypedArray = getContext().obtainStyledAttributes(
        		attrs, R.styleable.DataContext, defStyle, 0);
        // src
        String src = dataTypedArray.getString(R.styleable.DataContext_binding_imgsrc);
        // The imgsrc binding holds src, which setDataContext reads back.
        mProxy.setBindingValue(R.styleable.DataContext_binding_imgsrc, src);
        dataTypedArray.recycle();
        
    	// Attribute values go through the setters, so they can later be changed in code with the
    	// same effect.
    	TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MImageView);
    	// 图片缓存路径
    	String folder = typedArray.getString(R.styleable.MImageView_MImageView_cacheFolder);
    	setImageCacheFolder(folder);
    	
    	// 显示尺寸
    	String boundary = typedArray.getString(R.styleable.MImageView_MImageView_boundary);
    	if (!TextUtils.isEmpty(boundary)) {
    		// Expects "minWidth,maxWidth,minHeight,maxHeight"; for example "100,300,100,200" gives
    		// widths 100 to 300 and heights 100 to 200.
    		String[] bounds = boundary.split(",");
    		// Any other number of parts is ignored and leaves the boundary unset.
    		if (bounds.length == 4) {
    			try {
    				Boundary bd = new Boundary(
    						Integer.parseInt(bounds[0].trim()),
    						Integer.parseInt(bounds[1].trim()),
    						Integer.parseInt(bounds[2].trim()),
    						Integer.parseInt(bounds[3].trim()));
    				setBoundary(bd);
    			} catch (Exception e) {
    				// A part that is not an integer lands here, and the previous boundary stays in
    				// place.
    				e.printStackTrace();
    			}
    		}
    	}
    	
    	// 点击加载图片
    	int taptoload = typedArray.getResourceId(R.styleable.MImageView_MImageView_tapToLoad, 0);
    	setTapToLoadResID(taptoload);
    	
    	// 加载图片中的图片
    	int loading = typedArray.getResourceId(R.styleable.MImageView_MImageView_loading, 0);
    	setLoadingResID(loading);
    	
    	// 加载图片错误的图片
    	int loaderr = typedArray.getResourceId(R.styleable.MImageView_MImageView_loadErr, 0);
    	setLoadErrResID(loaderr);
    	
    	typedArray.recycle();
    }
    
    @Override
    public void setDataContext(Object data) {
    	super.setDataContext(data);
    	try {
    		// src
	    	if (mProxy.hasBindingValue(R.styleable.DataContext_binding_imgsrc)) {
				// Handles the bound value by its type: Bitmap, Drawable and Integer resources go
				// straight onto the inner view and skip setImageUrl and its boundary check. Uri
				// and String are loaded as URLs, and any other type is ignored.
				Object objSrc = mProxy.getBindingValue(R.styleable.DataContext_binding_imgsrc);
		    	if (objSrc != null) {
		    		if (objSrc instanceof Bitmap) {
		    			mImageView.setImageBitmap((Bitmap)objSrc);
		    		} else if (objSrc instanceof Drawable) {
		    			mImageView.setImageDrawable((Drawable)objSrc);
		    		} else if (objSrc instanceof Integer) {
		    			mImageView.setImageResource((Integer)objSrc);
		    		} else if (objSrc instanceof Uri) {
		    			setImageUrl(((Uri)objSrc).toString());
		    		} else if (objSrc instanceof String) {
		    			setImageUrl((String)objSrc);
		    		} 
		    	} else {
		    		// A null binding clears the URL; with a valid boundary this hides the image
		    		// and shows the loading background.
		    		setImageUrl(null);
		    	}
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private void initializeImageView() {
    	createImageView();
    	mCheckPicMode = true;
    	// The built-in listener is registered through super because the overridden
    	// setOnClickListener only stores the caller's listener and never replaces this one.
    	super.setOnClickListener(new OnClickListener() {
    		
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					mClickListener.onClick(v);
				} else if (mLoadStatus == NOTSET || mLoadStatus == ERROR) {
					loadImageWeb();
				}
			}
		});
    }
    
    private void createImageView() {
    	mImageView = new MRecycleImageView(getContext());
		// Stays hidden until a load finishes; until then the container's background drawable is
		// what shows.
		mImageView.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = 
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.TOP;
		addView(mImageView, lp);
    }
    
    public void addProgressView(int viewResId,
    		int prgbarResId, int prgtxtResId) {
    	if (viewResId > 0) {
    		// Inflated with no parent, then added with full width and centred vertically; it stays
    		// hidden until an HTTP download begins.
    		mLayoutProgress = LayoutInflater.from(mContext).inflate(viewResId, null, false);
    		if (mLayoutProgress != null) {
    			mLayoutProgress.setVisibility(GONE);
    			FrameLayout.LayoutParams lpLayout = new FrameLayout.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    			lpLayout.gravity = Gravity.CENTER_VERTICAL;
    			addView(mLayoutProgress, lpLayout);
    			if (prgbarResId > 0) {
    				View prgbar = mLayoutProgress.findViewById(prgbarResId);
    				// The bar and text are kept only if the found view has the expected type;
    				// otherwise the field keeps its previous value.
    				if (prgbar != null && prgbar instanceof MProgressBar) {
    					mProgressBar = (MProgressBar) prgbar;
    				}
    			}
    			if (prgtxtResId > 0) {
    				View prgtxt = mLayoutProgress.findViewById(prgtxtResId);
    				if (prgtxt != null && prgtxt instanceof MTextView) {
    					mProgressText = (MTextView) prgtxt;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Stores the given bar and text as they are, so either may be null; only a non-null prgView
     * changes anything.
     */
    public void addProgressView(View prgView, MProgressBar prgbar, MTextView prgtxt) {
    	if (prgView != null) {
    		mLayoutProgress = prgView;
    		mLayoutProgress.setVisibility(GONE);
			FrameLayout.LayoutParams lpLayout = new FrameLayout.LayoutParams(
    				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpLayout.gravity = Gravity.CENTER_VERTICAL;
			addView(mLayoutProgress, lpLayout);
			mProgressBar = prgbar;
			mProgressText = prgtxt;
    	}
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
	   		// Only stores the listener; the handler set in initializeImageView calls it.
	   		mClickListener = listener;
	}
    
    public void setProcessCallbackListener(MRecycleImageView.IProcessCallback listener) {
    	mProcessCallback = listener;
    }
    
    public void setStatusListener(MRecycleImageView.IStatusChanged listener) {
    	mStatusListener = listener;
    }
    
    public MRecycleImageView getImageView() {
    	return mImageView;
    }
    
    public void setBoundary(Boundary value) {
    	mBoundary = value;
    }
    
    public void setLoadingResID(int value) {
    	mLoadingResID = value;
    }
    
    public void setTapToLoadResID(int value) {
    	mTapToLoadResID = value;
    }
    
    public void setLoadErrResID(int value) {
    	mLoadErrResID = value;
    }
    
    public void setImageCacheFolder(String value) {
    	mImageFolder = value;
    }
    
    public void setCheckPicMode(boolean value) {
    	mCheckPicMode = value;
    }
    
    public void setImageUrl(String value) {
    	setImageUrl(value, false);
    }
    
    public void setImageUrl(String value, boolean loadOnlyLocal) {
    	// Without complete limits, resizeImageSize and the placeholder size would have nothing to
    	// work from, so the call is dropped without changing state.
    	if (mBoundary == null || mBoundary.minWidth <= 0 || mBoundary.maxWidth <= 0
    			|| mBoundary.minHeight <= 0 || mBoundary.maxHeight <= 0) {
    		return;
    	}
    	// A URL that has already loaded is not fetched again; a new URL, or one still loading or
    	// failed, restarts at NOTSET.
    	if (mLoadStatus != SUCC || !TextUtils.equals(value, mImageUrl)) {
	    	mImageUrl = value;
	    	mLoadStatus = NOTSET;
	    	// With loadOnlyLocal the loading drawable is also the fallback on failure. In text
	    	// mode the tap-to-load drawable is the fallback, and the resulting ERROR status lets a
	    	// tap start loadImageWeb.
	    	if (loadOnlyLocal) {
	    		loadImageLocal(ThemeHelper.getResourceID(mLoadingResID));
	    	} else if (isTextMode()) {
	    		loadImageLocal(ThemeHelper.getResourceID(mTapToLoadResID));
	    	} else {
	    		loadImageWeb();
	    	}
    	}
    }
    
    /**
     * True only when checking is on and TextModeManager reports text mode.
     */
    private boolean isTextMode() {
    	// 无图模式
		return mCheckPicMode && TextModeManager.get().getTextMode();
    }
    
    protected void loadImageLocal(final int failLoadResId) {
    	// An empty URL starts no fetch: the image is hidden, the loading background is shown and
    	// the status is left unchanged.
    	if (TextUtils.isEmpty(mImageUrl)) {
			mImageView.setVisibility(View.GONE);
			setBackgroundResource(
					ThemeHelper.getResourceID(mLoadingResID));
    	} else {
    		mLoadStatus = LOADING;
    		// Passes false in the flag where loadImageWeb passes true; this path has no progress,
    		// save-to-disk or status-listener callbacks.
    		ImageFetcher.get().loadImage(
	    			mImageView, mImageUrl, 0, 0, false, new ImageWorker.ProcessCallback() {
	    				
	    				@Override
						public Bitmap loadBitmapFromFile(String url) {
	    					Bitmap bitmap = null;
	    					if (!TextUtils.isEmpty(mImageFolder)) {
		    					// For a folder "/cache/img" the path is "/cache/img/" plus the
		    					// disk hash of the URL; the separator is added only if the folder
		    					// lacks a trailing one.
		    					String file = mImageFolder + 
		    							(mImageFolder.endsWith(File.separator) ? "" : File.separator) +
			    						ImageCache.hashKeyForDisk(url);
		    					// 读取缓存图片
		    					bitmap = ImageUtils.file2Bitmap(mContext, file, -1, -1);
	    					}
							return bitmap;
						}
	    				
						@Override
						public void onMemoryOver(String url, Drawable drawable) {
							// Each callback checks the URL first so a late result for an older URL
							// cannot resize or reveal this view.
							if (url.equals(mImageUrl)) {
								resizeImageSize(drawable);
								setBackgroundResource(0); // remove background
								mImageView.setVisibility(View.VISIBLE);
								mLoadStatus = SUCC;
							}
						}

						@Override
						public void onTaskBegin(String url) {
							if (url.equals(mImageUrl)) {
								int width, height;
								// Placeholder size: the initial width and height when both are
								// positive, otherwise the minimums; the frame and the image get
								// the same size.
								if (mBoundary.initializeWidth > 0 && mBoundary.initializeHeight > 0) {
									width = mBoundary.initializeWidth;
									height = mBoundary.initializeHeight;
								} else {
									width = mBoundary.minWidth;
									height = mBoundary.minHeight;
								}
								resizeImageSize(width, height, width, height);
								setBackgroundResource(
										ThemeHelper.getResourceID(mLoadingResID)); // add background
								mImageView.setVisibility(View.GONE);
							}
						}

						@Override
						public void onTaskOver(String url, Drawable drawable) {
							if (url.equals(mImageUrl)) {
								resizeImageSize(drawable);
								setBackgroundResource(0); // remove background
								mImageView.setVisibility(View.VISIBLE);
								mLoadStatus = SUCC;
							}
						}

						@Override
						public void onTaskError(String url) {
							if (url.equals(mImageUrl)) {
								mImageView.setVisibility(View.GONE);
								// failLoadResId has already been through ThemeHelper.getResourceID
								// in setImageUrl, so it is used directly.
								setBackgroundResource(failLoadResId);
								mLoadStatus = ERROR;
							}
						}
	    			});
    	}
    }
    
    protected void loadImageWeb() {
    	if (TextUtils.isEmpty(mImageUrl)) {
			mImageView.setVisibility(View.GONE);
			setBackgroundResource(
					ThemeHelper.getResourceID(mLoadingResID));
    	} else {
    		mLoadStatus = LOADING;
    		// Unlike loadImageLocal, this path drives the progress view, saves processed bitmaps
    		// and notifies mStatusListener.
    		ImageFetcher.get().loadImage(
	    			mImageView, mImageUrl, 0, 0, true, new ImageWorker.ProcessCallback() {
	    				
	    				@Override
						public Bitmap loadBitmapFromFile(String url) {
	    					Bitmap bitmap = null;
	    					if (!TextUtils.isEmpty(mImageFolder)) {
		    					String file = mImageFolder + 
		    							(mImageFolder.endsWith(File.separator) ? "" : File.separator) +
			    						ImageCache.hashKeyForDisk(url);
		    					// 读取缓存图片
		    					bitmap = ImageUtils.file2Bitmap(mContext, file, -1, -1);
	    					}
							return bitmap;
						}
	    				
	    				@Override
	    				public Bitmap processBitmap(String url, Bitmap bitmap) {
	    					// The caller's processing runs first, so the file written below and
	    					// the returned bitmap are both the processed version.
	    					if (mProcessCallback != null) {
	    						bitmap = mProcessCallback.processBitmap(url, bitmap);
	    					}
	    					// Saved under the same hash key that loadBitmapFromFile builds, so a
	    					// later load can find this bitmap in the folder.
	    					if (!TextUtils.isEmpty(mImageFolder)) {
	    						// 保存到缓存目录
		    					ImageUtils.saveBitma2Disk(bitmap, mImageFolder, ImageCache.hashKeyForDisk(url));
	    					}
	    					return super.processBitmap(url, bitmap);
	    				}

						@Override
						public void onMemoryOver(String url, Drawable drawable) {
							// A hit in the memory cache ends the load at once and still reports
							// onEnd, with no HTTP callbacks first.
							if (url.equals(mImageUrl)) {
								resizeImageSize(drawable);
								setBackgroundResource(0); // remove background
								mImageView.setVisibility(View.VISIBLE);
								mLoadStatus = SUCC;
								if (mLayoutProgress != null) {
				    				mLayoutProgress.setVisibility(GONE);
				    			}
								if (mStatusListener != null) {
									mStatusListener.onEnd();
								}
							}
						}

						@Override
						public void onTaskBegin(String url) {
							if (url.equals(mImageUrl)) {
								int width, height;
								if (mBoundary.initializeWidth > 0 && mBoundary.initializeHeight > 0) {
									width = mBoundary.initializeWidth;
									height = mBoundary.initializeHeight;
								} else {
									width = mBoundary.minWidth;
									height = mBoundary.minHeight;
								}
								resizeImageSize(width, height, width, height);
								setBackgroundResource(
										ThemeHelper.getResourceID(mLoadingResID)); // add background
								mImageView.setVisibility(View.GONE);
							}
						}
						
						@Override
						public void onTaskHttpBegin(String url) {
							if (url.equals(mImageUrl)) {
								// The progress view appears only once a download starts, so cache
								// hits never show it.
								if (mLayoutProgress != null) {
				    				mLayoutProgress.setVisibility(VISIBLE);
				    			}
								if (mProgressText != null) {
				    				mProgressText.setText("0%");
				    			}
								if (mStatusListener != null) {
									mStatusListener.onBegin();
								}
							}
						}

						@Override
						public void onTaskHttpProcess(String url, long current, long total) {
							if (url.equals(mImageUrl)) {
								// Percentage of bytes received. When total is unknown (zero or
								// less), 150*1024 is the divisor: 76800 bytes gives 7680000 /
								// 153600 = 50.
								int rate = (int) (current * 100 / (total <= 0 ? 150 * 1024 : total));
								// Capped at 100 because with the fallback divisor the count can
								// pass it.
								if (rate >= 100) {
									rate = 100;
								}
								if (mProgressBar != null) {
									mProgressBar.setProgress(rate);
								}
								if (mProgressText != null) {
				    				mProgressText.setText(rate + "%");
				    			}
								if (mStatusListener != null) {
									mStatusListener.onProgress(rate);
								}
							}
						}
						
						@Override
						public void onTaskOver(String url, Drawable drawable) {
							if (url.equals(mImageUrl)) {
								resizeImageSize(drawable);
								setBackgroundResource(0); // remove background
								mImageView.setVisibility(View.VISIBLE);
								mLoadStatus = SUCC;
								if (mLayoutProgress != null) {
				    				mLayoutProgress.setVisibility(GONE);
				    			}
								if (mStatusListener != null) {
									mStatusListener.onEnd();
								}
							}
						}

						@Override
						public void onTaskError(String url) {
							if (url.equals(mImageUrl)) {
								// The error drawable is set as the background and the image view
								// is made visible, and the ERROR status lets a tap retry.
								setBackgroundResource(
										ThemeHelper.getResourceID(mLoadErrResID)); // add background
								mImageView.setVisibility(View.VISIBLE);
								mLoadStatus = ERROR;
								if (mLayoutProgress != null) {
				    				mLayoutProgress.setVisibility(GONE);
				    			}
								if (mStatusListener != null) {
									mStatusListener.onEnd();
								}
							}
						}
	    			});
    	}
    }
    
    /**
     * Derives the frame size and the image size from the bitmap's own size; a drawable that is not
     * a BitmapDrawable, or has no bitmap, leaves the sizes as they were.
     */
    protected void resizeImageSize(Drawable drawable) {
    	if (drawable instanceof BitmapDrawable) {
    		Bitmap unscaledBitmap = ((BitmapDrawable) drawable).getBitmap();
            if (unscaledBitmap != null) {
    			int srcWidth = unscaledBitmap.getWidth();
    			int srcHeight = unscaledBitmap.getHeight();
    			float widthAspect = 1;
    			float heightAspect = 1;
    			// Each axis gets its own factor: above 1 when under the minimum, below 1 when over
    			// the maximum, 1 when inside the range.
    			if (srcWidth < mBoundary.minWidth) {
    				widthAspect = (float)mBoundary.minWidth / srcWidth;
    			} else if (srcWidth > mBoundary.maxWidth) {
    				widthAspect = (float)mBoundary.maxWidth / srcWidth;
    			}
    			if (srcHeight < mBoundary.minHeight) {
    				heightAspect = (float)mBoundary.minHeight / srcHeight;
    			} else if (srcHeight > mBoundary.maxHeight) {
    				heightAspect = (float)mBoundary.maxHeight / srcHeight;
    			}
    			int dstWidth, dstHeight;
    			// Growing takes priority. With widths 100 to 300 and heights 100 to 200, a 50x190
    			// bitmap gives factors 2 and 1, so the image is scaled to 100x380 and the frame is
    			// clamped to 100x200.
    			if (widthAspect > 1 || heightAspect > 1) {
    				float aspect = Math.max(widthAspect, heightAspect);
    				dstWidth = (int) (srcWidth * aspect);
    				dstHeight = (int) (srcHeight * aspect);
    				srcWidth = dstWidth;
    				srcHeight = dstHeight;
    				if (dstHeight > mBoundary.maxHeight) {
    					dstHeight = mBoundary.maxHeight;
    				}
    				if (dstWidth > mBoundary.maxWidth) {
    					dstWidth = mBoundary.maxWidth;
    				}
    			} else if (widthAspect < 1 || heightAspect < 1) {
    				// Shrinks by the smaller factor and rounds up. A 600x300 bitmap gives factors
    				// 0.5 and 0.667, so both frame and image become 300x150.
    				float aspect = Math.min(widthAspect, heightAspect);
    				dstWidth = (int) (Math.ceil(srcWidth * aspect));
    				dstHeight = (int) (Math.ceil(srcHeight * aspect));
    				if (dstHeight < mBoundary.minHeight) {
    					aspect = (float)mBoundary.minHeight / srcHeight;
    					dstHeight = mBoundary.minHeight;
    					dstWidth = mBoundary.maxWidth;
    				}
    				if (dstWidth < mBoundary.minWidth) {
    					aspect = (float)mBoundary.minWidth / srcWidth;
    					dstWidth = mBoundary.minWidth;
    					dstHeight = mBoundary.maxHeight;
    				}
    				srcWidth = (int) (srcWidth * aspect);
    				srcHeight = (int) (srcHeight * aspect);
    			} else {
    				// Already within all four limits: frame and image both keep the bitmap's size.
    				dstWidth = srcWidth;
    				dstHeight = srcHeight;
    			}
    			resizeImageSize(dstWidth, dstHeight, srcWidth, srcHeight);
            }
		}
    }
    
    /**
     * Reads the container's existing layout params, so it needs to run after the view has a
     * parent.
     */
    protected void resizeImageSize(int layoutWidth, int layoutHeight, int imageWidth, int imageHeight) {
    	ViewGroup.LayoutParams lpLayout = getLayoutParams();
		lpLayout.width = layoutWidth;
		lpLayout.height = layoutHeight;
		setLayoutParams(lpLayout);
		
		// The cast holds because createImageView added the image view with
		// FrameLayout.LayoutParams.
		FrameLayout.LayoutParams lpImage = 
				(FrameLayout.LayoutParams) mImageView.getLayoutParams();
		lpImage.width = imageWidth;
		lpImage.height = imageHeight;
		// FIT_XY stretches the bitmap to exactly imageWidth by imageHeight, which can exceed the
		// frame when the frame was clamped.
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setLayoutParams(lpImage);
    }
    
    /**
     * The fields are package-private, so this class reads them directly and code outside the
     * package can set them only through the constructors.
     */
    public static class Boundary {
    	int minWidth, maxWidth;
        int minHeight, maxHeight;
        /**
         * Left at 0 by the four-argument constructor, in which case the loading placeholder uses
         * the minimums.
         */
        int initializeWidth, initializeHeight;
        
        public Boundary(int minwidth, int maxwidth, int minheight, int maxheight) {
        	minWidth = minwidth;
        	maxWidth = maxwidth;
        	minHeight = minheight;
        	maxHeight = maxheight;
        }
        
        public Boundary(int minwidth, int maxwidth, int minheight, int maxheight, 
        		int initializewidth, int initializeheight) {
        	minWidth = minwidth;
        	maxWidth = maxwidth;
        	minHeight = minheight;
        	maxHeight = maxheight;
        	initializeWidth = initializewidth;
        	initializeHeight = initializeheight;
        }
    }
}
