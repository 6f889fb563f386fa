// Stands in for the maker's KnowledgeLibData: a knowledge library {id, name} (its Gson form is a request's parameters).
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeLibData {

	private String id;
	private String name;

	public static List<KnowledgeLibData> parseKnowledgeLibListData(JSONArray array) {
		List<KnowledgeLibData> list = new ArrayList<KnowledgeLibData>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject item = JsonUtils.getJson(array, i);
			KnowledgeLibData data = new KnowledgeLibData();
			data.id = JsonUtils.getStr(item, "id");
			data.name = JsonUtils.getStr(item, "name");
			list.add(data);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "name", name);
		return json;
	}
}
