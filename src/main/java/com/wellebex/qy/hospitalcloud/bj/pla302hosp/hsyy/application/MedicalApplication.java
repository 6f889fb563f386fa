/*
 * Keeps the running application object in a static field set in onCreate; getInstance returns null
 * before that has run.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application;

import com.android.pc.base.BaseApplication;

public class MedicalApplication extends BaseApplication {

	private static MedicalApplication instance;

	public static MedicalApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
