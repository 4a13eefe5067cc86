/*
 * Variant of LoadingFragmentActivity that shows LoadingView2 and returns false from
 * hideContentOnAction; its constructor repeats the parent's hideFragmentInBackStack(true) call.
 */
package com.cyriren.fragment;

import android.view.View;

import com.cyriren.widget.LoadingView2;

public abstract class LoadingFragmentActivity2 extends LoadingFragmentActivity {

  public LoadingFragmentActivity2() {
    super.getSupportFragmentManager().hideFragmentInBackStack(true);
  }

  @Override
  protected boolean hideContentOnAction() {
    return false;
  }

  @Override
  protected View getLoadingView() {
    return new LoadingView2(this);
  }
}
