package com.bralaren.framework.data;

/**
 * A list row that tells the adapter which view type it uses.
 */
public interface IListItem {

	int getItemViewType();
}
