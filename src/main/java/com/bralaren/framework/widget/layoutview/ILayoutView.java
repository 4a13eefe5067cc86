package com.bralaren.framework.widget.layoutview;

/**
 * Item view bound to one data item; implemented by Views.
 */
public interface ILayoutView<T> {
	void setPosition(int pos);

	void setDataSource(T data);

	T getDataSource();

	void notifyDataSetChanged();
}
