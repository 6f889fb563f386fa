/*
 * Shows kinds of nearby shops from a string array resource. Tapping one opens the map titled with
 * that kind, on the hospital point built from the location passed in params.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 周边商户: kinds of shops around the hospital; a kind opens MapActivity (titled with it) on the hospital.
 */
@InjectLayer(value = R.layout.screen_list, parent = R.id.layout_main)
public class HospitalAroundActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * The raw location from the data param, kept so each tap can build the map point.
	 */
	private String mLocation;
	/**
	 * Row texts; row i opens the map titled with mKinds[i].
	 */
	private String[] mKinds;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		mLocation = params.optString("data");
		mKinds = getResources().getStringArray(R.array.screen_around);
		vs.screen_list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dep_list, R.id.item_dep_list_text, mKinds));
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// poi turns a "latitude,longitude" text, or JSON holding it, into the map point in
		// microdegrees. For example, 39.5,116.25 becomes 39500000 and 116250000.
		openActivity(makeStyle(MapActivity.class, mModuleType, mKinds[position], "back", "返回", null, null),
				HospitalGuideActivity.poi(this, mLocation));
	}

	class Views {
		@InjectBinder(listeners = {OnItemClick.class}, method = "itemClick")
		public ListView screen_list;
	}
}
