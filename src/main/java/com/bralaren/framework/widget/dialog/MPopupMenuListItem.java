/*
 * Renders one popup menu row by inflating its layout, finding the text view, and showing the
 * item's title with optional left and right icons as compound drawables. The listener and theme
 * hooks do nothing here.
 */
package com.bralaren.framework.widget.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bralaren.framework.R;
import com.bralaren.framework.widget.base.MTextView;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;

public class MPopupMenuListItem extends MRelativeLayout<MPopupMenu.MenuItem> {
    public MPopupMenuListItem(Context aContext) {
        this(aContext, null);
    }

    public MPopupMenuListItem(Context aContext, AttributeSet attr) {
        super(aContext, attr);
    }

    private MTextView tvContent;

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_popupmenu_listitem;
    }

    @Override
    protected void onFindView() {
        this.tvContent = (MTextView) this.findViewById(R.id.tvcontent);
    }

    @Override
    protected void onApplyData() {
        this.tvContent.setText(this.mDataItem.title);

        if (this.mDataItem.leftIcon != 0) {
            Drawable d = this.getResources().getDrawable(this.mDataItem.leftIcon);
            // setCompoundDrawables draws with the bounds as given, so they are set to the
            // drawable's minimum size; the default empty bounds would draw nothing.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            this.tvContent.setCompoundDrawables(d, null, null, null);
        }

        // The right icon needs a positive id, while the left icon only needs a nonzero one.
        if (this.mDataItem.rightIcon > 0) {
            Drawable d = this.getResources().getDrawable(this.mDataItem.rightIcon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            // keep the left icon set above
            Drawable[] current = this.tvContent.getCompoundDrawables();
            this.tvContent.setCompoundDrawables(current[0], null, d, null);
        }
    }

    @Override
    protected void onBindListener() {

    }

    @Override
    public void onApplyTheme(String aTheme) {

    }

}
