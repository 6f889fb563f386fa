/*
 * Shows an existing patient in the add_patient form and lets the user delete it or save an edited
 * phone number. renderContentView fills the form from the response data, locks the name, ID and
 * card fields, and reveals the delete button. clickRightButton then changes that same pd object
 * and updatePatient posts it. Deleting goes through a confirmation dialog and a DELETE request.
 * Both delete and update return RESULT_OK with the patient in the "data" extra and finish; a
 * delete also adds the "type" and "position" extras.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.wellebex.medclientengine.object.PatientListNewData;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(R.layout.add_patient)
public class PatientDetailActivity extends HsBaseActivity {
	/**
	 * The injection framework fills this from the layout. renderContentView and click read its
	 * views, so it has to be bound before they run.
	 */
	@InjectAll
	Views vs;

	/**
	 * Created in renderContentView and then used by the delete dialog, clickRightButton and
	 * updatePatient, so those paths depend on renderContentView having run first.
	 */
	private PatientListNewData pd;
	/**
	 * Read from the incoming data and used only as the "position" extra of the delete result.
	 */
	private int position;
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject response) {
		// The parsed payload supplies both the patient fields for PatientListNewData and the
		// "position" key.
		JSONObject data = CommonManager.parseToData(response);
		position = JsonUtils.getInt(data, "position");
		
		// Only the phone field stays editable. An update can therefore change the phone but keeps
		// the name, ID and card shown here.
		vs.p_name.setEnabled(false);
		vs.p_id.setEnabled(false);
		vs.p_card.setEnabled(false);
		
		pd = new PatientListNewData(data);
		vs.p_name.setText(pd.getPatientName());
		vs.p_phone.setText(pd.getPhoneNo());
		vs.p_id.setText(pd.getCardNo());
		vs.p_card.setText(pd.getHosMedCard());
		
		// 显示删除按钮
		vs.patient_del_button.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reached through the InjectBinder on patient_del_button. Any other view passed in does
	 * nothing.
	 */
	private void click(View v) {
		if (v == vs.patient_del_button) {
			AlertDialog.Builder builder = new AlertDialog.Builder(PatientDetailActivity.this);
			builder.setMessage("是否要删除就诊人:"+pd.getPatientName()+"信息？");
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					
					String hid = Ioc.getIoc().getConfigValue("hospital_id");
					String ip = Ioc.getIoc().getConfigValue("server_ip");
					String port = Ioc.getIoc().getConfigValue("server_port");
					
					// The patient id travels in the query string, and the DELETE request carries
					// no JSON body.
					final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/qzjData/v11/deletePat?patId="+pd.getPatId();
					CloudUtils.sendDeleteRequest(reqUrl, true, mThis, new JsonResultHandler(){
						@InjectHttpOk
						private void success(ResponseEntity re) {
							if (re.isSuccessResult()) {
							// Returns the removed patient with type "delete" and its position. The
							// toast is shown after finish().
							setResult(Activity.RESULT_OK, getIntent().putExtra("data", pd).putExtra("type", "delete").putExtra("position", position));
							finish();
							ToastUtils.showToast(mThis, "删除就诊人成功！");
							} else {
								ToastUtils.showToast(mThis, re.getMessage());
							}
						}
						@InjectHttpErr
						private void fail(ResponseEntity re) {
							// Unlike the success branch, this error text is read from the "msg"
							// key of the raw response.
							ToastUtils.showToast(mThis, JsonUtils.getStr(re.getResponse(), "msg"));
						}
					});
					
				}
			});
			// Cancel only closes the dialog, and no request is sent.
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
		}
	}
	
	/**
	 * Field names match view ids in add_patient. The InjectBinder annotation routes clicks on
	 * patient_del_button to click.
	 */
	class Views {
		public EditText p_name;
		public EditText p_phone;
		public EditText p_id;
		public EditText p_card;
		@InjectBinder(listeners = OnClick.class, method = "click")
		private Button patient_del_button;
	}
	
	/**
	 * Posts to updatePat. It sends patId plus the edited fields, but not
	 * the work, email, address or post fields.
	 */
	protected void updatePatient(final PatientListNewData pd) {
		try {
			String hid = Ioc.getIoc().getConfigValue("hospital_id");
			String ip = Ioc.getIoc().getConfigValue("server_ip");
			String port = Ioc.getIoc().getConfigValue("server_port");
			
			final String reqUrl = CloudUtils.getServerHost(ip, port) + "/" + hid + "/qzjData/v11/updatePat";
			
			JSONObject jsonObject = new JSONObject();
			
			jsonObject.put("patId", pd.getPatId());
			jsonObject.put("patientName", pd.getPatientName());
			jsonObject.put("sex", pd.getSex());
			jsonObject.put("cardNo", pd.getCardNo());
			jsonObject.put("phoneNo", pd.getPhoneNo());
			jsonObject.put("hasMarry", pd.getHasMarry());
			jsonObject.put("defaultPatFlag", pd.getDefaultPatFlag());
			jsonObject.put("hosMedCard", pd.getHosMedCard());
			
			CloudUtils.sendPostRequest(reqUrl, jsonObject, true, mThis, new JsonResultHandler(){
				@InjectHttpOk
				private void success(ResponseEntity re) {
					System.out.println(re);
					
					if(re.isSuccessResult()){
						// Returns pd, which already holds the new values set by clickRightButton.
						setResult(Activity.RESULT_OK, getIntent().putExtra("data", pd));
						finish();
						ToastUtils.showToast(mThis, "修改成功!");
						
					}else {
						ToastUtils.showToast(mThis,re.getMessage());
					}
				}
				@InjectHttpErr
				private void fail(ResponseEntity re) {
					// On a network failure the fixed request_fail string is shown, not the
					// server's message.
					ToastUtils.showToast(mThis,getResources().getString(R.string.request_fail));
				}
			});
		} catch (Exception e) {
			// Errors while building the JSON or sending are only printed; the user sees no
			// message.
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void clickRightButton(View v) {
		// Checks only that name, phone and ID are non-empty; unlike adding, no regex format checks
		// or fast-click guard apply here.
		TextView tv = (TextView) findViewById(R.id.p_name);
		CharSequence name = tv.getText();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showToast(mThis, "名字不能为空!");
		} else {
			tv = (TextView) findViewById(R.id.p_phone);
			CharSequence phone = tv.getText();
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(mThis, "电话不能为空!");
			} else {
				tv = (TextView) findViewById(R.id.p_id);
				CharSequence id = tv.getText();
				if (TextUtils.isEmpty(id)) {
					ToastUtils.showToast(mThis, "身份证号不能为空!");
				} else {
					tv = (TextView) findViewById(R.id.p_card);
					CharSequence card = tv.getText();
					
					pd.setPatientName(name.toString());
					pd.setPhoneNo(phone.toString());
					pd.setCardNo(id.toString());
					pd.setHosMedCard(card.toString());
					
					// Uses the same parity rule as adding: the 17th character of an 18-character
					// ID, otherwise the last character; even gives 0 and odd gives 1. Because the
					// ID field is locked, this normally recomputes the sex from the stored ID.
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
					
					// pd was updated in place above, so this same object is posted and later
					// returned to the caller.
					updatePatient(pd);
				}
			}
		}
	}
}
