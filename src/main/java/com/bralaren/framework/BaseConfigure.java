package com.bralaren.framework;

/**
 * Switches the framework reads from the application.
 */
public interface BaseConfigure {

	/** Debug build: models may fall back to their debug JSON on error. */
	boolean getIsDebug();

	/** LogUtils also appends its output to a log file. */
	boolean getIsStorageLog();

	/** Database operations are logged to a file. */
	boolean getIsStorageDBLog();
}
