// Stands in for the maker's ToolbarReceiver: hands the toolbar message broadcast to the activity as IMessageListener.
package com.wellebex.medclientuikit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.listener.IMessageListener;

import java.lang.ref.WeakReference;

public class ToolbarReceiver extends BroadcastReceiver {

	// The listener that last asked for the action (MainActivity, right before it registers), for when
	// onReceive gets a context that is not the registering activity (as under Robolectric).
	private static WeakReference<IMessageListener> sListener;

	public static String getAction(Context context) {
		if (context instanceof IMessageListener) {
			sListener = new WeakReference<IMessageListener>((IMessageListener) context);
		}
		return context.getPackageName() + ".action.TOOLBAR_MESSAGE";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		IMessageListener listener = context instanceof IMessageListener ? (IMessageListener) context
				: sListener == null ? null : sListener.get();
		if (listener != null) {
			listener.updateMessageInfo(intent.getStringExtra("data"));
		}
	}
}
