/*
 * Resets a forgotten password by phone: the user requests a verification code, then submits the
 * code with a new password entered twice. click checks the phone field for both buttons, then
 * either calls getVerifyCode or, after checking code, password and confirmation, calls
 * changePassword. A successful code request starts a 60-second countdown that disables the code
 * button until it ends, and onDestroy cancels it. Request URLs come from UrlConfig by numeric id.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.android.pc.utilsplus.MessageUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

@InjectLayer(R.layout.activity_user_find)
public class UserFindActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	public void click(View v) {
		String strPhone = vs.user_find_phone_edit.getText().toString();
		// The phone check runs before the switch, so neither button proceeds without a number.
		if (strPhone == null || strPhone.length() == 0) {
			MessageUtils.showMessage(this, "请先输入您的手机号码");
			vs.user_find_phone_edit.requestFocus();
			return;
		}
		switch (v.getId()) {
		case R.id.user_find_getcode_button:
			getVerifyCode(strPhone);
			break;
		case R.id.user_find_commit_button:
			String strCode = vs.user_find_code_edit.getText().toString();
			if (strCode == null || strCode.length() == 0) {
				MessageUtils.showMessage(this, "请先输入验证码");
				vs.user_find_code_edit.requestFocus();
				return;
			}
			String strPassword = vs.user_find_password_edit.getText().toString();
			if (strPassword == null || strPassword.length() == 0) {
				MessageUtils.showMessage(this, "请先输入新密码");
				vs.user_find_password_edit.requestFocus();
				return;
			}
			String strConfirm = vs.user_find_confirm_edit.getText().toString();
			// Only equality with the new password is checked; on a mismatch, focus goes back to
			// the new-password field, not the confirm field.
			if (strConfirm == null || !strConfirm.equals(strPassword)) {
				MessageUtils.showMessage(this, "两次输入的密码不一致，请重新输入");
				vs.user_find_password_edit.requestFocus();
				return;
			}
			changePassword(strPhone, strCode, strPassword);
			break;
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonObj) {

	}

	private void changePassword(String strPhone, String strCode,
			String strPassword) {
		try {
			JSONObject submitParam = new JSONObject();
			submitParam.put("phone", strPhone);
			submitParam.put("vcode", strCode);
			// Phone, code and the new password go in the POST body, while the URL is built with an
			// empty parameter object.
			submitParam.put("newpassword", strPassword);
			
			String reqUrl = UrlConfig.getRequestUrl(mThis, 520, new JSONObject());
			
			CloudUtils.sendPostRequest(reqUrl, submitParam,false, mThis,
					new JsonResultHandler() {

						@InjectHttpOk
						private void success(ResponseEntity resEntity) {
							System.out.println(resEntity);
							if (resEntity.isSuccessResult()) {
								MessageUtils.showMessage(UserFindActivity.this,
										"密码修改成功！");
								finish();
							} else {
								MessageUtils.showMessage(mThis,
										resEntity.getMessage());
							}
						}

						@InjectHttpErr
						private void fail(ResponseEntity resEntity) {
							MessageUtils.showMessage(mThis, getResources()
									.getString(R.string.request_fail));
						}
					});
		} catch (Exception e) {
			// A failure while building or sending is only printed, so the user gets no message.
			e.printStackTrace();
		}
	}

	private void getVerifyCode(String strPhone) {
		try {
			JSONObject urlParam = new JSONObject();
			urlParam.put("phone", strPhone);
			String reqUrl = UrlConfig.getRequestUrl(mThis, 519, urlParam);
			CloudUtils.sendGetRequest(reqUrl,true, mThis,
					new JsonResultHandler() {

						@InjectHttpOk
						private void success(ResponseEntity resEntity) {
							System.out.println(resEntity);
							if (resEntity.isSuccessResult()) {
								// The countdown starts only when the server accepts the code
								// request, so a failed request leaves the button enabled for a
								// retry.
								timeCount.start();
							} else {
								MessageUtils.showMessage(mThis,
										resEntity.getMessage());
							}
						}

						@InjectHttpErr
						private void fail(ResponseEntity resEntity) {
							MessageUtils.showMessage(mThis, getResources()
									.getString(R.string.request_fail));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 60000 ms in total with a tick every 1000 ms; the label uses integer division, so 45500 ms
	 * left shows as 45.
	 */
	private TimeCount timeCount = new TimeCount(60000, 1000);

	@Override
	protected void onDestroy() {
		// Cancels the timer so its callbacks stop updating the button once the activity is
		// destroyed.
		timeCount.cancel();
		super.onDestroy();
	}

	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕
			// Re-enables the button and restores its original label when the countdown ends.
			vs.user_find_getcode_button.setEnabled(true);
			vs.user_find_getcode_button.setText(getResources().getString(
					R.string.user_verify_getcode));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			// Disabling on every tick keeps the button off for the whole countdown.
			vs.user_find_getcode_button.setEnabled(false);
			vs.user_find_getcode_button.setText("再次获取("
					+ (millisUntilFinished / 1000) + ")");
		}
	}

	/**
	 * Widget fields are bound by injection; only the two buttons send their clicks to click.
	 */
	class Views {
		public ClearEditText user_find_phone_edit;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_find_getcode_button;
		public ClearEditText user_find_code_edit;
		public ClearEditText user_find_password_edit;
		public ClearEditText user_find_confirm_edit;
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_find_commit_button;
	}
}
