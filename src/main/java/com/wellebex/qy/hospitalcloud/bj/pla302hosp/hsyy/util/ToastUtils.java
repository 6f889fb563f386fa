/*
 * Shows short toasts, either in the default position or centered on the screen.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A toast in the middle of the screen. */
	public static void showMyToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// Zero offsets keep the toast exactly at the center.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
