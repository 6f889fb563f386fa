/*
 * Lets a signed-in user set up to three security-question answers. On load it decrypts any rtnObj
 * passed in into signUpInfoData, then fetches the question list from the server and places the
 * first three questions in the three labels. A click on the commit button needs at least one
 * filled answer; each filled answer is then paired with its question, encrypted, and posted as one
 * list. The fetched list in questionTips is shared between loading and submitting, so submitting
 * depends on the fetch having filled it.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PwdQuestionTipData;
import com.wellebex.medclientengine.object.SignUpInfoData;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ParseJsons;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 密保问题
 */
@InjectLayer(R.layout.activity_passwordquestion)
public class PasswordQuestionActivity extends HsBaseActivity {
	@InjectAll
	Views vs;
	/**
	 * This is decrypted from the rtnObj in the screen's parameters, and only when that value is
	 * present.
	 */
	private SignUpInfoData signUpInfoData;
	/**
	 * These are the questions fetched from the server. Entries 0, 1 and 2 back the first, second
	 * and third label and answer box.
	 */
	private List<PwdQuestionTipData> questionTips;
	/**
	 * The right title-bar button closes the screen without saving.
	 */
	@Override
	public void clickRightButton(View v) {
		finish();
	}

	public void click(View v) {
		
		// 只收集已填写的答案
		List<String> questList = new ArrayList<String>();
		String answerOne = vs.user_passwordquestionone_edit.getText().toString()
				.trim();
		if (!TextUtils.isEmpty(answerOne)) {
			questList.add(answerOne);
		}
		String answerTwo = vs.user_passwordquestiontwo_edit.getText().toString()
				.trim();
		if (!TextUtils.isEmpty(answerTwo)) {
			questList.add(answerTwo);
		}
		String answerThree = vs.user_passwordquestionthree_edit.getText().toString()
				.trim();
		if (!TextUtils.isEmpty(answerThree)) {
			questList.add(answerThree);
		}

		// Answers are trimmed before counting, so a box holding only spaces counts as empty. For
		// example, one filled box and two blank ones give a size of 1, which passes. This check
		// runs before the code looks at which view was clicked.
		if (questList.size() < 1) {
			ToastUtils.showToast(mThis, "请至少设置一个密保问题!");
			vs.user_passwordquestionone_edit.requestFocus();
		} else {
			switch (v.getId()) {
			case R.id.user_find_commit_button:
				// 上传问题
				submitQuestionList();
				break;
			}

		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject) {
		JSONObject data=CommonManager.parseToData(jsonObject);
		// The same preference key decrypts both the passed-in rtnObj and, when the reply's
		// encStatus is true, the fetched list.
		String keyDec = PreferUtils.getPrefString(mThis, "keyvalue", "");
		String rtnObj=JsonUtils.getStr(data, "rtnObj");
		if(!TextUtils.isEmpty(rtnObj)){
			String decStr = HsMedDes.decDes(rtnObj, keyDec);
			signUpInfoData = (SignUpInfoData) ParseJsons.jsonToBean(decStr,SignUpInfoData.class);
		}	
		
		//获取验证问题列表
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid
				+ "/pwdqu/v11/listPwdQus";
		try {
			CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {

				@InjectHttpOk
				private void success(ResponseEntity r) {
					if (r.isSuccessResult()) {
						JSONObject datas=r.getResponse();						
						// When encStatus is false, rtnObj is used as plain JSON; when it is true,
						// rtnObj is decrypted first.
						boolean encStatus = JsonUtils.getBoolean(datas, "encStatus");
						String rtnObj = JsonUtils.getStr(datas, "rtnObj");
						if(encStatus){
							String decStr = HsMedDes.decDes(rtnObj, PreferUtils.getPrefString(
									mThis, "keyvalue", ""));
							rtnObj=decStr;
						}
						Gson g = new Gson();
						if(!TextUtils.isEmpty(rtnObj)){
							// Gson turns the JSON array into a list. The three labels read entries
							// 0 to 2, so the reply is expected to hold at least three questions,
							// and any further ones are not shown.
							questionTips = g.fromJson(rtnObj, new TypeToken<List<PwdQuestionTipData>>() {}.getType());
							vs.user_passwordquestionone_txt.setText(questionTips.get(0).getQuestion());
							vs.user_passwordquestiontwo_txt.setText(questionTips.get(1).getQuestion());
							vs.user_passwordquestionthree_txt.setText(questionTips.get(2).getQuestion());
						}
					} else {
						ToastUtils.showToast(mThis, r.getMessage());
					}
					
				}
				
				// Unlike the success path, this reports the generic failure string to the server
				// rather than the reply's message.
				@InjectHttpErr
				private void fail(ResponseEntity r) {
					ToastUtils.showToast(mThis,getResources().getString(R.string.request_fail));
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, getResources().getString(R.string.request_fail));
				}

			});
		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}
	
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_find_commit_button;
		
