/*
 * Post list for one user's profile. It loads through a ProfileListModel built for the uid set by
 * setUid, shows rows in a pull-to-refresh list, and passes each touch event reaching the list to
 * an optional callback before normal dispatch. Rows are the profile item variants, which hide the
 * name and the comment.
 */
package com.cyriren.app.view.profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.ProfileListModel;
import com.cyriren.widget.LoadingListView;

public class ListView extends com.cyriren.app.view.post.ListView{

	private String mUid;
	
	/**
	 * Read only inside createMode, where the string is handed to the new model, so set it before
	 * the model is created; a later call does not reach an existing model.
	 */
	public void setUid(String uid){
		mUid = uid;
	}
	
	public static interface ITouchCallback{
		void onTouchEvent(MotionEvent ev);
	}
	
	private ITouchCallback mTouchCallback;
	
	public void setTouchCallback(ITouchCallback touchCallback){
		mTouchCallback = touchCallback;
	}
	
	public ListView(Context context) {
		super(context);
	}
	
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	/**
	 * The callback only observes the event and cannot consume it, because the result always comes
	 * from the parent's dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mTouchCallback != null){
			mTouchCallback.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected BaseListModel<PostEntity> createMode() {
		// A context that is not an ITaskContext leaves the model with a null task context.
		ITaskContext itc = null;
		if (mContext instanceof ITaskContext){
			itc = (ITaskContext)mContext;
		}
		ProfileListModel mode = new ProfileListModel(itc);
		mode.setUid(mUid);
		return mode;
	}
	
	@Override
	protected View getLayoutView() {
		// Stored in the inherited mListView as well as returned as the root view.
		mListView = new LoadingListView.PullToRefreshListView(getContext());
		return mListView;
	}
	
	@Override
	protected ILayoutView<PostEntity> getLayoutView(int pos, PostEntity data,
			int type) {
		switch(type){
		case 0:
			TextItem text = new TextItem(mContext);
			text.setListViewAction(mPostItemAction);
			return text;
		case 1:
			ImageItem image = new ImageItem(mContext);
			image.setListViewAction(mPostItemAction);
			return image;
		case 2:
			TextImageItem textImage = new TextImageItem(mContext);
			textImage.setListViewAction(mPostItemAction);
			return textImage;
		}
		return null;
	}
}
