package com.bralaren.framework.net;

/**
 * A task run by the engine.
 */
public interface ITask {

	/** Queues the task. */
	void excute();

	/** Queues the task ahead of the others. */
	void executeUrgent();

	void cancel();
}
