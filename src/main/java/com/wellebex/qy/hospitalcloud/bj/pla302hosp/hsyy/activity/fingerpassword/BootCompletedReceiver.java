package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;

/**
 * After a boot, a set gesture is asked for on the next start (GestureVerifyActivity reads "isloadfinger").
 */
public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& !TextUtils.isEmpty(PreferUtils.getPrefString(context, "fingerpasswd", ""))) {
			PreferUtils.setPrefString(context, "isloadfinger", "1");
		}
	}
}
