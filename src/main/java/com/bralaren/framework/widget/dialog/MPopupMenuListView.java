/*
 * Lists MenuItem entries for MPopupMenu with a single row type and no paging, building a new
 * MPopupMenuListItem for each row.
 */
package com.bralaren.framework.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;

import com.bralaren.framework.R;
import com.bralaren.framework.widget.adapterview.MListView;
import com.bralaren.framework.widget.layoutview.ILayoutView;

public class MPopupMenuListView extends MListView<MPopupMenu.MenuItem> {
    public MPopupMenuListView(Context aContext) {
        this(aContext, null);
    }
    
    public MPopupMenuListView(Context aContext, AttributeSet attr) {
        // MPopupMenuStyle is the default style attribute. This two-argument form is the one
        // LayoutInflater calls when MPopupMenu inflates the view from XML.
        super(aContext, attr, R.attr.MPopupMenuStyle);
    }
    
    @Override
    protected int getListViewType() {
        return 0;
    }

    @Override
    protected ILayoutView<MPopupMenu.MenuItem> getLayoutView(int position, MPopupMenu.MenuItem t, int layoutType) {
        return new MPopupMenuListItem(this.mContext);
    }

    @Override
    protected boolean enabledLoadNextPage() {
    	return false;
    }

	@Override
	protected int getViewTypeCount() {
		return 1;
	}

}
