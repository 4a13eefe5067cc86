package com.bralaren.framework.data.parser;

/**
 * Parses the text returned by the server.
 */
public interface IParser<T> {

	T parseData(String data);

	boolean getIsOk();

	String getMessage();

	/** Cursor of the next page (spelled as the callers use it). */
	String getNextCuror();
}
