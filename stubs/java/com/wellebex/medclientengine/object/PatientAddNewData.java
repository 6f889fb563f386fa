// Stands in for the maker's PatientAddNewData: a patient being added (sent as the addPat fields).
package com.wellebex.medclientengine.object;

import java.io.Serializable;

public class PatientAddNewData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String patientName;
	private int sex;
	private String cardNo;
	private String phoneNo;
	protected int hasMarry;
	private String workDept;
	private String email;
	private String addr;
	private String postNo;
	protected int defaultPatFlag;
	private String hosMedCard;
	private String hosAmnCard;
	private String hosCaseNo;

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

	public String getWorkDept() {
		return workDept;
	}

	public String getEmail() {
		return email;
	}

	public String getAddr() {
		return addr;
	}

	public String getPostNo() {
		return postNo;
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

	public String getHosAmnCard() {
		return hosAmnCard;
	}

	public String getHosCaseNo() {
		return hosCaseNo;
	}
}
