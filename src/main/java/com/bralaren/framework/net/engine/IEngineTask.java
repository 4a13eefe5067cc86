package com.bralaren.framework.net.engine;

/**
 * A unit of work for the engine's ThreadPoolExecutor.
 */
public interface IEngineTask extends Runnable {

	/** 1..10, higher runs first. */
	int getPriority();

	/** Checked right before the task runs; an invalid task is skipped. */
	boolean isValid();

	/** Called when a worker picks the task up. */
	void notifyWake();
}
