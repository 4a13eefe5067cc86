/*
 * Image view that adds a LoadingBar as its progress indicator, handing the bar's progress view and
 * text to the base class.
 */
package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bralaren.framework.widget.imageview.MBoundaryImageView;

public class BoundaryImageView extends MBoundaryImageView {
    
    /**
     * Every constructor creates this bar, so it is already set when a subclass constructor body
     * runs. It is protected so subclasses can reach it.
     */
    protected LoadingBar mLoadingBar;
    
    public BoundaryImageView(Context context) {
        super(context);
        initializeImageView();
    }

    public BoundaryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeImageView();
    }

    public BoundaryImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeImageView();
    }

    private void initializeImageView() {
        mLoadingBar = new LoadingBar(getContext());
        addProgressView(mLoadingBar, mLoadingBar.getProgressBar(), mLoadingBar.getProgressText());
    }
}
