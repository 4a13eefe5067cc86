/*
 * Serializable record for one image row from the media store, ordered by its name field.
 */
package com.bralaren.framework.widget.album;

import com.bralaren.framework.data.BaseData;

public class AlbumEntity extends BaseData implements
			Comparable<AlbumEntity> {
		
	private static final long serialVersionUID = 890309160967675301L;
	
	public long id;
	public String name;
	public String title;
	public String orgin; // _data    origin picture路径
	public long size;
	public boolean select;
	

	@Override
	public int compareTo(AlbumEntity another) {
		// A null argument returns -1, placing this entry before it.
		if (another == null)
			return -1;
		return this.name.compareTo(another.name);
	}

}
