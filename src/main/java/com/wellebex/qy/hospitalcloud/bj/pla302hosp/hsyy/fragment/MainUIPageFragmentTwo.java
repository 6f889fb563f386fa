package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

/**
 * 首页模块第二页: same as the first page with its own layout and buttons.
 */
public class MainUIPageFragmentTwo extends MainUIPageFragmentOne {
	public MainUIPageFragmentTwo() {
		mLayout = R.layout.fragment_mui_page_two;
		mModules = new int[]{R.id.mui_module_special_doctor, R.id.mui_module_card_recharge, R.id.mui_module_searchfree,
				R.id.mui_module_zhiweibing, R.id.mui_module_tj, R.id.mui_module_linecell,
				R.id.mui_module_pay, R.id.mui_module_cancer, R.id.mui_module_health_archive};
	}
}
