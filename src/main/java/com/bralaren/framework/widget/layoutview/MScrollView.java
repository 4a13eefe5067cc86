/*
 * Abstract base for a data-bound view on the framework's scroll view. Construction inflates the
 * subclass's layout resource into the view, then runs the find-views, bind-listeners and theme
 * hooks; each new or refreshed data item re-runs the data and theme hooks.
 */
package com.bralaren.framework.widget.layoutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.bralaren.framework.manager.ITheme;
import com.bralaren.framework.manager.ThemeManager;

abstract public class MScrollView<T> extends com.bralaren.framework.widget.base.MScrollView implements ITheme ,ILayoutView<T> {

    protected int mPosition = 0;
    /**
     * Null until setDataSource, as construction does not apply any data.
     */
    protected T mDataItem;
    protected Context mContext;

    public MScrollView(Context context) {
        super(context);
        initializeLayout(context);
    }

    public MScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout(context);
    }

    public MScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeLayout(context);
    }

    /**
     * Runs from every constructor, ahead of subclass field initializers; onFindView depends on the
     * inflation step before it.
     */
    protected void initializeLayout(Context context ){
        mContext = context;
        seContentView();
        onFindView();
        onBindListener();
        onChangeTheme();

    }

    protected void seContentView(){
        LayoutInflater.from(mContext).inflate(getLayoutResId(), this, true);
    }

    abstract protected int getLayoutResId();

    abstract protected void onFindView();

    abstract protected void onBindListener();

    abstract protected void onApplyData();


    protected final void onChangeTheme() {
        onChangeTheme(ThemeManager.get().getTheme());
    }

    abstract public void onApplyTheme(String theme);


    final public void onChangeTheme(String theme){
        mProxy.onChangeTheme(theme);
    }

    /**
     * method override from  father class
     * */

    @Override
    public void setPosition(int pos) {
        this.mPosition = pos;
    }

    /**
     * Listeners are bound a second time here, so onBindListener runs at construction and for each
     * new item.
     */
    @Override
    public void setDataSource(T data){
        this.mDataItem = data;
        onApplyData();
        onBindListener();
        onChangeTheme();
    }

    /**
     * Refreshes the stored item and theme only; listeners stay as bound.
     */
    @Override
    public void notifyDataSetChanged(){
        onApplyData();
        onChangeTheme();
    }

    @Override
    public T getDataSource(){
        return mDataItem;
    }

}
