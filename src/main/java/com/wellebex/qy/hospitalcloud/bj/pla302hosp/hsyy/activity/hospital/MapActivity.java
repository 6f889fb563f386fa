/*
 * Shows one point of interest on a Baidu MapView. The launch bundle's "data" string is parsed into
 * an MKPoiInfo and placed in a one-item MyPoiOverlay that replaces any existing overlays, and the
 * map then animates to the point. Zoom level 12, click handling and the built-in zoom controls are
 * set before the data is read. A bad or missing "data" value therefore still leaves a usable map,
 * only without a marker.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.os.Bundle;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_map)
public class MapActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * Taken from the map view in renderContentView; null before that.
	 */
	private MapController mMapController = null;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject bundle) {
		mMapController = vs.baidu_map_view.getController();
		mMapController.setZoom(12); // 设置地图zoom级别
		mMapController.enableClick(true);
		vs.baidu_map_view.setBuiltInZoomControls(true);
		try {
			String strData = JsonUtils.getStr(bundle, "data");
			JSONObject jsonData = new JSONObject(strData);
			MKPoiInfo poiInfo = new MKPoiInfo();
			poiInfo.uid = JsonUtils.getStr(jsonData, "uid");
			poiInfo.phoneNum = JsonUtils.getStr(jsonData, "phoneNum");
			poiInfo.address = JsonUtils.getStr(jsonData, "address");
			// hasCaterDetails falls back to false when the key is absent.
			poiInfo.hasCaterDetails = JsonUtils.getBoolean(jsonData,
					"hasCaterDetails", false);
			poiInfo.name = JsonUtils.getStr(jsonData, "name");
			poiInfo.ePoiType = JsonUtils.getInt(jsonData, "ePoiType");
			JSONObject jsonPos = JsonUtils.getJson(jsonData, "pt");
			// The point's two integers come from keys "a" and "b" of the "pt" object and go to
			// GeoPoint's constructor in that order.
			poiInfo.pt = new GeoPoint(JsonUtils.getInt(jsonPos, "a"),
					JsonUtils.getInt(jsonPos, "b"));
			poiInfo.city = JsonUtils.getStr(jsonData, "city");

			 MKSearch search = new MKSearch();
			MyPoiOverlay poiOverlay = new MyPoiOverlay(this, vs.baidu_map_view, search);
			ArrayList<MKPoiInfo> info = new ArrayList<MKPoiInfo>();
			info.add(poiInfo);

			poiOverlay.setData(info);
			// 添加ItemizedOverlay实例到mMapView
			vs.baidu_map_view.getOverlays().clear();
			vs.baidu_map_view.getOverlays().add(poiOverlay);
			// 刷新地图
			vs.baidu_map_view.refresh();
			mMapController.animateTo(poiInfo.pt);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class Views {
		private MapView baidu_map_view;
	}
}
