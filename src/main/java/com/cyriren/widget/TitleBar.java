/*
 * Builds a title bar from the widget_titlebar layout: a left icon, left text, an optional centre
 * notice and a right button, each a TextView found in onFindView. The attribute constructor reads
 * the TitleBar styleable attributes once to set their backgrounds, width and texts, and the public
 * setters change the same views later. Touches on the bar itself feed a gesture detector, whose
 * double-tap callback calls the listener stored by setTitleOnDoubleClickListener.
 */
package com.cyriren.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralaren.framework.manager.ThemeHelper;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.R;

/**
 *
 * 标题栏控件
 *
 */
public class TitleBar extends MRelativeLayout<Void> {

    protected TextView imgLeft; // 左图标
    protected TextView tvLeft; // 左文字
    protected TextView tvNotify; // 中间文字提示
    protected TextView tvRight; // 右图标

    public TitleBar(Context context) {
        super(context);
    }

    /**
     * Uses the child fields right after super returns, so it relies on onFindView having filled
     * them during base construction; the one-argument constructor applies no attributes at all.
     */
    public TitleBar(Context context, AttributeSet attr) {
        super(context, attr);

        // 处理自定义属性相关
        TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.TitleBar);

        // 左图标【res# android:src】
        int lefticon = a.getResourceId(R.styleable.TitleBar_TitleBar_lefticon, 0);
        // A resource id of 0 means the attribute was not set, and then the left icon's background
        // is cleared instead of keeping what the layout gave it.
        if (lefticon != 0) { // 当前元素设置了left_icon属性
            ThemeHelper.setBackgroundResourceID(imgLeft, lefticon);
        } else {
            imgLeft.setBackgroundDrawable(null);
        }

        // 左图标宽度【dimension# android:layout_width】
        float lefticonwidth = a.getDimension(R.styleable.TitleBar_TitleBar_lefticonwidth,
                getResources().getDimension(R.dimen.widget_titlebar_button_width));
        // The cast requires imgleft to sit directly in a RelativeLayout; the width falls back to
        // widget_titlebar_button_width and is truncated, so 44.7 px becomes 44.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgLeft.getLayoutParams();
        lp.width = (int) lefticonwidth;
        imgLeft.setLayoutParams(lp);

        // 左文字【string# android:text】
        String lefttext = a.getString(R.styleable.TitleBar_TitleBar_lefttext);
        tvLeft.setText(lefttext);

        // 中间文字提示【string# android:text】
        String notifytext = a.getString(R.styleable.TitleBar_TitleBar_notify);
        // A null or empty notice is hidden with GONE so it takes no space; setNotifyText applies
        // the same rule.
        if (!TextUtils.isEmpty(notifytext)) {
            tvNotify.setText(notifytext);
            tvNotify.setVisibility(VISIBLE);
        } else {
            tvNotify.setVisibility(GONE);
        }

        // 右背景资源
        int rightbg = a.getResourceId(R.styleable.TitleBar_TitleBar_rightbg, 0);
        // Unlike the left icon, a missing right background leaves tvRight's layout background in
        // place.
        if (rightbg != 0) {
            ThemeHelper.setBackgroundResourceID(tvRight, rightbg);
        }
        // 右文字【string# android:text】
        String righttext = a.getString(R.styleable.TitleBar_TitleBar_righttitle);
        tvRight.setText(righttext);

        // 手动触发回收资源
        a.recycle();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.widget_titlebar;
    }

    @Override
    protected void onFindView() {
        imgLeft = findViewById(R.id.imgleft);
        tvLeft = findViewById(R.id.tvleft);
        tvNotify = findViewById(R.id.tvnotify);
        tvRight = findViewById(R.id.tvright);
    }

    @Override
    protected void onBindListener() {

    }

    @Override
    protected void onApplyData() {

    }

    @Override
    public void onApplyTheme(String theme) {

    }

    /**
     * Field initialisers run after the superclass constructor, and the listener field is read only
     * at tap time, so a listener set after construction still takes effect.
     */
    protected GestureDetector gestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (mDoubleClickListener != null) {
                        mDoubleClickListener.onClick(TitleBar.this);
                        return true;
                    }
                    return false;
                }
            });

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so the bar claims every touch stream that reaches it; otherwise
        // later events of a gesture would not arrive and the second tap of a double tap could not
        // be detected.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 设置左图标背景资源
     *
     * @param resid
     */
    public void setLeftIcon(int resid) {
        imgLeft.setBackgroundResource(resid);
    }

    /**
     * 设置左文字显示内容
     *
     * @param value
     */
    public void setLeftText(String value) {
        tvLeft.setText(value);
    }

    /**
     * 设置中间文字提示内容
     *
     * @param value
     */
    public void setNotifyText(String value) {
        tvNotify.setText(value);
        if (!TextUtils.isEmpty(value)) {
            tvNotify.setVisibility(VISIBLE);
        } else {
            tvNotify.setVisibility(GONE);
        }
    }

    /**
     * 设置左图标点击事件
     *
     * @param listener
     */
    public void setLeftIconOnClickListener(OnClickListener listener) {
        // The same listener goes on the left icon, left text and notice, so tapping any of the
        // three counts as a left-button click.
        imgLeft.setOnClickListener(listener);
        tvLeft.setOnClickListener(listener);
        tvNotify.setOnClickListener(listener);
    }

    /**
     * 设置右图标点击事件
     *
     * @param listener
     */
    public void setRightIconOnClickListener(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    /**
     * 设置右图标长按点击事件
     *
     * @param listener
     */
    public void setRightIconOnLongClickListener(OnLongClickListener listener) {
        tvRight.setOnLongClickListener(listener);
    }

    /**
     * 设置右文字显示
     *
     * @param value
     */
    public void setRightText(String value) {
        tvRight.setText(value);
    }

    /**
     * 设置右图标背景资源
     *
     * @param resid
     */
    public void setRightBackground(int resid) {
        tvRight.setBackgroundResource(resid);
    }

    /**
     * Stays null until setTitleOnDoubleClickListener is called; setting it back to null makes
     * double taps report as unhandled.
     */
    protected OnClickListener mDoubleClickListener;

    /**
     * 设置标题栏的双击监听事件
     *
     * @param listener
     */
    public void setTitleOnDoubleClickListener(OnClickListener listener) {
        this.mDoubleClickListener = listener;
    }

}