		public TextView user_passwordquestionone_txt;
		public TextView user_passwordquestiontwo_txt;
		public TextView user_passwordquestionthree_txt;
		public ClearEditText user_passwordquestionone_edit;
		public ClearEditText user_passwordquestiontwo_edit;
		public ClearEditText user_passwordquestionthree_edit;

	}
	
	/**
	 * 提交问题列表
	 */
	private void submitQuestionList() {
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid
				+ "/pwdqu/v11/savePwdQuAns";
		try {
			// The array gets one entry per filled answer box, in box order. For example, an answer
			// only in box three gives a one-element array.
			JSONArray submitParam = new JSONArray();
			JSONObject submitParam1 = null;
			JSONObject submitParam2 = null;
			JSONObject submitParam3 = null;
			String questionOne = vs.user_passwordquestionone_txt.getText().toString();
			String questionTwo = vs.user_passwordquestiontwo_txt.getText().toString();
			String questionThree = vs.user_passwordquestionthree_txt.getText().toString();
			String usID = UserManager.getUserId(mThis);
			// Each entry takes the user id from its question when that id is present and otherwise
			// falls back to the id from UserManager. The question text comes from the label, and
			// the answer is encrypted with the fixed HsMedDes key. This test uses the untrimmed
			// text, so an answer made only of spaces is still sent when click accepted the form
			// because of another box.
			if(!TextUtils.isEmpty(vs.user_passwordquestionone_edit.getText().toString())){
				 submitParam1 = new JSONObject();
				submitParam1.put("usId", questionTips.get(0).getUsId()==null?usID:questionTips.get(0).getUsId());
				submitParam1.put("pwdquType", questionTips.get(0).getQuId());
				submitParam1.put("question", questionOne);
				submitParam1.put("answer", HsMedDes.encDes(vs.user_passwordquestionone_edit.getText().toString(), HsMedDes.HS_MED_DES_KEY));
				submitParam.put(submitParam1);
			}
			
			if(!TextUtils.isEmpty(vs.user_passwordquestiontwo_edit.getText().toString())){
				 submitParam2 = new JSONObject();
				submitParam2.put("usId", questionTips.get(1).getUsId()==null?usID:questionTips.get(1).getUsId());
				submitParam2.put("pwdquType", questionTips.get(1).getQuId());
				submitParam2.put("question", questionTwo);
				submitParam2.put("answer", HsMedDes.encDes(vs.user_passwordquestiontwo_edit.getText().toString(), HsMedDes.HS_MED_DES_KEY));
				submitParam.put(submitParam2);
			}
			
			if(!TextUtils.isEmpty(vs.user_passwordquestionthree_edit.getText().toString())){
				 submitParam3 = new JSONObject();
				submitParam3.put("usId", questionTips.get(2).getUsId()==null?usID:questionTips.get(2).getUsId());
				submitParam3.put("pwdquType", questionTips.get(2).getQuId());
				submitParam3.put("question", questionThree);
				submitParam3.put("answer", HsMedDes.encDes(vs.user_passwordquestionthree_edit.getText().toString(), HsMedDes.HS_MED_DES_KEY));
				submitParam.put(submitParam3);
			}
			
			// The request wraps the array under "pwdqus", next to the user id from UserManager.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("usId", usID);
			jsonObj.put("pwdqus", submitParam);
			CloudUtils.sendPostRequest(reqUrl, jsonObj, mThis, new JsonResultHandler() {

				@InjectHttpOk
				private void success(ResponseEntity r) {
					System.out.println(r);
					// The screen closes only on a successful result. A rejected request leaves the
					// typed answers in place for another try.
					if (r.isSuccessResult()) {
						ToastUtils.showToast(mThis, "密保问题设置成功！");
						finish();
					} else {
						ToastUtils.showToast(mThis, r.getMessage());
					}
				}

				@InjectHttpErr
				private void fail(ResponseEntity r) {
					ToastUtils.showToast(mThis, r.getMessage());
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
				}

			});
		} catch (Exception e) {
			// Errors while building or sending the request, such as a JSON failure, show the
			// generic failure text and are reported to the server.
			ToastUtils.showToast(mThis, getResources().getString(R.string.request_fail));
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}
}
