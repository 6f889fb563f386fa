/*
 * Lists the signed-in user's patients from request code 3848 and keeps the raw items array beside
 * the adapter, so a tapped row maps back to its JSON by position. Opening a patient uses request 2
 * and adding one uses request 1. Both come back through onActivityResult, where any RESULT_OK
 * fetches the whole list again, whatever the request code.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnItemClick;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.UserMode;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.adapter.UserListAdapter;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 就诊人信息列表: the signed-in user's patients (code 3848). A row opens PatientDetailActivity with
 * the patient and its position, 新增 opens AddPatientActivity; the list is fetched again after
 * either returns RESULT_OK.
 */
@InjectLayer(value = R.layout.screen_list, parent = R.id.layout_main)
public class PatientListToMyActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	/**
	 * Raw "items" of the last successful reply, looked up by row position on a tap; null until the
	 * first successful reply.
	 */
	private JSONArray mItems;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		requestPatients();
	}

	private void requestPatients() {
		// Empty params give a URL with no query string, only the code after req/.
		final String reqUrl = UrlConfig.getRequestUrl(mThis, 3848, new JSONObject());
		CloudUtils.sendPostRequest(reqUrl, true, mThis, new JsonResultHandler() {
			@InjectHttpOk
			private void success(ResponseEntity r) {
				// A reply that the server marks unsuccessful keeps the previous list and adapter,
				// and only shows the server's message.
				if (r.isSuccessResult()) {
					mItems = JsonUtils.getJsonArray(r.getResponse(), "items");
					vs.screen_list.setAdapter(new UserListAdapter(mThis, UserMode.parseHSUserListData(r.getResponse())));
				} else {
					ToastUtils.showToast(mThis, r.getMessage());
				}
			}

			// A transport failure shows a toast and also reports the URL and message to the
			// server.
			@InjectHttpErr
			private void fail(ResponseEntity r) {
				ToastUtils.showToast(mThis, getString(R.string.request_fail));
				CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
			}
		});
	}

	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject patient = JsonUtils.getJson(mItems, position);
		// Puts the row position into the patient JSON before it is sent as the data extra, so the
		// detail screen receives the position together with the patient.
		JsonUtils.put(patient, "position", position);
		// Request code 2; the title bar gets a back icon with 返回 and a right-hand 保存 text.
		openActivityForResult(2, makeStyle(PatientDetailActivity.class, mModuleType, "就诊人信息", "back", "返回", null, "保存"),
				patient.toString());
	}

	@Override
	public void clickRightButton(View v) {
		// Request code 1 with null data; onCreate copies only String extras, so the add screen's
		// params hold no "data" key.
		openActivityForResult(1, makeStyle(AddPatientActivity.class, mModuleType, "新增就诊人", "back", "返回", null, "保存"), null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes are handled alike; a cancelled screen leaves the current list as it
		// is.
		if (resultCode == RESULT_OK) {
			requestPatients();
		}
	}

	class Views {
		/**
		 * The listener is bound by the method name string, so renaming itemClick breaks row taps
		 * without a compile error.
		 */
		@InjectBinder(listeners = {OnItemClick.class}, method = "itemClick")
		public ListView screen_list;
	}
}
