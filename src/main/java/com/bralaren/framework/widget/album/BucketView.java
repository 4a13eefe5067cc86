/*
 * Lists the image folders found by AlbumUtils in a two-column grid and reports a tapped folder
 * through IBucketCallback. onApplyData starts a scan with getBucketList. The result is posted to
 * mHandler with a 100 ms delay, and the handler fills the grid and calls gotoSuccessful. Each
 * BucketItem built by the grid gets a reference to this view and reads mBucketCallback from it
 * only when clicked, so the callback can be set or replaced after the items exist.
 */
package com.bralaren.framework.widget.album;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.bralaren.framework.widget.MLoadingLayout;
import com.bralaren.framework.widget.adapterview.MGridView;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;

/**相册界面*/
public class BucketView extends MLoadingLayout {

	/**
	 * The only message code here; its obj is the ArrayList of BucketEntity from the scan.
	 */
	protected static final int HANLDER_WHAT_LOADFINISH = 0;
	
	public void setBucketCallback(IBucketCallback callback){
		this.mBucketCallback = callback;
	}
	protected IBucketCallback mBucketCallback;
	
	public static interface IBucketCallback{
		
		/**选择存本文件夹*/
		public void onBucketClicked(BucketEntity item);
	}
	/***相册列表*/
	public class BucketGridView extends MGridView<BucketEntity>{

		public BucketGridView(Context context) {
			super(context);
		}
		
		@Override
		protected void initializeGridView() {
			super.initializeGridView();
			setNumColumns(2);
			setStretchMode(STRETCH_COLUMN_WIDTH);
		}

		@Override
		protected boolean enabledLoadNextPage() {
			// All folders arrive in one list, so paging is off.
			return false;
		}
		
		@Override
		protected int getListViewType() {
			return GRIDVIEW_TYPE_VIEW;
		}
		
		@Override
		protected ILayoutView<BucketEntity> getLayoutView(int position,BucketEntity data,int itemViewType) {
			BucketItem item = getListItem(position,data,itemViewType);
			// Items look up the callback through this reference at click time.
			item.setBucketView(BucketView.this);
			return item;
		}
	}
	public BucketView(Context context) {
		super(context);
	}
	
	public BucketView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getLayoutView() {
		mGridView = new BucketGridView(mContext);
		return mGridView;
	}
	
	/**获取图片项*/
	protected BucketItem getListItem(int position,BucketEntity data,int itemViewType){
		return new BucketItem(mContext);
	}
	
	protected BucketGridView mGridView;
	@Override
	public void onApplyData() {
		super.onApplyData();
		loadBucket();
	}
	
	protected void loadBucket(){
		AlbumUtils.get().getBucketList(new AlbumUtils.IScanBucketCallback() {
			
			@Override
			public void onScanBucketCallback(ArrayList<BucketEntity> bucketArray) {
				Message msg = mHandler.obtainMessage();
				msg.what = HANLDER_WHAT_LOADFINISH;
				msg.obj = bucketArray;
				// Delivered through mHandler so the grid is updated on the handler's thread rather
				// than on whatever thread runs the scan callback.
				mHandler.sendMessageDelayed(msg, 100);
			}
		});
	}
	
	/**
	 * Uses the looper of the thread that builds this view.
	 */
	protected Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANLDER_WHAT_LOADFINISH:{
				ArrayList<BucketEntity> result = (ArrayList<BucketEntity>) msg.obj;
				mGridView.setDataSource(result);
				gotoSuccessful();
			}
				break;
			}
		}
		
	};
}
