package com.bralaren.framework.net.http;

/**
 * Kind of a GET request. Only stored on the Entity; no value is referenced yet.
 */
public enum GetType {
}
