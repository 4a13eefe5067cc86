/*
 * Hosts the home area and a left sliding menu, choosing the first home fragment by login state:
 * LocationFragment when logged in, RegistFragment otherwise. goHome and goLocation swap the home
 * fragment and turn menu sliding on or off, so the menu can be dragged only on the home screen.
 * Notification polling starts in onCreate and stops in onDestroy. Back presses pop the fragment
 * back stack first, then need a second press within two seconds to reach default handling.
 */
package com.cyriren.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bralaren.framework.fragment.FragmentManager;
import com.bralaren.framework.fragment.FragmentTransaction;
import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.widget.slidemenu.SlidingMenu;
import com.cyriren.R;
import com.cyriren.app.AppNotify;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.fragment.home.HomeFragment;
import com.cyriren.app.fragment.home.LeftMenuFragment;
import com.cyriren.app.fragment.init.LocationFragment;
import com.cyriren.app.fragment.init.RegistFragment;
import com.cyriren.fragment.SlidingFragmentActivity;

public class MainActivity extends SlidingFragmentActivity implements IHome {

	private SlidingMenu mSlidingMenu;
	
	private long prevPressedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_home);
		setBehindContentView(R.layout.fragment_container_leftmenu);
		initSlideMenu();
		initFragment();
		AppNotify.get().startNotify();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppNotify.get().stopNotify();
	}

	private void initSlideMenu() {
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setFadeEnabled(false);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// The menu leaves half the screen showing, e.g. 540 px on a 1080 px wide screen.
		mSlidingMenu.setBehindOffset((int) (WindowManager.get().getScreenWidth() * 0.5F));
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.setAboveFadeEnabled(true);
		mSlidingMenu.setAboveFadeDegree(0.6f);
		// Sliding stays off until goHome turns it on.
		mSlidingMenu.setSlidingEnabled(false);
	}
	
	private void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.leftmenu, new LeftMenuFragment(), "leftmenu");
		if (UserEntity.get().isLogin()) {
			ft.replace(R.id.home, new LocationFragment(), "location");
		} else {
			ft.replace(R.id.home, new RegistFragment(), "regist");
		}
		ft.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// True means the key is consumed by this activity.
		boolean result = true;
		// Child handlers and the sliding-menu helper get the key first; the fallbacks below run
		// only if neither consumes it.
		if (!onKeyDownChild(keyCode, event) && !mHelper.onKeyDown(keyCode, event)) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
			} else if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - prevPressedTime > 2000) {
				Toast.makeText(getApplicationContext(), R.string.confirmexitapp, Toast.LENGTH_SHORT).show();
				prevPressedTime = System.currentTimeMillis();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}
	
	@Override
	public void goHome() {
		replaceFragment(HomeFragment.class, "home", false, false, false, true);
		mSlidingMenu.setSlidingEnabled(true);
	}
	
	@Override
	public void goLocation() {
		replaceFragment(LocationFragment.class, "location", false, false, false, true);
		mSlidingMenu.setSlidingEnabled(false);
	}
}
