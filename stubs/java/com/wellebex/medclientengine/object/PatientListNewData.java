// Stands in for the maker's PatientListNewData: a stored patient (the updatePat fields), an added patient with its id.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class PatientListNewData extends PatientAddNewData {

	private static final long serialVersionUID = 1L;

	private String patId;

	public PatientListNewData(JSONObject json) {
		patId = JsonUtils.getStr(json, "patId");
		setPatientName(JsonUtils.getStr(json, "patientName"));
		setSex(JsonUtils.getInt(json, "sex"));
		setCardNo(JsonUtils.getStr(json, "cardNo"));
		setPhoneNo(JsonUtils.getStr(json, "phoneNo"));
		hasMarry = JsonUtils.getInt(json, "hasMarry");
		defaultPatFlag = JsonUtils.getInt(json, "defaultPatFlag");
		setHosMedCard(JsonUtils.getStr(json, "hosMedCard"));
	}

	public String getPatId() {
		return patId;
	}
}
