package com.cyriren.app.entity;

import android.text.TextUtils;

import com.bralaren.framework.data.BaseData;
import com.bralaren.framework.data.IListItem;

/**
 * One post. time is the publish time in epoch seconds; bgResId 0 means not chosen yet.
 */
public class PostEntity extends BaseData implements IListItem {

	private static final long serialVersionUID = 4325217716405937751L;

	public String id;
	public String uid;
	public String content;
	public String image;
	public String city;
	public long time;
	public double lat;
	public double lon;
	public int comment;
	public int agreeNumber;
	public int sbNumber;
	public int bgResId;
	public boolean istimeout;
	public boolean isbusy;

	/**
	 * 0 text only, 1 image only, 2 text with image.
	 */
	@Override
	public int getItemViewType() {
		if (TextUtils.isEmpty(image)) {
			return 0;
		}
		return TextUtils.isEmpty(content) ? 1 : 2;
	}
}
