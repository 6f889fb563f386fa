/*
 * Hosts the patient list fragment in the frame layout's container.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor;

import android.os.Bundle;

import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.OftenUserListFragment;

import org.json.JSONObject;

/**
 * 治未病: hosts OftenUserListFragment (the patients; a row opens MyPatientDetail).
 */
@InjectLayer(value = R.layout.screen_frame, parent = R.id.layout_main)
public class PatientList extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		// The fragment is added only on first creation. After a recreation the fragment manager
		// restores the existing one, so adding again would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.screen_container, new OftenUserListFragment()).commit();
		}
	}
}
