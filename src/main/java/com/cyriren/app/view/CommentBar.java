/*
 * A comment input bar for one post. Typing enables the post button. Pressing it checks the
 * location result, strips emoji, rejects text that is blank after stripping, and then sends the
 * comment through a PostModel that is created once and reused. While the request runs, a progress
 * bar replaces the button and the field is locked. When the request ends, the bar is restored and
 * the outcome goes to the optional ICommentCallback. The ids set by setPostId are passed as they
 * stand, so they are null if never set.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.utils.OSUtils;
import com.bralaren.framework.utils.StringUtils;
import com.bralaren.framework.widget.layoutview.MRelativeLayout;
import com.cyriren.AppLocation;
import com.cyriren.R;
import com.cyriren.app.entity.CommentEntity;
import com.cyriren.app.model.PostModel;

public class CommentBar extends MRelativeLayout<Void> {

	private EditText tvContent;
	private Button btnPost;
	private ProgressBar pbBusy;

	private String mPostId;
	private String mPostUid;
	private ICommentCallback mCommentCallback;
	public void setPostId(String postId, String postUid) {
		mPostId = postId;
		mPostUid = postUid;
	}


	public void setCommentCallback(ICommentCallback callback) {
		mCommentCallback = callback;
	}

	public CommentBar(Context context) {
		super(context);
	}

	public CommentBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.view_commentbar;
	}

	@Override
	protected void onFindView() {
		tvContent = (EditText) findViewById(R.id.tvcontent);
		btnPost = (Button) findViewById(R.id.btnpost);
		pbBusy = (ProgressBar) findViewById(R.id.prgbusy);
	}

	@Override
	protected void onBindListener() {
		tvContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = tvContent.getText().toString();
				// The isEmpty check already covers length zero, so any non-empty text enables the
				// button, even text of only spaces; doSubmit rejects such text later.
				if (TextUtils.isEmpty(content) == false && content.length() > 0)
					btnPost.setEnabled(true);
				else
					btnPost.setEnabled(false);

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnPost.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	@Override
	public void onApplyTheme(String theme) {
	}

	@Override
	protected void onApplyData() {
	}

	/**
	 * Despite its name, this gives the text field focus and opens the soft keyboard for it.
	 */
	public void revokeFocus() {
		tvContent.requestFocus();
		OSUtils.ShowSoftInput(mContext, tvContent);
	}

	/**
	 * The busy state disables the field and hides the button while a request runs, so a second
	 * submit cannot start. The button uses INVISIBLE so it keeps its space, while the progress bar
	 * uses GONE when hidden.
	 */
	private void setIsBusy(boolean value) {
		if (value) {
			btnPost.setVisibility(View.INVISIBLE);
			pbBusy.setVisibility(View.VISIBLE);
			tvContent.setEnabled(false);
		}
		else {
			btnPost.setVisibility(View.VISIBLE);
			pbBusy.setVisibility(View.GONE);
			tvContent.setEnabled(true);
		}
	}

	private void doSubmit() {
		/*******************************************************
		 * 位置信息未完成，退出
		 */
		if (AppLocation.get().getLocResult() == false) {
			showToastMessage(getResources().getString(R.string.location_fail));
			return ;
		}

		/**************************************************************
		 * 验证输入文字
		 */
		String content = tvContent.getText().toString();
		// Emoji and space characters are removed only for this test, so text made of only spaces
		// and emoji is rejected and focus returns to the field.
		if (TextUtils.isEmpty(StringUtils.replaceSpaceChars(StringUtils.filterEmoji(content)))) {
			showToastMessage("请输入内容");
			tvContent.requestFocus();
			return ;
		}

		/***************************************************************
		 * 发送评论
		 */
		content = StringUtils.filterEmoji(content);
		if (mModel == null)
			mModel = new PostModel(null);

		OSUtils.hideSoftInput(mContext);
		// The busy state is set before the request starts and is cleared in both onFinish and
		// onError.
		setIsBusy(true);
		mModel.addComment(mPostId, mPostUid, content, new Callback<CommentEntity>() {

			@Override
			public void onFinish(Entity<CommentEntity> entity) {
				setIsBusy(false);
				IParser<CommentEntity> parser = entity.getParser();
				String msg = parser.getMessage();

				if (parser.getIsOk() == true) {
					if (TextUtils.isEmpty(msg))
						msg = "发布评论成功";

					showToastMessage(msg);
					// The input is cleared only on success, and the text watcher then disables the
					// button.
					tvContent.setText(null);

					if (mCommentCallback != null)
						mCommentCallback.onSuccSend(entity.getParsedData());
				}
				else {
					if (TextUtils.isEmpty(msg))
						msg = "发布评论失败";

					showToastMessage(msg);
					if (mCommentCallback != null)
						mCommentCallback.onErrorSend();
				}
			}

			@Override
			public void onError(Entity<CommentEntity> entity) {
				// A NETINVALID status gets no toast, but the busy state and the error callback
				// still run.
				if (entity.getEntityStatus() != Entity.NETINVALID)
					showToastMessage("发布评论失败");

				setIsBusy(false);
				if (mCommentCallback != null)
					mCommentCallback.onErrorSend();
			}
		});

		// onBeforeSend runs after the request has been handed to the model, not before it.
		if (mCommentCallback != null)
			mCommentCallback.onBeforeSend();
	}

	private void showToastMessage(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Created on the first submit and reused for every later one.
	 */
	private PostModel mModel;

	public interface ICommentCallback {

		public void onBeforeSend();
		public void onSuccSend(CommentEntity entity);
		public void onErrorSend();

	}
}
