/*
 * Adds to JsonParser the response status fields that concrete parsers fill in while parsing:
 * success flag, code, message, next cursor and page count, each exposed through a getter.
 */
package com.bralaren.framework.data.parser;

/**
 * 通用json解析器父类
 */
public abstract class BaseJsonParser<T> extends JsonParser implements
		IParser<T> {
	
	protected boolean mIsOk;
	protected String mCode;
	protected String mMessage;
	protected String mCursor;
	protected int mPageCount;

	public boolean getIsOk() {
		return mIsOk;
	}

	public String getCode() {
		return mCode;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getNextCuror() {
		return mCursor;
	}

	public int getPageCount() {
		return mPageCount;
	}

}
