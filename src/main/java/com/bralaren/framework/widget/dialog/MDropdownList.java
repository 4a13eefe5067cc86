/*
 * Shows the current choice as text and, when tapped, opens a popup list of key/value entries below
 * itself. The popup and its list are created on first use and then reused. Each opening reloads
 * the data source, scrolls to the entry whose key matches the current key, and gives the popup
 * this view's width. Choosing a row, or calling setCurrentKey with a known key, updates the text
 * and mCurrentKey and notifies the IDropdownlist listener. Rows are styled per entry:
 * DropdownEntity reports type 1 for the current key, and MyListView builds such rows with the
 * selected-row style.
 */
package com.bralaren.framework.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.bralaren.framework.R;
import com.bralaren.framework.data.BaseData;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.IListItem;
import com.bralaren.framework.widget.adapterview.MListView;
import com.bralaren.framework.widget.base.MTextView;

import java.util.ArrayList;

public class MDropdownList extends MTextView {
    public MDropdownList(Context aContext, AttributeSet attrs) {
        this(aContext, attrs, R.attr.MDropdownListStyle);
    }
    
    public MDropdownList(Context aContext) {
        this(aContext, null);
    }
    
    public MDropdownList(Context aContext, AttributeSet attrs, int aDefStyle) {
        super(aContext, attrs, aDefStyle);
        initDropdownList(attrs);
    }
    
    protected void initDropdownList(AttributeSet attrs) {
        if ( attrs != null ) {
            TypedArray aTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.MDropdownList);
            // The fallbacks are attr ids and are later passed as the default style of each row.
            mListItemStyle = aTypedArray.getResourceId(R.styleable.MDropdownList_ListItemStyle, R.attr.MDropdownListItemStyle);
            mSelectedListItemStyle = aTypedArray.getResourceId(R.styleable.MDropdownList_SelectedListItemStyle, R.attr.MDropdownSelectedListItemStyle);      
            // Only the key is stored. The text is not looked up here, since no data source has
            // been set yet.
            mCurrentKey = aTypedArray.getString(R.styleable.MDropdownList_DefaultKey);
            aTypedArray.recycle();            
        } else {
            this.mListItemStyle = R.attr.MDropdownListItemStyle;      
            this.mSelectedListItemStyle = R.attr.MDropdownSelectedListItemStyle;
        }
        
