/*
 * Builds and drives a side menu whose rows open screens, show notification badges, check for app
 * updates, send feedback mail and toggle debug logging. The base fragment inflates the layout from
 * getContentResId, then calls onFindView to cache views and onBindListener to wire clicks. On
 * create it starts a silent Umeng update check and registers for app notifications, and it
 * unregisters on destroy. Clicks and update results reach the UI through mHandler, whose delayed
 * messages either show a "checking" toast or ask the host to show its content. mManualCheck is
 * shared between the version row and the update listener so that only checks the user starts
 * produce result toasts.
 */
package com.cyriren.app.fragment.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaren.framework.fragment.BaseFragment;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cyriren.R;
import com.cyriren.app.AppNotify;
import com.cyriren.app.Preference;
import com.cyriren.app.activity.IHome;
import com.cyriren.app.activity.NearByActivity;
import com.cyriren.app.activity.ShabiActivity;
import com.cyriren.app.activity.ZhiyinActivity;
import com.cyriren.app.entity.NotifyEntity;
import com.cyriren.fragment.SlidingFragmentActivity;

public class LeftMenuFragment extends BaseFragment {

	/**
	 * Message codes for mHandler; both delays are 1000 ms.
	 */
	private static final int WHATE_SHOWVERSIONTOAST = 0;
	private static final int WHATE_SHOWSLIDECONTENT = 1;
	private static final int SHOWVERSIONTOAST_DELAY = 1 * 1000;
	private static final int SHOWCONTENT_DELAY = 1 * 1000;

	/**
	 * Stays null when the host does not implement IHome, and then the delayed showContent request
	 * is skipped.
	 */
	private IHome mHome;

