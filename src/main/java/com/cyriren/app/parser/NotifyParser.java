/*
 * Reads the counters "around_count" and "zhiyin_count" from "result" into a NotifyEntity's nearby
 * and zhiyin fields.
 */
package com.cyriren.app.parser;

import com.cyriren.app.entity.NotifyEntity;

import org.json.JSONObject;

public class NotifyParser extends BaseJsonParser<NotifyEntity> {

    private String TAG_AROUND = "around_count";
    private String TAG_ZHIYIN = "zhiyin_count";

    @Override
    public NotifyEntity parseData(String jsonOrigin) {
        NotifyEntity entity = new NotifyEntity();
        try {
            JSONObject json = asJSONObject(jsonOrigin);
            JSONObject jo = readCode(json);
            // On an error code or missing result the counts stay at the entity's defaults, and a
            // new entity is still returned.
            if (jo != null) {
                entity.nearby = getInt(jo, TAG_AROUND);
                entity.zhiyin = getInt(jo, TAG_ZHIYIN);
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
