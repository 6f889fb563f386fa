/*
 * Lists doctors from a reply passed in params. renderContentView inflates the list layout and
 * reads the doctor payload as text, decrypting it when flagged. It then turns the text into
 * DoctorNewData objects with Gson and hands them to DoctorListAdapter. The parsed reply is kept so
 * the right button can later pass its department on.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.medclientengine.object.DoctorNewData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter.DoctorListAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Doctors of the "data" reply (rtnObj, encrypted when encStatus is set); the right button
 * 科室介绍 opens DepartmentDetailActivity with the department under "dep". MyDoctorListActivity
 * reuses it, so the layout is inflated here rather than through @InjectLayer.
 */
public class ShowDoctorActivity extends HsBaseActivity {

	/**
	 * The parsed reply, shared between rendering and clickRightButton.
	 */
	private JSONObject mData;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		getLayoutInflater().inflate(R.layout.screen_list, (ViewGroup) findViewById(R.id.layout_main));
		mData = CommonManager.parseToData(params);
		String rtnObj = JsonUtils.getStr(mData, "rtnObj");
		// When encStatus is true, rtnObj is decrypted with HsMedDes, using the key saved in
		// preferences under keyvalue, before parsing.
		if (JsonUtils.getBoolean(mData, "encStatus")) {
			rtnObj = HsMedDes.decDes(rtnObj, PreferUtils.getPrefString(mThis, "keyvalue", ""));
		}
		// Gson returns null for empty input, so the adapter falls back to an empty list instead of
		// failing.
		List<DoctorNewData> doctors = new Gson().fromJson(rtnObj, new TypeToken<List<DoctorNewData>>() {
		}.getType());
		((ListView) findViewById(R.id.screen_list)).setAdapter(
				new DoctorListAdapter(doctors != null ? doctors : new ArrayList<DoctorNewData>()));
	}

	@Override
	public void clickRightButton(View v) {
		// The department object is passed on as its JSON text, titled 科室介绍.
		openActivity(makeStyle(DepartmentDetailActivity.class, mModuleType, "科室介绍", "back", "返回", null, null),
				String.valueOf(JsonUtils.getJson(mData, "dep")));
	}
}
