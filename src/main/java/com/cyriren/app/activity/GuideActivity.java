/*
 * Runs the intro pager: one full-screen image page per entry in mImageResId, then a final page
 * with a go button. Image pages share three ImageView instances, chosen by position modulo three,
 * and the go page is inflated once on first use. Leaving the guide, by the button or by dragging
 * past the last page, stores the app version and opens MainActivity.
 */
package com.cyriren.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bralaren.framework.activity.BaseActivity;
import com.bralaren.framework.widget.viewpager.PagerAdapter;
import com.bralaren.framework.widget.viewpager.ViewPager;
import com.cyriren.R;
import com.cyriren.app.Preference;

public class GuideActivity extends BaseActivity {
	
	private static final int MAX_VIEWSIZE = 3;
	
	private ViewPager mViewPager;
	private ImageView[] mViewList;
	private int[] mImageResId;
	private boolean mIsDragging;
	
	private View vwGo;
	private Button btnGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
	}
	
	@Override
	protected void onFindView() {
		super.onFindView();
		mViewPager = (ViewPager) findViewById(R.id.container);
		mViewList = new ImageView[MAX_VIEWSIZE];
		// With an empty array the adapter reports one page, which is the go page.
		mImageResId = new int[] { };
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
		mViewPager.setAdapter(new TabPagerAdapter());
		mViewPager.setOnPageChangeListener(new TabPagerChangeListener());
	}
	
	private class TabPagerAdapter extends PagerAdapter {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// One page per image plus the go page; three images give four pages, indices 0 to 3.
			return mImageResId != null ? mImageResId.length + 1 : 0;
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			if (position == getCount() - 1) {
				ViewPager viewpager = (ViewPager) container;
				if (vwGo == null) {
					vwGo = LayoutInflater.from(GuideActivity.this).inflate(R.layout.view_guid_go, null);
					btnGo = (Button) vwGo.findViewById(R.id.btngo);
					btnGo.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							gotoMainActivity();
						}
					});
					// The go view is added to the pager only the first time it is inflated.
					viewpager.addView(vwGo, 0);
				}
				view = vwGo;
			} else {
				// Slots repeat every three pages, so position 4 reuses slot 1 with a new image.
				view = mViewList[position % MAX_VIEWSIZE];
				ViewPager viewpager = (ViewPager) container;
				if (view == null) {
					ImageView vwImage = new ImageView(getBaseContext());
					view = vwImage;
					vwImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mViewList[position % MAX_VIEWSIZE] = vwImage;
					viewpager.addView(view, 0);
				}
				ImageView vwImage = (ImageView) view;
				vwImage.setImageResource(mImageResId[position]);
			}
			return view;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
		}
	}
	
	private class TabPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (btnGo != null) {
				// The button shows only on page index 3, which is the go page when three images
				// are listed.
				if (position == 3) {
					btnGo.setVisibility(View.VISIBLE);
				} else {
					btnGo.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:
				mIsDragging = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:
				// Fires only when the pager goes idle straight from a drag, as when the user drags
				// past the last page; a drag that flings and settles clears the flag first.
				if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && mIsDragging) {
					gotoMainActivity();
				}
				mIsDragging = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				mIsDragging = false;
				break;
			}
		}
	}

	private void gotoMainActivity() {
		// The version is stored before leaving.
		Preference.setCurrentVersion();
		Intent intent = new Intent(GuideActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
