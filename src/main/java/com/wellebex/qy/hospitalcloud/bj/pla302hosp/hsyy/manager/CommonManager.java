/*
 * Two helpers: one reads the "data" field of a params object as nested JSON, and the other opens
 * the sign-in screen from any kind of context.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ModuleConstants;

import org.json.JSONObject;

public class CommonManager {

	/** The JSON given to openActivity as data; an empty object when there is none. */
	public static JSONObject parseToData(JSONObject params) {
		try {
			// optString yields an empty string when "data" is absent, and the JSONObject
			// constructor rejects that. That case, malformed JSON and a null params all land in
			// the catch and give an empty object.
			return new JSONObject(params.optString("data"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public static void gotoSignin(Context context) {
		Intent intent = HsBaseActivity.makeStyle(context, UserSigninActivity.class, ModuleConstants.MODULE_TYPE_USER, "用户登录", "back", "返回", null, null);
		// Android requires a new-task flag when an activity is started from a context that is not
		// an activity, such as the application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
