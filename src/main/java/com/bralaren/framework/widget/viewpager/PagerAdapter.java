package com.bralaren.framework.widget.viewpager;

/**
 * Adapter for the framework ViewPager. Subclasses override the View-container methods
 * instantiateItem(View,int) and destroyItem(View,int,Object).
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
