/*
 * Expandable list adapter like the data-binding one, except that its row views implement
 * ILayoutView and receive a position plus a typed data source. Groups sit in one list and children
 * in a parallel list of lists indexed by group position, and both are shared with the caller. Each
 * row view is either recycled or built, from a subclass layout id first and a subclass factory
 * otherwise. It is then given its position and item before the optional hook runs.
 */
package com.bralaren.framework.data.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.data.ExpandableData;
import com.bralaren.framework.data.IListItem;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.util.ArrayList;

public abstract class LayoutViewExpandableListAdapter<G, C> extends android.widget.BaseExpandableListAdapter implements ILayoutViewExpandableListAdapter<G, C> {

	protected LayoutInflater mInflater;

	protected ArrayList<G> mDataGroup;

	/**
	 * Entry i holds the children of group i and must exist for every group position once this is
	 * set.
	 */
	protected ArrayList<ArrayList<C>> mDataChildren;

	@Override
	public void setGroupDataSource(ArrayList<G> data) {
		mDataGroup = data;
	}

	@Override
	public ArrayList<G> getGroupDataSource() {
		return mDataGroup;
	}

	@Override
	public void setChildrenDataSource(ArrayList<ArrayList<C>> data) {
		mDataChildren = data;
	}

	@Override
	public ArrayList<ArrayList<C>> getChildrenDataSource() {
		return mDataChildren;
	}

	public LayoutViewExpandableListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public int getGroupCount() {
		return mDataGroup != null ? mDataGroup.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 only when no children list is set; otherwise it indexes directly and throws
		// for a missing group entry.
		return mDataChildren != null ? mDataChildren.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataGroup != null ? mDataGroup.get(groupPosition) : null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object item = null;
		try {
			item = mDataChildren.get(groupPosition).get(childPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 100000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupTypeCount() {
		return super.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		G item = mDataGroup != null ? mDataGroup.get(groupPosition) : null;
		return (item != null && item instanceof IListItem) ? ((IListItem) item).getItemViewType() : 0;
	}

	@Override
	public int getChildTypeCount() {
		return super.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Lookup failures are printed and reported as type 0.
		try {
			C item = mDataChildren.get(groupPosition).get(childPosition);
			return (item != null && item instanceof IListItem) ? ((IListItem) item).getItemViewType() : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		G item = (G) getGroup(groupPosition);
		// IGroup items receive the current expanded state before setDataSource hands them to the
		// view.
		if (item instanceof ExpandableData.IGroup) {
			((ExpandableData.IGroup) item).setExpanded(isExpanded);
		}
		ILayoutView<G> groupView = null;
		if (convertView != null) {
			// A recycled view is cast and rebound without re-choosing a layout, so it must already
			// implement ILayoutView.
			groupView = (ILayoutView) convertView;
		} else {
			int resid = getGroupLayoutResId(groupPosition, item, getGroupType(groupPosition));
			// A positive id is inflated with no parent; its root view must implement ILayoutView,
			// otherwise the cast fails.
			if (resid > 0) {
				groupView = (ILayoutView<G>) mInflater.inflate(resid, null, false);
			} else {
				groupView = getGroupLayoutView(groupPosition, item, getGroupType(groupPosition));
			}
			// Only a subclass factory can leave this null, and that fails fast.
			if (groupView == null) {
				throw new RuntimeException("LayoutViewExpandableListAdapter.getGroupView is null");
			}
		}
		if (groupView != null) {
			// Group views get the group position; child views below get only their position within
			// their group.
			groupView.setPosition(groupPosition);
			groupView.setDataSource(item);
			onCreatedGroupLayoutView(groupPosition, (View) groupView, item, getGroupType(groupPosition));
		}
		return (View) groupView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		C item = (C) getChild(groupPosition, childPosition);
		ILayoutView<C> childView = null;
		if (convertView != null) {
			childView = (ILayoutView) convertView;
		} else {
			int resid = getChildrenLayoutResId(groupPosition, childPosition, (G) getGroup(groupPosition), item, getChildType(groupPosition, childPosition));
			if (resid > 0) {
				childView = (ILayoutView<C>) mInflater.inflate(resid, null, false);
			} else {
				childView = getChildrenLayoutView(groupPosition, childPosition, (G) getGroup(groupPosition), item, getChildType(groupPosition, childPosition));
			}
			if (childView == null) {
				throw new RuntimeException("LayoutViewExpandableListAdapter.getChildView is null");
			}
		}
		if (childView != null) {
			// The group position is not passed to the child view, so views in different groups can
			// share the same position.
			childView.setPosition(childPosition);
			childView.setDataSource(item);
			onCreatedChildLayoutView(groupPosition, childPosition, (View) childView, (G) getGroup(groupPosition), item, getChildType(groupPosition, childPosition));
		}
		return (View) childView;
	}

	/**
	 * Used only when getGroupLayoutResId returns 0 or less; the result must also be a View because
	 * the method casts it on return.
	 */
	protected abstract ILayoutView<G> getGroupLayoutView(int groupPosition, G data, int type);

	/**
	 * A positive value selects a layout to inflate; 0 or less defers to getGroupLayoutView.
	 */
	protected abstract int getGroupLayoutResId(int groupPosition, G data, int type);

	/**
	 * Called after each position and data update, for new and recycled views; empty by default.
	 */
	protected void onCreatedGroupLayoutView(int groupPosition, View view, G data, int type) {}

	/**
	 * Child counterpart of getGroupLayoutView, consulted only when getChildrenLayoutResId returns
	 * 0 or less.
	 */
	protected abstract ILayoutView<C> getChildrenLayoutView(int groupPosition, int childPosition, G groupData, C data, int type);

	protected abstract int getChildrenLayoutResId(int groupPosition, int childPosition, G groupData, C data, int type);

	protected void onCreatedChildLayoutView(int groupPosition, int childPosition, View view, G groupData, C data, int type) {}

}
