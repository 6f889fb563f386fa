/*
 * Shows one text built from the app name and the installed version name, on the shared text layout
 * placed under the base title bar.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.leftmenu;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;

/**
 * 关于我们: the app's name and version.
 */
@InjectLayer(value = R.layout.screen_text, parent = R.id.layout_main)
public class AboutActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		// Stays empty if the package lookup fails, so the text still renders, just with a blank
		// version.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// screen_about is a format string taking the app name first and the version second.
		vs.screen_text.setText(getString(R.string.screen_about, getString(R.string.app_name), version));
	}

	class Views {
		public TextView screen_text;
	}
}
