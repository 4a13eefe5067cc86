/*
 * Extends Android's list BaseAdapter so that each getView call also tells the subclass whether the
 * app theme changed since the recycled row was last drawn. A row's BaseHolder, kept as the view
 * tag, remembers the theme name it last saw. A new row, or one whose tag is not a BaseHolder,
 * always counts as changed, so subclasses can restyle only when the flag is true.
 */
package com.bralaren.framework.data.adapter;

import android.database.DataSetObserver;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.manager.ThemeManager;

public abstract class BaseAdapter extends android.widget.BaseAdapter {

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    BaseHolder baseHolder = null;
    if (convertView != null && convertView.getTag() != null) {
      Object objtag = convertView.getTag();
      if (objtag instanceof BaseHolder) {
        baseHolder = (BaseHolder) objtag;
      }
    }
    return getView(position, convertView, parent, baseHolder == null ? true : baseHolder.isThemeChanged());
  }

  /**
   * Null observers are dropped here and never reach the superclass registry.
   */
  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

  protected abstract View getView(int position, View convertView, ViewGroup parent, boolean themeChanged);

  public static abstract class BaseHolder {
    protected String currentTheme;

    /**
     * Returns true and stores the name when the current theme differs from the stored one. A null
     * or empty theme returns true every time and leaves currentTheme untouched.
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
