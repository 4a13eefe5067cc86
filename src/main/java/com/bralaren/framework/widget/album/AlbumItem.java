package com.bralaren.framework.widget.album;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bralaren.framework.R;
import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.widget.base.MImageView;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;

public class AlbumItem extends MRelativeLayout<AlbumEntity> {

	protected MImageView imgThumb;
	protected CheckBox chkSelect;
	protected AlbumView mAlbumView;

	public void setAlbumView(AlbumView view) {
		mAlbumView = view;
	}

	public AlbumItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlbumItem(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return (R.layout.widget_album_griditem);
	}

	@Override
	protected void onFindView() {
		imgThumb = (MImageView) findViewById(android.R.id.icon);
		chkSelect = (CheckBox) findViewById(android.R.id.checkbox);
		imgThumb.setAspectRatio(1);
	}

	@Override
	protected void onBindListener() {

		// Tapping the thumbnail toggles the checkbox, so both paths go through the listener below.
		imgThumb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				chkSelect.setChecked(!chkSelect.isChecked());
			}
		});

		chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// A state the item already has (the box set while binding) is no change. Reverts a
				// new check once canSelectMoreItem() says no. The stored state is then read back
				// from the box rather than taken from isChecked.
				if(isChecked == mDataItem.select){
					return;
				}
				if(isChecked && mAlbumView != null && !mAlbumView.canSelectMoreItem()){
					chkSelect.setChecked(false);
				}
				
				mDataItem.select = chkSelect.isChecked();
				if (mAlbumView != null) {
					mAlbumView.onCheckAlbumChanged(mPosition, mDataItem);
				}
			}
		});
	}

	@Override
	public void onApplyTheme(String theme) {
		
	}

	@Override
	protected void onApplyData() {
		 ImageFetcher
		 .get()
		 .loadImage(imgThumb, mDataItem.id, getLoadingResId(), getLoadErrResId(),
		 true, null);	
		// Setting the box here fires the change listener whenever the bound state differs from its
		// current state; the listener ignores it, as the item already has that state.
		chkSelect.setChecked(mDataItem.select);
	}
	
	protected int getLoadingResId(){
		return R.drawable.default_loading;
	}
	
	protected int getLoadErrResId(){
		return R.drawable.default_error;
	}

}
