/*
 * Renders one folder cell in the bucket grid: a thumbnail loaded from the entity's icon, the
 * folder name and the image count. Taps on the thumbnail or on the cell forward the bound entity
 * to the owning BucketView's callback, when both the view and the callback are set.
 */
package com.bralaren.framework.widget.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bralaren.framework.R;
import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.widget.base.MImageView;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;

public class BucketItem extends MRelativeLayout<BucketEntity> {

	protected MImageView imgThumb;
	protected TextView tvName;
	protected TextView tvCount;
	
	public void setBucketView(BucketView view){
		this.mBucketView = view;
	}
	protected BucketView mBucketView;
	
	public BucketItem(Context context) {
		super(context);
	}
	
	public BucketItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.widget_bucket_griditem;
	}

	@Override
	protected void onFindView() {
		imgThumb = (MImageView) findViewById(android.R.id.icon);
		tvName = (TextView) findViewById(android.R.id.title);
		tvCount = (TextView) findViewById(android.R.id.content);
		
		imgThumb.setAspectRatio(1);
	}

	@Override
	protected void onBindListener() {
		
		// The thumbnail gets its own listener because a clickable child handles its own taps
		// instead of passing them to the parent cell; both listeners forward the same entity.
		imgThumb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mBucketView != null 
				&&  mBucketView.mBucketCallback != null)
					mBucketView.mBucketCallback.onBucketClicked(mDataItem);
			}
		});
		
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mBucketView != null 
				&&  mBucketView.mBucketCallback != null)
					mBucketView.mBucketCallback.onBucketClicked(mDataItem);
			}
		});
	}

	@Override
	public void onApplyTheme(String theme) {
		
	}
	
	@Override
	protected void onApplyData() {
		// The loading and error drawables come from overridable getters, so subclasses can swap
		// them.
		ImageFetcher.get().loadImage(imgThumb, mDataItem.icon, getLoadingResId(), getLoadErrResId(), true, null);
		tvName.setText(mDataItem.name);
		// For example, a count of 12 shows as 共12张.
		tvCount.setText("共"+mDataItem.count+"张");
	}
	
	protected int getLoadingResId(){
		return R.drawable.default_loading;
	}
	
	protected int getLoadErrResId(){
		return R.drawable.default_error;
	}
}
