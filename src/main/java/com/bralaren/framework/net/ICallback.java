/*
 * Declares the events a task reports for its entity, plus two hooks that receive the raw
 * HttpURLConnection.
 */
package com.bralaren.framework.net;

import java.net.HttpURLConnection;

/**
 * Receives the events of a task.
 */
public interface ICallback<E> {

	void onError(E entity);

	void onFinish(E entity);

	void onCancel(E entity);

	void onInvalid(E entity);

	void onBeginRequest(E entity);

	void onEndResponse(E entity);

	void onBeginConnection(HttpURLConnection connection);

	void onBeginResponse(HttpURLConnection connection);
}
