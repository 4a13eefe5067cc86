package com.bralaren.framework.manager;

/**
 * Something that restyles itself for a theme.
 */
public interface ITheme {

	void onApplyTheme(String theme);
}
