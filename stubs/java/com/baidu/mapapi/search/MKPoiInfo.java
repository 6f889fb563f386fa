// Stand-in for the Baidu map SDK's MKPoiInfo: one point of interest.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public String uid;
	public String name;
	public String address;
	public String city;
	public String phoneNum;
	public int ePoiType;
	public boolean hasCaterDetails;
	public GeoPoint pt;
}
