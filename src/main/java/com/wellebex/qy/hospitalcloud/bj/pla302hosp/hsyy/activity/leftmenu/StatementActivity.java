/*
 * Shows the fixed disclaimer text from string resources on the shared text layout; no request is
 * made and params are ignored.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu;

import android.os.Bundle;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 免责声明: the statement text.
 */
@InjectLayer(value = R.layout.screen_text, parent = R.id.layout_main)
public class StatementActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		// Uses the resource-id overload, so the text follows the strings of the device locale.
		vs.screen_text.setText(R.string.screen_statement);
	}

	class Views {
		public TextView screen_text;
	}
}
