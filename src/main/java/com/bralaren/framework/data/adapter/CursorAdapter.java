/*
 * Wraps Android's CursorAdapter so that bindView also receives a theme-changed flag, looking for
 * the list adapter's BaseAdapter.BaseHolder in the view tag. Views without such a tag, including
 * ones tagged with the expandable adapter's holder, are always reported as changed.
 */
package com.bralaren.framework.data.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;

public abstract class CursorAdapter extends android.widget.CursorAdapter {

  public CursorAdapter(Context context, Cursor c) {
    super(context, c);
  }

  public CursorAdapter(Context context, Cursor c, boolean autoRequery) {
    super(context, c, autoRequery);
  }

  public CursorAdapter(Context context, Cursor c, int flags) {
    super(context, c, flags);
  }

  /**
   * Only binding goes through the flag-aware abstract overload; creating new views stays with the
   * platform's abstract newView.
   */
  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    BaseAdapter.BaseHolder baseHolder = null;
    if (view != null && view.getTag() != null) {
      Object objtag = view.getTag();
      if (objtag instanceof BaseAdapter.BaseHolder) {
        baseHolder = (BaseAdapter.BaseHolder) objtag;
      }
    }
    bindView(view, context, cursor, baseHolder == null ? true : baseHolder.isThemeChanged());
  }

  protected abstract void bindView(View view, Context context, Cursor cursor, boolean themeChanged);

  /**
   * Null observers are ignored instead of being handed to the superclass.
   */
  @Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }
}
