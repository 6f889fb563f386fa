/*
 * Changes the account password. click reads the three fields, checks the old entry against the
 * password stored on the device, and then posts both passwords DES-encrypted to the server's
 * changePwd endpoint. Each failed check shows a toast, focuses the field concerned and returns, so
 * the request is sent only when every check passes. A successful reply replaces the stored
 * password with the encrypted new one and closes the screen. Server errors, transport failures and
 * exceptions are shown or reported together with the request URL.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;

import org.json.JSONObject;

@InjectLayer(value = R.layout.activity_user_password, parent = R.id.layout_main)
public class UserPasswordActivity extends HsBaseActivity{

	@InjectAll Views vs;
	
	class Views{
		@InjectBinder(listeners = {OnClick.class}, method="click")
		public Button user_password_submit_button;
		
		public ClearEditText user_password_old_edit;
		public ClearEditText user_password_new_edit;
		public ClearEditText user_password_confirm_edit;
	}
	
	public void click(View v){
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		
		// Built from the configured server ip, port and hospital id, before the try block, so the
		// catch can report the same URL.
		final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/password/v11/changePwd";
		
		try {
			final String strOld = vs.user_password_old_edit.getText().toString().trim();
			final String strNew = vs.user_password_new_edit.getText().toString().trim();
			String strConfirm = vs.user_password_confirm_edit.getText().toString().trim();
			
			if(strOld == null || strOld.length() == 0){
				ToastUtils.showToast(UserPasswordActivity.this, "请输入旧密码！");
				vs.user_password_old_edit.requestFocus();
				return;
			}
			
			// The stored password is kept encrypted and is decrypted with the same key that encDes
			// uses below. An entry of "abc" passes only if the stored value decrypts to "abc", and
			// this check runs before the new-password fields are read.
			String strOldPwd = HsMedDes.decDes(UserManager.getPassword(UserPasswordActivity.this), HsMedDes.HS_MED_DES_KEY);
			
			if(!strOld.equals(strOldPwd)){
				ToastUtils.showToast(UserPasswordActivity.this, "旧密码输入错误！");
				vs.user_password_old_edit.requestFocus();
				return;
			}
			
			if(strNew == null || strNew.length() == 0){
				ToastUtils.showToast(UserPasswordActivity.this, "请输入新密码！");
				vs.user_password_new_edit.requestFocus();
				return;
			}
			
			if(strConfirm == null || strConfirm.length() == 0){
				ToastUtils.showToast(UserPasswordActivity.this, "请确认密码！");
				vs.user_password_confirm_edit.requestFocus();
				return;
			}
			
			// On a mismatch, focus goes back to the new-password field rather than to the
			// confirmation field.
			if(!strNew.equals(strConfirm)){
				ToastUtils.showToast(UserPasswordActivity.this, "两次输入的密码不一致！");
				vs.user_password_new_edit.requestFocus();
				return;
			}
			
			JSONObject submitParam = new JSONObject();
			
			submitParam.put("username", UserManager.getUserAccount(UserPasswordActivity.this));

			
			// Both passwords are encrypted with the same key, which matches the form the stored
			// password is decrypted from above.
			String oldEnc=HsMedDes.encDes(strOld, HsMedDes.HS_MED_DES_KEY);
			String newEnc=HsMedDes.encDes(strNew, HsMedDes.HS_MED_DES_KEY);
			
			submitParam.put("newpassword", newEnc);
			submitParam.put("password", oldEnc);
			
			CloudUtils.sendPostRequest(reqUrl, submitParam, true, mThis, new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity r){
					System.out.println(r);
					
					// The server can answer and still report a failure; its message is then shown
					// and the stored password is left as it was.
					if(r.isSuccessResult()){
						// Stores the encrypted form, so the next change can decrypt it with the
						// same key when checking the old password.
						UserManager.setPassword(mThis, newEnc);
						ToastUtils.showToast(mThis, "密码修改成功！");
						UserPasswordActivity.this.finish();
					}else{
						ToastUtils.showToast(mThis, r.getMessage());
					}
				}
				
				@InjectHttpErr
				private void fail(ResponseEntity r){
					ToastUtils.showToast(mThis, UserPasswordActivity.this.getResources().getString(R.string.request_fail));
					
					// A transport failure shows the generic request-failed text and also reports
					// the URL and the message.
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
				}
			});
		} catch (Exception e) {
			// Covers errors from building the JSON or from encryption and decryption; these are
			// printed and reported, and no request goes out.
			e.printStackTrace();
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
		
	}

	@Override
	public void renderContentView(Bundle bundle, JSONObject obj) {
	
	}

}
