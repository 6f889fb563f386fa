/*
 * Handles the account lifecycle against the hospital server: sign-up, password reset, account or
 * anonymous sign-in, sign-out, and the saved local state that follows each. Requests go through
 * CloudUtils with anonymous JsonResultHandler objects, whose @InjectHttpOk and @InjectHttpErr
 * methods act as the callbacks. After a successful sign-up or reset, the code saves user type,
 * account and password with inherited BaseUserManager setters and then calls autoSignin.
 * autoSignin reads those saved values back and passes them to patientSignin, which falls back to
 * anonymSignin when either value is empty. Both sign-in paths decrypt a "rtnObj" field with
 * HsMedDes.decDes before handing it on. Setup errors and network failures are reported to the
 * server through CommonApiUpsendUtils.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseUserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.CommonUtils;
import com.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserManager extends BaseUserManager {
	
	//用户注册
	public static void userSignup(
			final Context context, String strNickname, 
			final String strPhone, final String strPassword, 
			final JsonResultHandler resultHandler)
	{
		// The URL is built as in ModuleManager.requestConsult: server host, "/", hospital_id, then
		// the signup path.
		Ioc ioc = Ioc.getIoc();
		final String hid = ioc.getConfigValue("hospital_id");
		String ip = ioc.getConfigValue("server_ip");
		String  port = ioc.getConfigValue("server_port");
		final String reqUrl = CloudUtils.getServerHost(ip, port)
				+ "/"  + hid 
				+ "/signup/v11/signupUser";
		
		try {
			JSONObject params = new JSONObject();

			params.put("nickname", strNickname);
			params.put("phone", strPhone);
			// The value sent here is encrypted with the literal key in this call. The copy saved
			// on success uses HsMedDes.HS_MED_DES_KEY instead, and that saved copy is what
			// autoSignin later sends.
			params.put("password", HsMedDes.encDes(strPassword, "CHANGEME"));
			// sex is fixed at 1 and ptoken is empty for every sign-up.
			params.put("sex", 1);
			params.put("ptoken", "");

			CloudUtils.sendPostRequest(reqUrl, params, true, context, new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity entity) {
					
					System.out.println(entity);
					
					if(entity.isSuccessResult()){
						
						// Type, account and password must be saved before autoSignin, because
						// autoSignin reads them back from storage. Without this, it would sign in
						// with older values or fall back to anonymous.
						setUserType(context, 1);
						setUserAccount(context, strPhone);
						setPassword(context, HsMedDes.encDes(strPassword, HsMedDes.HS_MED_DES_KEY));
						
						// Passes a null handler, so the result of this follow-up sign-in is not
						// reported to resultHandler.
						autoSignin(context, null);
						
						if( resultHandler != null){
							resultHandler.sendSuccessMessage(entity.getStatus(), entity.getResponse());
						}

					}else{
						// On a rejected sign-up the caller gets the raw response as a failure, and
						// the server's message is shown as a toast.
						if( resultHandler != null){
							resultHandler.sendFailureMessage(entity.getStatus(), entity.getResponse());
						}
						ToastUtils.showToast(context, entity.getMessage());
					}
				}
				@InjectHttpErr
				private void fail(ResponseEntity entity) {
					// On a transport error, resultHandler is not called; only a toast and a report
					// with fixed text are produced.
					ToastUtils.showToast(context, entity.getMessage());
					CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, "网络请求失败");
				}
			});

		} catch (Exception e) {
			// Catches JSON, encryption and send errors. These are only reported, and resultHandler
			// is never called.
			CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, e.getMessage());
		}
	}
	//修改密码
	public static void userPasswdModify(
			final Context context, String userID,String vcode,
			final String strPhone, final String strPassword, 
			final JsonResultHandler resultHandler)
	{
		Ioc ioc = Ioc.getIoc();
		final String hid = ioc.getConfigValue("hospital_id");
		String ip = ioc.getConfigValue("server_ip");
		String  port = ioc.getConfigValue("server_port");
		final String reqUrl = CloudUtils.getServerHost(ip, port)
				+ "/"  + hid 
				+ "/password/v11/resetPwd";
		
		try {
			// The encrypted new password is computed once and used both as the sent newPwd and as
			// the stored password.
			String newpwdStr = HsMedDes.encDes(strPassword, "CHANGEME");

			JSONObject params = new JSONObject();

			params.put("usId", userID);
			params.put("phoneNo", strPhone);
			params.put("vcode", vcode);
			params.put("newPwd", newpwdStr);

			CloudUtils.sendPostRequest(reqUrl, params, true, context, new JsonResultHandler() {
				@InjectHttpOk
				private void success(ResponseEntity entity) {
					
					System.out.println(entity);
					
					if(entity.isSuccessResult()){
						
						// Same save-then-autoSignin order as userSignup, for the same reason.
						setUserType(context, 1);
						setUserAccount(context, strPhone);
						setPassword(context, newpwdStr);
						
						autoSignin(context, null);
						
						if( resultHandler != null){
							resultHandler.sendSuccessMessage(entity.getStatus(), entity.getResponse());
						}
						
						CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, entity.getMessage());
					}else{
						if( resultHandler != null){
							resultHandler.sendFailureMessage(entity.getStatus(), entity.getResponse());
						}
						ToastUtils.showToast(context, entity.getMessage());
					}
				}
				@InjectHttpErr
				private void fail(ResponseEntity entity) {
					ToastUtils.showToast(context, entity.getMessage());
					CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, "网络请求失败");
				}
			});

		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, e.getMessage());
		}
	}
	
	//自动登录
	public static void autoSignin(Context context, JsonResultHandler resultHandler){
		// The saved password is already encrypted and is sent as stored. isForeground is false, so
		// the request carries reconnect 1.
		String strUserAccount = getUserAccount(context);
		String strPassword = getPassword(context);

		patientSignin(context, false, strUserAccount, strPassword, resultHandler);
	}
	
	
	//用户登录
	public static void patientSignin(final Context context, final boolean isForeground, 
			final String strUserAccount, final String strPassword, 
			final JsonResultHandler resultHandler)
	{
		// Either value null or empty sends the call down the anonymous path with the same
		// isForeground and handler.
		if(CommonUtils.isEmptyString(strUserAccount) 
				|| CommonUtils.isEmptyString(strPassword))
		{
			anonymSignin(context, isForeground, resultHandler);
		}else{
			JSONObject json = new JSONObject();
			// Request code 0x101 selects the sign-in URL. The empty json object is passed to
			// getRequestUrl.
			final String reqUrl = UrlConfig.getRequestUrl(context, 0x101, json); //101
			

			try {
				JSONObject params = new JSONObject();
		
				params.put("username", strUserAccount);
				params.put("password", strPassword);
				// reconnect is 0 for a sign-in the user started in the foreground and 1 for a
				// background one such as autoSignin.
				if(isForeground){
					params.put("reconnect", 0);
				}else{
					params.put("reconnect", 1);
				}
				params.put("terminal", AppConfig.getTerminal(context));
				params.put("hspid", AppConfig.getHospitalID(context));
				params.put("version", AppConfig.getAppVersion(context));
				params.put("token", AppConfig.getUserToken(context));
				params.put("host", AppConfig.getHost(context));
				params.put("port", AppConfig.getPort(context));
	
				//	Patient signin
				CloudUtils.sendPostRequest(reqUrl, params, true, context, new JsonResultHandler() {
					@InjectHttpOk
					private void success(ResponseEntity entity) {
						
						System.out.println(entity);
						
						if(entity.isSuccessResult()){
							//获取密钥
							String key = PreferUtils.getPrefString(context, "keyvalue", "");
							String rtnObj = JsonUtils.getStr(entity.getResponse(), "rtnObj");
							JSONObject jsonObject = null;
							if(!TextUtils.isEmpty(rtnObj) ) {
								String  keyConfig = HsMedDes.decDes(rtnObj, key);
								try {
									jsonObject = new JSONObject(keyConfig);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// These values are saved only on success, so a failed attempt leaves
							// the previous saved account intact.
							setUserType(context, 1);
							setUserAccount(context, strUserAccount);
							setPassword(context, strPassword);
							
							Log.w("onSignin(context, json)的json为::::", entity.getContentAsString());
							onSignin(context, jsonObject);
							
							if( resultHandler != null){
								Log.w("resultHandler.sendSuccessMessage(statusCode,json)的statusCode，json为::::", entity.getStatus()+","+entity.getContentAsString());
								// On success the handler gets the decrypted object. On failure it
								// gets the raw response.
								resultHandler.sendSuccessMessage(entity.getStatus(), jsonObject);
							}
						}else{
							if( resultHandler != null){
								resultHandler.sendFailureMessage(entity.getStatus(), entity.getResponse());
							}
							ToastUtils.showToast(context, entity.getMessage());
						}
					}
					@InjectHttpErr
					private void fail(ResponseEntity entity) {
						ToastUtils.showToast(context, entity.getMessage());
						// The error message is reported together with the URL. resultHandler is
						// not told about the failure.
						CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, entity.getMessage());
						
					}
				});

			} catch (Exception e) {
				CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, e.getMessage());
			}
		}
	}
	
	//匿名登录 
	public static void anonymSignin(final Context context, final boolean isForeground, final JsonResultHandler resultHandler){
		JSONObject json = new JSONObject();
		// Request code 0x100 selects the anonymous sign-in URL. Unlike patientSignin, no username
		// or password is sent, and terminal is sent as a string.
		final String reqUrl = UrlConfig.getRequestUrl(context,0x100, json);	//100

		try {
			JSONObject params = new JSONObject();

			params.put("hspid", AppConfig.getHospitalID(context));
			params.put("version", AppConfig.getAppVersion(context));
			params.put("token", AppConfig.getUserToken(context));
			params.put("host", AppConfig.getHost(context));
			params.put("port", AppConfig.getPort(context));
			params.put("terminal", AppConfig.getTerminal(context) + "");
			InternetConfig nosessionConfig=new InternetConfig();
			// Sent with sendRequest and its own InternetConfig, with request type 1, rather than
			// sendPostRequest.
			nosessionConfig.setRequest_type(1);
			//anonymous signin
			CloudUtils.sendRequest(reqUrl, params,nosessionConfig, true, context,new JsonResultHandler() {

				@InjectHttpOk
				private void success(ResponseEntity entity) {
					
					System.out.println(entity);
					// The stored key is read once and used by both branches below.
					String key = PreferUtils.getPrefString(context, "keyvalue", "");
					if(entity.isSuccessResult()){
						// With a null handler, or an empty rtnObj, the response is not decrypted
						// and nothing further happens.
						if( resultHandler != null){
							String rtnObj = JsonUtils.getStr(entity.getResponse(), "rtnObj");
							if(!TextUtils.isEmpty(rtnObj)){
								String keyVal = null;
								try {
									// Both checks test the stored key. When it is empty, a key is
									// fetched with getAppConfig and then used; when it is set,
									// both steps are skipped. Only this branch fetches a key; the
									// non-success branch below uses the stored one as it is.
									if(TextUtils.isEmpty(key)){
										keyVal =CommonApiUpsendUtils.getAppConfig(context);
									}
									if(TextUtils.isEmpty(key)){
										key =keyVal;
									}
									String jsonText = HsMedDes.decDes(rtnObj, key);
									JSONObject myJsonObject = new JSONObject(jsonText);
									resultHandler.sendSuccessMessage(entity.getStatus(),myJsonObject);
								} catch (Exception e) {
									e.printStackTrace();
									// A decrypt or parse error turns into a failure message
									// carrying the raw response.
									resultHandler.sendFailureMessage(entity.getStatus(), entity.getResponse());
								}
							}
						}
					}else{
						if( resultHandler != null){
							// A non-success result still decrypts rtnObj and passes it to
							// sendSuccessMessage with the response status. Only decrypt or parse
							// errors reach sendFailureMessage.
							String rtnObj = JsonUtils.getStr(entity.getResponse(), "rtnObj");
							if(!TextUtils.isEmpty(rtnObj)){
								try {
									String jsonText = HsMedDes.decDes(rtnObj, key);
									JSONObject myJsonObject = new JSONObject(jsonText);
									resultHandler.sendSuccessMessage(entity.getStatus(), myJsonObject);
								} catch (Exception e) {
									e.printStackTrace();
									resultHandler.sendFailureMessage(entity.getStatus(), entity.getResponse());
								}
							}
						}
					}
				}
				@InjectHttpErr
				private void fail(ResponseEntity entity) {
					ToastUtils.showToast(context, entity.getMessage());
					CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, "网络请求失败");
					
				}
			});

		} catch (JSONException e1) {
			// Only JSONException from building params is caught here.
			CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, e1.getMessage());
		}
	}

	//用户登出
	public static void userSignout(Context context){

		JSONObject json = new JSONObject();
		final String reqUrl = UrlConfig.getRequestUrl(context,0x103, json);	//103
		try {

			// Sent with no handler, and onSignout runs right after the request is issued, so local
			// state is cleared without waiting for the server. If issuing the request throws,
			// onSignout is skipped and the error is reported.
			CloudUtils.sendGetRequest(reqUrl, false, context, null);
			
			
			onSignout(context);
			
		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(context, reqUrl, e.getMessage());
		}
	}

	//登录 更新数据
	public static void onSignin(Context context, JSONObject json){

		// Marks the user signed in, then copies id and nickname from the decrypted sign-in object.
		setUserSignin(context, true);	//设置已登录
		
		//user info
		setUserId(context, JsonUtils.getStr(json, "id"));
		setNickname(context, JsonUtils.getStr(json, "nickname"));
		
		//如果是医生
		if(getUserType(context) == 3){
			JSONObject jsonDoctor = JsonUtils.getJson(json, "doctor");
			if(jsonDoctor != null){
				String doctorID = JsonUtils.getStr(jsonDoctor, "id");
				
				setDoctorId(context, doctorID);
			}
		}
		Log.w("sendOnlineBroadcast(context)的context为::::", context.toString());
   
	}

	
	//用户注销(登出)
	public static void onSignout(Context context){
		
		// Clears the sign-in flag, user id, password and the remembered patient, fee and report
		// selections. The account and user type are left in place, so a later autoSignin finds an
		// empty password and signs in anonymously.
		setUserSignin(context, false);
		setUserId(context, "");
		setPassword(context, "");
		AppConfig.setLastPatient(context, "", "", "");
		AppConfig.setLastArchivePatient(context, "", "", "");
		AppConfig.setLastFeeHospitalPatient(context, "", "");
		AppConfig.setLastFeePatient(context, "", "");
		AppConfig.setLastReport(context, "", "");
		// Both setLastReport overloads are cleared, because each holds a separate record.
		AppConfig.setLastReport(context, "", "", "", "");
	}

	
}
