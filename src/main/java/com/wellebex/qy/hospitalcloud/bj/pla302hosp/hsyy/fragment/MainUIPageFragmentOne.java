/*
 * Fragment that inflates a layout of module buttons and routes every click to
 * ModuleManager.clickModels with the clicked view's id and the host activity. The layout and the
 * id list are protected fields, so a subclass can swap both in its constructor before onCreateView
 * reads them.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.ModuleManager;

/**
 * 首页模块第一页: each module button passes its id to ModuleManager.clickModels.
 */
public class MainUIPageFragmentOne extends Fragment implements View.OnClickListener {
	protected int mLayout = R.layout.fragment_mui_page_one;
	protected int[] mModules = {R.id.mui_module_register, R.id.mui_module_healthpedia, R.id.mui_module_gravida,
			R.id.mui_module_medreport, R.id.mui_module_specialdep, R.id.mui_module_hospital_nav,
			R.id.mui_module_goodbirth, R.id.mui_module_medical_guide, R.id.mui_module_satisfaction};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(mLayout, container, false);
		for (int id : mModules) {
			// Every id in mModules must exist in mLayout; for a missing one findViewById returns
			// null and this call throws.
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// The host activity must be an HsBaseActivity, or the cast throws.
		ModuleManager.clickModels(v.getId(), (HsBaseActivity) getActivity());
	}
}
