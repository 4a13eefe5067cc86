package com.bralaren.framework.fragment;

/**
 * The fragment type of the framework, a platform fragment.
 */
public class Fragment extends android.app.Fragment {
}
