// Stands in for the maker's PatientListNewData: a stored patient (the updatePat fields).
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

import java.io.Serializable;

public class PatientListNewData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patId;
	private String patientName;
	private int sex;
	private String cardNo;
	private String phoneNo;
	private int hasMarry;
	private int defaultPatFlag;
	private String hosMedCard;

	public PatientListNewData(JSONObject json) {
		patId = JsonUtils.getStr(json, "patId");
		patientName = JsonUtils.getStr(json, "patientName");
		sex = JsonUtils.getInt(json, "sex");
		cardNo = JsonUtils.getStr(json, "cardNo");
		phoneNo = JsonUtils.getStr(json, "phoneNo");
		hasMarry = JsonUtils.getInt(json, "hasMarry");
		defaultPatFlag = JsonUtils.getInt(json, "defaultPatFlag");
		hosMedCard = JsonUtils.getStr(json, "hosMedCard");
	}

	public String getPatId() {
		return patId;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public int getHasMarry() {
		return hasMarry;
	}

	public int getDefaultPatFlag() {
		return defaultPatFlag;
	}

	public String getHosMedCard() {
		return hosMedCard;
	}

	public void setHosMedCard(String hosMedCard) {
		this.hosMedCard = hosMedCard;
	}
}
