package com.bralaren.framework.net.http;

import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.ICallback;

import java.net.HttpURLConnection;

/**
 * The Class Callback.
 */
public abstract class Callback<TPARSED> implements
		ICallback<Entity<TPARSED>> ,Cloneable {

	/**
	 * Defaults to FirstPage. clone() copies this field, so each clone can be tagged with its own
	 * page.
	 */
	private PageType mPageType=PageType.FirstPage;
	
	/**http协议分页使用，用于回调方法中，标记属于哪一页*/
	public void setPageType(PageType type)
	{
		mPageType = type;
	}
	public PageType getPageType()
	{
		return mPageType;
	}
	
	/**
	 * Called when an error has occurred.
	 * 
	 * @param entity
	 *            the response entity
	 */
	public abstract void onError(Entity<TPARSED> entity);

	/**
	 * Called when request has been all finished.
	 * 
	 * @param entity
	 *            the response entity
	 */
	public abstract void onFinish(Entity<TPARSED> entity);

	/**
	 * Called when the <see 'HttpTask'/> has been cancelled.
	 * 
	 * @param entity
	 *            the response entity
	 */
	public void onCancel(Entity<TPARSED> entity) {

	};

	/**
	 * Executes while the request is in valid.
	 * 
	 * @param entity
	 *            the response entity
	 */
	public void onInvalid(Entity<TPARSED> entity) {

	};

	/**
	 * Execute before the request process connection.
	 * 
	 * @param connection
	 *            the connection
	 */
	public void onBeginResponse(HttpURLConnection connection) {
	}

	/**
	 * execute after the request completed and before {@see onFinish} execute.
	 * 
	 * @param entity
	 *            the entity
	 */
	public void onEndResponse(Entity<TPARSED> entity) {
	}

	public void onBeginRequest(Entity<TPARSED> entity) {
	}

	public void onBeginConnection(HttpURLConnection connection) {

	}

	/**
	 * Called when downloading data from server
	 * 
	 * @param entity
	 *            the entity holding the current and total download size
	 */
	public void onDownloadProgress(Entity<TPARSED> entity) {
	}

	/**
	 * Called when uploading data to server
	 * 
	 * @param entity
	 *            the entity holding the current and total upload size
	 */
	public void onUploadProgress(Entity<TPARSED> entity) {

	}

	/**
	 * Executes the callback string data.There has default implement,of course.if
	 * you want ,you can override it .
	 * 
	 * @param data
	 *            the string return from the other server
	 * @return the IParser return the parsed object
	 */
	public TPARSED onProcessData(Entity<TPARSED> entity, String data) {
		// Without a parser the raw string is returned through an unchecked cast. A caller whose
		// TPARSED is not String gets a ClassCastException where it uses the result.
		if(entity.getParser()!=null){
			return entity.getParser().parseData(data);
		}else{
			return (TPARSED)data;
		}
	}

	@Override
	public Callback<TPARSED> clone() {
		Object o = null;
		try {
			// Callback implements Cloneable, so this does not throw here. The copy is shallow and
			// shares every referenced object.
			o = super.clone();// Object 中的clone()识别出你要复制的是哪一个对象。
		} catch (CloneNotSupportedException e) {
			System.out.println(e.toString());
		}
		return (Callback)o;
	}
}
