/*
 * String keys for the default and night themes.
 */
package com.cyriren;

public class AppTheme 
{
	public static final String DEFAULT = "default";//默认
	public static final String NIGHT = "night";		//夜间
}
