/*
 * Shows one comment in a post's detail list: its text, a line with floor number, location, time
 * and optional user description, and a delete button. Delete taps go to the IListViewAction set by
 * the list. The button shows only when that action reports the post as the user's own and the
 * comment is not already deleted.
 */
package com.cyriren.app.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.AppLocation;
import com.cyriren.R;
import com.cyriren.app.entity.CommentEntity;
import com.cyriren.database.DataBaseAdapter;
import com.cyriren.utils.LocationUtils;
import com.cyriren.utils.StringUtils;

/**
 * 时间轴详情列表局部
 */
public class ListItem extends MRelativeLayout<CommentEntity> {
	
	/**
	 * Null until setListViewAction is called; without it, delete stays hidden and taps do nothing.
	 */
	protected ListView.IListViewAction mListViewAction; 
	
	//正文
	private TextView tvContent;
	
	//时间坐标信息
	private TextView tvTime;
	
	//删除按钮
	private ImageView imgDel;
	
	public void setListViewAction(ListView.IListViewAction listViewAction){
		mListViewAction = listViewAction;
	}
	
	public ListItem(Context context) {
		super(context);
	}
	
	public ListItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_detail_listitem;
	}

	@Override
	protected void onFindView() {
		tvContent = (TextView)findViewById(R.id.tvcontent);
		tvTime = (TextView) findViewById(R.id.tvtime);
		imgDel = (ImageView) findViewById(R.id.imgdel);
	}

	@Override
	protected void onBindListener() {
		imgDel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(null != mListViewAction){
					mListViewAction.onRemoveCommentClicked(mDataItem);
				}
			}
			
		});
	}

	@Override
	public void onApplyTheme(String theme) {
		
	}

	@Override
	protected void onApplyData() {
		String userDesc = DataBaseAdapter.get().getTableUserDesc(mDataItem.uid);
		// A stored description is appended after a slash; a missing one adds nothing.
		if(!TextUtils.isEmpty(userDesc)){
			userDesc = "/" + userDesc;
		} else {
			userDesc = "";
		}
		tvContent.setText(mDataItem.content);
		// The floor is position plus one, so position 0 reads "1楼 / location/time" followed by any
		// description.
		tvTime.setText((mPosition+1) + "楼 / " 
				+ LocationUtils.getLocation(mDataItem.city, AppLocation.get().getLongitude(), AppLocation.get().getLatitude(), mDataItem.lon, mDataItem.lat) 
				+ "/" + StringUtils.parseTimeStamp(mDataItem.time) + userDesc);
		boolean showDelete = false;
		if(null != mListViewAction){
			showDelete = (mListViewAction.isSelfPostEntity() && !mDataItem.isdel);
		}
		imgDel.setVisibility(showDelete ? View.VISIBLE : View.GONE);
	}
	
}
