/*
 * Shows menu items in a popup list; tapping one closes the popup and reports the position to a
 * listener. The list view is inflated from a layout when the menu is constructed. MenuBuilder
 * collects the items, the listener and the border and divider flags, and create() applies them to
 * a new MPopupMenu. Showing the menu is left to the caller through the usual PopupWindow methods.
 */
package com.bralaren.framework.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.bralaren.framework.R;

import java.util.ArrayList;

public class MPopupMenu extends PopupWindow{
    public MPopupMenu(Context aContext) {
        super(aContext);
        this.mContext = aContext;
        initializeView();
    }
    
    protected void initializeView(){
        // The layout's root must be an MPopupMenuListView, or the cast throws ClassCastException.
        this.mListView = (MPopupMenuListView) LayoutInflater.from(this.mContext).inflate(R.layout.widget_popupmenu_listview, null);
        
        //事件注册
        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                // The menu closes first, then the listener receives the row view and position.
                // Without a listener, a tap only closes the menu.
                MPopupMenu.this.dismiss();
                if (MPopupMenu.this.mListener != null)
                    MPopupMenu.this.mListener.onItemClick(view, position);
            }
        });
        this.setContentView(this.mListView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true); 
    }

    public void setMenuItemClickListener(IMenuItemClickListener aListener) {
        this.mListener = aListener;
    }
    
    /**
     * Only true acts: false records the flag but leaves an already transparent divider in place.
     */
    public void setHideListViewDivider(boolean aHideListDivider) {
        this.mHideListDivider = aHideListDivider;
        if (this.mHideListDivider) {
            this.mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    
    /**
     * As with the divider, false only records the flag and does not restore a removed background.
     */
    public void setHidePopupBorder(boolean aHidePopupBorder){
        this.mHidePopupBorder = aHidePopupBorder;
        if (this.mHidePopupBorder) {
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    
    protected MPopupMenuListView mListView;
    protected IMenuItemClickListener mListener;
    protected Context  mContext;
    protected boolean mHideListDivider;
    protected boolean mHidePopupBorder;

    
    public interface IMenuItemClickListener{
        public abstract void onItemClick(View v,int idx);
    }
    
    public static class MenuBuilder {
        public MenuBuilder(Context aContext) {
        	this.mContext = aContext;
        }
        
        public MenuBuilder setDataSource(ArrayList<MenuItem> aDatasource) {
            this.mDataSource = aDatasource;
            return this;
        }
        
        public MenuBuilder setMenuItemClickListener(IMenuItemClickListener aListener) {
            this.mListener = aListener;
            return this;
        }
        
        public MenuBuilder setHidePopupBorder(boolean aHidePopupBorder) {
            this.mHidePopupBorder = aHidePopupBorder;
            return this;
        }
        
        public MenuBuilder setHideListViewDivider(boolean aHideListDivider) {
            this.mHideListDivider = aHideListDivider;
            return this;
        }
        
        /**
         * Each call builds a separate menu from the builder's current values. Items from
         * setDataSource reach the list view directly.
         */
        public MPopupMenu create() {
            final MPopupMenu dialog = new MPopupMenu(this.mContext);
            dialog.setMenuItemClickListener(this.mListener);
            dialog.setHidePopupBorder(this.mHidePopupBorder);
            dialog.setHideListViewDivider(this.mHideListDivider);
            dialog.mListView.setDataSource(this.mDataSource);
            return dialog;
        }
        
        private Context mContext;
        private IMenuItemClickListener mListener;
        private ArrayList<MenuItem> mDataSource;
        private boolean mHideListDivider;
        private boolean mHidePopupBorder;
    }
    
    /**
     * Icon fields hold drawable resource ids, and 0, their default, means no icon.
     */
    public static class MenuItem {
        public int leftIcon;
        public int rightIcon;
        public String title; 
        
        public MenuItem(String aTitle){
        	this.title = aTitle;
        }
        
        public MenuItem(String aTitle, int aLeftIcon){
        	this.title = aTitle;
        	this.leftIcon = aLeftIcon;
        }
        
        public MenuItem(String aTitle, int aLeftIcon, int aRightIcon){
        	this.title = aTitle;
        	this.leftIcon = aLeftIcon;
        	this.rightIcon = aRightIcon;
        }
    }
}
