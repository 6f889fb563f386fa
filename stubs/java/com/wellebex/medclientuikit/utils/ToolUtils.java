// Stands in for the maker's ToolUtils: a global double-tap guard and the toolbar message broadcast.
package com.wellebex.medclientuikit.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.medutilities.JsonUtils;
import com.wellebex.medclientuikit.receiver.ToolbarReceiver;

import org.json.JSONObject;

public class ToolUtils {

	private static final long WINDOW = 500;
	private static long sLast = -WINDOW;

	/** True (drop it) when called again within WINDOW ms of the last accepted call. */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		if (now - sLast < WINDOW) {
			return true;
		}
		sLast = now;
		return false;
	}

	/** Broadcasts {"count": count, "msg": msg} to ToolbarReceiver.getAction(context) under extra "data". */
	public static void sendMessageBroadcast(Context context, int count, String msg) {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "count", count);
		JsonUtils.put(json, "msg", msg);
		Intent intent = new Intent(ToolbarReceiver.getAction(context));
		intent.setPackage(context.getPackageName());
		intent.putExtra("data", json.toString());
		context.sendBroadcast(intent);
	}
}
