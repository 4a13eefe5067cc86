/*
 * Image post row for the zhiyin list. Its shabi button becomes a delete icon that hands the post
 * to onRemoveZhiyinClicked, and time gets its own icon rule.
 */
package com.cyriren.app.view.zhiyin;

import android.content.Context;
import android.view.View;

import com.cyriren.R;
import com.cyriren.utils.StringUtils;

public class ImageItem extends com.cyriren.app.view.post.ImageItem{

	public ImageItem(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindListener() {
		// Set after super so it replaces super's tvSb listener; clicks do nothing while
		// mListViewAction is null.
		super.onBindListener();
		
		if (tvSb != null){
			tvSb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListViewAction != null){
						mListViewAction.onRemoveZhiyinClicked(mDataItem);
					}
				}
			});
		}
	}

	@Override
	protected void setShabi() {
		tvSb.setText("");
		tvSb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_delzhiyin, 0, 0, 0);
	}
	
	@Override
	protected void setTime() {
		// No icon once parsePostlineBeleft(time) is above 0.
		tvTime.setCompoundDrawablesWithIntrinsicBounds(StringUtils.parsePostlineBeleft(mDataItem.time)>0?0:R.drawable.icon_time_y, 0, 0, 0);
		tvTime.setText(StringUtils.parseTimeStamp(mDataItem.time));
	}
}
