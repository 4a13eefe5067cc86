package com.bralaren.framework.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bralaren.framework.widget.base.MRelativeLayout;

/**
 * 用于显示加载数据的Activity
 * 可设置加载中界面，失败界面，空白界面，加载成功后的内容界面
 */
public abstract class LoadingFragmentActivity extends BaseFragmentActivity {
    /**
     * Status codes are not contiguous (there is no 3), so compare them with == only. SUCCESSFUL
     * also stands for the blank state set by gotoBlank.
     */
    public static final int                   NOTSET      = 0;
    public static final int                   INITIALIZED = 1;
    public static final int                   LOADING     = 2;
    public static final int                   SUCCESSFUL  = 4;
    public static final int                   ERROR       = 5;
    /**
     * Stays NOTSET until setContentView wraps a view. onResume only auto-loads from INITIALIZED or
     * ERROR, so an activity that never sets content never loads.
     */
    protected int                             mStatus     = NOTSET;

    /**
     * These views sit stacked in one root layout in the order content, blank, error, loading, so
     * later ones draw over earlier ones.
     */
    protected View                            LoadingView;
    protected View                            ErrorView;
    protected View                            ContentView;
    protected View                            BlankView;

    /**
     * 获取当前加载状态
     * @return NOTSET, INITIALIZED, LOADING, SUCCESSFUL 或 ERROR
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 是否自动加载数据。mStatus == INITIALIZED or ERROR时，在onResume中执行onApplyData()
     * 如果不希望自动加载数据,重写该方法返回false.
     * @return boolean
     */
    protected boolean getAutoLoading() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        // With a null parent, the layout's own root params are not applied. The view gets
        // MATCH_PARENT when it is added to the wrapper.
        View view = LayoutInflater.from(this).inflate(layoutResID, null, false);
        super.setContentView(getContentView(view));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(getContentView(view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(getContentView(view), params);
    }

    /**
     * Wraps the content in a relative layout with the blank, error and loading views on top, all
     * MATCH_PARENT and hidden at first. A non-zero resource id wins over the get*View hook, which
     * is consulted only when the view is still null. Blank and error are optional, but the loading
     * view is required.
     */
    private View getContentView(View view) {

        MRelativeLayout mRootLayout = new MRelativeLayout(getBaseContext());
        ContentView = view;
        mRootLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Each wrapper gets its own overlays; those of an earlier one still sit in it.
        BlankView = ErrorView = LoadingView = null;
        int blankResId = getBlankResId();
        if (blankResId != 0) {
            BlankView = LayoutInflater.from(this).inflate(blankResId, null, false);
        }

        if (BlankView == null) {
            BlankView = getBlankView();
        }

        if (BlankView != null) {
            mRootLayout.addView(BlankView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            BlankView.setVisibility(View.GONE);
        }

        // 错误界面
        int errResId = getErrorResId();
        if (errResId != 0) {
            ErrorView = LayoutInflater.from(this).inflate(errResId, null, false);
        }
        if (ErrorView == null) {
            ErrorView = getErrorView();
        }

        if (ErrorView != null) {
            mRootLayout.addView(ErrorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ErrorView.setVisibility(View.GONE);
        }

        int loadingResId = getLoadingResId();
        if (loadingResId != 0) {
            LoadingView = LayoutInflater.from(this).inflate(loadingResId, null, false);
        }

        if (LoadingView == null) {
            LoadingView = getLoadingView();
        }
        if (LoadingView == null) {
            throw new IllegalStateException("you should override getLoadingResId or getLoadingView method");
        }
        mRootLayout.addView(LoadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LoadingView.setVisibility(View.GONE);
        // The status becomes INITIALIZED only after the loading view is in place, which lets the
        // next onResume start the first load.
        mStatus = INITIALIZED;

        return mRootLayout;
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();

        // Tapping the error view retries the load through onApplyData.
        if (ErrorView != null) {
            ErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onApplyData();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads on the first resume after setContentView and on every resume while in ERROR.
        // LOADING and SUCCESSFUL are left alone, so coming back to a loaded screen does not reload
        // it.
        if (getAutoLoading() && (mStatus == INITIALIZED || mStatus == ERROR)) {
            onApplyData();
        }
    }

    // 渐隐动画
    private AlphaAnimation hideAnim;

    /**
     * 渐变隐藏一个view
     * @param view 要隐藏的view
     * @param listener 动画监听，可为null
     */
    protected void hideViewInAnim(final View view, final Animation.AnimationListener listener) {
        if (view == null) {
            return;
        }
        if (hideAnim == null) {
            hideAnim = new AlphaAnimation(1f, 0f);
            hideAnim.setDuration(1000);
        }

        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
        view.startAnimation(hideAnim);
    }

    protected boolean useAnimation() {
        return true;
    }

    /**
     * Return false to keep the old content visible underneath the loading view during a reload.
     */
    protected boolean hideContentOnAction() {
        return true;
    }

    /**
     * Blank is recorded as SUCCESSFUL, so onResume will not reload an empty result.
     */
    public void gotoBlank() {
        if (LoadingView != null) {
            LoadingView.setVisibility(View.GONE);
        }

        if (ContentView != null) {
            ContentView.setVisibility(View.GONE);
        }

        if (ErrorView != null) {
            ErrorView.setVisibility(View.GONE);
        }

        if (BlankView != null) {
            BlankView.setVisibility(View.VISIBLE);
        }
        mStatus = SUCCESSFUL;
    }

    public void gotoLoading() {
        // Re-entering LOADING does nothing, so repeated onApplyData calls do not reset the views.
        if (mStatus == LOADING) {
            return;
        }
        if (ContentView != null) {
            ContentView.setVisibility(hideContentOnAction() ? View.GONE : View.VISIBLE);
        }

        if (BlankView != null) {
            BlankView.setVisibility(View.GONE);
        }

        if (ErrorView != null) {
            ErrorView.setVisibility(View.GONE);
        }

        if (LoadingView != null) {
            // A fade still running from the last state would hide the loading view when it ends.
            LoadingView.clearAnimation();
            LoadingView.setVisibility(View.VISIBLE);
        }
        mStatus = LOADING;
    }

    public void gotoError() {
        gotoError(null);
    }

    public void gotoError(Animation.AnimationListener listener) {
        // Ignored when already in ERROR. The error view shows at once while the loading view
        // fades. With animations off, the listener is never called.
        if (mStatus == ERROR) {
            return;
        }
        if (useAnimation()) {
            hideViewInAnim(LoadingView, listener);
        } else {
            if (LoadingView != null) {
                LoadingView.setVisibility(View.GONE);
            }
        }

        if (ContentView != null) {
            ContentView.setVisibility(View.GONE);
        }

        if (BlankView != null) {
            BlankView.setVisibility(View.GONE);
        }

        if (ErrorView != null) {
            ErrorView.setVisibility(View.VISIBLE);
        }
        mStatus = ERROR;
    }

    public void gotoSuccessful() {
        gotoSuccessful(null);
    }

    public void gotoSuccessful(Animation.AnimationListener listener) {
        // Fades the loading view only on a real transition. From SUCCESSFUL (including the blank
        // state) it is hidden at once and the listener is not called.
        if (useAnimation() && mStatus != SUCCESSFUL) {
            hideViewInAnim(LoadingView, listener);
        } else {
            if (LoadingView != null) {
                LoadingView.setVisibility(View.GONE);
            }
        }

        if (BlankView != null) {
            BlankView.setVisibility(View.GONE);
        }

        if (ErrorView != null) {
            ErrorView.setVisibility(View.GONE);
        }

        if (ContentView != null) {
            ContentView.setVisibility(View.VISIBLE);
        }
        mStatus = SUCCESSFUL;
    }

    /**
     * 子类重写该方法用以加载数据的逻辑。
     * 该方法在以下情况被调用：<br>
     * 1:getAutoLoading()为true时，OnResume中上次加载失败，或者未加载过。<br>
     * 2:点击错误界面时。<br>
     */
    public void onApplyData() {
        // An override that skips this call leaves the status unchanged, so an INITIALIZED or ERROR
        // screen loads again on every resume.
        gotoLoading();
    }

    /**
     * 获取loading view，如果返回0，你应该重写getLoadingView()返回一个loading view
     * 
     * @return 加载中布局文件的id
     */
    protected int getLoadingResId() {
        return 0;
    }

    protected View getLoadingView() {
        return null;
    }

    /**
     * 获取Error view，如果返回0，你可以重写getErrorView()返回一个error view
     * @return 错误布局文件的id
     */
    protected int getErrorResId() {
        return 0;
    }

    protected View getErrorView() {
        return null;
    }

    protected int getBlankResId() {
        return 0;
    }

    protected View getBlankView() {
        return null;
    }
}
