/*
 * Shows one post with its comment list and a comment bar, given a PostEntity in the extra
 * postentity. Two boolean extras decide whether the comment bar drops its focus on the first start
 * and whether the profile and publish buttons show. The profile icon tells whether the local
 * database holds a card for the post's author, and is redrawn when a refresh_user local broadcast
 * arrives. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.cyriren.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.bralaren.framework.activity.BaseActivity;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.entity.CommentEntity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.view.CommentBar;
import com.cyriren.app.view.detail.ListView;
import com.cyriren.database.DataBaseAdapter;
import com.cyriren.widget.TitleBar;

public class DetailActivity extends BaseActivity {
	
	private TitleBar titleBar;
	private ImageButton btnProfile;
	private ImageButton btnPublish;
	private ListView lstComment;
	private CommentBar uvCommentBar;
	
	private PostEntity mPostEntity;
	private boolean showComment;
	private boolean showAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a post onQueryArguments has already finished the activity.
		if (mPostEntity == null) {
			return;
		}
		setContentView(R.layout.activity_detail);
		// Registered only after the layout is set, so a broadcast can safely reach
		// refreshProfielButton and its views.
		registerReceiver();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (showComment) {
			// The flag is cleared so focus is revoked on the first start only, not on each return
			// to the activity.
			showComment = false;
			uvCommentBar.revokeFocus();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}
	
	@Override
	protected void onQueryArguments(Intent intent) {
		super.onQueryArguments(intent);
		mPostEntity = (PostEntity) intent.getSerializableExtra("postentity");
		if (mPostEntity == null) { 
			showToastMessage("参数错误"); 
			finish();
		}
		// The comment-bar flag defaults to false and the action-button flag to true when the
		// extras are absent.
		showComment = intent.getBooleanExtra("showcommentbar", false);
		showAction = intent.getBooleanExtra("showactionbar", true);
	}
	
	@Override
	protected void onFindView() {
		super.onFindView();
		titleBar = (TitleBar) findViewById(R.id.titlebar);
		btnProfile = (ImageButton) findViewById(R.id.btnprofile);
		btnPublish = (ImageButton) findViewById(R.id.btnpublish);
		lstComment = (ListView) findViewById(R.id.lstcomment);
		// mPostEntity must be non-null here; it is set by onQueryArguments, and a null post throws
		// on the next lines.
		lstComment.setPostEntity(mPostEntity);
		uvCommentBar = (CommentBar) findViewById(R.id.uvcommentbar);
		uvCommentBar.setPostId(mPostEntity.id, mPostEntity.uid);
		btnProfile.setVisibility(showAction ? View.VISIBLE : View.GONE);
		btnPublish.setVisibility(showAction ? View.VISIBLE : View.GONE);
		refreshProfielButton();
	}
	
	@Override
	protected void onBindListener() {
		super.onBindListener();
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A double tap on the title scrolls the comment list back to the top.
		titleBar.setTitleOnDoubleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lstComment.scrollToTop();
			}
		});
		btnProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailActivity.this, ProfileActivity.class);
				intent.putExtra("postentity", mPostEntity);
				startActivity(intent);
			}
		});
		btnPublish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DetailActivity.this, PostActivity.class);
				startActivity(intent);
			}
		});
		// A long press on publish opens CameraActivity instead of PostActivity; returning true
		// consumes the press so the plain click does not also fire.
		btnPublish.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(DetailActivity.this, CameraActivity.class);
				startActivity(intent);
				return true;
			}
		});
		uvCommentBar.setCommentCallback(new CommentBar.ICommentCallback() {

			@Override
			public void onSuccSend(CommentEntity entity) {
			}

			@Override
			public void onErrorSend() {
			}

			@Override
			public void onBeforeSend() {
			}
		});
	}
	
	private void refreshProfielButton() {
		// A null or empty card gives the bar_user_n icon, any other value bar_user_y.
		String card = DataBaseAdapter.get().getTableUser(mPostEntity.uid);
		btnProfile.setImageResource(TextUtils.isEmpty(card) ? R.drawable.bar_user_n : R.drawable.bar_user_y);
	}
	
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_user");
		Application.get().registerLocalReceiver(mReceiver, intentFilter);
	}
	
	private void unregisterReceiver() {
		if (mReceiver != null) { 
			Application.get().unregisterLocalReceiver(mReceiver); 
		}
	}
	
	/**
	 * Created with the activity, so it is non-null whenever unregisterReceiver runs.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("refresh_user".equals(action)) {
				refreshProfielButton();
			}
		}
	};
}
