/*
 * A loading layout that runs device registration through a UserModel, created once, each time its
 * data is applied. On success it shows a toast and asks a host that implements IHome to move to
 * location. A failed parse result or a request error switches to the error view.
 */
package com.cyriren.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.widget.MLoadingLayout;
import com.cyriren.R;
import com.cyriren.app.activity.IHome;
import com.cyriren.app.model.UserModel;

public class RegistView extends MLoadingLayout {

	public RegistView(Context context) {
		super(context);
	}

	public RegistView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLoadingResId() {
		return R.layout.view_regist_loading;
	}

	@Override
	protected int getErrorResId() {
		return R.layout.view_regist_error;
	}

	@Override
	public void onApplyData() {
		super.onApplyData();
		doRegist();
	}

	private void doRegist() {
		if (mModel == null)
			mModel = new UserModel(null);
		// When regist returns false, a long toast is shown and the view is left in its current
		// state.
		boolean result = mModel.regist(new Callback<String>() {

			@Override
			public void onFinish(Entity<String> entity) {
				IParser<String> parser = entity.getParser();
				if (parser.getIsOk() == true) {
					Toast.makeText(mContext, "初始化完成", Toast.LENGTH_SHORT).show();
					
					// A context that does not implement IHome gets only the toast.
					if (mContext instanceof IHome) {
						((IHome) mContext).goLocation();
					}
				}
				else {
					gotoError();
				}
			}

			@Override
			public void onError(Entity<String> entity) {
				gotoError();
			}
		});
		if (result == false)
			Toast.makeText(mContext, "你的设备被系统拒绝，无法接入吱声系统", Toast.LENGTH_LONG).show();
	}

	private UserModel mModel;
}
