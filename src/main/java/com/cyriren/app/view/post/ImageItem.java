/*
 * Adds a tappable image to the text post row by swapping in its own layout and adding an image
 * view. Each hook calls TextItem first, so the text views are found, wired and filled before the
 * image. The image URL is set inside setContent, so it is refreshed whenever TextItem's
 * onApplyData binds a post.
 */
package com.cyriren.app.view.post;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bralaren.framework.widget.imageview.MThumbImageView;
import com.cyriren.R;
import com.cyriren.app.activity.DetailActivity;
import com.cyriren.app.entity.PostEntity;

public abstract class ImageItem extends TextItem {
	protected MThumbImageView imgContent;
	
    public ImageItem(Context context) {
		super(context);
	}
    
	@Override
	protected int getLayoutResId() {
		return R.layout.view_post_imageitem;
	}
	
	@Override
	protected void onFindView() {
		super.onFindView();
		
		imgContent = (MThumbImageView)findViewById(R.id.image);
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
		
		imgContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The intent carries the same extras as a tap on the row itself, so tapping the
				// image or the row opens the same detail screen.
				Intent intent = new Intent(mContext, DetailActivity.class);
				// The post entity is passed as a Serializable. The detail screen reads
				// it back under "postentity".
				intent.putExtra("postentity", mDataItem);
				intent.putExtra("showactionbar", showDetailActionbar());
				mContext.startActivity(intent);
			}
		});
	}
	
	@Override
	protected void setContent() {
		super.setContent();
		
		imgContent.setImageUrl(mDataItem.image);
	}
}
