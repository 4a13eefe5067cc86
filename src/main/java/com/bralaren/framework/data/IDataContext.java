package com.bralaren.framework.data;

/**
 * A view bound to a data object.
 */
public interface IDataContext {

	void setDataContext(Object data);

	Object getDataContext();

	void setBindingValue(int property, String value);
}
