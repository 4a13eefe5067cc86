package com.bralaren.framework;

/**
 * Switches the framework reads from the application.
 */
public interface BaseConfigure {

	/** Debug build: models may fall back to their debug JSON on error. */
	boolean getIsDebug();

	/** LogUtils also appends its output to a log file. */
	boolean getIsStorageLog();

	/** Database log switch; the framework does not read it. */
	boolean getIsStorageDBLog();
}
