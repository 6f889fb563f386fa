/*
 * On the app's online broadcast, publishes the unread push-message count from DBManager and starts
 * the push service with the push host from UrlConfig. It then calls an optional listener, which is
 * held only by this receiver instance and set through setOnlineListener.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.DBManager;

public class OnlineReceiver extends BroadcastReceiver {

    /**
     * Null until setOnlineListener is called; onReceive skips the callback while it is null.
     */
    private OnlineListener mOnlineListener;

    public interface OnlineListener {

        void onLine();
    }

    public OnlineListener getOnlineListener() {
        return mOnlineListener;
    }

    public void setOnlineListener(OnlineListener onlineListener) {
        mOnlineListener = onlineListener;
    }

    private static void startPushService(Context context) {

        ToolUtils.sendMessageBroadcast(context, DBManager.getInstance().getMsgPushNoReadCount(context), null);

        Intent service = new Intent("com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.action.PushService");
        service.putExtra("push_host", UrlConfig.getPushHost(context));
        service.setPackage(context.getPackageName());
        context.startService(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = context.getString(R.string.online_broadcast);

        if (intent.getAction().equals(action)) {

            // The service start is requested before the listener runs, so onLine always comes
            // after that request.
            startPushService(context);

            if (mOnlineListener != null) {
                mOnlineListener.onLine();
            }
        }
    }
}
