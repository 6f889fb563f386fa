package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.content.Context;
import android.os.Bundle;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;

import org.json.JSONObject;

/**
 * 医院地图导航: opens MapActivity on the hospital's location and closes.
 */
public class HospitalGuideActivity extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		openActivity(makeStyle(MapActivity.class, mModuleType, mTitle, "back", "返回", null, null),
				poi(this, params.optString("data")));
		finish();
	}

	/**
	 * MapActivity's point, the hospital, at a location "latitude,longitude" given as that text or as
	 * the "name" of a JSON object (HospitalNavigationActivity's form); coordinates in microdegrees.
	 * Name and address come from the hospital record HospitalNavigationActivity keeps, when it is there.
	 */
	static String poi(Context context, String location) {
		JSONObject poi = new JSONObject();
		try {
			if (location.startsWith("{")) {
				location = new JSONObject(location).optString("name");
			}
			String record = PreferUtils.getPrefString(context, "navigatedata", "");
			JSONObject hos = record.startsWith("{") ? new JSONObject(record) : new JSONObject();
			String[] ll = location.split(",");
			poi.put("name", hos.optString("name", context.getString(R.string.screen_hospital)))
					.put("address", hos.optString("addr", location)).put("pt", new JSONObject()
					.put("a", (int) (Double.parseDouble(ll[0].trim()) * 1e6))
					.put("b", (int) (Double.parseDouble(ll[1].trim()) * 1e6)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return poi.toString();
	}
}
