/*
 * Adds one fragment to the frame container on first creation, chosen by a string in the launch
 * params.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity;

import android.os.Bundle;

import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MoreFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MyFragment;

import org.json.JSONObject;

/**
 * Hosts the fragment named by the extra SelectFragment: HMC_MORE gives MoreFragment, anything else
 * MyFragment (个人中心).
 */
@InjectLayer(value = R.layout.screen_frame, parent = R.id.layout_main)
public class StartActivity extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		if (savedInstanceState == null) {
			// Only an exact "HMC_MORE" picks MoreFragment. The savedInstanceState check keeps a
			// recreated activity from adding a second fragment over the restored one.
			getSupportFragmentManager().beginTransaction().add(R.id.screen_container,
					"HMC_MORE".equals(params.optString("SelectFragment")) ? new MoreFragment() : new MyFragment()).commit();
		}
	}
}
