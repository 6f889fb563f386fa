/*
 * Lists hospital districts by name and forwards the chosen one. renderContentView reads the parsed
 * params into mData and its district array into mItems. itemClick opens the floor screen for the
 * tapped district. The right button passes the whole reply to one of two screens, picked by the
 * button's own text.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The districts ("items") of a 770 or listHosDists reply, or the one district given; a row opens
 * FloorMainActivity with that district (hosDistId). The right button opens NavigationMainActivity
 * with the reply when it reads 楼层导航, else FloorDetailListActivity (depsLayout).
 */
@InjectLayer(value = R.layout.screen_list, parent = R.id.layout_main)
public class HospitalFloorsActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * The whole parsed reply; the right button forwards it unchanged.
	 */
	private JSONObject mData;
	/**
	 * Districts in row order; row i opens element i.
	 */
	private JSONArray mItems;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		mData = CommonManager.parseToData(params);
		mItems = JsonUtils.getJsonArray(mData, "items");
		// A reply without items is taken as a single district, so the list shows one row for it.
		if (mItems == null) {
			mItems = new JSONArray().put(mData);
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mItems.length(); i++) {
			// Each row shows the district's distName.
			names.add(JsonUtils.getStr(JsonUtils.getJson(mItems, i), "distName"));
		}
		vs.screen_list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_dep_list, R.id.item_dep_list_text, names));
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject district = JsonUtils.getJson(mItems, position);
		// The district object is passed as text, and its name becomes the title.
		openActivity(makeStyle(FloorMainActivity.class, mModuleType, JsonUtils.getStr(district, "distName"), "back", "返回", null, null),
				district.toString());
	}

	@Override
	public void clickRightButton(View v) {
		// The button's text decides the target, so the check depends on the exact label 楼层导航. Any
		// other label opens FloorDetailListActivity, titled with that label.
		String text = ((TextView) v).getText().toString();
		openActivity(makeStyle("楼层导航".equals(text) ? NavigationMainActivity.class : FloorDetailListActivity.class,
				mModuleType, text, "back", "返回", null, null), mData.toString());
	}

	class Views {
		/**
		 * Binds row taps to itemClick.
		 */
		@InjectBinder(listeners = {OnItemClick.class}, method = "itemClick")
		public ListView screen_list;
	}
}
