/*
 * Adds the same theme-changed flag to an expandable list adapter, worked out separately for group
 * rows and child rows from the BaseHolder that each recycled view carries as its tag. The public
 * view methods only compute that flag and then delegate to the abstract overloads that take it.
 * The holder type here is separate from the list adapter's BaseHolder, so a view tagged with that
 * other type is treated as always changed.
 */
package com.bralaren.framework.data.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.manager.ThemeManager;

public abstract class BaseExpandableListAdapter extends android.widget.BaseExpandableListAdapter {
  public BaseExpandableListAdapter() {
  }

  /**
   * isThemeChanged stores the current theme on the holder, so a second check of the same row in
   * one pass would report false.
   */
  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    BaseHolder baseHolder = null;
    if (convertView != null && convertView.getTag() != null) {
      Object objtag = convertView.getTag();
      if (objtag instanceof BaseHolder) {
        baseHolder = (BaseHolder) objtag;
      }
    }
    return getGroupView(groupPosition, isExpanded, convertView, parent, baseHolder == null ? true : baseHolder.isThemeChanged());
  }

  protected abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent, boolean themeChanged);

  /**
   * Child rows get their flag from their own holder, independent of the group row above them.
   */
  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    BaseHolder baseHolder = null;
    if (convertView != null && convertView.getTag() != null) {
      Object objtag = convertView.getTag();
      if (objtag instanceof BaseHolder) {
        baseHolder = (BaseHolder) objtag;
      }
    }
    return getChildView(groupPosition, childPosition, isLastChild, convertView, parent, baseHolder == null ? true : baseHolder.isThemeChanged());
  }

  protected abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, boolean themeChanged);

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  /**
   * Subclass this and set the instance as the row view's tag so the public view methods can find
   * it.
   */
  public static abstract class BaseHolder {
    protected String currentTheme;

    /**
     * Same rule as the list holder: a new non-empty theme name is stored and reported once as
     * changed. A null or empty theme always reports changed.
     */
    protected boolean isThemeChanged() {
      boolean changed = true;
      String curTheme = ThemeManager.get().getTheme();
      if (!TextUtils.isEmpty(curTheme)) {
        if (curTheme.equals(currentTheme)) {
          changed = false;
        } else {
          currentTheme = curTheme;
        }
      }
      return changed;

    }
  }

}
