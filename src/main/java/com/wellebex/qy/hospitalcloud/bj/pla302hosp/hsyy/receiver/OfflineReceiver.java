/*
 * On the app's offline broadcast, sends a message broadcast with 0 where OnlineReceiver passes the
 * unread push count. It then stops the push service, addressed by its action and limited to this
 * app's package.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;

public class OfflineReceiver extends BroadcastReceiver {

    private static void stopPushService(Context context) {
        ToolUtils.sendMessageBroadcast(context, 0, null);
        Intent service = new Intent("com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.action.PushService");
        service.setPackage(context.getPackageName());
        context.stopService(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = context.getString(R.string.offline_broadcast);

        if (intent.getAction().equals(action)) {

            stopPushService(context);
        }
    }
}
