package com.bralaren.framework.net;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/**
 * The Class Entity.
 */
public abstract class Entity implements Serializable {

	/** Constant for indicate error while the <see 'ITask'/> has been running. */
	public static final int ERROR = -1;

	/** Constant for indicate the network can not be connected. */
	public static final int NETINVALID = -2;

	/** Constant for indicate the task has been cancel. */
	public static final int CENCELED = 1010;

	/** Constant for indicate the task has been finished. */
	public static final int FINISHED = 1000;

	/**
	 * Constant for indicate the task has been paused for monitor the download
	 * progress.
	 */
	public static final int DOWNLOADPROGRESS = 1020;
	/**
	 * Constant for indicate the task has been paused for monitor the upload
	 * progress.
	 */
	public static final int UPLOADPROGRESS = 1025;
	/** Constant for indicate the task has been paused for request invalid. */
	public static final int INVALID = 1030;

	/** Constant for indicate the task has been paused for request need login. */
	public static final int NEEDLOGIN = 1050;

	/** serialization id */
	private static final long serialVersionUID = 7929675686525285388L;

	/** holds a weak reference to the <see 'ITaskContext'> */
	private transient WeakReference<ITaskContext> context;

	/** holds a <see 'ITaskCondition''> reference to validate entity. */
	private ITaskCondition condition;

	/** holds the priority of {@link Entity}. */
	private int priority = 5;

	/**
	 * holds a boolean value indicate whether the <see 'Entity'/> can be retry
	 * on error.
	 */
	private boolean retryOnError = true;

	/** holds the status of <see 'Entity'/> while the task is running. */
	protected int entityStatus;

	/** holds the message if the task status is an error */
	protected String message;
	private String baseUrl;
	private String uniqueID;

	/**
	 * Sets the context.
	 * 
	 * @param value
	 *            the new context
	 */
	public void setContext(ITaskContext value) {
		// A null value is ignored and the previous context is kept. The weak reference lets the
		// context be collected while the entity is still held.
		if (value != null)
			context = new WeakReference<ITaskContext>(value);
	}

	/**
	 * Gets the context.
	 * 
	 * @return the context
	 */
	public ITaskContext getContext() {
		// Returns null when no context was set or it has been collected.
		return context != null ? context.get() : null;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String url) {
		this.baseUrl = url;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String id) {
		this.uniqueID = id;
	}

	/**
	 * Initializes a new instance of the {@link Entity} class.
	 */
	public Entity() {
		// Calls the overridable getDefaultPriority from the constructor, so an override runs
		// before subclass fields are initialized.
		setPriority(getDefaultPriority());
	}

	/**
	 * Gets the priority.
	 * 
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * Sets the priority.
	 * 
	 * @param value
	 *            the new priority
	 */
	public void setPriority(int value) {
		// Clamps to 1..10, so 0 becomes 1 and 15 becomes 10.
		if (value > 10)
			value = 10;
		else if (value < 1)
			value = 1;
		priority = value;
	}

	/**
	 * Gets if the request is valid .
	 * 
	 * @return if the request is valid.
	 */
	public boolean isValid() {
		// Without a condition the entity always counts as valid.
		return condition != null ? condition.isValid() : true;
	}

	/**
	 * Sets the condition.
	 * 
	 * @param value
	 *            the new condition
	 */
	public void setCondition(ITaskCondition value) {
		condition = value;
	}

	/**
	 * Gets the checks if is retry on error.
	 * 
	 * @return the checks if is retry on error
	 */
	public boolean isRetryOnError() {
		return retryOnError;
	}

	/**
	 * Sets the retry on error.
	 * 
	 * @param value
	 *            the new retry on error
	 */
	public void setRetryOnError(boolean value) {
		retryOnError = value;
	}

	/**
	 * Gets the status of Entity
	 * 
	 * @return the status of Entity
	 */
	public int getEntityStatus() {
		return entityStatus;
	}

	/**
	 * Sets the status of response Entity
	 * 
	 * @param value
	 *            the new entityStatus
	 */
	public void setEntityStatus(int value) {
		entityStatus = value;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Gets the default priority.
	 * 
	 * @return the default priority
	 */
	protected int getDefaultPriority() {
		return 5;
	}

	/**
	 * The Interface ITaskCondition.
	 */
	public interface ITaskCondition {

		/**
		 * Checks if the <see 'Entity'/> is valid.
		 * 
		 * @return true, if Entity is valid.
		 */
		boolean isValid();
	}
}
