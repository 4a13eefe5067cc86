/*
 * Variant of LoadingFragment that uses LoadingView2 for loading and returns false from
 * hideContentOnAction.
 */
package com.cyriren.fragment;

import android.view.View;

import com.cyriren.widget.LoadingView2;

public abstract class LoadingFragment2 extends LoadingFragment {

  @Override
  protected View getLoadingView() {
    return new LoadingView2(getActivity());
  }

  @Override
  protected boolean hideContentOnAction() {
    return false;
  }
}
