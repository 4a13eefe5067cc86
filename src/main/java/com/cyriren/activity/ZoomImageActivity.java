/*
 * Shows a pager with one image per page, loaded by ImageFetcher with loading and error
 * placeholders, from URLs passed in the intent. onBindListener relies on vpImages, found in
 * onFindView, and on mUrls and mIndex, read in onQueryArguments.
 */
package com.cyriren.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralaren.framework.activity.BaseActivity;
import com.bralaren.framework.cache.image.ImageFetcher;
import com.bralaren.framework.widget.viewpager.PagerAdapter;
import com.bralaren.framework.widget.viewpager.ViewPager;
import com.cyriren.R;

/**
 * Shows the images of the "intent_url" extra (String[]) one per page, starting at "intent_index"
 * (default 0).
 */
public class ZoomImageActivity extends BaseActivity {

	private ViewPager vpImages;

	private String[] mUrls;
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zoomimage);
	}

	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		mUrls = intent.getStringArrayExtra("intent_url");
		// A missing extra becomes an empty array, so the adapter's count is 0 instead of failing
		// on null.
		if (mUrls == null)
			mUrls = new String[0];
		mIndex = intent.getIntExtra("intent_index", 0);
	}

	@Override
	protected void onFindView() {
		super.onFindView();
		// The pager comes from widget_zoomimagelayout, inflated into the zoomimagelayout container.
		ViewGroup layout = (ViewGroup) findViewById(R.id.zoomimagelayout);
		View.inflate(this, R.layout.widget_zoomimagelayout, layout);
		vpImages = (ViewPager) layout.findViewById(R.id.zoomimagelayout_viewpager);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();
		vpImages.setAdapter(new ImagePagerAdapter());
		// Index 0 is already the pager's first page. An index outside the URLs, such as 5 with 3
		// URLs, is ignored.
		if (mIndex > 0 && mIndex < mUrls.length)
			vpImages.setCurrentItem(mIndex);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mUrls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so identity matches
			// each page to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Each page is a new ImageView added to the pager, and destroyItem removes that same
			// view.
			ImageView image = new ImageView(ZoomImageActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			((ViewPager) container).addView(image, 0);
			ImageFetcher.get().loadImage(image, mUrls[position], R.drawable.default_loading, R.drawable.default_error, true, null);
			return image;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
