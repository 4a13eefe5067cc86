/*
 * Nearby-list text row, inheriting everything from the post list's TextItem.
 */
package com.cyriren.app.view.nearby;

import android.content.Context;

public class TextItem extends com.cyriren.app.view.post.TextItem {

	public TextItem(Context context) {
		super(context);
	}

}
