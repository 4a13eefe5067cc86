/*
 * Contract for activities that show fragments by class and tag, either added or replaced. Each
 * comes in a short form and in a form with flags for removing the previous fragment, state-loss
 * commits, the back stack and animation.
 */
package com.cyriren.fragment;

import com.bralaren.framework.fragment.BaseFragment;

public interface IFragmentActivity {

  <T extends BaseFragment> T addFragment(Class<T> fragmentClass, String tag);

  <T extends BaseFragment> T addFragment(Class<T> fragmentClass, String tag, boolean removePrevFragment, boolean allowingStateLoss, boolean addToBack, boolean animation);

  <T extends BaseFragment> T replaceFragment(Class<T> fragmentClass, String tag);

  <T extends BaseFragment> T replaceFragment(Class<T> fragmentClass, String tag, boolean removePrevFragment, boolean allowingStateLoss, boolean addToBack, boolean animation);
}
