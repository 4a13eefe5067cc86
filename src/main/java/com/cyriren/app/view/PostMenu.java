/*
 * A single, process-wide popup menu built with the application context. Each of its two items
 * dismisses the popup and then reports the click, with the current post entity, to the listener.
 * Because the one instance is shared, setDataSource should be called before each show, and the
 * latest call wins.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.bralaren.framework.BaseApplication;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;

public class PostMenu extends PopupWindow {

	/**
	 * A zero-length array used only as the lock for lazy creation.
	 */
	private static final byte[] mLock = new byte[0];
	private static PostMenu mInstance = null;

	/**
	 * The first call builds the menu with the application context, and every later call returns
	 * that same instance.
	 */
	public static final PostMenu get() {
		synchronized (mLock) {
			if (mInstance == null)
				mInstance = new PostMenu(BaseApplication.get());

			return mInstance;
		}
	}

	private View vwRoot;
	private View vwShabi;
	private View vwComment;

	private PostEntity mEntity;
	private IMenuItemClickListener mListener;
	private PostMenu(Context context) {
		super(context);
		initializeView(context);
	}

	protected void initializeView(Context context) {
		vwRoot = LayoutInflater.from(context).inflate(R.layout.view_post_menu, null);
		vwShabi = vwRoot.findViewById(R.id.tvshabi);
		vwShabi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is dismissed before the listener runs, and it closes even when no
				// listener is set.
				dismiss();
				if (mListener != null)
					mListener.onShabiItemClick(v, mEntity);
			}
		});
		vwComment = vwRoot.findViewById(R.id.tvcomment);
		vwComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null)
					mListener.onCommentItemClick(v, mEntity);
			}
		});

		setContentView(vwRoot);
		setAnimationStyle(R.style.AnimationPostMenu);

		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The width and height come from dimension resources, cast to int, which truncates any
		// fraction.
		setWidth((int) context.getResources().getDimension(R.dimen.postmenu_width));
		setHeight((int) context.getResources().getDimension(R.dimen.postmenu_height));
		setFocusable(true);
	}

	/**
	 * This replaces the previous entity and listener, and both are kept after the popup is
	 * dismissed.
	 */
	public void setDataSource(PostEntity e, IMenuItemClickListener l) {
		mEntity = e;
		mListener = l;
	}

	public static interface IMenuItemClickListener {

		public void onCommentItemClick(View v, PostEntity e);
		public void onShabiItemClick(View v, PostEntity e);

	}
}
