/*
 * Shows a floor plan page in a WebView instead of an image. The URL comes from "depsLayout" in the
 * parsed page data. Cookies are synced for it before loading and JavaScript is enabled. A
 * cancelable progress dialog stays up until a page finishes loading, and every link followed
 * inside the page loads in the same WebView.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.CommonManager;
import com.medutilities.JsonUtils;

import org.json.JSONObject;

@InjectLayer(parent=R.id.layout_main, value=R.layout.activity_feedetail)
public class FloorDetailListActivity extends HsBaseActivity {

	private ProgressDialog progress;
	
	//-------UI Views-----
	@InjectAll
	Views vs;
	class Views {
		private WebView fee_webview;
	}
	
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		JSONObject json = CommonManager.parseToData(data);
		String url = JsonUtils.getStr(json, "depsLayout");
		// Cookies are synced before loadUrl so that the first request already carries them.
		AppConfig.synCookies(this, url);
		// 设置能够解析JavaScript
	    vs.fee_webview.getSettings().setJavaScriptEnabled(true);
	    vs.fee_webview.loadUrl(url);
	    
	    progress = ProgressDialog.show(this,"","Loading..."); 
        progress.setCancelable(true); 
	    vs.fee_webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                // 返回true
                return true;
            }
            
            @Override 
            public void onPageFinished(WebView view, String url) { 
            	// onPageFinished can run for each page load, so the dialog is dismissed only while
            	// it is still showing.
            	if(progress.isShowing()) {
                    progress.dismiss();
            	}
            } 
        });
	}

	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing when the activity ends, for example when it is closed
		// before the page finishes.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}
}
