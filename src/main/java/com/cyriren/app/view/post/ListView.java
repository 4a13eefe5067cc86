/*
 * Base post list that turns row actions into server requests and local record updates.
 * mPostItemAction implements the callback interface that TextItem rows call for agree, comment,
 * shabi and timeout. It also handles the two remove actions. Confirm dialogs guard the shabi and
 * remove actions. Each doSubmit method lazily creates the shared PostModel, marks the post busy
 * and sends the request. Its callback clears the flag, shows a message and, on success, updates
 * DataBaseAdapter records and then redraws or reloads the list.
 */
package com.cyriren.app.view.post;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.cyriren.Application;
import com.cyriren.app.activity.DetailActivity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.model.PostModel;
import com.cyriren.database.DataBaseAdapter;
import com.cyriren.utils.DialogUtils;
import com.cyriren.widget.LoadingListView;

public abstract class ListView extends LoadingListView<PostEntity> {
	/**
	 * TextItem calls the first four methods from its click listeners and from setTime; the two
	 * remove methods are called by code outside TextItem.
	 */
	public interface IListViewAction {
		void onAgreeClicked(PostEntity post);
		void onCommentClicked(PostEntity post);
		void onShabiClicked(PostEntity post);
		void onTimeout(View view, PostEntity post);

		void onRemoveZhiyinClicked(PostEntity post);
		void onRemoveShahuaClicked(PostEntity post);
	}

	/**
	 * Created on the first submit and reused by every later request from this list.
	 */
	protected PostModel mModel;

	public ListView(Context context) {
		super(context);
	}

	public ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getListViewType() {
		return MListView.LISTVIEW_TYPE_VIEW;
	}

	@Override
	protected int getViewTypeCount() {
		return 3;
	}

