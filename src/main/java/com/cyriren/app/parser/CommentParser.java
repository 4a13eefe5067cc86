/*
 * Maps one comment's JSON fields onto a CommentEntity. The string overload unwraps result.comment
 * through readCode and passes it to the object overload. List parsers call the object overload
 * directly for each element, and it does not touch the success flag.
 */
package com.cyriren.app.parser;

import com.cyriren.app.entity.CommentEntity;

import org.json.JSONObject;

public class CommentParser extends BaseJsonParser<CommentEntity> {

    private String TAG_COMMENT = "comment";
    private String TAG_ID = "id";
    private String TAG_POSTID = "post_id";
    private String TAG_UID = "uid";
    private String TAG_CONTENT = "content";
    private String TAG_TIME = "comments_time";
    private String TAG_LAT = "lat";
    private String TAG_LON = "lng";
    private String TAG_CITY = "city";
    private String TAG_STATUS = "status";

    @Override
    public CommentEntity parseData(String jsonOrigin) {
        CommentEntity entity = new CommentEntity();
        try {
            JSONObject json = asJSONObject(jsonOrigin);
            JSONObject jo = readCode(json, TAG_COMMENT);
            if (jo != null) {
                // If the envelope check fails, the blank entity created above is returned instead
                // of null.
                entity = parseData(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Fields are read in order inside one try, so an exception leaves later fields at their
     * defaults but still returns the entity.
     */
    public CommentEntity parseData(JSONObject jo) {
        CommentEntity entity = new CommentEntity();
        try {
            entity.id = getString(jo, TAG_ID);
            entity.postId = getString(jo, TAG_POSTID);
            entity.content = getString(jo, TAG_CONTENT);
            entity.uid = getString(jo, TAG_UID);
            entity.time = getLong(jo, TAG_TIME);
            entity.lat = getDouble(jo, TAG_LAT);
            entity.lon = getDouble(jo, TAG_LON);
            entity.city = getString(jo, TAG_CITY);
            // Status -1 marks the comment deleted; any other value leaves isdel false.
            entity.isdel = getInt(jo, TAG_STATUS) == -1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public String getNextCuror() {
        return null;
    }

}
