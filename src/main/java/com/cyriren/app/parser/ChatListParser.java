/*
 * Turns the "chat_list" array inside "result" into post entities, each read by one shared
 * PostParser. Any post whose time gives zero or less from StringUtils.parsePostlineBeleft is
 * marked as timed out. Any failure returns the entries parsed so far, or an empty list.
 */
package com.cyriren.app.parser;

import com.cyriren.app.entity.PostEntity;
import com.cyriren.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatListParser extends BaseJsonParser<ArrayList<PostEntity>> {

	private String TAG_CHATLIST = "chat_list";

	@Override
	public ArrayList<PostEntity> parseData(String jsonOrigin) {
		ArrayList<PostEntity> entity = new ArrayList<PostEntity>();
		try {
			JSONObject json = asJSONObject(jsonOrigin);
			JSONArray ja = readListCode(json, TAG_CHATLIST);
			if (ja != null) {
				PostParser parser = new PostParser();
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					PostEntity pe = parser.parseData(jo);
					if (pe != null) {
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
