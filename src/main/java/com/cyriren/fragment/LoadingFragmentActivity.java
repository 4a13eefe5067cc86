/*
 * Activity base that hosts fragments in R.id.container of the fragment_base layout, adding the
 * subclass's root fragment under the tag "root" once in onCreate. Further fragments go through the
 * addFragment overloads, which all end in the four-argument version. Each newly added fragment is
 * pushed onto the back stack. Analytics sessions are reported to MobclickAgent in onResume and
 * onPause. The loading, error and blank views are the app's own, and a tap on the blank view calls
 * onApplyData.
 */
package com.cyriren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bralaren.framework.fragment.BaseFragment;
import com.bralaren.framework.fragment.FragmentManager;
import com.bralaren.framework.fragment.FragmentTransaction;
import com.umeng.analytics.MobclickAgent;
import com.cyriren.R;
import com.cyriren.widget.BlankView;
import com.cyriren.widget.ErrorView;
import com.cyriren.widget.LoadingView;

public abstract class LoadingFragmentActivity extends com.bralaren.framework.fragment.LoadingFragmentActivity {

  public LoadingFragmentActivity() {
    // Configures the framework's fragment manager from the constructor, before onCreate runs.
    super.getSupportFragmentManager().hideFragmentInBackStack(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_base);

    FragmentManager fragmentManager = getSupportFragmentManager();

    BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag("root");
    // After recreation the manager already holds "root", so this lookup prevents adding a second
    // root fragment.
    if (null == fragment) {
      fragment = getRootFragment();
      FragmentTransaction ft = fragmentManager.beginTransaction();
      ft.add(R.id.container, fragment, "root");
      ft.commit();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  public void addFragment(BaseFragment fragment, String tag) {
    addFragment(fragment, tag, false, false);
  }

  public void addFragment(BaseFragment fragment, String tag, boolean repalce) {
    addFragment(fragment, tag, repalce, false);
  }

  public void addFragment(BaseFragment fragment, String tag, boolean repalce, boolean allowingStateLoss) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction ft = fragmentManager.beginTransaction();
    BaseFragment currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
    // Tag already present: with repalce, the old fragment is removed and the new one is added as a
    // back-stack entry. Without it, the old fragment is only shown and the passed fragment is not
    // used, so calling addFragment(f, "detail") twice keeps the first instance.
    if (currentFragment != null) {
      if (repalce) {
        ft.remove(currentFragment);
        ft.add(R.id.container, fragment, tag);
        ft.addToBackStack(null);
      } else {
        ft.show(currentFragment);
      }
    } else {
      ft.add(R.id.container, fragment, tag);
      ft.addToBackStack(null);
    }
    // The flag only picks the commit method; the transaction's content is the same either way.
    if (allowingStateLoss) {
      ft.commitAllowingStateLoss();
    } else {
      ft.commit();
    }
  }

  protected abstract BaseFragment getRootFragment();

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected View getLoadingView() {
    return new LoadingView(this);
  }

  @Override
  protected View getErrorView() {
    return new ErrorView(this);
  }

  @Override
  protected View getBlankView() {
    return new BlankView(this);
  }

  @Override
  protected void onBindListener() {
    super.onBindListener();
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
