/*
 * A loading step with no layout of its own. It requests code 1281 with empty parameters. A
 * successful reply opens the search screen with the item array as text, then finishes this screen;
 * a failure shows a message and stays.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.healthpedia;

import android.os.Bundle;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.CommonApiUpsendUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 健康百科: fetches the knowledge libraries (code 1281, reply "items") and hands them to
 * KnowledgeSearchActivity as its "data", then closes.
 */
public class KnowledgeMainActivity extends HsBaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		// The URL is kept in a final local so the failure handler can report it.
		final String reqUrl = UrlConfig.getRequestUrl(mThis, 1281, new JSONObject());
		CloudUtils.sendGetRequest(reqUrl, true, mThis, new JsonResultHandler() {
			// These annotations route the handler's results to the two methods below.
			@InjectHttpOk
			private void success(ResponseEntity r) {
				// The request reached the server, but the reply can still report failure; then the
				// reply's own message is shown and this screen stays open.
				if (r.isSuccessResult()) {
					openActivity(makeStyle(KnowledgeSearchActivity.class, mModuleType, mTitle, "back", "返回", null, null),
							String.valueOf(JsonUtils.getJsonArray(r.getResponse(), "items")));
					// Finishing here keeps this loading step out of the back stack.
					finish();
				} else {
					ToastUtils.showToast(mThis, r.getMessage());
				}
			}

			@InjectHttpErr
			private void fail(ResponseEntity r) {
				ToastUtils.showToast(mThis, getString(R.string.request_fail));
				// Transport failures are also reported, with the URL and the error message.
				CommonApiUpsendUtils.sendExceptionToServer(mThis, reqUrl, r.getMessage());
			}
		});
	}
}
