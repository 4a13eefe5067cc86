/*
 * Wraps a public, initially empty list of BaseData-derived entities so that the whole list is
 * itself a BaseData.
 */
package com.bralaren.framework.data;

import java.util.ArrayList;

public class ArrayData<Entity extends BaseData> extends BaseData {

    private static final long serialVersionUID = -3962283962135900185L;

    public ArrayList <Entity> list = new ArrayList<Entity>();
}
