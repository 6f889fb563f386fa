package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * Destination whose feature this app does not hold: the title bar and 正在建设中. Subclasses add
 * nothing, so the layout is inflated here rather than through @InjectLayer.
 */
public class UnderConstructionActivity extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		getLayoutInflater().inflate(R.layout.screen_text, (ViewGroup) findViewById(R.id.layout_main));
		((TextView) findViewById(R.id.screen_text)).setText(R.string.screen_building);
	}
}
