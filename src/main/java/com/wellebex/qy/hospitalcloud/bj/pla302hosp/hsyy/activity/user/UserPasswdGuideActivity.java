/*
 * Shows a one-button guide for users who have no stored gesture. Pressing the button sets
 * "isfingerdec" to "1" and opens the gesture editor, styled as the gesture-management page. The
 * guide then finishes itself, so leaving the editor does not return to this screen. The layout is
 * placed into the base activity's layout_main container, and button clicks reach click through the
 * binder annotation.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.GestureEditActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;

import org.json.JSONException;
import org.json.JSONObject;

@InjectLayer(value = R.layout.activity_user_fingerguide, parent = R.id.layout_main)
public class UserPasswdGuideActivity extends HsBaseActivity{

	@InjectAll
	Views vs;
	
	class Views{
		@InjectBinder(listeners = {OnClick.class}, method="click")
		public Button user_questiontip_button;
	}
	
	public void click(View v) throws JSONException{
		switch(v.getId()){
			case R.id.user_questiontip_button:
				PreferUtils.setPrefString(UserPasswdGuideActivity.this,"isfingerdec","1");
				openActivity(makeStyle(GestureEditActivity.class, mModuleType, "手势管理", "back", "返回", null, null), null);
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Nothing is rendered from the bundle or the JSON; the screen's content comes from the
	 * injected layout alone.
	 */
	@Override
	public void renderContentView(Bundle bundle, JSONObject obj) {
	
	}

}
