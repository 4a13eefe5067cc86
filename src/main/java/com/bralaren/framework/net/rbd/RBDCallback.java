/*
 * Adapts the generic callback to resumable download entities. Every lifecycle hook except errors
 * and completion gets an empty default, so a subclass has to supply only onError and onFinish.
 */
package com.bralaren.framework.net.rbd;

import com.bralaren.framework.net.ICallback;

import java.net.HttpURLConnection;

public abstract class RBDCallback implements ICallback<RBDEntity>
{	@Override
	public void onCancel(RBDEntity entity){}
	
	@Override
	public void onInvalid(RBDEntity entity){}
	
	@Override
	public void onBeginResponse(HttpURLConnection connection){}
	@Override
	public void onEndResponse(RBDEntity entity){}
	
	@Override
	public void onBeginRequest(RBDEntity entity){}
	@Override
	public void onBeginConnection(HttpURLConnection connection){}
	
	/** 当进行断点下载时,进度的回调 */
	public void onDownloadProgress(RBDEntity entity){}
	
	@Override
	public abstract void onError(RBDEntity entity);
	@Override
	public abstract void onFinish(RBDEntity entity);
}
