/*
 * Text post row for the profile list. It hides the detail action bar and sets the user name and
 * comment to INVISIBLE, which keeps their space in the layout.
 */
package com.cyriren.app.view.profile;

import android.content.Context;
import android.view.View;

public class TextItem extends com.cyriren.app.view.post.TextItem{
	
	public TextItem(Context context) {
		super(context);
	}
	
	@Override
	protected boolean showDetailActionbar() {
		return false;
	}
	
	@Override
	protected void setUserName() {
		tvUserName.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void setComment() {
		tvComment.setVisibility(View.INVISIBLE);
	}
}
