/*
 * Home screen with a post list, a title bar and a publish entry. A local broadcast receiver is
 * registered in onCreate and unregistered in onDestroy, so it lasts for the fragment's whole life.
 * "refresh_posttimeline" reloads the list and "refresh_user" only redraws it. A tap on publish
 * opens PostActivity and a long press opens CameraActivity.
 */
package com.cyriren.app.fragment.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.bralaren.framework.fragment.BaseFragment;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.activity.PostActivity;
import com.cyriren.app.view.chat.ListView;
import com.cyriren.fragment.SlidingFragmentActivity;
import com.cyriren.widget.TitleBar;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment {

	private TitleBar titleBar;
	private TextView tvPublish;
	private ListView lstPost;

	@Override
	protected int getContentResId() {
		return R.layout.fragment_home;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	@Override
	protected void onFindView(View view) {
		super.onFindView(view);
		titleBar = (TitleBar) view.findViewById(R.id.titlebar);
		tvPublish = (TextView) view.findViewById(R.id.tvpublish);
		lstPost = (ListView) view.findViewById(R.id.lstpost);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();

		titleBar.setLeftIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// The sliding menu is toggled only when the host is a SlidingFragmentActivity; any
				// other host does nothing.
				if (activity instanceof SlidingFragmentActivity) {
					SlidingFragmentActivity sactivity = (SlidingFragmentActivity) activity;
					sactivity.toggle();
				}
			}
		});

		tvPublish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PostActivity.class);
				startActivity(intent);
			}
		});

		tvPublish.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getActivity(), CameraActivity.class);
				startActivity(intent);
				// Returning true consumes the long press, so the normal click does not also open
				// PostActivity.
				return true;
			}
		});

		// A double tap on the title scrolls the list back to the top.
		titleBar.setTitleOnDoubleClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lstPost.scrollToTop();
			}
		});
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// PostFragment sends this action after a successful post, so the list calls refresh; a
			// user change only calls notifyDataSetChanged on the rows already loaded.
			if ("refresh_posttimeline".equals(action)) {
				lstPost.refresh();
			} else if ("refresh_user".equals(action)) {
				lstPost.notifyDataSetChanged();
			}
		}
	};

	private void registerReceiver() {
		IntentFilter iff = new IntentFilter();
		iff.addAction("refresh_posttimeline");
		iff.addAction("refresh_user");
		// Registered through Application's local broadcast helper, so this receiver hears only
		// in-app broadcasts sent through sendLocalBroadcast.
		Application.get().registerLocalReceiver(mReceiver, iff);
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			Application.get().unregisterLocalReceiver(mReceiver);
		}
	}
}