	protected void showToastMessage(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The default does nothing when a row reports that its post ran out of time; subclasses may
	 * override it.
	 */
	protected void doSubmitTimeout(View view, PostEntity post) {
	}

	protected void doSubmitAgree(final PostEntity post) {
		// The per-post isbusy flag stops a second request for the same post while one is pending;
		// both callbacks clear it.
		if (post.isbusy) {
			showToastMessage("正在点赞，请等待…");
			return ;
		}

		if (mModel == null) {
			// A context that is not an ITaskContext gives the model a null task context.
			ITaskContext context = mContext instanceof ITaskContext ? (ITaskContext)mContext : null;
			mModel = new PostModel(context);
		}
		
		post.isbusy = true;
		mModel.addAgree(post.id, post.uid, new Callback<Boolean>() {
			@Override
			public void onFinish(Entity<Boolean> entity) {
				post.isbusy = false;
				
				IParser<Boolean> parser = entity.getParser();
				String msg = parser.getMessage();
				// On success no toast is shown for agree, unlike the other actions; only a failure
				// shows the server message or the default text.
				if (parser.getIsOk()) {
					if (TextUtils.isEmpty(msg)) {
					}
					agreeSucc(post);
				} else {
					if (TextUtils.isEmpty(msg)) {
						msg = "点赞失败";
					}
					showToastMessage(msg);
				}
			}

			@Override
			public void onError(Entity<Boolean> entity) {
				post.isbusy = false;
				
				// A NETINVALID status shows no toast here; any other error shows the generic
				// failure text.
				if (entity.getEntityStatus() != Entity.NETINVALID) {
					showToastMessage("点赞失败");
				}
			}
		});
	}

	/**
	 * Follows the same busy, request and callback pattern as doSubmitAgree, but success also shows
	 * a message before shabiSucc runs.
	 */
	protected void doSubmitShabi(final PostEntity post) {
		if (post.isbusy) {
			showToastMessage("正在标记为傻哔，请等待…");
			return ;
		}

		if (mModel == null) {
			ITaskContext context = mContext instanceof ITaskContext ? (ITaskContext)mContext : null;
			mModel = new PostModel(context);
		}
		
		post.isbusy = true;
		mModel.addShabi(post.id, post.uid, new Callback<Boolean>() {
			@Override
			public void onFinish(Entity<Boolean> entity) {
				post.isbusy = false;
				
				IParser<Boolean> parser = entity.getParser();
				String msg = parser.getMessage();
				if (parser.getIsOk()) {
					if (TextUtils.isEmpty(msg)) {
						msg = "标记为傻哔成功";
					}
					showToastMessage(msg);
					
					shabiSucc(post);
				} else {
					if (TextUtils.isEmpty(msg)) {
						msg = "标记为傻哔失败";
					}
					showToastMessage(msg);
				}
			}

			@Override
			public void onError(Entity<Boolean> entity) {
				post.isbusy = false;
				
				if (entity.getEntityStatus() != Entity.NETINVALID) {
					showToastMessage("标记为傻哔失败");
				}
			}
		});
	}

	protected void doSubmitRemoveZhiyin(final PostEntity post) {
		if (post.isbusy) {
			showToastMessage("正在移除知音，请等待…");
			return ;
		}

		if (mModel == null) {
			ITaskContext context = mContext instanceof ITaskContext ? (ITaskContext)mContext : null;
			mModel = new PostModel(context);
		}
		
		post.isbusy = true;
		mModel.removeZhiyin(post.id, post.uid, new Callback<Boolean>() {
			@Override
			public void onFinish(Entity<Boolean> entity) {
				post.isbusy = false;
				
				IParser<Boolean> parser = entity.getParser();
				String msg = parser.getMessage();
				if (parser.getIsOk()) {
					if (TextUtils.isEmpty(msg)) {
						msg = "移除知音成功";
					}
					showToastMessage(msg);
					
					// Success reloads the list directly and changes no local DataBaseAdapter
					// record.
					refresh();
				} else {
					if (TextUtils.isEmpty(msg)) {
						msg = "移除知音失败";
					}
					showToastMessage(msg);
				}
			}

			@Override
			public void onError(Entity<Boolean> entity) {
				post.isbusy = false;
				
				if (entity.getEntityStatus() != Entity.NETINVALID) {
					showToastMessage("移除知音失败");
				}
			}
		});
	}

	protected void doSubmitRemoveShabi(final PostEntity post) {
		if (post.isbusy) {
			showToastMessage("正在移除傻哔，请等待…");
			return ;
		}

		if (mModel == null) {
			ITaskContext context = mContext instanceof ITaskContext ? (ITaskContext)mContext : null;
			mModel = new PostModel(context);
		}
		
		post.isbusy = true;
		mModel.removeShabi(post.id, post.uid, new Callback<Boolean>() {
			@Override
			public void onFinish(Entity<Boolean> entity) {
				post.isbusy = false;
				
				IParser<Boolean> parser = entity.getParser();
				String msg = parser.getMessage();
				if (parser.getIsOk()) {
					if (TextUtils.isEmpty(msg)) {
						msg = "移除傻哔成功";
					}
					showToastMessage(msg);
					
					// removeShabiSucc clears the local mark, so the row shows the unmarked shabi
					// icon after the reload.
					removeShabiSucc(post);
				} else {
					if (TextUtils.isEmpty(msg)) {
						msg = "移除傻哔失败";
					}
					showToastMessage(msg);
				}
			}

			@Override
			public void onError(Entity<Boolean> entity) {
				post.isbusy = false;
				
				if (entity.getEntityStatus() != Entity.NETINVALID) {
					showToastMessage("移除傻哔失败");
				}
			}
		});
	}

	/**
	 * Records the id so that onAgreeClicked skips later taps and setAgree shows the filled icon.
	 * The count is raised locally (for example, 4 becomes 5) instead of being reloaded, and the
	 * adapter then redraws the rows.
	 */
	protected void agreeSucc(PostEntity post) {
		DataBaseAdapter.get().addTableAgree(post.id);
		post.agreeNumber++;
		mListView.getRefreshableView().notifyDataSetChanged();
	}

	protected void shabiSucc(PostEntity post) {
		// Marks the id locally before the reload, so onShabiClicked ignores the post afterwards.
		DataBaseAdapter.get().addTableShabi(post.id);
		
		refresh();
	}

	protected void removeShabiSucc(PostEntity post) {
		DataBaseAdapter.get().removeTableShabi(post.id);
		// The local broadcast tells other receivers to refresh their timelines; this list then
		// reloads itself.
		Intent intent = new Intent("refresh_posttimeline");
		Application.get().sendLocalBroadcast(intent);
		refresh();
	}

	/**
	 * The row callback that rows use once it is handed to them through TextItem.setListViewAction.
	 */
	protected IListViewAction mPostItemAction = new IListViewAction() {
		@Override
		public void onAgreeClicked(PostEntity post) {
			// Only posts without a local agree record are submitted, so repeated taps on an agreed
			// post do nothing.
			if (!DataBaseAdapter.get().getTableAgree(post.id)) {
				doSubmitAgree(post);
			}
		}

		@Override
		public void onCommentClicked(PostEntity post) {
			Intent intent = new Intent(mContext, DetailActivity.class);
			intent.putExtra("postentity", post);
			// A post with no comments (comment 0 or below) opens the detail screen with the
			// comment bar requested.
			if (post.comment <= 0) {
				intent.putExtra("showcommentbar", true);
			}
			mContext.startActivity(intent);
		}

		@Override
		public void onShabiClicked(final PostEntity post) {
			// A post that already has a local shabi mark gets no dialog and no request.
			if (DataBaseAdapter.get().getTableShabi(post.id)) {
				return ;
			} else {
				DialogUtils.showConfirmDialog(mContext, "确定要标记为傻哔?", new OnClickListener() {
					@Override
					public void onClick(View v) {
						doSubmitShabi(post);
					}
				});
			}
		}

		@Override
		public void onTimeout(View view, PostEntity post) {
			doSubmitTimeout(view, post);
		}

		@Override
		public void onRemoveZhiyinClicked(final PostEntity post) {
			DialogUtils.showConfirmDialog(mContext, "确定要移除知音?", new OnClickListener() {
				@Override
				public void onClick(View v) {
					doSubmitRemoveZhiyin(post);
				}
			});
		}

		@Override
		public void onRemoveShahuaClicked(final PostEntity post) {
			// The "Shahua" remove action submits through doSubmitRemoveShabi.
			DialogUtils.showConfirmDialog(mContext, "确定要移除傻哔?", new OnClickListener() {
				@Override
				public void onClick(View v) {
					doSubmitRemoveShabi(post);
				}
			});
		}
	};
}
