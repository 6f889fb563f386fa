package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.os.Bundle;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 医院地图导航: opens MapActivity on the hospital's location and closes.
 */
public class HospitalGuideActivity extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		openActivity(makeStyle(MapActivity.class, mModuleType, mTitle, "back", "返回", null, null),
				poi(getString(R.string.screen_hospital), params.optString("data")));
		finish();
	}

	/**
	 * MapActivity's point for a location "latitude,longitude", given as that text or as the "name"
	 * of a JSON object (HospitalNavigationActivity's form). Coordinates go in as microdegrees.
	 */
	static String poi(String name, String location) {
		JSONObject poi = new JSONObject();
		try {
			if (location.startsWith("{")) {
				location = new JSONObject(location).optString("name");
			}
			String[] ll = location.split(",");
			poi.put("name", name).put("address", location).put("pt", new JSONObject()
					.put("a", (int) (Double.parseDouble(ll[0].trim()) * 1e6))
					.put("b", (int) (Double.parseDouble(ll[1].trim()) * 1e6)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return poi.toString();
	}
}
