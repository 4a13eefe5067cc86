/*
 * Shows a post's comments in a pull-to-refresh list, with the post itself drawn in a header row
 * above them. Each first-page load also fetches the post detail and puts the result into the
 * header, while comment pages arrive through CommentListModel. The post entity given to
 * setPostEntity is shared by the header, the comment model and the owner check. One lazily built
 * PostModel serves both the detail fetch and comment removal. Removing a comment asks for
 * confirmation, then marks the comment deleted in place rather than dropping it from the list.
 */
package com.cyriren.app.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.widget.IFooterBar;
import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode.PullToRefreshListView;
import com.cyriren.app.entity.CommentEntity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.model.CommentListModel;
import com.cyriren.app.model.PostModel;
import com.cyriren.utils.DialogUtils;
import com.cyriren.widget.FooterBar;

import java.util.ArrayList;

public class ListView extends PullToRefreshListView<CommentEntity> {

	private PostEntity mPostEntity;
	private PostModel mPostModel;
	private InternalListView mListView;
	/**
	 * Handed to every comment row; a remove tap goes through a confirmation dialog before any
	 * request is sent.
	 */
	protected IListViewAction mCommentItemAction = new IListViewAction() {
		
		@Override
		public void onRemoveCommentClicked(final CommentEntity comment) {
			DialogUtils.showConfirmDialog(getContext(), "确定要移除评论?", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doSubmitRemoveComment(comment);
				}
			});
		}
		
		@Override
		public boolean isSelfPostEntity() {
			// False when no post has been set; otherwise compares the current user's id with the
			// post's uid.
			return mPostEntity != null && UserEntity.get().id.equals(mPostEntity.uid);
		}
	};
	private ListHeader uvHeader;

	public void setPostEntity(PostEntity post){
		mPostEntity = post;
		// The header exists only after the inner list has initialized; before that,
		// initializeListView reads mPostEntity itself.
		if(uvHeader != null){
			uvHeader.setDataSource(mPostEntity);
		}
	}
	
	public ListView(Context context) {
		super(context);
	}
	
	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MListView<CommentEntity> createMListView(Context context,
			AttributeSet attrs) {
		mListView = new InternalListView(context, attrs);
		return mListView;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loads the first comment page whenever the view is attached, a reattach included.
		getRefreshableView().getFirstPage();
	}
	
	public void scrollToTop(){
		if(mListView != null){
			mListView.scrollToTop();
		}
	}
	
	
	private void getPostDetail(){
		// Created once and reused; if the hosting context is not an ITaskContext, the model gets
		// null.
		if(mPostModel == null){
			ITaskContext context = null;
			if(getContext() instanceof ITaskContext){
				context = (ITaskContext)getContext();
			}
			mPostModel = new PostModel(context);
		}
		mPostModel.getPost(mPostEntity.id, mPostEntity.uid, new Callback<PostEntity>() {
			
			@Override
			public void onFinish(Entity<PostEntity> entity) {
				IParser<PostEntity> parser = entity.getParser();
				String message = parser.getMessage();
				if(parser.getIsOk() && entity.getParsedData() != null){
					// bgResId is carried over from the old entity because the parsed one replaces
					// it wholesale.
					int bgResid = mPostEntity.bgResId;
					mPostEntity = entity.getParsedData();
					mPostEntity.bgResId = bgResid;
					uvHeader.setDataSource(mPostEntity);
				}else{
					if(TextUtils.isEmpty(message)){
						message = "获取详情失败";
					}
					showToastMessage(message);
				}
			}
			
			@Override
			public void onError(Entity<PostEntity> entity) {
				// No toast when the status is NETINVALID; any other error reports a generic
				// failure.
				if(entity.getEntityStatus() != Entity.NETINVALID){
					showToastMessage("获取详情失败");
				}
			}
		});
	}

	private void doSubmitRemoveComment(final CommentEntity comment){
		// isbusy blocks a second request for the same comment until the first finishes or fails.
		if(comment.isbusy){
			showToastMessage("正在移除评论，请等待…");
			return;
		}
		if(mPostModel == null){
			ITaskContext context = null;
			if(getContext() instanceof ITaskContext){
				context = (ITaskContext)getContext();
			}
			mPostModel = new PostModel(context);
		}
		comment.isbusy = true;
		mPostModel.removeComment(comment.id, comment.uid, new Callback<Boolean>() {
			
			@Override
			public void onFinish(Entity<Boolean> entity) {
				// Cleared in both callbacks so the comment can be retried after any outcome.
				comment.isbusy = false;
				IParser<Boolean> parser = entity.getParser();
				String message = parser.getMessage();
				if(parser.getIsOk()){
					showToastMessage("移除评论成功");
					removeCommentSucc(comment, message);
				}else{
					if(TextUtils.isEmpty(message)){
						message = "移除评论失败";
					}
					showToastMessage(message);
				}
			}
			
			@Override
			public void onError(Entity<Boolean> entity) {
				comment.isbusy = false;
				if(entity.getEntityStatus() != Entity.NETINVALID){
					showToastMessage("移除评论失败");
				}
			}
		});
	}
	
	private void removeCommentSucc(CommentEntity comment, String message){
		if(comment != null){
			// The row is kept and rewritten: its text becomes the server message, or a default
			// notice when the message is empty, and isdel marks it deleted.
			comment.content = TextUtils.isEmpty(message) ? "本回复已经被楼主删除" : message;
			comment.isdel = true;
			mListView.notifyDataSetChanged();
		}
	}
	
	
	private void showToastMessage(String message){
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Non-static so it can reach the outer post entity, header and item action.
	 */
	public class InternalListView extends PullToRefreshListView<CommentEntity>.InternalListView {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void initializeListView() {
			super.initializeListView();
			setDividerHeight(0);
			setHorizontalScrollBarEnabled(false);
			setVerticalScrollBarEnabled(true);
			// The header is built here, so uvHeader stays null until the list initializes.
			uvHeader = new ListHeader(getContext());
			uvHeader.setDataSource(mPostEntity);
			addHeaderView(uvHeader);
		}

		@Override
		protected IFooterBar getFooterView() {
			FooterBar view = new FooterBar(getContext());
			view.setLoadAllDesc("已加载全部");
			return view;
		}

		@Override
		protected int getListViewType() {
			return LISTVIEW_TYPE_VIEW;
		}

		@Override
		protected ILayoutView<CommentEntity> getLayoutView(int position,
				CommentEntity t, int itemViewType) {
			// A new row is built per call, and all rows share the one outer action object.
			ListItem listitem = new ListItem(getContext());
			listitem.setListViewAction(mCommentItemAction);
			return listitem;
		}

		@Override
		protected BaseListModel<CommentEntity> createMode() {
			ITaskContext context = null;
			if(getContext() instanceof ITaskContext){
				context = (ITaskContext)getContext();
			}
			CommentListModel model = new CommentListModel(context);
			// mPostEntity must be set before the model is created, since its id and uid pick which
			// post's comments load.
			model.setPostId(mPostEntity.id, mPostEntity.uid);
			return model;
		}

		@Override
		protected void onBeginLoad(boolean firstpage) {
			super.onBeginLoad(firstpage);
			// Only first-page loads refetch the post detail; later pages leave the header as it
			// is.
			if(firstpage){
				getPostDetail();
			}
		}

		@Override
		protected void onLoadSucc(Entity<ArrayList<CommentEntity>> entity,
				ArrayList<CommentEntity> parsedata, PageType pagetype) {
			super.onLoadSucc(entity, parsedata, pagetype);
			// Redraws the header after each page with whatever mPostEntity holds by then.
			uvHeader.setDataSource(mPostEntity);
		}

		@Override
		protected void onLoadError(
				Entity<ArrayList<CommentEntity>> entity, PageType pagetype) {
			// A failed cache read leaves the loading state running; other page failures end it as
			// unsuccessful.
			if(pagetype != PageType.CachePage){
				onEndLoad(false);
			}
			if(entity.getEntityStatus() != Entity.NETINVALID){
				showToastMessage("加载评论失败");
			}
		}
		
	}
	
	
	/**
	 * 对数据项的操作接口
	 */
	public interface IListViewAction{
		public void onRemoveCommentClicked(CommentEntity comment);
		public boolean isSelfPostEntity();
	}
}
