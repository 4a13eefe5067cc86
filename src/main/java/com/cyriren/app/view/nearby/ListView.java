/*
 * Lists nearby posts that expire, pruning each post once its remaining time runs out. Every data
 * change through the inner list's setDataSource reschedules a single handler message for two
 * seconds after the earliest pending expiry. When that message fires, expired posts are removed,
 * and the list refreshes if nothing is left. Rows are picked by view type, and the NearbyListModel
 * reports location through a proxy that forwards to whatever listener is currently set. A
 * timed-out row can be collapsed with an animation before its entity is dropped.
 */
package com.cyriren.app.view.nearby;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.app.AppNotify;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.NearbyListModel;
import com.cyriren.utils.StringUtils;
import com.cyriren.widget.LoadingListView;

import java.util.ArrayList;

public class ListView extends com.cyriren.app.view.post.ListView {

	protected static final int WHAT_RECALCULATE_TIMEOUT = 0x00;

	protected NearbyListModel.ILocationListener mLocationListener;
	
	/**
	 * Runs on the looper of the thread that builds the view; its one message kind triggers
	 * pruning.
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
	
	public void setLocationListener(NearbyListModel.ILocationListener listener){
		mLocationListener = listener;
	}
	
	public ListView(Context context) {
		super(context);
	}
	
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops any pending prune so it cannot run after the view leaves the window.
		mHandler.removeMessages(WHAT_RECALCULATE_TIMEOUT);
	}

	@Override
	protected View getLayoutView() {
		mListView = new PullToRefreshListView(getContext());
		return mListView;
	}

	@Override
	protected BaseListModel<PostEntity> createMode() {
		ITaskContext context = null;
		if(mContext instanceof ITaskContext){
			context = (ITaskContext)mContext;
		}
		NearbyListModel model = new NearbyListModel(context);
		// The proxy is passed instead of mLocationListener so that a listener set later still
		// receives location events.
		model.setLocationListener(mLocationListenerProxy);
		return model;
	}
	
	@Override
	protected ILayoutView<PostEntity> getLayoutView(int position,
			PostEntity t, int itemViewType) {
		com.cyriren.app.view.post.TextItem item = null;
		// Type 0 builds a TextItem, 1 an ImageItem and 2 a TextImageItem; any other value returns
		// null.
		switch (itemViewType) {
		case 0:
		{
			TextItem textitem = new TextItem(mContext);
			textitem.setListViewAction(mPostItemAction);
			item = textitem;
			break;
		}
		
		case 1:
		{
			ImageItem imageitem = new ImageItem(mContext);
			imageitem.setListViewAction(mPostItemAction);
			item = imageitem;
			break;
		}
		case 2:
		{
			TextImageItem textimgitem = new TextImageItem(mContext);
			textimgitem.setListViewAction(mPostItemAction);
			item = textimgitem;
			break;
		}
		}
		return item;
	}

	@Override
	protected void onBeginLoad(boolean firstpage) {
		super.onBeginLoad(firstpage);
		if(firstpage){
			AppNotify.get().clearNearby();
		}
	}

	
	protected void removeTimeoutPost() {
		ArrayList<PostEntity> data = getDataSource();
		if(data != null){
			// Walks backwards so that removing an entry does not shift indices still to be
			// checked; posts already flagged istimeout are kept.
			for (int i = data.size() - 1; i >= 0; i--) {
				if(!data.get(i).istimeout && StringUtils.parsePostlineBeleft(data.get(i).time) <= 0){
					data.remove(i);
				}
			}
		}
		setDataSource(data);
		// An empty or null list triggers a refresh.
		if(data == null || data.size() < 1){
			refresh();
		}
	}
	
	protected void recalculateTimeout() {
		// Clearing first keeps at most one prune pending.
		mHandler.removeMessages(WHAT_RECALCULATE_TIMEOUT);
		long time = Long.MAX_VALUE;
		ArrayList<PostEntity> data = getDataSource();
        if(data != null){
        	for (int i = 0; i < data.size(); i++) {
        		if(!data.get(i).istimeout){
        			long beleft = StringUtils.parsePostlineBeleft(data.get(i).time);
        			if(beleft > 0){
        				time = Math.min(time, beleft);
        			}
        		}
			}
            // check again two seconds after the earliest post expires
            if(time > 0 && time != Long.MAX_VALUE){
            	// Remaining time is in seconds; for posts with 30 and 90 seconds left, the minimum
            	// 30 becomes (2 + 30) * 1000 = 32000 ms.
            	time = (2 + time) * 1000;
                mHandler.sendEmptyMessageDelayed(WHAT_RECALCULATE_TIMEOUT, time);
            }
        }
    }
	
	@Override
	protected void doSubmitTimeout(final View dismissView, final PostEntity entity) {
		final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
		// Without layout params nothing animates and the entity is not removed.
		if(lp != null){
			final int originalHeight = dismissView.getHeight();
			
			Animation anim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Shrinks linearly to zero; with originalHeight 200 at interpolatedTime 0.25,
					// the height is 200 - 50 = 150.
					lp.height = originalHeight - (int) (originalHeight * interpolatedTime);
					dismissView.setLayoutParams(lp);
					dismissView.requestLayout();
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// After removal the height is restored, so the view is not left collapsed if
					// it is shown again.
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
	
	protected NearbyListModel.ILocationListener mLocationListenerProxy = new NearbyListModel.ILocationListener() {
		@Override
		public void onReceivedLocation() {
			if(mLocationListener != null){
				mLocationListener.onReceivedLocation();
			}
		}
	};
	
	
	public class PullToRefreshListView extends LoadingListView<PostEntity>.PullToRefreshListView{

		public PullToRefreshListView(Context context) {
			super(context);
		}
		
		@Override
		protected MListView<PostEntity> createMListView(Context context,
				AttributeSet attrs) {
			return new InternalListView(context, attrs);
		}
		
		
		
	   /**
	    * Overrides setDataSource so every data change recomputes the expiry timer.
	    */
	   public class InternalListView extends LoadingListView<PostEntity>.PullToRefreshListView.InternalListView{
		   
		   public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		   
		   @Override
		public void setDataSource(ArrayList<PostEntity> data) {
			super.setDataSource(data);
			recalculateTimeout();
		}
	   }
	}
}
