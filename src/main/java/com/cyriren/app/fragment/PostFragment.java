/*
 * Composes a text post, optionally with a camera image, and submits it through PostModel.
 * onFindView reads the image Uri from the arguments and shows either that image or the graffiti
 * entry. onBindListener wires the buttons and a text watcher that enables posting only when the
 * text is non-empty and the location result is true. One Handler does two jobs: it swaps the tip
 * text every three seconds and it focuses the input with the soft keyboard. doSubmitPost sends the
 * post and finishes the activity at once, so the callback's toasts, broadcast and cache cleanup
 * run after the screen has begun closing.
 */
package com.cyriren.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.fragment.BaseFragment;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.utils.FileUtils;
import com.bralaren.framework.utils.OSUtils;
import com.bralaren.framework.utils.StringUtils;
import com.cyriren.AppLocation;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.PostModel;
import com.cyriren.fragment.BaseFragmentActivity;
import com.cyriren.widget.TitleBar;

public class PostFragment extends BaseFragment {

	/**
	 * Delay in milliseconds between tip swaps, so 3000 ms.
	 */
	private static final int UPDATE_INTERVAL = 3 * 1000;
	private static final int WHAT_UPDATE_TIP = 0;
	private static final int WHAT_CONTENT_FOCUS = 1;

	private TitleBar titleBar;
	private EditText tvContent;
	private Button btnPost;
	private TextView tvTip;
	private TextView btnGraffiti;
	private ImageView imgCamera;
	private Button btnTip;
	private Button btnOk;
	private TextView tvTipContent;
	private View vgTip;

