/*
 * Node of a multi-level expandable list that reports its nesting level directly as its list view
 * type, so each depth can map to its own row layout.
 */
package com.bralaren.framework.data;

public class MultiExpandableData extends BaseData implements IListItem {
    private static final long serialVersionUID = -8179435415561187410L;

    public boolean isExpandable;
    public boolean isExpanded;
    public int level;
    public String id;
    public String parendId;

    @Override
    public int getItemViewType() {
        return level;
    }
}
