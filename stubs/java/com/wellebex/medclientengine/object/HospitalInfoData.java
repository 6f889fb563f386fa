// Stands in for the maker's HospitalInfoData: Gson bean of the getHos reply.
package com.wellebex.medclientengine.object;

public class HospitalInfoData {

	public String name;
	public String nature;
	public String summary;
	public String logo;
}
