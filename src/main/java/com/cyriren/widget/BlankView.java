/*
 * Placeholder view for an empty screen. It inflates widget_blankview, keeps its description and
 * reload text views, and colours both through ThemeHelper when a theme is applied.
 */
package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

public class BlankView extends MRelativeLayout<Void> {
    
    private TextView mBlankDesc;
    private TextView mBlankReload;
    
    public BlankView(Context context) {
        super(context);
    }

    public BlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_blankview;
    }

    @Override
    protected void onFindView() {
        mBlankDesc = (TextView)findViewById(R.id.blankview_desc);
        mBlankReload = (TextView)findViewById(R.id.blankview_clickreload);
    }
    
    /**
     * Uses the views found in onFindView, so it has to run after that hook. This class attaches no
     * click handling to the reload text.
     */
    @Override
    public void onApplyTheme(String theme) {
        ThemeHelper.setTextColor(mBlankDesc, R.color.widget_errorview_desc);
        ThemeHelper.setTextColor(mBlankReload, R.color.widget_errorview_desc);
    }

    @Override
    protected void onBindListener() {
        
    }

    @Override
    protected void onApplyData() {

    }    
}
