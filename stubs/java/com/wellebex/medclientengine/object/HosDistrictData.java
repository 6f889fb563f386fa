// Stands in for the maker's HosDistrictData: a hospital district of the listHosDists reply.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class HosDistrictData {

	private String hosDistId;
	private String distName;
	private String depsLayout;

	public HosDistrictData(JSONObject json) {
		hosDistId = JsonUtils.getStr(json, "hosDistId");
		distName = JsonUtils.getStr(json, "distName");
		depsLayout = JsonUtils.getStr(json, "depsLayout");
	}

	/** The districts under "items"; an empty list when there are none. */
	public static List<HosDistrictData> parseToHosDistricListData(JSONObject json) {
		List<HosDistrictData> list = new ArrayList<HosDistrictData>();
		JSONArray items = JsonUtils.getJsonArray(json, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			list.add(new HosDistrictData(JsonUtils.getJson(items, i)));
		}
		return list;
	}

	public String getDistName() {
		return distName;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "hosDistId", hosDistId);
		JsonUtils.put(json, "distName", distName);
		JsonUtils.put(json, "depsLayout", depsLayout);
		return json;
	}
}
