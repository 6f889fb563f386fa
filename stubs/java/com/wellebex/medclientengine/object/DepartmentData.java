// Stands in for the maker's DepartmentData: a department's address, hours, text and picture.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class DepartmentData {

	private String address;
	private String scheduleTime;
	private String detail;
	private String image;

	/** Reads the object itself, or its "rtnObj" when that holds plain JSON. */
	public DepartmentData(JSONObject json) {
		JSONObject src = JsonUtils.getJson(json, "rtnObj");
		if (src == null) {
			try {
				src = new JSONObject(JsonUtils.getStr(json, "rtnObj"));
			} catch (Exception e) {
				src = json;
			}
		}
		address = JsonUtils.getStr(src, "address");
		scheduleTime = JsonUtils.getStr(src, "scheduleTime");
		detail = JsonUtils.getStr(src, "detail");
		image = JsonUtils.getStr(src, "image");
	}

	public String getAddress() {
		return address;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public String getDetail() {
		return detail;
	}

	public String getImage() {
		return image;
	}
}
