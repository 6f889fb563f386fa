// Stands in for the maker's PasswdValidateData: Gson bean of the checkPwdVcode reply.
package com.wellebex.medclientengine.object;

public class PasswdValidateData {

	private String phoneNo;
	private String vcode;
	private String usId;

	public String getPhoneNo() {
		return phoneNo;
	}

	public String getVcode() {
		return vcode;
	}

	public String getUsId() {
		return usId;
	}
}
