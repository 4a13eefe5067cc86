package com.bralaren.framework.data.model;

/**
 * Which page a list callback belongs to.
 */
public enum PageType {
	FirstPage, NextPage, CachePage
}
