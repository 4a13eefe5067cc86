/*
 * Holds the state of one resumable download: the destination path set by the caller, and the
 * current and total byte counts. Only code in this package can write those counts and the message,
 * through the package-private setters.
 */
package com.bralaren.framework.net.rbd;

import com.bralaren.framework.net.Entity;

/**
 * 断点下载实体类
 *
 */
public class RBDEntity extends Entity
{
	private static final long serialVersionUID = -6251981513230521332L;

	/** 下载文件路径 */
	private String filePath; 
	
	/** 文件大小 */
	private long totalSize; 
	
	/** 已下载大小 */
	private long curentSize; 
	
	public String getFilePath() { return filePath; }
	public void setFilePath(String filePath){ this.filePath = filePath; }
	
	/**
	 * Package-private so that Task can store the error text that onError and onCancel listeners
	 * read back from the entity.
	 */
	void setMessage(String message){ this.message = message; }
	
	public long getTotalSize(){ return totalSize; }
	public long getCurentSize(){ return curentSize; }
	/**
	 * Called on the main thread by Task's handler with the values carried by each PROGRESS
	 * message.
	 */
	void setDownloadProgress(long curentSize, long totalSize)
	{
		this.curentSize = curentSize;
		this.totalSize = totalSize;
	}

	@Override
	protected int getDefaultPriority() { return 2; }
}
