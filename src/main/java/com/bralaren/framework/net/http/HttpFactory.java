package com.bralaren.framework.net.http;

import com.bralaren.framework.net.ITask;

/**
 * The Class HttpFactory product the http task .
 */
public class HttpFactory {
	private static final byte[] mLock = new byte[0];
	private static HttpFactory mInstance = null;

	/**
	 * 获取接口单例
	 * 
	 * @return 接口单例
	 */
	public static final HttpFactory get() {
		// Created lazily under mLock, so concurrent first calls share one factory.
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new HttpFactory();
			}
			return mInstance;
		}
	}

	/**
	 * Instantiates a new http factory.
	 */
	private HttpFactory() {

	}

	/**
	 * helper create a http <see 'Task'/>
	 * 
	 * @param entity
	 *            the http response entity
	 * @param listener
	 *            the call back
	 * @return the iTask
	 */
	public <TPARSED> ITask createHttp(Entity<TPARSED> entity,
			Callback<TPARSED> listener) {
		// Each call makes a new Task bound to the given entity and callback. The callback is not
		// cloned.
		return new Task<TPARSED>(entity, listener);
	}
}
