/*
 * Nearby-list image row, inheriting everything from the post list's ImageItem.
 */
package com.cyriren.app.view.nearby;

import android.content.Context;

public class ImageItem extends com.cyriren.app.view.post.ImageItem{

	public ImageItem(Context context) {
		super(context);
	}

}
