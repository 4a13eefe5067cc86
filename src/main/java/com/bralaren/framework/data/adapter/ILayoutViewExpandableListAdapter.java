package com.bralaren.framework.data.adapter;

import android.widget.ExpandableListAdapter;

import java.util.ArrayList;

/**
 * Expandable list adapter over a group list and one child list per group.
 */
public interface ILayoutViewExpandableListAdapter<G, C> extends ExpandableListAdapter {
	void setGroupDataSource(ArrayList<G> data);

	ArrayList<G> getGroupDataSource();

	void setChildrenDataSource(ArrayList<ArrayList<C>> data);

	ArrayList<ArrayList<C>> getChildrenDataSource();

	void notifyDataSetChanged();
}
