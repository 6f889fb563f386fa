// Stands in for the maker's PersonalNewData: the user's profile (getPu/updatePu fields); sex and isMarriage -1 = unset.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class PersonalNewData {

	private String usId;
	private String hosId;
	private String mobilePhone;
	private int isMarriage;
	private int sex;
	private String nickname;
	private String company;
	private String address;

	public PersonalNewData(JSONObject json) {
		usId = JsonUtils.getStr(json, "usId");
		hosId = JsonUtils.getStr(json, "hosId");
		mobilePhone = JsonUtils.getStr(json, "mobilePhone");
		isMarriage = json == null ? -1 : json.optInt("isMarriage", -1);
		sex = json == null ? -1 : json.optInt("sex", -1);
		nickname = JsonUtils.getStr(json, "nickname");
		company = JsonUtils.getStr(json, "company");
		address = JsonUtils.getStr(json, "address");
	}

	public PersonalNewData(PersonalNewData o) {
		this(o.toJson());
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "usId", usId);
		JsonUtils.put(json, "hosId", hosId);
		JsonUtils.put(json, "mobilePhone", mobilePhone);
		JsonUtils.put(json, "isMarriage", isMarriage);
		JsonUtils.put(json, "sex", sex);
		JsonUtils.put(json, "nickname", nickname);
		JsonUtils.put(json, "company", company);
		JsonUtils.put(json, "address", address);
		return json;
	}

	public String getUsId() {
		return usId;
	}

	public String getHosId() {
		return hosId;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public int getIsMarriage() {
		return isMarriage;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCompany() {
		return company;
	}

	public String getAddress() {
		return address;
	}
}
