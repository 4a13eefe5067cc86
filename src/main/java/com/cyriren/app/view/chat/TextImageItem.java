package com.cyriren.app.view.chat;

import android.content.Context;

/**
 * 文字图片类型时间轴局部
 */
public class TextImageItem extends com.cyriren.app.view.post.TextImageItem {

	public TextImageItem(Context context){
		super(context);
	}
	
}
