/*
 * Fills the header of a post's detail screen with background, location, time, text, image and the
 * agree and mark counters. onApplyData fills the views from mDataItem. Agree and mark taps first
 * check the local database to skip posts already acted on, then send a request through a PostModel
 * created on first use. A success stores the post id in the database and redraws the counter.
 * Marking also broadcasts a timeline refresh and closes the hosting activity. The post's isbusy
 * flag blocks further requests until the current callback runs.
 */
package com.cyriren.app.view.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.widget.imageview.MThumbImageView;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.AppLocation;
import com.cyriren.AppMap;
import com.cyriren.Application;
import com.cyriren.R;
import com.cyriren.activity.ZoomImageActivity;
import com.cyriren.app.activity.BaiduMapActivity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.PostModel;
import com.cyriren.database.DataBaseAdapter;
import com.cyriren.utils.DialogUtils;
import com.cyriren.utils.LocationUtils;
import com.cyriren.utils.ResourceUtils;
import com.cyriren.utils.StringUtils;

/**
 * 时间轴详情局部
 */
public class ListHeader extends MRelativeLayout<PostEntity> {
	
	//背景底部
	private View vwBg;
	
	//坐标说明
	private TextView tvPoi;
	
	//时间说明
	private TextView tvTime;
	
	//正文
	private TextView tvContent;
	
	//图片
	private MThumbImageView imgContent;
	
	//正文结束分隔线
	private View vwLeft;
	/**
	 * Hidden together with vwLeft when either text or image is missing.
	 */
	private View vwRight;
	
	//图下结束分隔线
	private View vwBottom;
	
	//点赞
	private TextView tvAgree;
	
	//标记为傻哔
	private TextView tvSb;

	/**
	 * Created on the first agree or mark request and reused afterwards.
	 */
	private PostModel mModel;
	
	public ListHeader(Context context) {
		super(context);
	}
	
	public ListHeader(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_detail_listheader;
	}

	@Override
	protected void onFindView() {
		vwBg = findViewById(R.id.vwbg);
		tvPoi = (TextView)findViewById(R.id.tvpoi);
		tvTime = (TextView) findViewById(R.id.tvtime);
		tvContent = (TextView)findViewById(R.id.tvcontent);
		imgContent = (MThumbImageView)findViewById(R.id.image);
		vwLeft = findViewById(R.id.vwleft);
		vwRight = findViewById(R.id.vwright);
		vwBottom = findViewById(R.id.vwbottom);
		tvAgree = (TextView)findViewById(R.id.tvagree);
		tvSb = (TextView) findViewById(R.id.tvsb);
    	//正文最多显示100字
    	tvContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
	}

