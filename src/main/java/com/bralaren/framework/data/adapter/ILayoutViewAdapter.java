package com.bralaren.framework.data.adapter;

import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * List adapter over an ArrayList data source.
 */
public interface ILayoutViewAdapter<T> extends ListAdapter {
	void setDataSource(ArrayList<T> data);

	ArrayList<T> getDataSource();

	void notifyDataSetChanged();
}
