/*
 * Middle step of a password reset by security question. It shows a question received from the
 * previous screen, lets the user fetch another random question for the same user id, and posts the
 * typed answer to the server for checking. questionTip is first parsed from the incoming
 * parameters and is replaced each time a new question is fetched, so the answer is checked against
 * the last question loaded. When the server accepts the answer, it opens
 * MyPasswordValidatePasswordActivity with the phone number, verification code and user id, then
 * closes itself.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.wellebex.medclientengine.object.PwdQuestionTipData;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ParseJsons;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent = R.id.layout_main, value = R.layout.activity_mypasswdvalidate)
public class MyPasswordValidateQuestionActivity extends HsBaseActivity {
	@InjectAll
	Views vs;
	private PwdQuestionTipData questionTip;
	private String strPhone;
	private String strCode;
	private String usID;
	private String defaultQuestion;

	public void click(View v) {
		switch (v.getId()) {
		case R.id.changequestion_button:
			getValidateQuestion();
			break;
		case R.id.user_quesion_commit_button:
			checkVerifyQuestionTip(strPhone, strCode);
			break;
		}
	}

	/**
	 * 重新获取验证问题
	 * 
	 */
	private void getValidateQuestion() {
		// The URL is built from the configured hospital id, server address and port, with the user
		// id appended as a query parameter. checkVerifyQuestionTip reads the same three config
		// values.
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid
				+ "/password/v11/getUsRandomPwdQu?usId=" + usID;
		try {
			CloudUtils.sendGetRequest(reqUrl, false, mThis, new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity r) {
					// The reply's rtnObj is decrypted with the key stored under the "keyvalue"
					// preference. It is then parsed into a PwdQuestionTipData, which becomes the
					// question the next answer is checked against.
					if (r.isSuccessResult()) {
						JSONObject datas=r.getResponse();						
						String rtnObj = JsonUtils.getStr(datas, "rtnObj");
						String decStr = HsMedDes.decDes(rtnObj, PreferUtils.getPrefString(
								mThis, "keyvalue", ""));
						questionTip = (PwdQuestionTipData) ParseJsons.jsonToBean(decStr,
								PwdQuestionTipData.class);
						vs.question_content.setText(questionTip.getQuestion());
					} else {
						ToastUtils.showToast(mThis, r.getMessage());
					}
					
				}
				
				// Network failures show the generic request-failed text and report the URL and
				// error message to the server.
				@InjectHttpErr
				private void fail(ResponseEntity r) {
					ToastUtils.showToast(mThis,getResources().getString(R.string.request_fail));
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while sending are only reported to the server; the user sees no
			// message in this case.
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}

	/**
	 * 检验密保问题
	 * @param strPhone
	 * @param strCode
	 */
	private void checkVerifyQuestionTip(final String strPhone,
			final String strCode) {
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid
				+ "/pwdqu/v11/checkPwdQuAns";
		try {
			// The question id, user id and question type come from questionTip, not from the usID
			// field, so they describe whichever question was loaded last. The answer is encrypted
			// with the fixed HsMedDes key before sending, whereas replies are decrypted with the
			// stored preference key.
			JSONObject submitParam = new JSONObject();
			submitParam.put("pwdquId", questionTip.getId());
			submitParam.put("usId", questionTip.getUsId());
			submitParam.put("pwdquType", questionTip.getQuId());
			submitParam.put("question", questionTip.getQuestion());
			submitParam.put("answer",HsMedDes.encDes(vs.user_passwordquestion_edit.getText().toString(), HsMedDes.HS_MED_DES_KEY));
			CloudUtils.sendPostRequest(reqUrl, submitParam, false, mThis, new JsonResultHandler() {

				@InjectHttpOk
				private void success(ResponseEntity r) {	
					System.out.println(r);
					if (r.isSuccessResult()) {
						try {
							// These are the same keys MyPasswordValidatePasswordActivity reads in
							// renderContentView. Calling finish removes this screen from the back
							// stack, so going back from the next step does not return here.
							JSONObject param = new JSONObject();
							param.put("phoneNo", strPhone);
							param.put("vcode", strCode);
							param.put("usId", questionTip.getUsId());
							openActivity(makeStyle(
									MyPasswordValidatePasswordActivity.class,
									mModuleType,
									"忘记密码",
									"back","返回",null,null), param.toString());
							finish();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						ToastUtils.showToast(mThis, r.getMessage());
					}
				}
			@InjectHttpErr
			private void fail(ResponseEntity r) {
				ToastUtils.showToast(mThis, "网络请求失败");
				CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
			  }

		    });
		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}

	@Override
	public void renderContentView(Bundle bundle, JSONObject json) {
		JSONObject para = CommonManager.parseToData(json);
		strPhone = JsonUtils.getStr(para, "phoneNo");
		strCode = JsonUtils.getStr(para, "vcode");
		usID = JsonUtils.getStr(para, "usId");
		defaultQuestion=JsonUtils.getStr(para, "question");
		// The whole parameter object is also parsed as a question, so the check can run even if
		// the user never asks for a different question. The label shows the separate "question"
		// value.
		questionTip = (PwdQuestionTipData) ParseJsons.jsonToBean(para.toString(), PwdQuestionTipData.class);
		vs.question_content.setText(defaultQuestion);
	}

	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button changequestion_button;

		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_quesion_commit_button;

		public TextView answerinput_tip;

		public ClearEditText user_passwordquestion_edit;
		
		public TextView question_content;
	}
}