	/**
	 * Alternates between 0 and 1 to pick posttip1 or posttip2.
	 */
	private int mTipIndex = 0;
	/**
	 * Created on the first submit and reused by later submits.
	 */
	private PostModel mModel;
	/**
	 * Filled from the arguments in onFindView; null means a text-only post.
	 */
	private Uri mPostCamera;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_UPDATE_TIP:
				// From 1 the index goes to 2 and is reset to 0, which shows posttip1, so the two
				// tips alternate.
				mTipIndex++;
				if (mTipIndex > 1)
					mTipIndex = 0;
				if (mTipIndex == 0)
					tvTip.setText(R.string.posttip1);
				else
					tvTip.setText(R.string.posttip2);
				// The message re-posts itself, so rotation keeps running until removeMessages is
				// called in onTextChanged or onStop.
				mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIP, UPDATE_INTERVAL);
				break;
			case WHAT_CONTENT_FOCUS:
				tvContent.requestFocus();
				OSUtils.ShowSoftInput(getActivity(), tvContent);
				break;
			}
		}
	};

	/**
	 * The system recreates the fragment with this constructor; the Uri comes back from the arguments.
	 */
	public PostFragment() {
	}

	/**
	 * Saves the Uri under "postcamera", the same key onFindView reads, so it survives recreation
	 * through the no-argument constructor.
	 */
	public PostFragment(Uri camera) {
		Bundle args = new Bundle();
		args.putParcelable("postcamera", camera);
		setArguments(args);
	}

	@Override
	protected int getContentResId() {
		return R.layout.fragment_post;
	}

	@Override
	protected void onFindView(View view) {
		super.onFindView(view);
		// Arguments are null when the no-argument constructor was used without setArguments, and
		// that gives a text-only post.
		mPostCamera = getArguments() == null ? null : (Uri) getArguments().getParcelable("postcamera");
		titleBar = (TitleBar) view.findViewById(R.id.titlebar);
		btnPost = (Button) view.findViewById(R.id.btnpost);
		tvContent = (EditText) view.findViewById(R.id.tvcontent);
		tvTip = (TextView) view.findViewById(R.id.tvtip);
		tvTipContent = (TextView) view.findViewById(R.id.tvtipcontent);
		btnGraffiti = (TextView) view.findViewById(R.id.btngraffiti);
		imgCamera = (ImageView) view.findViewById(R.id.image);
		btnTip = (Button) view.findViewById(R.id.btntip);
		vgTip = view.findViewById(R.id.rltip);
		btnOk = (Button) view.findViewById(R.id.btnok);

		tvTipContent.setText(getString(R.string.posttip_content, 3));

		// Input past 100 characters is cut by the filter, including pasted text.
		tvContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

		if (mPostCamera != null) {
			imgCamera.setImageURI(mPostCamera);
			imgCamera.setVisibility(View.VISIBLE);
			btnGraffiti.setVisibility(View.GONE);
		} else {
			imgCamera.setVisibility(View.GONE);
			btnGraffiti.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();

		titleBar.setLeftIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
				performBackKeyClicked();
			}
		});

		btnPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmitPost();
			}
		});

		tvContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence chars, int arg1, int arg2, int arg3) {
				String tip = tvContent.getText().toString();
				// The location result is checked only when the text changes, so in this fragment a
				// later location fix does not enable the button until the next edit.
				if (!TextUtils.isEmpty(tip) && tip.length() > 0 && AppLocation.get().getLocResult()) {
					btnPost.setEnabled(true);
					tvTip.setVisibility(View.GONE);
					mHandler.removeMessages(WHAT_UPDATE_TIP);
				} else {
					btnPost.setEnabled(false);
					tvTip.setVisibility(View.VISIBLE);
					// Without this check each edit would start another self-repeating chain, and
					// the tips would swap several times per interval.
					if (!mHandler.hasMessages(WHAT_UPDATE_TIP))
						mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIP, UPDATE_INTERVAL);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

			@Override
			public void afterTextChanged(Editable arg0) {}
		});

		btnTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OSUtils.hideSoftInput(getActivity());
				vgTip.setVisibility(View.VISIBLE);
			}
		});

		// Any touch closes the overlay and returns true, so the touch does not reach the views
		// beneath it.
		vgTip.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vgTip.setVisibility(View.GONE);
				return true;
			}
		});

		btnGraffiti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OSUtils.hideSoftInput(getActivity());
				// The cast assumes the host is a BaseFragmentActivity; any other host throws
				// ClassCastException.
				BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();
				activity.addFragment(GraffitiFragment.class, "graffiti");
			}
		});

		imgCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vgTip.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the rotation that onStop removed and asks for input focus once the start step
		// returns.
		mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_TIP, UPDATE_INTERVAL);
		mHandler.sendEmptyMessage(WHAT_CONTENT_FOCUS);
		// Only warns; the post button stays disabled through the text watcher until the location
		// result is true.
		if (!AppLocation.get().getLocResult()) {
			showToastMessage(R.string.location_fail);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only the tip rotation is removed; a pending focus message can still run.
		mHandler.removeMessages(WHAT_UPDATE_TIP);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back first closes an open tip overlay and reports the key as handled; otherwise the base
		// class decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && vgTip.getVisibility() == View.VISIBLE) {
			vgTip.setVisibility(View.GONE);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void doSubmitPost() {
		String content = tvContent.getText().toString();

		// Content made only of space characters and emoji is rejected before any request is made.
		if (TextUtils.isEmpty(StringUtils.replaceSpaceChars(StringUtils.filterEmoji(content)))) {
			showToastMessage("请输入内容");
			tvContent.requestFocus();
		} else {
			// Emoji are removed from the text that is sent, but spaces are kept.
			content = StringUtils.filterEmoji(content);

			if (mModel == null)
				mModel = new PostModel(null);

			OSUtils.hideSoftInput(getActivity());

			// Captured for the callback, which clears the camera cache folder only if an image was
			// attached.
			final Uri uri = mPostCamera;
			mModel.addPost(content, mPostCamera, new Callback<PostEntity>() {

				@Override
				public void onFinish(Entity<PostEntity> entiry) {
					IParser<PostEntity> parser = entiry.getParser();
					String message = parser.getMessage();

					if (parser.getIsOk()) {
						if (TextUtils.isEmpty(message))
							message = "发布成功";
						showToastMessage(message);

						// HomeFragment listens for this action and refreshes its post list.
						Intent intent = new Intent("refresh_posttimeline");
						Application.get().sendLocalBroadcast(intent);

						if (uri != null) {
							// The cached pictures are removed only after a successful post; after
							// a failure they stay.
							FileUtils.removeFolder(Application.get(), CameraActivity.CachePicFolder());
						}
					} else {
						if (TextUtils.isEmpty(message))
							message = "发布失败";
						showToastMessage(message);
					}
				}

				@Override
				public void onError(Entity<PostEntity> entity) {
					// Any status other than NETINVALID shows the generic failure toast; NETINVALID shows
					// nothing.
					if (entity.getEntityStatus() != Entity.NETINVALID)
						showToastMessage("发布失败");
				}
			});

			// Closes the screen without waiting for the callback.
			getActivity().finish();
		}
	}
}
