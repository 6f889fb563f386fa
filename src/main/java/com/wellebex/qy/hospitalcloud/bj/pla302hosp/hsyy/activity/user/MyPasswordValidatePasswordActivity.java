/*
 * Final step of a password reset. It takes the phone number, verification code and user id handed
 * over by the previous screen, checks that the two typed passwords are filled in and match, and
 * sends them with UserManager.userPasswdModify. renderContentView fills the three fields that the
 * request reuses, so it has to run before the commit button is used. On success the screen shows a
 * toast and closes itself.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.CommonUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main,value=R.layout.activity_mypasswdvalidate3)
public class MyPasswordValidatePasswordActivity extends HsBaseActivity{
	@InjectAll
	Views vs;
	private String strPhone;
	private String strCode;
	private String usID;
	
	public void click(View v) {
		switch (v.getId()) {
		case R.id.user_find_commit3_button:
			userSignup();
			break;
		}
	}
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject) {
		// The keys read here are the ones MyPasswordValidateQuestionActivity puts into its
		// parameter object before it opens this screen.
		JSONObject para = CommonManager.parseToData(jsonObject);
		strPhone = JsonUtils.getStr(para, "phoneNo");
		strCode = JsonUtils.getStr(para, "vcode");
		usID = JsonUtils.getStr(para, "usId");
	}
	
	/**
	 * 修改密码
	 */
	private void userSignup() {
		String strPassword = vs.user_find_password3_edit.getText().toString().trim();
		String strConfirm = vs.user_find_confirm3_edit.getText().toString().trim();
		// The checks run in order and stop at the first failure, moving focus to the box to
		// correct. For example, "abc" and "abd" pass both empty checks, fail the match, and focus
		// returns to the first box. Both values are trimmed, so surrounding spaces do not count
		// toward a match.
		if(CommonUtils.isEmptyString(strPassword)){
			ToastUtils.showToast(mThis, "密码不能为空！");
			vs.user_find_password3_edit.requestFocus();
		}else if(CommonUtils.isEmptyString(strConfirm)){
			ToastUtils.showToast(mThis, "确认密码不能为空！");
			vs.user_find_confirm3_edit.requestFocus();
		}else if(!strPassword.equals(strConfirm)){
			ToastUtils.showToast(mThis, "两次输入的密码不一致！");
			vs.user_find_password3_edit.requestFocus();
		}else{
			// Only the success callback is handled here. The screen closes only after the server
			// confirms the change, so a failed request leaves the typed passwords in place.
			UserManager.userPasswdModify(MyPasswordValidatePasswordActivity.this, usID, strCode,strPhone, strPassword,
					new JsonResultHandler(){
						@Override
						protected void onSuccess(int statusCode, JSONObject response) {
							ToastUtils.showToast(mThis, "修改密码成功！");
							finish();
						}
					});
		}
	}
	
	class Views {
		 @InjectBinder(listeners = OnClick.class, method = "click")
		 public Button user_find_commit3_button;
		 
		 public ClearEditText user_find_password3_edit;
		 public ClearEditText user_find_confirm3_edit;
	}
}
