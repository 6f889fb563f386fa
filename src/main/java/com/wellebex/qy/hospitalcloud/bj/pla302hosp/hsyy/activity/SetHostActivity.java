/*
 * Lets the user edit the server host and port. renderContentView prefills two text fields from
 * AppConfig and shows the second field and the save button. The button's click writes both values
 * back and closes the screen.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 设置服务器 (debug drawer): edits the host and port that AppConfig keeps.
 */
@InjectLayer(value = R.layout.screen_edit, parent = R.id.layout_main)
public class SetHostActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		vs.screen_edit.setText(AppConfig.getHost(this));
		vs.screen_edit2.setText(AppConfig.getPort(this));
		// This screen uses the second field and the button of the shared edit layout, so it sets
		// them visible explicitly.
		vs.screen_edit2.setVisibility(View.VISIBLE);
		vs.screen_button.setVisibility(View.VISIBLE);
	}

	public void click(View v) {
		// Both values are stored exactly as typed, host before port. finish follows, so the
		// previous screen returns with the new settings already saved.
		AppConfig.setHost(this, vs.screen_edit.getText().toString());
		AppConfig.setPort(this, vs.screen_edit2.getText().toString());
		finish();
	}

	class Views {
		public EditText screen_edit;
		public EditText screen_edit2;
		@InjectBinder(listeners = {OnClick.class}, method = "click")
		public Button screen_button;
	}
}
