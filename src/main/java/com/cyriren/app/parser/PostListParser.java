/*
 * Parses "post_list" inside "result" into a list of posts, reading each element with one reused
 * PostParser. It marks as timed out any post whose publish time gives zero or less from
 * StringUtils.parsePostlineBeleft. The list is never null; errors leave it empty or partly filled.
 */
package com.cyriren.app.parser;

import com.cyriren.app.entity.PostEntity;
import com.cyriren.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostListParser extends BaseJsonParser<ArrayList<PostEntity>> {

    private String TAG_POSTLIST = "post_list";

    @Override
    public ArrayList<PostEntity> parseData(String jsonOrigin) {
        ArrayList<PostEntity> entity = new ArrayList<PostEntity>();
        try {
            JSONObject json = asJSONObject(jsonOrigin);
            JSONArray ja = readListCode(json, TAG_POSTLIST);
            if (ja != null) {
                PostParser parser = new PostParser();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    PostEntity pe = parser.parseData(jo);
                    if (pe != null) {
                        // The timeout flag is set here, not in PostParser, so posts read on their
                        // own never have it set.
                        if(StringUtils.parsePostlineBeleft(pe.time) <= 0){
                            pe.istimeout = true;
                        }
                        entity.add(pe);
                    }
                }
            }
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
