/*
 * Wraps a fixed-size java.util.concurrent pool of daemon threads behind a lazily created
 * singleton, so every caller shares one queue. Each submitted IEngineTask is wrapped in an Item
 * that captures its priority and a sequence number at submission time, and the
 * PriorityBlockingQueue orders Items through compareTo. A worker calls notifyWake first, then runs
 * the task only if isValid still holds. remove searches the queue for the Item holding a given
 * task.
 */
package com.bralaren.framework.net.engine;

import java.util.Iterator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs IEngineTasks on a small pool. Queued tasks run by priority (higher first), then in order
 * of arrival; urgent tasks go ahead of everything queued.
 */
public class ThreadPoolExecutor {
	private static final int POOL_SIZE = 5;
	private static final byte[] mLock = new byte[0];
	private static ThreadPoolExecutor mInstance = null;

	private final AtomicLong mSequence = new AtomicLong();
	private final java.util.concurrent.ThreadPoolExecutor mExecutor;

	public static final ThreadPoolExecutor get() {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new ThreadPoolExecutor();
			}
			return mInstance;
		}
	}

	private ThreadPoolExecutor() {
		// Core and maximum sizes are equal, and the queue is unbounded, so the pool never exceeds
		// five threads; because core time-out is allowed, idle threads exit after 30 seconds.
		mExecutor = new java.util.concurrent.ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30,
				TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
					private int count = 0;

					@Override
					public Thread newThread(Runnable r) {
						Thread thread = new Thread(r, "EngineTask #" + (++count));
						thread.setDaemon(true);
						return thread;
					}
				});
		mExecutor.allowCoreThreadTimeOut(true);
	}

	public void execute(IEngineTask task) {
		execute(task, false);
	}

	public void execute(IEngineTask task, boolean urgent) {
		if (task != null) {
			long seq = mSequence.incrementAndGet();
			// Urgent items get a negated sequence number, so among urgent items of equal priority
			// the later one sorts first: submission 3 gets -3 and runs before submission 2 with
			// -2.
			mExecutor.execute(new Item(task, urgent ? -seq : seq, urgent));
		}
	}

	/**
	 * Takes a task out of the queue. Returns false when it is not queued (already running or
	 * done).
	 */
	public boolean remove(IEngineTask task) {
		Iterator<Runnable> it = mExecutor.getQueue().iterator();
		while (it.hasNext()) {
			Runnable r = it.next();
			// Matches by identity, because the queue holds Item wrappers rather than the tasks
			// themselves.
			if (r instanceof Item && ((Item) r).task == task) {
				return mExecutor.remove(r);
			}
		}
		return false;
	}

	private static class Item implements Runnable, Comparable<Item> {
		final IEngineTask task;
		final long seq;
		final boolean urgent;
		final int priority;

		Item(IEngineTask task, long seq, boolean urgent) {
			this.task = task;
			this.seq = seq;
			this.urgent = urgent;
			// Priority is read once here, so a later change in the task does not reorder it in the
			// queue.
			this.priority = task.getPriority();
		}

		@Override
		public void run() {
			task.notifyWake();
			if (task.isValid()) {
				task.run();
			}
		}

		@Override
		public int compareTo(Item other) {
			if (urgent != other.urgent) {
				return urgent ? -1 : 1;
			}
			if (priority != other.priority) {
				return priority > other.priority ? -1 : 1;
			}
			// Ties happen only when an Item is compared with itself, because the counter only
			// grows.
			return seq < other.seq ? -1 : (seq == other.seq ? 0 : 1);
		}
	}
}
