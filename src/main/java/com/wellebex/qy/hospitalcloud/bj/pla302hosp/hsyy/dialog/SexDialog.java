/*
 * A dialog with a radio group for sex, preset from the given JSON, that passes each change to a
 * listener set by the caller.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.RadioGroup;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

import org.json.JSONObject;

/**
 * 选择性别: sex 1 = 男, 0 = 女 (other values check neither button).
 */
public class SexDialog extends Dialog {
	private final RadioGroup mGroup;

	public SexDialog(Context context, JSONObject personal) {
		super(context);
		setTitle("选择性别");
		setContentView(R.layout.dialog_sex);
		mGroup = (RadioGroup) findViewById(R.id.dialog_sex_group);
		// A null personal or a missing sex reads as -1, which leaves both buttons unchecked.
		int sex = personal == null ? -1 : personal.optInt("sex", -1);
		if (sex == 1) {
			mGroup.check(R.id.dialog_sex_man_button);
		} else if (sex == 0) {
			mGroup.check(R.id.dialog_sex_woman_button);
		}
	}

	/**
	 * The listener is attached after the preset check, so the initial selection does not trigger
	 * it.
	 */
	public void setOnSexChangeListener(RadioGroup.OnCheckedChangeListener listener) {
		mGroup.setOnCheckedChangeListener(listener);
	}
}
