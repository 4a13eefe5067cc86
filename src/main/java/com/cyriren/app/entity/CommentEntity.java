package com.cyriren.app.entity;

/**
 * One comment on a post. time is in epoch seconds.
 */
public class CommentEntity {

	public String id;
	public String postId;
	public String uid;
	public String content;
	public String city;
	public long time;
	public double lat;
	public double lon;
	public boolean isdel;
	public boolean isbusy;
}
