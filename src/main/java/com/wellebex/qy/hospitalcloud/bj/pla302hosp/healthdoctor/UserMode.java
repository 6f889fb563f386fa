/*
 * Turns a JSON reply into a list of patient records, each holding the id, name and sex text copied
 * from one element of the items array.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One patient of the code-3848 reply ("items"); sex is the text "0" (female) or "1" (male).
 */
public class UserMode {
	private String patId;
	private String patientName;
	private String sex;

	public static List<UserMode> parseHSUserListData(JSONObject json) {
		List<UserMode> list = new ArrayList<UserMode>();
		// A null reply, or one without items, yields an empty list rather than null, so callers
		// can iterate without checks. The list keeps the array's order.
		JSONArray items = json == null ? null : json.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			UserMode mode = new UserMode();
			mode.patId = item.optString("patId");
			mode.patientName = item.optString("patientName");
			mode.sex = item.optString("sex");
			list.add(mode);
		}
		return list;
	}

	public String getPatId() {
		return patId;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getSex() {
		return sex;
	}
}
