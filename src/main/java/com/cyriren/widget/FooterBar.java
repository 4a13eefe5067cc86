package com.cyriren.widget;

import android.content.Context;

import com.bralaren.framework.widget.MFooterBar;

/**
 * The app's list footer: loading more, or the "all loaded" text set through setLoadAllDesc.
 */
public class FooterBar extends MFooterBar {

	public FooterBar(Context context) {
		super(context);
	}
}
