/*
 * Lists hospital districts parsed from the launch bundle; when one is tapped, it opens
 * HospitalFloorsActivity with that district's JSON as its data. The bundle goes through
 * CommonManager.parseToData, and that result supplies both the "flag" value and the district list.
 * The adapter holds the same list and returns the tapped item, which requestSection serialises
 * with toJson.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.medclientengine.object.HosDistrictData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ViewHolder;
import com.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_choose_district_list)
public class NavigationMainActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * Read from the parsed data in renderContentView.
	 */
	private int flag;
	private List<HosDistrictData> listData;
	private ChooseDistrictAdapter adapter;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject bundle) {
		JSONObject data = CommonManager.parseToData(bundle);
		flag = JsonUtils.getInt(data, "flag");
		listData = HosDistrictData.parseToHosDistricListData(data);

		adapter = new ChooseDistrictAdapter(mThis, listData);
		vs.choose_district_list.setAdapter(adapter);

		vs.choose_district_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's item at the tapped position is the district passed on.
				HosDistrictData data = adapter.getItem(position);
				requestSection(data);
			}
		});
	}

	protected void requestSection(HosDistrictData data) {
		// Uses the same target style as the floor entry in HospitalNavigationActivity (MODULE_TYPE_DEP and
		// the same titles), so both paths open the same screen setup.
		openActivity(makeStyle(HospitalFloorsActivity.class,ModuleConstants.MODULE_TYPE_DEP, "医院科室导航", "back", "返回", null,"楼层平面图"), data.toJson()
				.toString());
	}

	/**
	 * Row adapter that shows each district's name in one label and reuses recycled rows through a
	 * ViewHolder stored as the row's tag.
	 */
	private class ChooseDistrictAdapter extends CustomListAdapter<HosDistrictData> {

		public ChooseDistrictAdapter(Context context, List<HosDistrictData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated and its label looked up only when there is no recycled row;
			// otherwise the cached holder avoids a findViewById call for each row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_choose_district_list_item, null);
				holder.label1 = (TextView) convertView.findViewById(R.id.choose_district_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			HosDistrictData data = getItem(position);
			// A null item leaves the recycled row's previous text in place.
			if (data != null) {
				holder.label1.setText(data.getDistName());
			}

			return convertView;
		}

	}

	class Views {
		private ListView choose_district_list;
	}
}
