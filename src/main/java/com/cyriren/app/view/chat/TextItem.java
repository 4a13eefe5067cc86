package com.cyriren.app.view.chat;

import android.content.Context;

/**
 * 文字类型时间轴局部
 */
public class TextItem extends com.cyriren.app.view.post.TextItem {

	public TextItem(Context context){
		super(context);
	}
	
}
