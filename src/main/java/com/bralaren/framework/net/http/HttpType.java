package com.bralaren.framework.net.http;

/**
 * HTTP method of a request.
 */
public enum HttpType {
	Get, Post
}
