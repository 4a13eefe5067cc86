package com.bralaren.framework.net;

/**
 * Owner of running tasks (a screen), so it can cancel them when it goes away.
 */
public interface ITaskContext {

	void registTask(ITask task);

	void unregistTask(ITask task);
}
