/*
 * Chat-list image entry reusing the post image item unchanged.
 */
package com.cyriren.app.view.chat;

import android.content.Context;

/**
 * 图片类型时间轴局部
 */
public class ImageItem extends com.cyriren.app.view.post.ImageItem {

	public ImageItem(Context context){
		super(context);
	}
	
}
