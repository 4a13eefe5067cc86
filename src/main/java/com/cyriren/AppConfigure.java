/*
 * Answers the framework's debug and log-storage switches by reading each one from Preference.
 */
package com.cyriren;

import com.bralaren.framework.BaseConfigure;
import com.cyriren.app.Preference;

public class AppConfigure implements BaseConfigure
{
	@Override
	public boolean getIsDebug()
	{
		return Preference.getIsDebug();
	}

	@Override
	public boolean getIsStorageLog()
	{
		return Preference.getIsStorageLog();
	}

	@Override
	public boolean getIsStorageDBLog() 
	{
		return Preference.getIsStorageDBLog();
	}
}
