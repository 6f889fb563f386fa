// Stands in for the maker's DoctorNewData: Gson bean of a doctor.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class DoctorNewData {

	public String name;
	public String sectName;
	public String title;
	public String goodAt;
	public int isExpert;
	public String headPhoto;

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "sectName", sectName);
		JsonUtils.put(json, "title", title);
		JsonUtils.put(json, "goodAt", goodAt);
		JsonUtils.put(json, "isExpert", isExpert);
		JsonUtils.put(json, "headPhoto", headPhoto);
		return json;
	}
}
