/*
 * Maps one post's JSON fields onto a PostEntity. The string overload unwraps the response through
 * readCode, going into a child of "result" if one was named at construction. It then hands the
 * object to the object overload, which list parsers also call for each element.
 */
package com.cyriren.app.parser;

import com.cyriren.app.entity.PostEntity;

import org.json.JSONObject;

public class PostParser extends BaseJsonParser<PostEntity> {

    private static final String TAG_ID = "post_id";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_TIME = "publish_time";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_UID = "uid";
    private static final String TAG_COUNT = "count";
    private static final String TAG_LAT = "lat";
    private static final String TAG_LON = "lng";
    private static final String TAG_CITY = "city";
    private static final String TAG_AGREENUM = "agree";
    private static final String TAG_SBNUM = "sb";

    /**
     * Stays null with the no-argument constructor, so readCode returns "result" itself rather than
     * a child.
     */
    private String root;

    public PostParser() {
    }

    public PostParser(String tag) {
        root = tag;
    }

    @Override
    public PostEntity parseData(String jsonOrigin) {
        PostEntity entity = new PostEntity();
        try {
            JSONObject json = asJSONObject(jsonOrigin);
            JSONObject jo = readCode(json, root);
            if (jo != null) {
                // An envelope failure returns the blank entity made above, not null.
                entity = parseData(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Fields are read in order in one try; an exception keeps later fields at their defaults and
     * the entity is still returned. This overload never sets the success flag.
     */
    public PostEntity parseData(JSONObject jo) {
        PostEntity entity = new PostEntity();
        try {
            entity.id = getString(jo, TAG_ID);
            entity.content = getString(jo, TAG_CONTENT);
            entity.image = getString(jo, TAG_IMAGE);
            entity.uid = getString(jo, TAG_UID);
            entity.time = getLong(jo, TAG_TIME);
            // The "count" field fills the post's comment number.
            entity.comment = getInt(jo, TAG_COUNT);
            entity.lat = getDouble(jo, TAG_LAT);
            entity.lon = getDouble(jo, TAG_LON);
            entity.city = getString(jo, TAG_CITY);
            entity.agreeNumber = getInt(jo, TAG_AGREENUM);
            entity.sbNumber = getInt(jo, TAG_SBNUM);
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
