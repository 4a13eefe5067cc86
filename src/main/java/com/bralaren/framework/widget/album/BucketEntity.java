/*
 * Holds one image folder (name, icon id, image count, image list and id) and orders folders by
 * name, with a null other sorting after this one.
 */
package com.bralaren.framework.widget.album;

import com.bralaren.framework.data.BaseData;

import java.util.ArrayList;

public class BucketEntity extends BaseData implements Comparable<BucketEntity>{

	private static final long serialVersionUID = 4941645539272353682L;
	
	public String name;
	
	public long icon;
	
	public int count;
	
	public ArrayList<AlbumEntity> images;
	
	public long id;

	@Override
	public int compareTo(BucketEntity another) {
		return another == null ? -1 : name.compareTo(another.name);
	}

}
