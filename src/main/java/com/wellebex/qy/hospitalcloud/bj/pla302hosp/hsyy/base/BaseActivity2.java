package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base;

import android.os.Bundle;
import android.view.View;

import org.json.JSONObject;

/**
 * A screen in two steps: initView builds the views (usually with addMainView), fillData loads them.
 */
public abstract class BaseActivity2 extends BaseActivity implements View.OnClickListener {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		initView();
		fillData(params);
	}

	protected abstract void initView();

	protected abstract void fillData(JSONObject data);

	@Override
	public void onClick(View v) {
	}
}
