/*
 * Collects a new patient's name, phone, ID number and hospital card from the add_patient form,
 * checks them, and posts them as JSON to the addPat endpoint. clickRightButton reads and checks
 * the fields, works out sex from the ID number, and passes a PatientAddNewData to addPatient.
 * addPatient serializes it and sends it. When a successful reply's decrypted rtnObj reads "true",
 * the activity returns RESULT_OK with the patient as the "data" extra and finishes; every outcome
 * shows a toast.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.PatientAddNewData;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@InjectLayer(R.layout.add_patient)
public class AddPatientActivity extends HsBaseActivity {
	
	/**
	 * With the full-string matches() in isCorrect, this accepts exactly 11 digits whose first
	 * digit is 1 and whose second is 3, 5 or 8.
	 */
	private String telRegex = "[1][358]\\d{9}";//验证13、15、18开头的手机号
	/**
	 * Under matches() one alternative must cover the whole input: either 15 digits, or 17 digits
	 * followed by a digit or X/x (18 characters).
	 */
	private String cardRegex = "^\\d{15}|^\\d{17}([0-9]|X|x)$";//验证15位和18位身份证号
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject response) {
		
	}
	
	/**
	 * The URL is built from the hospital_id, server_ip and server_port config values. Any
	 * exception while building the JSON or sending is reported to the server with the URL and the
	 * exception message, and no toast is shown.
	 */
	protected void addPatient(final PatientAddNewData pd) {
		String hid = Ioc.getIoc().getConfigValue("hospital_id");
		String ip = Ioc.getIoc().getConfigValue("server_ip");
		String port = Ioc.getIoc().getConfigValue("server_port");
		
		final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/qzjData/v11/addPat";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("patientName", pd.getPatientName());
			jsonObject.put("sex", pd.getSex());
			jsonObject.put("cardNo", pd.getCardNo());
			jsonObject.put("phoneNo", pd.getPhoneNo());
			jsonObject.put("hasMarry", pd.getHasMarry());
			jsonObject.put("workDept", pd.getWorkDept());
			jsonObject.put("email",pd.getEmail());
			jsonObject.put("addr", pd.getAddr());
			jsonObject.put("postNo", pd.getPostNo());
			jsonObject.put("defaultPatFlag", pd.getDefaultPatFlag());
			jsonObject.put("hosMedCard", pd.getHosMedCard());
			jsonObject.put("hosAmnCard", pd.getHosAmnCard());
			jsonObject.put("hosCaseNo", pd.getHosCaseNo());
			
			CloudUtils.sendPostRequest(reqUrl, jsonObject, true, mThis, new JsonResultHandler(){
				@InjectHttpOk
				private void success(ResponseEntity re) {
					System.out.println(re);
					
					if(re.isSuccessResult()){
						String rtfStr = JsonUtils.getStr(re.getResponse(), "rtnObj");
						// rtnObj is decrypted with the key stored under the preference keyvalue,
						// which falls back to an empty string. Only a decrypted value of exactly
						// "true" returns a result.
						String s = HsMedDes.decDes(rtfStr, PreferUtils.getPrefString(mThis, "keyvalue", ""));
				  		if("true".equals(s)){
							// The caller gets the submitted PatientAddNewData back in the "data"
							// extra; the toast below still runs after finish().
							setResult(Activity.RESULT_OK, getIntent().putExtra("data", pd));
							finish();
							
						}
						
				  		//显示信息
						ToastUtils.showToast(mThis,re.getMessage());
						
					}else {
						ToastUtils.showToast(mThis,re.getMessage());
					}
				}
				@InjectHttpErr
				private void fail(ResponseEntity re) {
					ToastUtils.showToast(mThis, re.getMessage());
					// A failed request is both shown to the user and reported to the server with
					// the request URL.
					CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, getResources().getString(R.string.request_fail));
				}
			});
		} catch (Exception e) {
			CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void clickRightButton(View v) {
		setTitleColor(0);
		TextView tv = (TextView) findViewById(R.id.p_name);
		String name = tv.getText().toString();
		// The whole check and submit is skipped while ToolUtils reports a fast repeated click, so
		// a double tap does not post twice.
		if(!ToolUtils.isFastDoubleClick()){
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToast(mThis, "名字不能为空");
			} else {
				tv = (TextView) findViewById(R.id.p_phone);
				String phone = tv.getText().toString();
				if (TextUtils.isEmpty(phone)) {
					ToastUtils.showToast(mThis, "电话不能为空");
				} else {
					tv = (TextView) findViewById(R.id.p_id);
					String id = tv.getText().toString();
					if (TextUtils.isEmpty(id)) {
						ToastUtils.showToast(mThis, "身份证号不能为空");
					} else {
						// Format checks run only after name, phone and ID are all non-empty. The
						// hospital card value is never checked.
						if(!isCorrect(telRegex, phone)){//手机验证
							ToastUtils.showToast(mThis,"手机号码不正确!");
							return ;
						}else if(!isCorrect(cardRegex, id)){//身份验证
							ToastUtils.showToast(mThis,"身份证号码格式不正确!");
							return ;
						}else {
							tv = (TextView) findViewById(R.id.p_card);
							String card = tv.getText().toString();
							
							PatientAddNewData pd = new PatientAddNewData();
							pd.setPatientName(name.toString());
							pd.setPhoneNo(phone.toString());
							pd.setCardNo(id.toString());
							pd.setHosMedCard(card.toString());
							
							// Sex is the parity of one ID digit: the 17th character of an
							// 18-character ID, otherwise the last of the 15 digits. For example,
							// an 18-character ID whose 17th character is 3 is odd and gives sex 1;
							// a 15-digit ID ending in 4 gives 0. The cardRegex check guarantees
							// that this character is a digit, so parseInt succeeds.
							if(id.length()==18) {
								if(Integer.parseInt(id.toString().substring((id.length()-2),(id.length()-1)))%2 ==0){//偶数
									pd.setSex(0);
								}else{
									pd.setSex(1);
								}
							}else{
								if(Integer.parseInt(id.toString().substring((id.length()-1),id.length()))%2 ==0){//偶数
									pd.setSex(0);
								}else{
									pd.setSex(1);
								}
							}
							
							addPatient(pd);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The pattern is compiled on every call, and the whole string must match, not just a prefix.
	 */
	private static boolean isCorrect(String rgx, String res) {
		Pattern p = Pattern.compile(rgx);
		Matcher m = p.matcher(res);
		return m.matches();
	}
}
