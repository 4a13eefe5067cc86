package com.cyriren.app.entity;

/**
 * Data whose content is HTML shown in a web view.
 */
public interface IWebViewEntity {

	String getContent();
}
