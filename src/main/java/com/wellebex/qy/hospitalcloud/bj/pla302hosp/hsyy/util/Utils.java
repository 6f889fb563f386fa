/*
 * Provides a SIM check that warns the user with a toast when no card is ready.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/**
 * 此工具类提供一些基础的工具方法
 * 
 */
public class Utils {

	public static boolean existSim(Context pContext) {
		boolean mResult = false;
		TelephonyManager mTelephonyManager = (TelephonyManager) pContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than READY, such as absent or locked, counts as no SIM: a short toast is
		// shown and false is returned.
		if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
			Toast.makeText(pContext, "没有检测到sim卡，不能进行呼叫", Toast.LENGTH_SHORT)
					.show();
		} else {
			mResult = true;
		}
		return mResult;
	}
}
