/*
 * Nearby-list text-and-image row, inheriting everything from the post list's TextImageItem.
 */
package com.cyriren.app.view.nearby;

import android.content.Context;

public class TextImageItem extends com.cyriren.app.view.post.TextImageItem {

	public TextImageItem(Context context) {
		super(context);
	}

}
