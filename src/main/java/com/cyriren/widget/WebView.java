/*
 * Wraps a web view with a navigation toolbar and two loading overlays, and loads the String data
 * item as a URL when data is applied. onBindListener wires the toolbar, download handling and a
 * page client: a page start shows one overlay, a page finish fades out any visible overlay, and
 * links ending in .jpg, .png or .bmp open ZoomImageActivity instead. The back key steps back
 * through history unless two neighbouring history entries share a URL.
 */
package com.cyriren.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebBackForwardList;

import com.bralaren.framework.widget.MWebView;
import com.bralaren.framework.widget.MWebViewToolBar;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;
import com.cyriren.activity.ZoomImageActivity;
import com.cyriren.utils.HttpUtils;

/**
 *
 * 封装自己的网页浏览控件
 *
 */
public class WebView extends MRelativeLayout<String> {

    protected MWebView mWebview;
    protected MWebViewToolBar mToolbar;
    protected LoadingView mLoadingView;
    protected LoadingView2 mLoadingView2;

    /**
     * Set by each load method once it passes non-empty content on; nothing here resets it.
     */
    protected boolean isLoaded;

    public boolean getIsLoaded() {
        return isLoaded;
    }

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_webview;
    }

    @Override
    protected void onFindView() {
        mWebview = findViewById(R.id.mwebview);
        mToolbar = findViewById(R.id.uvtoolbar);
        mLoadingView = findViewById(R.id.loadingview);
        mLoadingView2 = findViewById(R.id.loadingview2);
    }

    @Override
    protected void onBindListener() {
        mToolbar.setWebView(mWebview); // 设置工具栏的显示
        // Both clients cast mContext to Activity, so this view must be created with an Activity
        // context.
        mWebview.setDownloadListener(new MWebView.MDownloadListener(mWebview,(Activity)mContext));
        mWebview.setWebViewClient(new MWebView.MWebViewClient(mWebview,(Activity)mContext) {

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // canGoBack at page start separates navigation from an existing page, shown with
                // LoadingView2, from the first load, shown with LoadingView.
                if(mWebview.canGoBack()) // 【页面跳转】
                    mLoadingView2.setVisibility(View.VISIBLE);
                else
                    mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                // Checking visibility first avoids starting a fade on an overlay that is already
                // gone.
                if(mLoadingView.getVisibility() == View.VISIBLE)
                    hideViewInAnim(mLoadingView);
                if(mLoadingView2.getVisibility() == View.VISIBLE)
                    hideViewInAnim(mLoadingView2);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                String ori_url = url.toLowerCase().trim();
                boolean res = false;
                if (ori_url.endsWith(".jpg") || ori_url.endsWith(".png") || ori_url.endsWith(".bmp")) { // 放大图片
                    zoomImage(url.trim());
                    res = true;
                }else
                    res = super.shouldOverrideUrlLoading(view, url);
                return res;
            }
        });
    }

    @Override
    protected void onApplyData() {
        // mDataItem is this layout's String data; null or empty leaves the current page untouched.
        loadUrl(mDataItem);
    }

    /**
     * 加载一个URL
     *
     * @param url
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            mWebview.loadUrl(url);
            isLoaded = true;
        }
    }

    /**
     * 加载一个HTML【需再封装一次】
     *
     * @param data
     */
    public void loadData(String data) {
        // The fragment is wrapped by HttpUtils.wrapHTML and loaded as UTF-8 text/html through the
        // base-URL path, which sets isLoaded.
        if (!TextUtils.isEmpty(data))
            loadDataWithBaseURL(HttpUtils.wrapHTML(data), "text/html",
                    "utf-8");
    }

    /**
     * 加载一个HTML
     *
     * @param data
     * @param mimeType
     * @param encoding
     */
    public void loadData(String data, String mimeType, String encoding) {
        if (!TextUtils.isEmpty(data)) {
            mWebview.loadData(data, mimeType, encoding);
            isLoaded = true;
        }
    }

    /**
     * 加载一个HTML
     *
     * @param data
     * @param mimeType
     * @param encoding
     */
    public void loadDataWithBaseURL(String data, String mimeType, String encoding) {
        if (!TextUtils.isEmpty(data)) {
            mWebview.loadDataWithBaseURL(null, data, mimeType, encoding, null);
            isLoaded = true;
        }
    }

    /**
     * 放大图片
     *
     * @param url
     */
    public void zoomImage(String url) {
        if (!TextUtils.isEmpty(url) && mContext instanceof Activity) {
            Intent intent = new Intent(getContext(), ZoomImageActivity.class);
            // ZoomImageActivity gets a one-element URL array and index 0, so it opens on this
            // single image.
            intent.putExtra("intent_url", new String[]{url});
            intent.putExtra("intent_index", 0);
            ((Activity) mContext).startActivity(intent);
        }
    }

    @Override
    public void onApplyTheme(String theme) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        mWebview.handlerActivityResultForFileChooser(requestCode, resultCode, intent);
    }

    public void destroy() {
        // Children are detached before the web view is destroyed; the null check makes a repeated
        // call skip the destroy.
        removeAllViews();
        if (mWebview != null) {
            mWebview.destroy();
            mWebview = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && !isBadWebSite()
                && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Compares each entry from 0 up to the current index with the next one: for history [A, B, B]
     * at index 2, entries 1 and 2 match, so it returns true and the back key falls through to
     * super. With empty history the index is -1 and the loop does not run.
     */
    private boolean isBadWebSite(){ // 历史记录中存在相邻的相同地址
        WebBackForwardList webBackForwardList = mWebview.copyBackForwardList();//历史记录
        int currentIndex=webBackForwardList.getCurrentIndex();
        for(int i=0;i < currentIndex;i++){
            String s1 = webBackForwardList.getItemAtIndex(i).getUrl();
            String s2 = webBackForwardList.getItemAtIndex(i+1).getUrl();
            if(s1 != null && s1.equals(s2))
                return true;
        }
        return false;
    }

    /**
     * Holds only the latest fade; each hideViewInAnim call replaces it.
     */
    protected AlphaAnimation hideAnim;

    public void hideViewInAnim(final View view) {
        if (view != null) {
            // A new 1000 ms fade from opaque to transparent for each view, so each keeps its own end
            // listener.
            hideAnim = new AlphaAnimation(1f, 0f);
            hideAnim.setDuration(1000);
            hideAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay stays drawn during the fade and its visibility still reads
                    // VISIBLE until this point, so a page finish within that second starts a new
                    // fade.
                    view.setVisibility(View.GONE);
                }
            });
            view.startAnimation(hideAnim);
        }
    }
}
