// Stands in for the maker's ReportCardItemData: Gson bean of a report list row.
package com.wellebex.medclientengine.object;

public class ReportCardItemData {

	private String sheetName;
	private String checkDate;
	private String deptName;

	public String getSheetName() {
		return sheetName;
	}

	public String getCheckDate() {
		return checkDate;
	}

	public String getDeptName() {
		return deptName;
	}
}
