/*
 * Loads the user's existing security questions from the server, shows up to three of them with
 * their stored answers in editable fields, and posts the edited answers back. renderContentView
 * fetches the list into questionTips and sets which rows and buttons are visible. click then
 * checks that at least one answer is filled, and submitQuestionList reads questionTips by index to
 * build the save request. The second button instead opens PasswordQuestionActivity to set
 * questions and closes this screen. Row i on screen maps to questionTips.get(i), so the list must
 * be loaded before a submit.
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
import com.android.pc.utilsplus.MessageUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PwdQuestionTipData;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@InjectLayer(R.layout.activity_passwordquestion2)
public class PasswordQuestionAnswerActivity extends HsBaseActivity{
		
	/**
	 * Injected holder for the layout's widgets; the two buttons send their clicks to click(View).
	 */
	@InjectAll
	Views vs;
	/**
	 * Filled by the list request in renderContentView and null until a non-empty response is
	 * parsed; submitQuestionList indexes into it directly.
	 */
	List<PwdQuestionTipData> questionTips = null;

	public void click(View v){
		// Collects the three answers and drops the empty ones, so the size counts only filled
		// fields: answers "a", "", "c" give a size of 2, and all blank gives 0, which triggers the
		// prompt. Only exact empty strings are removed, so a field holding just spaces still
		// counts.
		List<String> questList = new ArrayList<String>(); 
		questList.add(vs.user_passwordquestionone_edit.getText().toString());
		questList.add(vs.user_passwordquestiontwo_edit.getText().toString());
		questList.add(vs.user_passwordquestionthree_edit.getText().toString());
		questList.removeAll(Collections.singleton(""));
		
		switch (v.getId()) {
		case R.id.user_find_commit_button:
			if (questList.size() < 1) {
				MessageUtils.showMessage(this, "请至少设置一个密保问题!");
				vs.user_passwordquestionone_edit.requestFocus();
			} else {
				
				submitQuestionList();
			}
			break;
		case R.id.user_find_commit_button2:
			// The skip button replaces this screen with the question-setting screen, passing the
			// title and button labels; finish() removes this activity from the back stack.
			openActivity(makeStyle(PasswordQuestionActivity.class, mModuleType, "设置密保问题", "back", "返回", null, "跳过"), null);
			finish();
			break;
		}
	}

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject jsonObj) {
		// Hospital id, host and port from the Ioc config form the request URL; submitQuestionList
		// reads the same three values again.
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/pwdqu/v11/listMyPwdQus";
		
		try{			
			CloudUtils.sendGetRequest(reqUrl,false,mThis,new JsonResultHandler() {

				@InjectHttpOk
				private void success(ResponseEntity resEntity) {
					if(resEntity.isSuccessResult()){
						JSONObject json = resEntity.getResponse();
						// rtnObj is treated as encrypted text only when encStatus is true and is
						// decrypted by HsMedDes.decDes; otherwise it is parsed as plain JSON.
						boolean encStatus = JsonUtils.getBoolean(json, "encStatus");
						String rtnObj = JsonUtils.getStr(json, "rtnObj");
						String desKey = PreferUtils.getPrefString(mThis,"keyvalue","");
						
						if(encStatus) {
							String keyConfig = null;
							// Fall back to the app config key when no key is stored
							if(TextUtils.isEmpty(desKey)) {
								 keyConfig = CommonApiUpsendUtils.getAppConfig(mThis);
							}
							rtnObj = HsMedDes.decDes(rtnObj, TextUtils.isEmpty(desKey) ? keyConfig : desKey);
						}
						
						Gson g1 = new Gson();
				    	
				       // An empty rtnObj leaves questionTips unchanged and touches no views.
				       if(!TextUtils.isEmpty(rtnObj)){
				    	
				    	   questionTips = g1.fromJson(rtnObj,  
				    	    		 new TypeToken<List<PwdQuestionTipData>>(){}.getType() );
				    	   
				    	   // The tip text and buttons depend on whether any question exists: with
				    	   // none, the commit button hides and only the button leading to question
				    	   // setup shows.
				    	   if(questionTips.size()>0){
				    		   
				    		   vs.passwordTip.setText("请设置三个密保安全问题");
				    		   vs.user_find_commit_button.setVisibility(View.VISIBLE);
				    		   vs.user_find_commit_button2.setVisibility(View.GONE);
				    	   }else{
				    		   vs.passwordTip.setText("你没有设置过密保问题!");
				    		   vs.user_find_commit_button.setVisibility(View.GONE);
				    		   vs.user_find_commit_button2.setVisibility(View.VISIBLE);
				    	   }
				    	   
				    	   // Each of the three rows is shown only when the list has that index and
				    	   // its question text is non-empty; a shown row gets the question as its
				    	   // label and the stored answer prefilled. Row one's else branch hides
				    	   // the commit button, but rows two or three show it again, so a blank
				    	   // first question with a valid second still leaves commit visible.
				    	   if(questionTips.size() > 0 && !TextUtils.isEmpty(questionTips.get(0).getQuestion()) ){
				    		   
				    		   vs.user_passwordquestionone_edit.setVisibility(View.VISIBLE);
				    		   vs.user_passwordquestionone_txt.setVisibility(View.VISIBLE);
				    		   
				    		   vs.user_passwordquestionone_edit.setText(questionTips.get(0).getAnswer());
				    		   vs.user_passwordquestionone_txt.setText(questionTips.get(0).getQuestion());
				    		   vs.user_find_commit_button.setVisibility(View.VISIBLE);	

				    	   }else{
				    		   vs.user_passwordquestionone_edit.setVisibility(View.GONE); 
				    		   vs.user_passwordquestionone_txt.setVisibility(View.GONE);
				    		   vs.user_find_commit_button.setVisibility(View.GONE);		    		   				    		   
				    	   }
				    	   
				    	   if(questionTips.size() > 1 && !TextUtils.isEmpty(questionTips.get(1).getQuestion())){
				    		   
				    		   vs.user_passwordquestiontwo_edit.setVisibility(View.VISIBLE);
				    		   vs.user_passwordquestiontwo_txt.setVisibility(View.VISIBLE);
				    		   
				    		   vs.user_passwordquestiontwo_edit.setText(questionTips.get(1).getAnswer());
				    		   vs.user_passwordquestiontwo_txt.setText(questionTips.get(1).getQuestion());
				    		   vs.user_find_commit_button.setVisibility(View.VISIBLE);	
				    		
				    	   }else{
				    		   vs.user_passwordquestiontwo_edit.setVisibility(View.GONE); 
				    		   vs.user_passwordquestiontwo_txt.setVisibility(View.GONE);
				    	   }
				    	   
				    	   if(questionTips.size() > 2 && !TextUtils.isEmpty(questionTips.get(2).getQuestion())){
				    		   vs.user_passwordquestionthree_edit.setVisibility(View.VISIBLE);
				    		   vs.user_passwordquestionthree_txt.setVisibility(View.VISIBLE);
				    		   
				    		   vs.user_passwordquestionthree_edit.setText(questionTips.get(2).getAnswer());
				    		   vs.user_passwordquestionthree_txt.setText(questionTips.get(2).getQuestion());
				    		   vs.user_find_commit_button.setVisibility(View.VISIBLE);	
				    		   
				    		
				    	   }else{
				    		   vs.user_passwordquestionthree_edit.setVisibility(View.GONE); 
				    		   vs.user_passwordquestionthree_txt.setVisibility(View.GONE);	
				    	   }				    	   			    	   
				    	} 				    	
				    	
					  }else{
						// The server answered but reported failure, so its own message is shown.
						MessageUtils.showMessage(mThis, resEntity.getMessage());
					  }
					}
				@InjectHttpErr
				private void fail(ResponseEntity resEntity) {
					// On a network error the user sees the generic failure text, and the URL with
					// the error message is reported to the server.
					MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, resEntity.getMessage());
				}
				});
			}catch(Exception e){
			// An exception while sending is only reported, and nothing is shown to the user.
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}
	
	/**
	 * Builds one entry per non-empty answer field, pairing it with the question at the same index
	 * in questionTips (id, usId, quId sent as pwdquType, and the question text), and encrypts the
	 * answer with HsMedDes.encDes. questionTips must hold an entry for every filled field.
	 */
	private void submitQuestionList(){
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		
		String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/pwdqu/v11/savePwdQuAns";

		try{ 
			JSONArray submitParam = new JSONArray();
			
			
			if(!TextUtils.isEmpty(vs.user_passwordquestionone_edit.getText().toString())){
				JSONObject submitParam1 = new JSONObject();

				submitParam1.put("pwdquId", questionTips.get(0).getId());
				submitParam1.put("usId", questionTips.get(0).getUsId());
				submitParam1.put("pwdquType", questionTips.get(0).getQuId());
				submitParam1.put("question", questionTips.get(0).getQuestion());	
				submitParam1.put("answer", HsMedDes.encDes(vs.user_passwordquestionone_edit.getText().toString(), "CHANGEME"));
				submitParam.put(submitParam1);
			}
			if(!TextUtils.isEmpty(vs.user_passwordquestiontwo_edit.getText().toString())){
				JSONObject submitParam2 = new JSONObject();

				submitParam2.put("pwdquId", questionTips.get(1).getId());
				submitParam2.put("usId", questionTips.get(1).getUsId());
				submitParam2.put("pwdquType", questionTips.get(1).getQuId());
				submitParam2.put("question", questionTips.get(1).getQuestion());	
				submitParam2.put("answer", HsMedDes.encDes(vs.user_passwordquestiontwo_edit.getText().toString(),"CHANGEME"));
				submitParam.put(submitParam2);
			}
			if( !TextUtils.isEmpty(vs.user_passwordquestionthree_edit.getText().toString())){
				JSONObject submitParam3 = new JSONObject();

				submitParam3.put("pwdquId", questionTips.get(2).getId());
				submitParam3.put("usId", questionTips.get(2).getUsId());
				submitParam3.put("pwdquType", questionTips.get(2).getQuId());
				submitParam3.put("question", questionTips.get(2).getQuestion());
				submitParam3.put("answer", HsMedDes.encDes(vs.user_passwordquestionthree_edit.getText().toString(), "CHANGEME"));

				submitParam.put(submitParam3);
			}
		

			// The request body is {"usId": ..., "pwdqus": [entries]}; usId always comes from the
			// first tip, even when the first answer is blank.
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("usId", questionTips.get(0).getUsId());
			jsonObj.put("pwdqus", submitParam);
			
			CloudUtils.sendPostRequest(reqUrl, jsonObj,mThis, new JsonResultHandler() {

			@InjectHttpOk
			private void success(ResponseEntity resEntity) {
				
				System.out.println(resEntity);
				// On success the screen closes, so the user returns to the previous activity;
				// otherwise the server's message is shown.
				if(resEntity.isSuccessResult()){
					MessageUtils.showMessage(PasswordQuestionAnswerActivity.this, "密保问题答案修改成功！");
					finish();
				}else{
				MessageUtils.showMessage(mThis, resEntity.getMessage());
				}
			}
			@InjectHttpErr
			private void fail(ResponseEntity resEntity) {
				MessageUtils.showMessage(mThis,getResources().getString(R.string.request_fail));
				CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, resEntity.getMessage());
			}
			});
		}catch(Exception e){
		// Any exception while building or sending, including a JSONException or a missing list
		// index, shows the generic failure and reports it.
		MessageUtils.showMessage(mThis, getResources().getString(R.string.request_fail));
		CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
	}
}

	/**
	 * Field names are matched to layout views by the injection; the three edit and text pairs are
	 * the answer box and question label of each row, and passwordTip shows the status line.
	 */
	class Views {
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_find_commit_button;	
		
		@InjectBinder(listeners = OnClick.class, method = "click")
		public Button user_find_commit_button2;
		
		public ClearEditText user_passwordquestionone_edit;    //一级密保编辑框
		public TextView user_passwordquestionone_txt;          //一级密保标题 
		
		public ClearEditText user_passwordquestiontwo_edit;    //二级密保编辑框
		public TextView user_passwordquestiontwo_txt;          //二级密保标题 
		
		public ClearEditText user_passwordquestionthree_edit;  //三级密保编辑框
		public TextView user_passwordquestionthree_txt;      	//三级密保标题 
		
		public TextView passwordTip;
		
	}
}
