/*
 * Post list for the shabi feed. It loads through a ShabiListModel, supplies its own blank-view
 * layout, and builds shabi row variants in which the shabi button deletes the post.
 */
package com.cyriren.app.view.shabi;

import android.content.Context;
import android.util.AttributeSet;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.ShabiListModel;

public class ListView extends com.cyriren.app.view.post.ListView{

	public ListView(Context context) {
		super(context);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getBlankResId() {
		return R.layout.view_shabi_blankview;
	}
	
	@Override
	protected BaseListModel<PostEntity> createMode() {
		ITaskContext itc = null;
		// A context that is not an ITaskContext gives the model a null task context.
		if (mContext instanceof ITaskContext){
			itc = (ITaskContext)mContext;
		}
		return new ShabiListModel(itc);
	}
	
	@Override
	protected ILayoutView<PostEntity> getLayoutView(int pos, PostEntity data,
			int type) {
		// Type 0 builds a text row, 1 an image row and 2 a text-and-image row. All of them share
		// mPostItemAction, and any other type returns null.
		switch(type){
		case 0:
			TextItem text = new TextItem(mContext);
			text.setListViewAction(mPostItemAction);
			return text;
		case 1:
			ImageItem image = new ImageItem(mContext);
			image.setListViewAction(mPostItemAction);
			return image;
		case 2:
			TextImageItem textImage = new TextImageItem(mContext);
			textImage.setListViewAction(mPostItemAction);
			return textImage;
		}
		return null;
	}
	
}
