package com.bralaren.framework.widget;

/**
 * Footer of a paged list: shows either "loading more" or "all loaded". Implementers are Views.
 */
public interface IFooterBar {
	void setVisibility(int visibility);

	void showLoading();

	void showLoadAll();
}
