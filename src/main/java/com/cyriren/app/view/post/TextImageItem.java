/*
 * An image post row that reuses ImageItem's binding and clicks but inflates a text-and-image
 * layout.
 */
package com.cyriren.app.view.post;

import android.content.Context;

import com.cyriren.R;

public abstract class TextImageItem extends ImageItem {
	public TextImageItem(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.view_post_textimageitem;
	}
}
