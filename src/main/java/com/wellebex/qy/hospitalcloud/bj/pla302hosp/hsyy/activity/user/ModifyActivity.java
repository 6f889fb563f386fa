/*
 * Edits one text field of a profile JSON passed in the "data" extra. It hands the whole profile
 * back to the caller, using the chosen type as the result code.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * Edits one field of the profile in "result_data": result_type 2 the nickname, 5 the address,
 * 6 the company. 保存 returns result_type as the result code with the updated "result_data".
 */
@InjectLayer(value = R.layout.screen_edit, parent = R.id.layout_main)
public class ModifyActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	private int mType;
	private String mKey;
	private JSONObject mProfile;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		JSONObject data = CommonManager.parseToData(params);
		mType = JsonUtils.getInt(data, "result_type");
		// Any value other than 2 or 5, 6 included, selects "company".
		mKey = mType == 2 ? "nickname" : mType == 5 ? "address" : "company";
		mProfile = JsonUtils.getJson(data, "result_data");
		vs.screen_edit.setText(JsonUtils.getStr(mProfile, mKey));
	}

	@Override
	public void clickRightButton(View v) {
		// Writes into the same profile object read at the start, so every other field goes back
		// unchanged.
		JsonUtils.put(mProfile, mKey, vs.screen_edit.getText().toString());
		// The result code is mType itself rather than RESULT_OK, so the caller branches on the
		// type it sent; for example, 5 comes back with the edited address.
		setResult(mType, new Intent().putExtra("result_data", mProfile.toString()));
		finish();
	}

	class Views {
		public EditText screen_edit;
	}
}