        // Every tap goes through the protected onClick, so subclasses can change how the popup
        // opens. A later setOnClickListener call replaces this listener and the popup no longer
        // opens.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MDropdownList.this.onClick(v);
            }
        });
        
    }
    
    /**
     * Creates the popup early if needed, so the divider can be removed before the first opening.
     * It stays removed for every later opening.
     */
    public void hideListViewDivider() {
        if ( this.mDropdownList == null ) {
            mDropdownList = new InnerDropdownList(this.getContext());
        }
        this.mDropdownList.mListView.setDividerHeight(0);
        this.mDropdownList.mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
    }
    
    /**
     * mShowListDivider stays false until set, so by default each opening makes the divider
     * transparent. A null argument throws NullPointerException here, because the Boolean is
     * unboxed into the field.
     */
    public void setShowListDivider(Boolean value) {
        this.mShowListDivider = value;
    }
    
    public void setHidePopupBorder(Boolean value) {
        this.mHidePopupBorder = value;
    }
    
    /**
     * The popup is built lazily and reused. The data source is handed to the list on every
     * opening, so changes made through setDataSource show up the next time the list opens.
     */
    protected void onClick(View v) {
        if ( this.mDropdownList == null ) {
            mDropdownList = new InnerDropdownList(this.getContext());
        }
        
        if ( mHidePopupBorder ) {
            mDropdownList.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        
        if ( !mShowListDivider ) {
            mDropdownList.mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        }
        
        this.mDropdownList.mListView.setDataSource(this.mDataSource);
        
        // If no entry has the key, selectedIndex stays 0 and the list starts at the top. With keys
        // a, b, c and current key c, the list scrolls to index 2.
        if (!TextUtils.isEmpty(mCurrentKey) && this.mDataSource != null) {
            int selectedIndex = 0;
            for ( int i = 0; i < this.mDataSource.size(); i ++ ) {
                if (this.mCurrentKey.equals(this.mDataSource.get(i).key)) {
                    selectedIndex = i;
                    break;
                }
            }
            
            this.mDropdownList.mListView.setSelection(selectedIndex);
        }
        
        this.mDropdownList.setWidth(this.getWidth()); //宽度与父控件相同
        // Anchors the popup under this view.
        this.mDropdownList.showAsDropDown(this);
    }
    
    public void setOnSelectedItemChangedListener(IDropdownlist aListener) {
        this.mListener = aListener;
    }
    
    public void setDataSource(ArrayList<DropdownEntity> aDatasource) {
        this.mDataSource = aDatasource;
    }
    
    public void setCurrentKey(String aCurrentKey) {
        // Clearing notifies with position -1 and a null entry, but only when a key was set before,
        // so repeated clears notify once. The text is cleared as well.
        if ( aCurrentKey == null ) {
            if ((this.mCurrentKey != null) && (this.mListener != null)) {
                this.mListener.onSelectedItemChanged(-1, null);
            }
            
            this.mCurrentKey = aCurrentKey;
            this.setText(aCurrentKey);
        } else {
            // An unchanged key, or a missing data source, returns without notifying. A key absent
            // from the source leaves the text, the key and the listener untouched. With entries
            // (1, One) and (2, Two), setCurrentKey("2") shows Two and reports position 1.
            if (aCurrentKey.equals(this.mCurrentKey) || this.mDataSource == null) {
                return;
            }
            
            for (int i = 0; i < this.mDataSource.size(); i ++) {
                if (aCurrentKey != null && aCurrentKey.equals(this.mDataSource.get(i).key)) {
                    this.setText(this.mDataSource.get(i).value);
                    this.mCurrentKey = aCurrentKey;
                    if (this.mListener != null) {
                        this.mListener.onSelectedItemChanged(i, this.mDataSource.get(i));
                    }
                    break;
                }
            }
        }
    }
    
    public String getCurrentKey() {
        return this.mCurrentKey;
    }
    
    /**
     * 是否包含某个键
     * @param aKey
     * @return
     */
    public boolean containKey(String aKey) {
        // Scans the keys in a linear pass, ignoring values. A null or empty key, or no data
        // source, gives false.
        boolean isKeyExiest = false;
        
        if (!TextUtils.isEmpty(aKey)) {
            if (this.mDataSource != null) {
                for (int i = 0; i < this.mDataSource.size(); i ++) {
                    if (aKey != null && aKey.equals(this.mDataSource.get(i).key)) {
                        isKeyExiest = true;
                        break;
                    }
                }
            }
        }
        
        return isKeyExiest;
    }
    
    /**
     * There is one popup per dropdown, held in mDropdownList. Its row clicks write straight into
     * the enclosing view's text and mCurrentKey.
     */
    protected class InnerDropdownList extends PopupWindow {
        public InnerDropdownList(Context aContext) {
            super(aContext);
            this.mContext = aContext;
            initializeView();
        }
        
        private void initializeView(){
            mListView = new MyListView(this.mContext);
            
            //事件注册
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
                    // Picking the row that is already current only closes the popup and notifies
                    // no one. Otherwise the key is stored before the listener runs, so
                    // getCurrentKey inside the callback returns the new key.
                    DropdownEntity entity = mListView.getDataSource().get(position);
                    if (entity.key != null && entity.key.equals(mCurrentKey)) {
                        InnerDropdownList.this.dismiss();
                    } else {
                        setText(entity.value);
                        mCurrentKey = entity.key;
                        InnerDropdownList.this.dismiss();
                        if (mListener != null)
                            mListener.onSelectedItemChanged(position, entity);
                    }
                }
            });
            this.setContentView(mListView);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Focusable, so the popup takes focus and receives key events such as back while it is
            // open.
            this.setFocusable(true);
        }

        protected MyListView mListView;
        protected Context mContext;
    }
    
    /**
     * Rows never load a next page. The transparent cache color hint and selector keep the popup's
     * own background visible while scrolling and pressing.
     */
    protected class MyListView extends MListView<DropdownEntity> {

        public MyListView(Context context) {
            super(context);
            this.setCacheColorHint(Color.TRANSPARENT);
            this.setSelector(new ColorDrawable(Color.TRANSPARENT));
            this.setFadingEdgeLength(0);
            this.setHorizontalScrollBarEnabled(false);
            this.setVerticalScrollBarEnabled(true);
        }

        @Override
        protected boolean enabledLoadNextPage() {
            return false;
        }

        /**
         * Two row types: 0 for ordinary entries and 1 for the entry that matches the current key.
         */
        @Override
        protected int getViewTypeCount() {
            return 2;
        }

        @Override
        protected IDataContext getDatabindingView(int position, DropdownEntity t, int layoutType) {
            // Type 1, the value DropdownEntity reports for the current key, gets the selected-row
            // style, and any other type gets the plain row style. Both are passed as the default
            // style attribute of a new MTextView.
            return new MTextView(this.getContext(), null, layoutType == 1 ? mSelectedListItemStyle : mListItemStyle);
        }

        @Override
        protected int getListViewType() {
            return 1;
        }        
    }
    
    public interface IDropdownlist{
       public void onSelectedItemChanged(int position,DropdownEntity currentData) ;
    }
    
    /**
     * A non-static inner class, so entries are created through a dropdown instance, as
     * dropdown.new DropdownEntity(key, value), and compare against that instance's mCurrentKey.
     */
    public class DropdownEntity extends BaseData implements IListItem {
        public DropdownEntity(String aKey, String aValue) {
            this.key = aKey;
            this.value = aValue;
        }

        public String key;
        public String value;
        @Override
        public int getItemViewType() {
            // mCurrentKey is read live, so once a selection changes the key, row types follow on
            // the next binding. An entry with a null key is never the selected row.
            return (this.key != null && this.key.equals(mCurrentKey)) ? 1 : 0;
        }

        private static final long serialVersionUID = 6578562201677412083L;
    }
    
    protected InnerDropdownList mDropdownList;
    
    protected IDropdownlist mListener;
    
    protected ArrayList<DropdownEntity> mDataSource;
    
    /**
     * May hold a key that is not in the data source, for example one from the DefaultKey
     * attribute. In that case no row gets the selected style.
     */
    protected String mCurrentKey;
    
    protected int mListItemStyle;
    
    protected int mSelectedListItemStyle;
    
    protected boolean mShowListDivider;
    
    protected boolean mHidePopupBorder;
    
}