	@Override
	protected void onBindListener() {
		tvPoi.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Passes the post's coordinates to the map screen.
				Intent intent = new Intent(mContext, BaiduMapActivity.class);
				intent.putExtra("latitude", mDataItem.lat);
				intent.putExtra("longitude", mDataItem.lon);
				mContext.startActivity(intent);
			}
			
		});
		// Agree and mark listeners are bound only when data is present, and cleared otherwise.
		if(null != mDataItem){
			tvAgree.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A post already in the agree table is ignored, so each post is agreed at most
					// once per local database.
					boolean isContains = DataBaseAdapter.get().getTableAgree(mDataItem.id);
					if(!isContains){
						doSubmitAgree(mDataItem);
					}
				}
			});
		} else {
			tvAgree.setOnClickListener(null);
		}
		if(null != mDataItem){
			tvSb.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean isContains = DataBaseAdapter.get().getTableShabi(mDataItem.id);
					if(!isContains){
						// Marking asks for confirmation; the request is sent from the listener
						// given to the dialog.
						DialogUtils.showConfirmDialog(mContext, "确定要标记为傻哔?", new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								doSubmitShabi(mDataItem);
							}
						});
					}
				}
			});
		} else {
			tvSb.setOnClickListener(null);
		}
	}

	@Override
	public void onApplyTheme(String theme) {
		
	}

	@Override
	protected void onApplyData() {
		if(null != mDataItem){
			// The background is picked from the item position once and stored on the entity, so
			// later binds keep the same one.
			if(mDataItem.bgResId == 0){
				mDataItem.bgResId = ResourceUtils.getRandomBgResId(mPosition);
			}
			vwBg.setBackgroundResource(mDataItem.bgResId);
			// Gray pin when LocationUtils.getDistance returns more than 1000, red otherwise.
			int resId = (LocationUtils.getDistance(AppLocation.get().getLongitude(), AppLocation.get().getLatitude(), mDataItem.lon, mDataItem.lat) > 1000.0 
					? R.drawable.icon_location_gray : R.drawable.icon_location_red);
			tvPoi.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
			// Shows computed location text at once, replaced by the geocoded address if the lookup
			// returns a non-empty one; note getLocation takes lon before lat while lonlat2Poi
			// takes lat first.
			tvPoi.setText(LocationUtils.getLocation(mDataItem.city, AppLocation.get().getLongitude(), AppLocation.get().getLatitude(), mDataItem.lon, mDataItem.lat));
			AppMap.get().lonlat2Poi(mDataItem.lat, mDataItem.lon, new AppMap.IBaiduMapCallback(){
				
				@Override
				public void onGetAddrResult(MKAddrInfo result) {
					if(null != result && !TextUtils.isEmpty(result.strAddr)){
						tvPoi.setText(result.strAddr);
					}
				}
				
			});
			// The time icon appears only when the post has no time left.
			tvTime.setCompoundDrawablesWithIntrinsicBounds(StringUtils.parsePostlineBeleft(mDataItem.time)>0?0:R.drawable.icon_time_y, 0, 0, 0);
			tvTime.setText(StringUtils.parseTimeStamp(mDataItem.time));
			if(TextUtils.isEmpty(mDataItem.content)){
				tvContent.setVisibility(View.GONE);
				vwLeft.setVisibility(View.GONE);
				vwRight.setVisibility(View.GONE);
			} else {
				tvContent.setText(mDataItem.content);
			}
			if(TextUtils.isEmpty(mDataItem.image)){
				imgContent.setVisibility(View.GONE);
				vwLeft.setVisibility(View.GONE);
				vwRight.setVisibility(View.GONE);
			} else {
				imgContent.setImageUrl(mDataItem.image);
				imgContent.setOnClickListener(new View.OnClickListener(){
	    			// Key under which the one-element URL array is passed to the zoom screen.
	    			final static String GALLERY_STRING_KEY = "intent_url";
					@Override
					public void onClick(View v) {
						String[] imageUrls = { mDataItem.image };
						Intent intent = new Intent(mContext, ZoomImageActivity.class);
						intent.putExtra(GALLERY_STRING_KEY, imageUrls);
						mContext.startActivity(intent);
					}
	    			
	    		});
			}
			// The bottom separator stays only when both text and image exist; a text-only post
			// hides it along with the side lines.
			if(TextUtils.isEmpty(mDataItem.content) || TextUtils.isEmpty(mDataItem.image)){
				vwBottom.setVisibility(View.GONE);
			}
			refreshAgree();
			refreshShabi();
		}
	}
	
	private void refreshAgree(){
		tvAgree.setCompoundDrawablesWithIntrinsicBounds(DataBaseAdapter.get().getTableAgree(mDataItem.id)?R.drawable.icon_agree_y:R.drawable.icon_agree_n, 0, 0, 0);
		tvAgree.setText(String.valueOf(mDataItem.agreeNumber));
	}
	
	private void refreshShabi(){
		tvSb.setCompoundDrawablesWithIntrinsicBounds(DataBaseAdapter.get().getTableShabi(mDataItem.id) ? R.drawable.icon_sb_y : R.drawable.icon_sb_n, 0, 0, 0);
		// The mark count is shown negated, so a count of 3 displays as -3.
		tvSb.setText(String.valueOf(-mDataItem.sbNumber));
	}
	
	private void doSubmitAgree(final PostEntity post){
		// isbusy lives on the entity and is checked by both requests, so an agree in flight also
		// blocks a mark and vice versa.
		if(post.isbusy){
			showToastMessage("正在点赞，请等待…");
		} else {
			if(null == mModel){
				ITaskContext taskContext = null;
				if(mContext instanceof ITaskContext){
					taskContext = (ITaskContext)mContext;
				}
				mModel = new PostModel(taskContext);
			}
			post.isbusy = true;
			mModel.addAgree(post.id, post.uid, new Callback<Boolean>() {

				@Override
				public void onFinish(Entity<Boolean> entity) {
					// isbusy is cleared first in both callbacks so a new request can start.
					post.isbusy = false;
					IParser<Boolean> parser = entity.getParser();
					String message = parser.getMessage();
	    			if(parser.getIsOk()){
	    				if(TextUtils.isEmpty(message)){
	    					
	    				}
	    				// Agree success shows no toast, unlike marking.
	    				agreeSucc(post);
	    			} else {
	    				if(TextUtils.isEmpty(message)){
	    					message = "点赞失败";
	    				}
	    				showToastMessage(message);
	    			}
				}

				@Override
				public void onError(Entity<Boolean> entity) {
					post.isbusy = false;
					// Errors whose status is NETINVALID show no toast here.
					if(entity.getEntityStatus() != Entity.NETINVALID){
						showToastMessage("点赞失败");
					}
				}
				
			});
		}
	}
	
	private void doSubmitShabi(final PostEntity post){
		if(post.isbusy){
			showToastMessage("正在标记为傻哔，请等待…");
		} else {
			if(null == mModel){
				ITaskContext taskContext = null;
				if(mContext instanceof ITaskContext){
					taskContext = (ITaskContext)mContext;
				}
				mModel = new PostModel(taskContext);
			}
			post.isbusy = true;
			mModel.addShabi(post.id, post.uid, new Callback<Boolean>() {

				@Override
				public void onFinish(Entity<Boolean> entity) {
					post.isbusy = false;
					IParser<Boolean> parser = entity.getParser();
					String message = parser.getMessage();
	    			if(parser.getIsOk()){
	    				if(TextUtils.isEmpty(message)){
	    					message = "标记为傻哔成功";
	    				}
	    				showToastMessage(message);
	    				shabiSucc(post);
	    			} else {
	    				if(TextUtils.isEmpty(message)){
	    					message = "标记为傻哔失败";
	    				}
	    				showToastMessage(message);
	    			}
				}

				@Override
				public void onError(Entity<Boolean> entity) {
					post.isbusy = false;
					if(entity.getEntityStatus() != Entity.NETINVALID){
						showToastMessage("标记为傻哔失败");
					}
				}
				
			});
		}
	}
	
	private void agreeSucc(PostEntity post){
		DataBaseAdapter.get().addTableAgree(post.id);
		// The count is bumped locally rather than reloaded; the stored id makes refreshAgree draw
		// the filled icon.
		post.agreeNumber++;
		refreshAgree();
	}
	
	private void shabiSucc(PostEntity post){
		DataBaseAdapter.get().addTableShabi(post.id);
		refreshShabi();
		// Broadcasts refresh_posttimeline locally, then finishes the host when it is an Activity.
		Intent intent = new Intent("refresh_posttimeline");
		Application.get().sendLocalBroadcast(intent);
		if(mContext instanceof Activity){
			((Activity)mContext).finish();
		}
	}
	
	private void showToastMessage(String message){
    	Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
	
}
