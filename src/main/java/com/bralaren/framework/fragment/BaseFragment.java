package com.bralaren.framework.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bralaren.framework.manager.ITheme;

/**
 * Base of the framework's fragments. The view comes from getContentResId and is then looked up and
 * bound by onFindView and onBindListener.
 */
public abstract class BaseFragment extends Fragment implements ITheme, IFragment {

	protected abstract int getContentResId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getContentResId(), container, false);
		onFindView(view);
		onBindListener();
		return view;
	}

	protected void onFindView(View view) {
	}

	protected void onBindListener() {
	}

	/**
	 * Offered a key by the host activity first. Returns true when the key was used.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Acts as if BACK were pressed: the key goes through the activity's key handling.
	 */
	protected void performBackKeyClicked() {
		Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Activity.onKeyDown starts tracking BACK only when no one else used the key; the release
		// would then go back.
		if (activity.onKeyDown(KeyEvent.KEYCODE_BACK, down)
				&& (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0) {
			activity.onBackPressed();
		}
	}

	public void showToastMessage(String message) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToastMessage(int resId) {
		Activity activity = getActivity();
		if (activity != null) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onApplyTheme(String theme) {
	}
}