	private View vwChat;
	private View vwSep0;
	private View vwNearBy;
	private TextView tvNearBy;
	private View vwSep1;
	private View vwZhiyin;
	private TextView tvZhiyin;
	private View vwSep2;
	private View vwSb;
	private TextView tvSb;
	private View vwSetting;
	private ImageView imgArrow;
	private View vwVersion;
	private TextView tvVersion;
	private View vwSep3;
	private View vwFeedback;
	private TextView tvFeedback;
	private TextView tvCVersion;
	private ImageView imgQrCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is usable here because onAttach has already run, so the update check can
		// start with the host.
		checkVersion();
		AppNotify.get().registNotify(mNotify);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate so the notifier drops this listener once the
		// fragment is gone.
		AppNotify.get().unregistNotify(mNotify);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getActivity() instanceof IHome) {
			mHome = (IHome) getActivity();
		}
	}

	@Override
	protected int getContentResId() {
		return R.layout.fragment_leftmenu;
	}

	@Override
	protected void onFindView(View rootView) {
		super.onFindView(rootView);
		// Every view is cached here because the click handlers, toggleSetting and the badge
		// setters all read these fields later.
		vwChat = rootView.findViewById(R.id.llchat);
		vwSep0 = rootView.findViewById(R.id.vwsep0);
		vwNearBy = rootView.findViewById(R.id.llnearby);
		tvNearBy = (TextView) rootView.findViewById(R.id.tvnearby_n);
		vwSep1 = rootView.findViewById(R.id.vwsep1);
		vwZhiyin = rootView.findViewById(R.id.llzhiyin);
		tvZhiyin = (TextView) rootView.findViewById(R.id.tvzhiyin_n);
		vwSep2 = rootView.findViewById(R.id.vwsep2);
		vwSb = rootView.findViewById(R.id.llsb);
		tvSb = (TextView) rootView.findViewById(R.id.tvsb_n);
		vwSetting = rootView.findViewById(R.id.llset);
		imgArrow = (ImageView) rootView.findViewById(R.id.imgarrow);
		vwVersion = rootView.findViewById(R.id.llversion);
		tvVersion = (TextView) rootView.findViewById(R.id.tvversion_n);
		vwSep3 = rootView.findViewById(R.id.vwsep3);
		vwFeedback = rootView.findViewById(R.id.llfeedback);
		tvFeedback = (TextView) rootView.findViewById(R.id.tvfeedback_n);
		tvCVersion = (TextView) rootView.findViewById(R.id.tvcversion);
		tvCVersion.setText("V1.1.1");
		imgQrCode = (ImageView) rootView.findViewById(R.id.imgqrcode);
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();

		vwChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Activity activity = getActivity();
				// Opening or closing the sliding menu only works when the host is a
				// SlidingFragmentActivity; other hosts ignore the click.
				if (activity instanceof SlidingFragmentActivity) {
					SlidingFragmentActivity sactivity = (SlidingFragmentActivity) activity;
					sactivity.toggle();
				}
			}
		});
		vwNearBy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), NearByActivity.class);
				startActivity(intent);
				// One second after the new screen starts, the host is asked to show its content,
				// so the menu is closed when the user returns.
				mHandler.sendEmptyMessageDelayed(WHATE_SHOWSLIDECONTENT, SHOWCONTENT_DELAY);
			}
		});
		vwZhiyin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZhiyinActivity.class);
				startActivity(intent);
				mHandler.sendEmptyMessageDelayed(WHATE_SHOWSLIDECONTENT, SHOWCONTENT_DELAY);
			}
		});
		vwSb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ShabiActivity.class);
				startActivity(intent);
				mHandler.sendEmptyMessageDelayed(WHATE_SHOWSLIDECONTENT, SHOWCONTENT_DELAY);
			}
		});
		vwSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSetting();
			}
		});
		vwVersion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks this check as user-started so the listener toasts its result; the toast
				// queued below appears only if no result arrives within one second.
				mManualCheck = true;
				UmengUpdateAgent.forceUpdate(getActivity());
				mHandler.sendEmptyMessageDelayed(WHATE_SHOWVERSIONTOAST, SHOWVERSIONTOAST_DELAY);
			}
		});
		vwFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				String subject = "意见反馈";
				String body = "";
				// The recipient is whatever text the feedback row shows, so changing that label
				// changes where mail goes.
				String[] mailto = { tvFeedback.getText().toString() };

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
				emailIntent.setType("message/rfc822");

				// Devices with no mail handler throw ActivityNotFoundException, which is turned
				// into a toast instead of a crash.
				try {
					startActivity(emailIntent);
				} catch (ActivityNotFoundException e) {
					showToastMessage("没有可发送邮件的应用");
				}
			}
		});
		imgQrCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long currTime = System.currentTimeMillis();
				// Counts taps less than 500 ms apart; a slower tap restarts the count at 1. Six
				// quick taps turn debug and both log stores on, and continuing to nine turns them
				// off. Later taps do nothing until a pause restarts the count.
				if (clickTime == 0) {
					clickTime = currTime;
					clickCount = 1;
				} else {
					if (currTime - clickTime < 500) {
						clickTime = currTime;
						clickCount ++;
					} else {
						clickTime = currTime;
						clickCount = 1;
					}
					if (clickCount == 6) {
						Preference.setIsDebug(true);
						Preference.setIsStorageLog(true);
						Preference.setIsStorageDBLog(true);
						showToastMessage("您设备的DEBUG模式已打开");
					} else if (clickCount == 9) {
						Preference.setIsDebug(false);
						Preference.setIsStorageLog(false);
						Preference.setIsStorageDBLog(false);
						showToastMessage("您设备的DEBUG模式已关闭");
					}
				}
			}
		});
	}

	/**
	 * Tap-sequence state for the QR image; a clickTime of 0 means no tap has been seen yet.
	 */
	private int clickCount = 0;
	private long clickTime = 0;

	private UmengUpdateListener mUmengUpdateListener = new UmengUpdateListener() {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			// A result that arrives within one second cancels the pending "checking" toast, so
			// fast checks show only their outcome.
			mHandler.removeMessages(WHATE_SHOWVERSIONTOAST);
			switch (updateStatus) {
			// Status 0 means an update exists, 1 means none, and any other value is a failure.
			// Silent checks show no toast for the last two cases.
			case 0: // has update
				setNewVersion(updateInfo.version);
				UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
				break;
			case 1: // has no update
				setNewVersion(null);
				if (mManualCheck) {
					showToastMessage("您当前已是最新版本");
					mManualCheck = false;
				}
				break;
			default: // check failed
				setNewVersion(null);
				if (mManualCheck) {
					showToastMessage("检测新版本失败");
					mManualCheck = false;
				}
				break;
			}
		}

	};

	/**
	 * Installs the listener before forcing the check so the result reaches mUmengUpdateListener.
	 * Clearing mManualCheck keeps the startup check silent.
	 */
	private void checkVersion() {
		UmengUpdateAgent.setAppkey("YOUR_UMENG_APPKEY");
		UmengUpdateAgent.setUpdateListener(mUmengUpdateListener);
		mManualCheck = false;

		UmengUpdateAgent.forceUpdate(getActivity());
	}

	private boolean mManualCheck;

	/**
	 * The visibility of the version row is the only state: when it is visible, the main rows
	 * return and the settings rows hide. Otherwise the reverse happens, and the arrow icon flips
	 * to match.
	 */
	private void toggleSetting() {
		if (vwVersion.getVisibility() == View.VISIBLE) {
			vwChat.setVisibility(View.VISIBLE);
			vwSep0.setVisibility(View.VISIBLE);
			vwNearBy.setVisibility(View.VISIBLE);
			vwSep1.setVisibility(View.VISIBLE);
			vwZhiyin.setVisibility(View.VISIBLE);
			vwSep2.setVisibility(View.VISIBLE);
			vwSb.setVisibility(View.VISIBLE);
			vwVersion.setVisibility(View.GONE);
			vwSep3.setVisibility(View.GONE);
			vwFeedback.setVisibility(View.GONE);
			imgArrow.setImageResource(R.drawable.icon_arrow_d);
		} else {
			vwChat.setVisibility(View.GONE);
			vwSep0.setVisibility(View.GONE);
			vwNearBy.setVisibility(View.GONE);
			vwSep1.setVisibility(View.GONE);
			vwZhiyin.setVisibility(View.GONE);
			vwSep2.setVisibility(View.GONE);
			vwSb.setVisibility(View.GONE);
			vwVersion.setVisibility(View.VISIBLE);
			vwSep3.setVisibility(View.VISIBLE);
			vwFeedback.setVisibility(View.VISIBLE);
			imgArrow.setImageResource(R.drawable.icon_arrow_u);
		}
	}

	private AppNotify.INotify mNotify = new AppNotify.INotify() {

		@Override
		public void onReceivedNotify(NotifyEntity entity) {
			if (entity != null) {
				// Only the zhiyin count comes from the notification; the other two badges are
				// always passed 0, so they stay hidden.
				setNotifyNumber(0, entity.zhiyin, 0);
			} else {
				setNotifyNumber(0, 0, 0);
			}
		}
	};

	/**
	 * Each badge hides for counts of 0 or less and caps its text: for example, 5 shows "5" and 150
	 * shows "99+". The null checks cover notifications that arrive before onFindView has cached
	 * the views.
	 */
	private void setNotifyNumber(int near, int zhiying, int sb) {
		if (tvNearBy != null) {
			if (near > 0) {
				tvNearBy.setText(near > 99 ? "99+" : String.valueOf(near));
				tvNearBy.setVisibility(View.VISIBLE);
			} else {
				tvNearBy.setVisibility(View.GONE);
			}
		}
		if (tvZhiyin != null) {
			if (zhiying > 0) {
				tvZhiyin.setText(zhiying > 99 ? "99+" : String.valueOf(zhiying));
				tvZhiyin.setVisibility(View.VISIBLE);
			} else {
				tvZhiyin.setVisibility(View.GONE);
			}
		}
		if (tvSb != null) {
			if (sb > 0) {
				tvSb.setText(sb > 99 ? "99+" : String.valueOf(sb));
				tvSb.setVisibility(View.VISIBLE);
			} else {
				tvSb.setVisibility(View.GONE);
			}
		}
	}

	private void setNewVersion(String version) {
		// A null or empty version hides the label, so "no update" and "check failed" both clear a
		// version shown earlier.
		if (!TextUtils.isEmpty(version)) {
			tvVersion.setText(version);
			tvVersion.setVisibility(View.VISIBLE);
		} else {
			tvVersion.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the two delayed messages posted by the click handlers; the update listener removes
	 * only the toast message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHATE_SHOWVERSIONTOAST:
				showToastMessage("开始检测新版本…");
				break;
			case WHATE_SHOWSLIDECONTENT:
				if (mHome != null) {
					mHome.showContent();
				}
				break;
			}
		}
	};
}
