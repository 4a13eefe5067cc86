/*
 * Shows chat posts in a pull-to-refresh list with a location tip laid over it, backed by a
 * ChatListModel. Whenever the inner list receives a data source, recalculateTimeout queues one
 * delayed handler message for the soonest-expiring post. When that message fires,
 * removeTimeoutPost drops expired posts and resets the data, and refreshes if nothing is left.
 * Dismissing a post shrinks its row to zero height over 500 ms before the entity is removed.
 */
package com.cyriren.app.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.ChatListModel;
import com.cyriren.app.model.NearbyListModel;
import com.cyriren.app.view.LocationTip;
import com.cyriren.utils.StringUtils;
import com.cyriren.widget.LoadingListView;

import java.util.ArrayList;

/**
 * 脸聊列表视图
 */
public class ListView extends com.cyriren.app.view.post.ListView {

	/**
	 * Message code for the delayed check that prunes expired posts.
	 */
	protected static final int WHAT_RECALCULATE_TIMEOUT = 0x00;
	
	protected LocationTip uvLocationTip;
	
	/**
	 * When a location arrives, the tip is cleared by giving it null data.
	 */
	protected NearbyListModel.ILocationListener mLocationListener = new NearbyListModel.ILocationListener(){
		
		@Override
		public void onReceivedLocation() {
			uvLocationTip.setDataSource(null);
		}

	};
	
	/**
	 * Handler bound to the thread that builds this view; it runs the expiry prune when the
	 * scheduled message arrives.
	 */
	protected Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case WHAT_RECALCULATE_TIMEOUT:
				removeTimeoutPost();
				break;
				
			}
		}
		
	};
	
	public ListView(Context context) {
		super(context);
	}
	
	public ListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected BaseListModel<PostEntity> createMode() {
		// The task context stays null when the hosting context does not implement ITaskContext.
		ITaskContext taskContext = null;
		if(mContext instanceof ITaskContext){
			taskContext = (ITaskContext)mContext;
		}
		ChatListModel model = new ChatListModel(taskContext);
		model.setLocationListener(mLocationListener);
		return model;
	}

	@Override
	protected View getLayoutView() {
		// The list fills the layout and the tip is added after it, so the tip sits at the top and
		// draws above the list.
		RelativeLayout rlout = new RelativeLayout(mContext);
		mListView = new PullToRefreshListView(getContext());
		rlout.addView(mListView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		uvLocationTip = new LocationTip(mContext);
		rlout.addView(uvLocationTip, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		return rlout;
	}
	
	@Override
    protected ILayoutView<PostEntity> getLayoutView(int position, PostEntity dataItem, int viewType) {
		ILayoutView<PostEntity> poolView = null;
		// View types 0, 1 and 2 give text, image and text-with-image items, each wired to
		// mPostItemAction; any other type returns null.
		switch (viewType) {
		
		case 0:
			TextItem item = new TextItem(mContext);
			item.setListViewAction(mPostItemAction);
			poolView = item;
			break;
			
		case 1:
			ImageItem imgItem = new ImageItem(mContext);
			imgItem.setListViewAction(mPostItemAction);
			poolView = imgItem;
			break;
			
		case 2:
			TextImageItem textImgItem = new TextImageItem(mContext);
			textImgItem.setListViewAction(mPostItemAction);
			poolView = textImgItem;
			break;
		}
		return poolView;
    }

	protected void removeTimeoutPost(){
		ArrayList<PostEntity> dataSource = getDataSource();
		if(null != dataSource){
			int size = dataSource.size();
			// Walks backwards so removing index i does not shift entries not yet checked; posts
			// already flagged istimeout are kept, others go once their remaining time is zero or
			// less.
			for(int i=size-1;i>=0;i--){
				if(!dataSource.get(i).istimeout){
					if(StringUtils.parsePostlineBeleft(dataSource.get(i).time) <= 0){
						dataSource.remove(i);
					}
				}
			}
		}
		// The data is set again even when null; a null or empty result then triggers a refresh.
		setDataSource(dataSource);
		if(null == dataSource || dataSource.size() < 1){
			refresh();
		}
	}
	
	protected void recalculateTimeout(){
		// Cancels any pending check first, so at most one is queued.
		mHandler.removeMessages(WHAT_RECALCULATE_TIMEOUT);
		// Long.MAX_VALUE means no post has time left, and then nothing is scheduled.
		long leftTime = Long.MAX_VALUE;
		ArrayList<PostEntity> dataSource = getDataSource();
		if(null != dataSource){
			for(int i=0;i<dataSource.size();i++){
				if(!dataSource.get(i).istimeout){
					long left = StringUtils.parsePostlineBeleft(dataSource.get(i).time);
					if(left > 0){
						leftTime = Math.min(leftTime, left);
					}
				}
			}
		}
		if(leftTime > 0 && leftTime != Long.MAX_VALUE){
			// Remaining time is treated as seconds: a soonest value of 30 gives (30 + 2) * 1000 =
			// 32000 ms, and the two extra seconds let that post be past its limit when the check
			// runs.
			leftTime = (leftTime + 2) * 1000;
			mHandler.sendEmptyMessageDelayed(WHAT_RECALCULATE_TIMEOUT, leftTime);
		}
	}
	
	@Override
	protected void doSubmitTimeout(final View dismissView, final PostEntity entity){
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
    	// Nothing animates when the view has no layout params.
    	if(null != lp){
    		final int originalHeight = dismissView.getHeight();
    		Animation anim = new Animation(){
    			
    			@Override
    			protected void applyTransformation(float interpolatedTime, Transformation t) {
    				// Height shrinks linearly: at interpolatedTime 0.5, a 200 px row is 100 px
    				// tall.
    				lp.height = originalHeight - (int)(interpolatedTime * originalHeight);
    				dismissView.setLayoutParams(lp);
    				dismissView.requestLayout();
    			}

    			@Override
    			public boolean willChangeBounds() {
    				return true;
    			}
    			
    		};
    		anim.setAnimationListener(new Animation.AnimationListener(){

				@Override
				public void onAnimationStart(Animation animation) {}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After removing the entity, the original height is restored so the row view
					// is not left at zero height if reused.
					removeData(entity);
					lp.height = originalHeight;
					dismissView.setLayoutParams(lp);
					dismissView.requestLayout();
				}
    			
    		});
    		anim.setDuration(500);
    		dismissView.startAnimation(anim);
    	}
	}
	
	public class PullToRefreshListView extends LoadingListView<PostEntity>.PullToRefreshListView{

		public PullToRefreshListView(Context context) {
			super(context);
		}
		
		@Override
		protected MListView<PostEntity> createMListView(Context context, AttributeSet attrs) {
			// Supplies the subclassed inner list so that new data reaches recalculateTimeout.
			return new InternalListView(context, attrs);
		}
		
		public class InternalListView extends LoadingListView<PostEntity>.PullToRefreshListView.InternalListView{
			
			public InternalListView(Context context, AttributeSet attrs){
				super(context, attrs);
			}

			@Override
			public void setDataSource(ArrayList<PostEntity> dataSource) {
				super.setDataSource(dataSource);
				// Every new data source reschedules the expiry check.
				recalculateTimeout();
			}
			
		}
		
	}
	
}
