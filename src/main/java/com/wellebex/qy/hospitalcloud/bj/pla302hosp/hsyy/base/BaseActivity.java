package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

/**
 * A screen that builds its content itself: addMainView puts a layout under the title bar.
 */
public abstract class BaseActivity extends HsBaseActivity {

	protected void addMainView(int layoutId) {
		LayoutInflater.from(this).inflate(layoutId, (ViewGroup) findViewById(R.id.layout_main), true);
	}
}
