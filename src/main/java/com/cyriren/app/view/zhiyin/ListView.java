/*
 * Post list for the zhiyin feed. It loads through a ZhiyinListModel, lays a NotifyTip banner over
 * the list, and clears the app's zhiyin notice each time a reset load begins. setNotifyNumber
 * drives the banner's text, and tapping the banner refreshes the list.
 */
package com.cyriren.app.view.zhiyin;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.R;
import com.cyriren.app.AppNotify;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.ZhiyinListModel;
import com.cyriren.app.view.NotifyTip;

public class ListView extends com.cyriren.app.view.post.ListView{

	public ListView(Context context) {
		super(context);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getBlankResId() {
		return R.layout.view_zhiyin_blankview;
	}
	
	/**
	 * Assigned only in getLayoutView(), so it stays null until the layout is built.
	 */
	protected NotifyTip uvNotifyTip;
	
	@Override
	protected View getLayoutView() {
		RelativeLayout rlout = new RelativeLayout(mContext);
		
		// The parent's list fills the RelativeLayout. The tip is added second, so it draws on top
		// of the list at the top edge, with full width and wrapped height.
		rlout.addView(super.getLayoutView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		uvNotifyTip = new NotifyTip(mContext);
		uvNotifyTip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		rlout.addView(uvNotifyTip, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return rlout;
	}	
	
	@Override
	protected BaseListModel<PostEntity> createMode() {
		ITaskContext itc = null;
		if (mContext instanceof ITaskContext){
			itc = (ITaskContext)mContext;
		}
		return new ZhiyinListModel(itc);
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

	@Override
	protected void onBeginLoad(boolean isReset) {
		super.onBeginLoad(isReset);
		
		//加载第一页时,清除知音通知
		if (isReset){
			AppNotify.get().clearZhiyin();
		}
	}
	
	public void setNotifyNumber(int num){
		// Call only after getLayoutView(). A positive count formats notify_zhiyin_tip and colours
		// it red from index 2 up to ten characters before the end; for example, a 20-character
		// text colours indices 2 to 9. The text must be at least 12 characters long or setSpan
		// throws. Zero or a negative count passes null to the tip.
		if (num > 0){
			String text = getResources().getString(R.string.notify_zhiyin_tip, num);
			SpannableString span = new SpannableString(text);
			span.setSpan(new ForegroundColorSpan(Color.RED), 2, text.length()-10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			uvNotifyTip.setDataSource(span);
		}else{
			uvNotifyTip.setDataSource(null);
		}
	}
	
}
