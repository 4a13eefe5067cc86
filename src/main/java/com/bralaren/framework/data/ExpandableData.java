/*
 * Pairs a group key with its list of child items for expandable lists, and IGroup lets a group
 * object store whether it is expanded.
 */
package com.bralaren.framework.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ExpandableData<G, C> implements Serializable  {

    private static final long serialVersionUID = -7402124685492008618L;

    public G key;
    public ArrayList<C> child;

    public interface IGroup {
        void setExpanded(boolean isExpanded);
        boolean getExpanded();
    }
}
