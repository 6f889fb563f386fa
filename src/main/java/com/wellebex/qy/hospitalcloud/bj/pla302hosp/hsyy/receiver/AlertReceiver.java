/*
 * Reacts to the app's alert broadcast by forwarding the broadcast's "content" JSON through a
 * service start with the FxService action, so the floating queue window can show it. It then looks
 * up the reminder settings stored for that content's "queueId". Those settings are a JSON string
 * with boolean "vibrate" and "ring" flags, and either, both or neither may fire. The ringtone
 * starts in one Handler post, and a second, delayed post stops and releases it. Both posts share
 * the receiver's single MediaPlayer field.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Vibrator;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.medutilities.JsonUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertReceiver extends BroadcastReceiver {


    /**
     * One player per receiver instance; the start runnable and the delayed stop runnable both act
     * on this same object.
     */
    MediaPlayer mp = new MediaPlayer();

    @Override
    public void onReceive(Context context, Intent intent) {

        // The expected action comes from a string resource, so a broadcast with any other action
        // passes through with no effect.
        String action = context.getString(R.string.alert_broadcast);

        if (intent.getAction().equals(action)) {

            String content = intent.getExtras().getString("content");

            // The service starts before any parsing, so it gets the raw content even when the JSON
            // below fails to parse. Setting the package keeps the intent inside this app.
            Intent myIntent = new Intent();
            myIntent.setAction("com.wellebex.hsyy.FxService");
            myIntent.setPackage(context.getPackageName());
            myIntent.putExtra("content", content);
            context.startService(myIntent);

                try {
                    JSONObject json = new JSONObject(content);

                    String queueId = JsonUtils.getStr(json, "queueId");

                    // Settings are stored per queue id. An empty string means none were saved for
                    // this queue, and then neither vibration nor sound happens.
                    String str = AppConfig.getRmdAlert(context, queueId);

                    if (!str.isEmpty()) {

                        JSONObject jsonSP = new JSONObject(str);

                        boolean vibrate =  JsonUtils.getBoolean(jsonSP, "vibrate");

                        boolean ring =  JsonUtils.getBoolean(jsonSP, "ring");

                        if (vibrate) {

                            // The whole pattern lasts 100 + 400 + 100 + 400 = 1000 ms.
                            long[] pattern = {100, 400, 100, 400};   // 停止 开启 停止 开启
                            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

                            vibrator.vibrate(pattern, -1);              // -1 表示不重复
                        }

                        if (ring) {

                            // A Handler built with no looper argument binds to the current
                            // thread's looper, which is the main thread inside onReceive. The play
                            // step therefore runs after onReceive returns.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    try {

                                        // The lock object is the anonymous Runnable itself, not
                                        // the receiver.
                                        synchronized (this)
                                        {
                                            Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

                                            mp.setDataSource(context, alert);
                                            mp.prepare();

                                            mp.start();

                                            Handler handler = new Handler();
                                            // Stops and frees the player 4000 ms after it starts,
                                            // which caps the ringtone at four seconds.
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {

                                                    mp.stop();
                                                    mp.release();
                                                }
                                            }, 4000);
                                        }
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (SecurityException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    // Reached for malformed content or malformed stored settings; the service
                    // start above has already been issued by then.
                    e.printStackTrace();
                }
        }
    }
}
