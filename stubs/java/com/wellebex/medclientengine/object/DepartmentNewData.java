// Stands in for the maker's DepartmentNewData: Gson bean of a listDepts item.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class DepartmentNewData {

	private String deptId;
	private String deptName;
	private String address;
	private String scheduleTime;
	private String detail;
	private String image;

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	/** The keys DepartmentData reads, so the department can be shown from this JSON. */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "deptId", deptId);
		JsonUtils.put(json, "deptName", deptName);
		JsonUtils.put(json, "address", address);
		JsonUtils.put(json, "scheduleTime", scheduleTime);
		JsonUtils.put(json, "detail", detail);
		JsonUtils.put(json, "image", image);
		return json;
	}
}
