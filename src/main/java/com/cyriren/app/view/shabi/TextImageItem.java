/*
 * Text-and-image post row for the shabi list. Its shabi button shows a delete icon and sends the
 * post to onRemoveShahuaClicked, while the agree count and comment are made INVISIBLE.
 */
package com.cyriren.app.view.shabi;

import android.content.Context;
import android.view.View;

import com.cyriren.R;
import com.cyriren.utils.StringUtils;

public class TextImageItem extends com.cyriren.app.view.post.TextImageItem{

	public TextImageItem(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindListener() {
		// Runs super first, then overrides tvSb's click listener, since a view keeps only one.
		super.onBindListener();
		if (tvSb != null){
			tvSb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListViewAction != null){
						mListViewAction.onRemoveShahuaClicked(mDataItem);
					}
				}
			});
		}
	}
	
	@Override
	protected void setAgree() {
		tvAgree.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setShabi() {
		tvSb.setText("");
		tvSb.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_delsb, 0, 0, 0);
	}
	
	@Override
	protected void setTime() {
		// Drawable 0 (none) when parsePostlineBeleft(time) exceeds 0, otherwise icon_time_y.
		tvTime.setCompoundDrawablesWithIntrinsicBounds(StringUtils.parsePostlineBeleft(mDataItem.time)>0?0:R.drawable.icon_time_y, 0, 0, 0);
		tvTime.setText(StringUtils.parseTimeStamp(mDataItem.time));
	}
	
	@Override
	protected void setComment() {
		tvComment.setVisibility(View.INVISIBLE);
	}
}
