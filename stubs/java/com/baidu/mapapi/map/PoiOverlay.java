// Stand-in for the Baidu map SDK's PoiOverlay: the points of interest a MapView shows as labelled markers.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKPoiInfo;

import java.util.ArrayList;

public class PoiOverlay {

	private final MapView mMapView;
	ArrayList<MKPoiInfo> mData = new ArrayList<MKPoiInfo>();

	public PoiOverlay(Activity activity, MapView mapView) {
		mMapView = mapView;
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		mData = data;
		mMapView.invalidate();
	}
}
