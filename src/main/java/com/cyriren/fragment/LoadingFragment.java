/*
 * Fragment base that plugs app-specific loading, error and blank views into the framework's
 * LoadingFragment. A tap on the blank view reloads data through onApplyData.
 */
package com.cyriren.fragment;

import android.view.View;

import com.cyriren.widget.BlankView;
import com.cyriren.widget.ErrorView;
import com.cyriren.widget.LoadingView;

public abstract class LoadingFragment extends com.bralaren.framework.fragment.LoadingFragment {

  @Override
  protected View getLoadingView() {
    LoadingView loadingView = new LoadingView(getActivity());
    // The default text is null; subclasses override getLoadingText to set the view's text.
    loadingView.setDataSource(getLoadingText());
    return loadingView;
  }

  protected String getLoadingText() {
    return null;
  }

  @Override
  protected View getErrorView() {
    return new ErrorView(getActivity());
  }

  @Override
  protected View getBlankView() {
    return new BlankView(getActivity());
  }

  @Override
  protected void onBindListener() {
    super.onBindListener();
    // BlankView is inherited and may be null, so the listener is attached only when it exists.
    if (BlankView != null) {
      BlankView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onApplyData();
        }
      });
    }
  }

  @Override
  public void onApplyTheme(String theme) {
    super.onApplyTheme(theme);
  }
}
