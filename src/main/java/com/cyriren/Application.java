/*
 * Application subclass that exposes itself through a static get() and supplies AppConfigure to the
 * framework. On create it starts location, map and database, and it releases them on exit or
 * termination.
 */
package com.cyriren;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.BaseConfigure;
import com.cyriren.database.DataBaseHelper;

public class Application extends BaseApplication
{
	private AppConfigure mConfigure = null;
	
	public static Application get()
	{
		return (Application)instance;
	}
	/**
	 * instance is set in the constructor, so get() works even before onCreate.
	 */
	public Application()
	{
		instance = this;
		mConfigure = new AppConfigure();
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Location and map use Application.get() as their context; this works because instance is
		// set in the constructor.
		AppLocation.get().registLocation();
		AppMap.get().registMap();
		DataBaseHelper.get();
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
		exit();
	}
	
	@Override
	public void exit()
	{
		// Releases follow the same order as setup, and super.exit() runs last.
		AppLocation.get().unregistLocation();
		AppMap.get().unregistMap();
		DataBaseHelper.get().closeDataBase();
		super.exit();
	}

	@Override
	public BaseConfigure getBaseConfigure()
	{
		return mConfigure;
	}

	@Override
	public void uploadCrashLog(String filePath, String crashInfo)
	{
	}

	@Override
	public String getCrashToastText()
	{
		return "程序发生异常即将关闭，请重新启动应用";
	}
}
