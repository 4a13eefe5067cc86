/*
 * Builds and shows a dialog around a caller-supplied or default layout, anchored to the bottom and
 * full width unless the builder changes that. AlertDlgBuilder collects an icon, a title, a message
 * or custom content, and up to three buttons. Its create() constructs the dialog, looks up the
 * standard android ids inside it, and then fills, hides or wires each part. Gravity and animation
 * are applied in onCreate and the full-width size in onStart, so both take effect when the dialog
 * is shown. The back key is handled in onKeyDown according to the cancelable flag.
 */
package com.bralaren.framework.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaren.framework.R;

public class MDialog extends Dialog {
	/**
	 * Android rejects a window feature request once content is set, so requestWindowFeature has to
	 * come first. Setting the content here rather than in onCreate is what lets create() find and
	 * fill the views right after construction. aCancelable is only stored, for onKeyDown to read.
	 */
	protected MDialog(Context context, View aLayoutView, int aGravity, boolean aFillWidth, boolean aCancelable) {
		super(context, R.style.MDialogStyle);
		
		this.mGravity = aGravity;
		this.mFillWidth = aFillWidth;
		this.mCancelable = aCancelable;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(aLayoutView);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
		
		Window window= this.getWindow();
		// Gravity comes from the builder and is Gravity.BOTTOM unless setGravity changed it.
		window.setGravity(this.mGravity);
		window.setWindowAnimations(R.style.MDialogStyleAnim);
		
		// Outside touches cancel the dialog whatever mCancelable holds; that flag is consulted
		// only for the back key.
		setCanceledOnTouchOutside(true);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Sets the window to the full display width in pixels each time the dialog starts, while
		// the height still wraps its content. For example, on a display 1080 pixels wide the
		// window becomes 1080 by WRAP_CONTENT. Without mFillWidth the window keeps the size its
		// style gives it.
		if(mFillWidth){
			WindowManager manager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			@SuppressWarnings("deprecation")
			Display display = manager.getDefaultDisplay();

			@SuppressWarnings("deprecation")
			int width = display.getWidth();

			this.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
	@Override
	protected void onStop() {
	}
	/**
	 * Set once by the constructor from the builder's values.
	 */
	protected int mGravity;
	protected boolean mFillWidth;
	protected boolean mCancelable;
	
	public static interface DlgItemClickListener {
		public void onItemClick(View aView, int aIndex, long aID);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) is acted on, and it cancels only when
		// mCancelable is true. It is still reported as handled either way. Every other key returns
		// false without reaching super.
		boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	        if(mCancelable) this.cancel();
	        handled = true;
	    }
	    return handled;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The builder starts from these defaults: bottom gravity, full width, cancelable, and buttons
	 * that close the dialog after their listener runs. Each setter returns the builder so calls
	 * can be chained.
	 */
	public static class AlertDlgBuilder {
		public AlertDlgBuilder(Context aContext) {
			this.mContext = aContext;
			mAutoClose = true;
			this.mGravity = Gravity.BOTTOM;
			this.mFillWidth = true;
			this.mCancelable = true;
		}

		public AlertDlgBuilder setAutoClose(boolean aAutoClose) {
			this.mAutoClose = aAutoClose;
			return this;
		}
		public AlertDlgBuilder setGravity(int aGravity) {
			this.mGravity = aGravity;
			return this;
		}
		public AlertDlgBuilder setFillWidth(boolean aFillWidth) {
			this.mFillWidth = aFillWidth;
			return this;
		}
		public AlertDlgBuilder setCancelable(boolean aCancelable) {
			this.mCancelable = aCancelable;
			return this;
		}
		/**
		 * The view is inflated with a null parent, so its root layout_ attributes are not applied.
		 * A part whose android id is missing from this layout is simply skipped by create().
		 */
		public AlertDlgBuilder setLayoutView(int aLayoutId) {
			mLayoutView = LayoutInflater.from(mContext).inflate(aLayoutId, null);
			return this;
		}
		public AlertDlgBuilder setLayoutView(View aLayoutView) {
			mLayoutView = aLayoutView;
			return this;
		}

		public AlertDlgBuilder setContentView(int aContentViewId) {
			mContentView = LayoutInflater.from(mContext).inflate(aContentViewId,null);
			return this;
		}
		public AlertDlgBuilder setContentView(View aContent) {
			mContentView = aContent;
			return this;
		}
		public AlertDlgBuilder setIcon(int aIconId) {
			this.mIcon = aIconId;
			return this;
		}
		public AlertDlgBuilder setTitle(String aTitle) {
			this.mTitle = aTitle;
			return this;
		}
		/**
		 * A resource id of 0 or below yields a null title, which create() treats as no title and
		 * hides.
		 */
		public AlertDlgBuilder setTitle(int aTitleId) {
			String title=null;
			if(aTitleId>0){
				title = mContext.getResources().getString(aTitleId);
			}
			return setTitle(title);
		}

		public AlertDlgBuilder setMessage(String aMessage) {
			this.mMessage = aMessage;
			return this;
		}
		/**
		 * As with the title, an id of 0 or below gives a null message, so the message view is
		 * hidden.
		 */
		public AlertDlgBuilder setMessage(int aMsgId) {
			String msg=null;
			if(aMsgId>0){
				msg = mContext.getResources().getString(aMsgId);
			}
			return setMessage(msg);
		}
		public AlertDlgBuilder setPositiveButton(String aName,
				View.OnClickListener aListener) {
			this.mPositive = aName;
			this.mPositiveListener = aListener;
			return this;
		}
		/**
		 * An id of 0 or below gives a null name, which hides the button in create(). The same
		 * holds for the negative and neutral overloads.
		 */
		public AlertDlgBuilder setPositiveButton(int aNameId,View.OnClickListener aListener) {
			String name=null;
			if(aNameId>0){
				name = mContext.getResources().getString(aNameId);
			}
			return setPositiveButton(name,aListener);
		}

		public AlertDlgBuilder setNegativeButton(String aName, 
				View.OnClickListener aListener) {
			this.mNegative = aName;
			this.mNegativeListener = aListener;
			return this;
		}
		
		public AlertDlgBuilder setNegativeButton(int aNameId,View.OnClickListener aListener) {
			String name=null;
			if(aNameId>0){
				name = mContext.getResources().getString(aNameId);
			}
			return setNegativeButton(name,aListener);
		}

		public AlertDlgBuilder setNeutralButton(String aName,
				View.OnClickListener aListener) {
			this.mNeutral = aName;
			this.mNeutralListener = aListener;
			return this;
		}
		public AlertDlgBuilder setNeutralButton(int aNameId,View.OnClickListener aListener) {
			String name=null;
			if(aNameId>0){
				name = mContext.getResources().getString(aNameId);
			}
			return setNeutralButton(name,aListener);
		}

		/**
		 * A default layout is inflated only when none was set. Every lookup tolerates a missing
		 * view, so a custom layout may leave out any part. A part whose text is null or empty is
		 * set to GONE.
		 */
		public MDialog create() {
			if (mLayoutView == null) {
				mLayoutView = LayoutInflater.from(mContext).inflate(R.layout.widget_mdialog, null);
			}
				
			final MDialog dialog = new MDialog(mContext,mLayoutView,mGravity,mFillWidth, mCancelable);

			ImageView imgIcon = (ImageView) dialog.findViewById(android.R.id.icon);
			if (imgIcon != null) {
				// 0, the unset default, hides the icon.
				if (mIcon > 0) {
					imgIcon.setImageResource(mIcon);
					imgIcon.setVisibility(View.VISIBLE);
				} else {
					imgIcon.setVisibility(View.GONE);
				}
			}

			TextView tvTitle = (TextView) dialog.findViewById(android.R.id.title);
			if (tvTitle != null) {
				if (!TextUtils.isEmpty(mTitle)) {
					tvTitle.setText(mTitle);
					tvTitle.setVisibility(View.VISIBLE);
				} else {
					tvTitle.setVisibility(View.GONE);
				}

			}
			
			// When a content view is set, the message text is never applied. The content part is
			// looked up in the layout: the dialog's own search finds the window's content frame.
			if (mContentView != null) {
				ViewGroup vgContent = (ViewGroup) mLayoutView.findViewById(android.R.id.content);
				if (vgContent != null) {
					vgContent.removeAllViews();
					vgContent.addView(this.mContentView);
				}
			} else {
				TextView tvMessage = (TextView) dialog.findViewById(android.R.id.message);
				if (tvMessage != null) {
					if (!TextUtils.isEmpty(mMessage)) {
						tvMessage.setText(mMessage);
						tvMessage.setVisibility(View.VISIBLE);
					} else {
						tvMessage.setVisibility(View.GONE);
					}
				}
			}

			// button1 carries the positive text, button2 the neutral text and button3 the negative
			// text.
			TextView tvOk = (TextView) dialog.findViewById(android.R.id.button1);
			if (tvOk != null) {
				if (!TextUtils.isEmpty(mPositive)) {
					tvOk.setText(mPositive);
					tvOk.setVisibility(View.VISIBLE);
					// The handler reads the builder's listener and mAutoClose at click time, not
					// at creation, so changing them on the builder afterwards changes this dialog.
					// The listener always runs before the dismiss.
					tvOk.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mPositiveListener != null)
								mPositiveListener.onClick(v);
							if (mAutoClose)
								dialog.dismiss();
						}
					});
				} else {
					tvOk.setVisibility(View.GONE);
				}
			}

			TextView tvMiddle = (TextView) dialog.findViewById(android.R.id.button2);
			if (tvMiddle != null) {
				if (!TextUtils.isEmpty(mNeutral)) {
					tvMiddle.setText(mNeutral);
					tvMiddle.setVisibility(View.VISIBLE);
					tvMiddle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNeutralListener != null)
								mNeutralListener.onClick(v);
							if (mAutoClose)
								dialog.dismiss();
						}
					});

				} else {
					tvMiddle.setVisibility(View.GONE);
				}
			}
			
			TextView tvCancel = (TextView) dialog.findViewById(android.R.id.button3);
			if (tvCancel != null) {
				if (!TextUtils.isEmpty(mNegative)) {
					tvCancel.setText(mNegative);
					tvCancel.setVisibility(View.VISIBLE);
					tvCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mNegativeListener != null)
								mNegativeListener.onClick(v);
							if (mAutoClose)
								dialog.dismiss();
						}
					});
				} else {
					tvCancel.setVisibility(View.GONE);
				}
			}

			// When the soft keyboard opens, the window pans instead of resizing, which keeps a
			// focused field in the content visible.
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			return dialog;
		}

		// attributes for MDialog itself
		private Context mContext;
		private int mGravity;
		private boolean mFillWidth;
		private boolean mCancelable;
		
		
		private View mLayoutView;
		private View mContentView;

		private String mTitle;
		private int mIcon;


		private String mMessage;

		private String mPositive;
		/**
		 * Read by the click handlers from create() each time a button is pressed.
		 */
		View.OnClickListener mPositiveListener;

		private String mNegative;
		View.OnClickListener mNegativeListener;

		private String mNeutral;
		View.OnClickListener mNeutralListener;

		/**
		 * True by default. When false, buttons never dismiss the dialog, so the listener has to do
		 * it.
		 */
		boolean mAutoClose;
	}
}
