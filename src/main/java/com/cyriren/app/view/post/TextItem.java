/*
 * Binds one post into a list row: its location, user name, countdown time, content, and agree,
 * comment and shabi counts. onFindView looks up the views, onBindListener wires the clicks, and
 * onApplyData fills the views in a fixed order. setTime reschedules itself through mHandler while
 * time remains. Once the delay runs out, it reports the post through the IListViewAction given by
 * setListViewAction, unless the post is already marked istimeout. Agree and shabi icons come from
 * DataBaseAdapter records, not from the post.
 */
package com.cyriren.app.view.post;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.AppLocation;
import com.cyriren.R;
import com.cyriren.app.activity.DetailActivity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.database.DataBaseAdapter;
import com.cyriren.utils.LocationUtils;
import com.cyriren.utils.ResourceUtils;
import com.cyriren.utils.StringUtils;

public abstract class TextItem extends MRelativeLayout<PostEntity> {
	protected static final int WHAT_UPDATETIME = 0;
	/**
	 * A no-argument Handler posts to the looper of the thread that builds the view; each tick
	 * calls setTime, which schedules the next tick.
	 */
	protected Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_UPDATETIME:
				setTime();
			}
		}
	};
	protected View vwRoot;
	protected View vwBg;
	protected TextView tvPoi;
	protected TextView tvUserName;
	protected TextView tvTime;
	protected ProgressBar pbTime;
	protected TextView tvContent;
	protected TextView tvAgree;
	protected TextView tvComment;
	protected TextView tvSb;
	
	public TextItem(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_post_textitem;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Pending ticks are dropped on detach so no update runs for a row that left the window.
		// The handler is kept: the list may bind the row again and setTime schedules on it.
		super.onDetachedFromWindow();
		if (mHandler != null) {
			mHandler.removeMessages(WHAT_UPDATETIME);
		}
	}
	
	@Override
	protected void onFindView() {
		vwRoot = findViewById(R.id.rlroot);
		vwBg = findViewById(R.id.vwbg);
		tvPoi = (TextView)findViewById(R.id.tvpoi);
		tvUserName = (TextView)findViewById(R.id.tvusername);
		tvTime = (TextView)findViewById(R.id.tvtime);
		pbTime = (ProgressBar)findViewById(R.id.pbtime);
		if (pbTime != null) {
			// This maximum matches the 180 clamp in setTime, so a full bar means 180 or more left.
			pbTime.setMax(180);
		}
		tvContent = (TextView)findViewById(R.id.tvcontent);
		tvAgree = (TextView)findViewById(R.id.tvagree);
		tvComment = (TextView)findViewById(R.id.tvcomment);
		tvSb = (TextView)findViewById(R.id.tvsb);
		if (tvContent != null) {
			// Because TextView applies its filters in setText, content longer than 100 characters
			// is cut: a 150-character post shows only its first 100.
			tvContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		}
	}

	@Override
	protected void onBindListener() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailActivity.class);
				intent.putExtra("postentity", mDataItem);
				intent.putExtra("showactionbar", showDetailActionbar());
				mContext.startActivity(intent);
			}
		});
		if (tvAgree != null) {
			// The listener reads mDataItem when clicked, but it is only installed if a post was
			// already bound when listeners were wired; otherwise it is cleared.
			if (mDataItem != null) {
				tvAgree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListViewAction != null) {
							mListViewAction.onAgreeClicked(mDataItem);
						}
					}
				});
			} else {
				tvAgree.setOnClickListener(null);
			}
		}
		if (tvComment != null) {
			tvComment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListViewAction != null) {
						mListViewAction.onCommentClicked(mDataItem);
					}
				}
			});
		}
		if (tvSb != null) {
			if (mDataItem != null) {
				tvSb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListViewAction != null) {
							mListViewAction.onShabiClicked(mDataItem);
						}
					}
				});
			} else {
				tvSb.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onApplyTheme(String theme) {
	}

	@Override
	protected void onApplyData() {
		// A value of 0 means no background was chosen yet. The choice is made once from the
		// position and stored on the entity, so a post keeps its background when the row is
		// reused.
		if (mDataItem.bgResId == 0) {
			mDataItem.bgResId = ResourceUtils.getRandomBgResId(mPosition);
		}
		vwBg.setBackgroundResource(mDataItem.bgResId);
		// The first row gets a transparent background; every other row gets the line background.
		vwRoot.setBackgroundResource(mPosition == 0 ? R.drawable.transparent : R.drawable.postline_bg);
		
		setPoi();
		
		setUserName();
		
		setTime();
		
		setContent();

		setAgree();
		
		setComment();
		
		setShabi();
	}
	
	protected boolean showDetailActionbar() {
		return true;
	}

	protected void setPoi() {
		double distance = LocationUtils.getDistance(AppLocation.get().getLongitude(), AppLocation.get().getLatitude(), mDataItem.lon, mDataItem.lat);
		int drawableId;
		// Distances over 1000 in LocationUtils' units get the gray pin (for example, 1500);
		// anything else gets the red pin.
		if (distance > 1000) {
			drawableId = R.drawable.icon_location_gray;
		} else {
			drawableId = R.drawable.icon_location_red;
		}
		tvPoi.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		tvPoi.setText(LocationUtils.getLocation(mDataItem.city, AppLocation.get().getLongitude(), AppLocation.get().getLatitude(), mDataItem.lon, mDataItem.lat));
	}
	
	protected void setUserName() {
		if (tvUserName != null) {
			tvUserName.setText(DataBaseAdapter.get().getTableUserDesc(mDataItem.uid));
		}
	}

	protected void setContent() {
		if (tvContent != null) {
			tvContent.setText(mDataItem.content);
		}
	}
	
	protected void setAgree() {
		if (tvAgree != null) {
			int drawableId;
			if (DataBaseAdapter.get().getTableAgree(mDataItem.id)) {
				drawableId = R.drawable.icon_agree_y;
			} else {
				drawableId = R.drawable.icon_agree_n;
			}
			tvAgree.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			tvAgree.setText(String.valueOf(mDataItem.agreeNumber));
		}
	}
	
	protected void setComment() {
		if (tvComment != null) {
			int drawableId;
			if (mDataItem.comment <= 0) {
				drawableId = R.drawable.icon_comment_n;
			} else {
				drawableId = R.drawable.icon_comment_y;
			}
			tvComment.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
			// Counts map as follows: 0 or less shows "0", 1 to 9 show the number, and 10 or more
			// show "9+".
			if (mDataItem.comment <= 0) {
				tvComment.setText("0");
			} else if (mDataItem.comment > 9) {
				tvComment.setText("9+");
			} else {
				tvComment.setText(String.valueOf(mDataItem.comment));
			}
		}
	}
	
	protected void setShabi() {
		if (tvSb != null) {
			int drawablesbId;
			if (DataBaseAdapter.get().getTableShabi(mDataItem.id)) {
				drawablesbId = R.drawable.icon_sb_y;
			} else {
				drawablesbId = R.drawable.icon_sb_n;
			}
			tvSb.setCompoundDrawablesWithIntrinsicBounds(drawablesbId, 0, 0, 0);
			// the count is shown as a negative number
			tvSb.setText(String.valueOf(-mDataItem.sbNumber));
		}
	}

	protected void setTime() {
		// The post counts as alive while the time left is above zero; an expired post gets the
		// time icon.
		boolean isalive = StringUtils.parsePostlineBeleft(mDataItem.time) > 0 ? true : false;
		int drawableId;
		if (isalive) {
			drawableId = 0;
		} else {
			drawableId = R.drawable.icon_time_y;
		}
		tvTime.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
		SpannableString spantext = new SpannableString(StringUtils.parseTimeStamp2(mDataItem.time));
		if (!isalive) {
			spantext.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.postitem_action_fontsize)), 0, spantext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			spantext.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.postitem_action_fontsize)), 0, spantext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// For an alive post, the first two characters and the last character get the second
			// font size over the base size; the text must be at least two characters long.
			spantext.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.postitem_action_fontsize2)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spantext.setSpan(new AbsoluteSizeSpan((int)getResources().getDimension(R.dimen.postitem_action_fontsize2)), spantext.length() - 1, spantext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tvTime.setText(spantext);

		long delay = StringUtils.parsePostlineDelay(mDataItem.time);
		// Clearing pending ticks first keeps at most one tick queued per row, even when a recycled
		// row is bound again.
		mHandler.removeMessages(WHAT_UPDATETIME);
		if (delay > 0) {
			mHandler.sendEmptyMessageDelayed(WHAT_UPDATETIME, delay);
		} else {
			// Timeout is reported on each setTime call with no delay left, until the post is
			// marked istimeout.
			if (!mDataItem.istimeout && mListViewAction != null) {
				mListViewAction.onTimeout(this, mDataItem);
			}
		}
		
		if (mDataItem.istimeout) {
			pbTime.setVisibility(View.INVISIBLE);
		} else {
			int left = StringUtils.parsePostlineBeleft(mDataItem.time);
			// The progress is clamped to the bar's maximum: a time left of 250 is shown as 180,
			// which is a full bar.
			if (left > 180) {
				left = 180;
			}
			pbTime.setProgress(left);
			pbTime.setVisibility(View.VISIBLE);
			pbTime.setProgressDrawable(getResources().getDrawable(R.drawable.widget_progress_drawable));
		}
	}
	
	/**
	 * Null until set; with no action set, clicks on agree, comment and shabi and the timeout
	 * report do nothing.
	 */
	protected ListView.IListViewAction mListViewAction;
	public void setListViewAction(ListView.IListViewAction listViewAction) {
		mListViewAction = listViewAction;
	}
}
