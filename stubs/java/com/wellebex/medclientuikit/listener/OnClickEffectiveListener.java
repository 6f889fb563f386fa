// Stands in for the maker's OnClickEffectiveListener: a click listener that drops a repeat tap within 500 ms.
package com.wellebex.medclientuikit.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class OnClickEffectiveListener implements View.OnClickListener {

	private long mLast = -500;

	public abstract void onClickEffective(View v);

	@Override
	public void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (now - mLast >= 500) {
			mLast = now;
			onClickEffective(v);
		}
	}
}
