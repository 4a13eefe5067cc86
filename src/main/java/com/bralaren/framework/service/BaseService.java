package com.bralaren.framework.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the framework services. Services that are only started, not bound, get a null binder.
 */
public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
