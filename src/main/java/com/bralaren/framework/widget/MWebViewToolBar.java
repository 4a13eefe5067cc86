/*
 * Horizontal toolbar with backward, forward and refresh controls that drive an attached MWebView.
 * onFindView looks up a background, three buttons and three icons by platform ids in
 * widget_webview_toolbar. onApplyTheme paints them through ThemeHelper, using drawables from the
 * overridable get*ResId hooks. onBindListener gives each action one click listener and attaches it
 * to both the button and its icon. The web view is read only when a click happens, so setWebView
 * can be called before or after the listeners are bound, and until then clicks do nothing.
 */
package com.bralaren.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralaren.framework.R;
import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.widget.layoutview.MLinearLayout;

public class MWebViewToolBar extends MLinearLayout<Void> {
	protected ImageView imgBackward, imgForward, imgRefresh;
	protected View btnBackward, btnForward, btnRefresh;
	protected View vwBackground;
	/**
	 * Stays null until setWebView is called; each listener checks it at click time, not at bind
	 * time.
	 */
	protected com.bralaren.framework.widget.base.MWebView mWebView;
	
	public void setWebView(com.bralaren.framework.widget.base.MWebView webview){
		mWebView = webview;
	}
	
	public MWebViewToolBar(Context context){
		super(context);
	}

    public MWebViewToolBar(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public MWebViewToolBar(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
	
    @Override
    protected int getLayoutResId() {
        return R.layout.widget_webview_toolbar;
    }
    
    /**
     * Overridable drawable hooks read by onApplyTheme: the background, then the backward
     * (getIconResId), forward (getIcon1ResId) and refresh (getIcon2ResId) icons.
     */
    protected int getBackgroundResId(){
    	return R.drawable.widget_webview_toolbar_bg;
    }
    
    protected int getIconResId(){
    	return R.drawable.widget_webview_toolbar_backward;
    }
    
    protected int getIcon1ResId(){
    	return R.drawable.widget_webview_toolbar_forward;
    }
    
    protected int getIcon2ResId(){
    	return R.drawable.widget_webview_toolbar_refresh;
    }

    @Override
    protected void onFindView() {
    	setOrientation(LinearLayout.HORIZONTAL);
    	
    	// Platform ids serve as slots: content is the background, and button1..button3 and
    	// icon..icon2 map to backward, forward and refresh in that order.
    	vwBackground = findViewById(android.R.id.content);
    	
    	btnBackward = findViewById(android.R.id.button1);
    	btnForward = findViewById(android.R.id.button2);
    	btnRefresh = findViewById(android.R.id.button3);
    	
    	imgBackward = (ImageView)findViewById(android.R.id.icon);
    	imgForward = (ImageView)findViewById(android.R.id.icon1);
    	imgRefresh = (ImageView)findViewById(android.R.id.icon2);
    }

    @Override
    protected void onApplyData() {
    
    }
    
	@Override
	public void onApplyTheme(String theme) {
		// Each view may be absent from the layout, so a missing one is skipped instead of themed.
		if(vwBackground!=null)
			ThemeHelper.setBackgroundResourceID(vwBackground, getBackgroundResId());
		if(imgBackward!=null)
			ThemeHelper.setImageDrawable(imgBackward, getIconResId());
		if(imgForward!=null)
			ThemeHelper.setImageDrawable(imgForward, getIcon1ResId());
		if(imgRefresh!=null)
			ThemeHelper.setImageDrawable(imgRefresh, getIcon2ResId());
	}
	
	@Override
	protected void onBindListener(){
    	OnClickListener l_backward = new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The canGoBack guard makes a tap with no history do nothing.
				if(mWebView!=null && mWebView.canGoBack())
					mWebView.goBack();
			}
    		
    	};
    	
    	// The same listener goes on the button and on its icon, so a tap on either one triggers
    	// the action.
    	btnBackward.setOnClickListener(l_backward);
    	if(imgBackward!=null)
    		imgBackward.setOnClickListener(l_backward);
    	
    	OnClickListener l_forward = new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mWebView!=null && mWebView.canGoForward())
					mWebView.goForward();
			}
    		
    	};
    	
    	btnForward.setOnClickListener(l_forward);
    	if(imgForward!=null)
    		imgForward.setOnClickListener(l_forward);
    	
    	OnClickListener l_refresh = new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(mWebView!=null)
					mWebView.reload();
			}
    		
    	};
    	
    	btnRefresh.setOnClickListener(l_refresh);
    	if(imgRefresh!=null)
    		imgRefresh.setOnClickListener(l_refresh);
	}

}
