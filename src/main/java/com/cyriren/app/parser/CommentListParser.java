/*
 * Reads the "comments" array inside "result" into comment entities using one CommentParser,
 * skipping null results. An error code, missing array or exception returns an empty or partly
 * filled list, never null.
 */
package com.cyriren.app.parser;

import com.cyriren.app.entity.CommentEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListParser extends BaseJsonParser<ArrayList<CommentEntity>> {

	private String TAG_COMMENTLIST = "comments";

	@Override
	public ArrayList<CommentEntity> parseData(String jsonOrigin) {
		ArrayList<CommentEntity> entity = new ArrayList<CommentEntity>();
		try {
			JSONObject json = asJSONObject(jsonOrigin);
			JSONArray ja = readListCode(json, TAG_COMMENTLIST);
			if (ja != null) {
				CommentParser parser = new CommentParser();
				for (int i = 0; i < ja.length(); i++) {
					// getJSONObject throws on a non-object element, which ends the loop through
					// the catch below.
					JSONObject jo = ja.getJSONObject(i);
					CommentEntity pe = parser.parseData(jo);
					if (pe != null) {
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
