// Stand-in for the Baidu map SDK's MapController: keeps the zoom level and centre of a MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mMapView;
	private int mZoom = 12;
	private GeoPoint mCenter;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoom) {
		mZoom = zoom;
		mMapView.invalidate();
	}

	public int getZoom() {
		return mZoom;
	}

	/** Clicks on the map do nothing here. */
	public void enableClick(boolean enable) {
	}

	public void animateTo(GeoPoint center) {
		mCenter = center;
		mMapView.invalidate();
	}

	public GeoPoint getCenter() {
		return mCenter;
	}
}
