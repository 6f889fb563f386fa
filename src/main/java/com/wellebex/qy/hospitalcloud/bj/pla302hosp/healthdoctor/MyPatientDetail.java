/*
 * Renders one patient as a single formatted text. renderContentView parses the patient JSON from
 * params and fills the screen_patient string resource, whose placeholders take name, sex, phone,
 * card number and hospital card in that order.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor;

import android.os.Bundle;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The patient of the extra "patDetail" (the code-3849 reply): name, sex, phone, ID and card number.
 */
@InjectLayer(value = R.layout.screen_text, parent = R.id.layout_main)
public class MyPatientDetail extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		try {
			// The extra is itself JSON text. If it is absent or malformed, this constructor throws
			// and the catch below leaves the text untouched.
			JSONObject p = new JSONObject(params.optString("patDetail"));
			// Only the text "1" shows 男; any other value, including a missing sex, shows 女.
			vs.screen_text.setText(getString(R.string.screen_patient, p.optString("patientName"),
					"1".equals(p.optString("sex")) ? "男" : "女", p.optString("phoneNo"), p.optString("cardNo"),
					p.optString("hosMedCard")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class Views {
		public TextView screen_text;
	}
}
