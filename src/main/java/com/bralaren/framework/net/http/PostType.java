package com.bralaren.framework.net.http;

/**
 * Body format of a POST request.
 */
public enum PostType {
	/** application/x-www-form-urlencoded */
	TEXT,
	/** multipart/form-data */
	MULTIPART,
	/** application/octet-stream */
	BYTES
}
