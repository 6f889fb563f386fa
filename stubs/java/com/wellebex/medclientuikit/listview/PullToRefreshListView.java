// Stands in for the maker's PullToRefreshListView: a layout wrapping a ListView (no caller sets a refresh listener, so no pull gesture).
package com.wellebex.medclientuikit.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends FrameLayout {

	private final ListView mListView;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new ListView(context);
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return mListView;
	}

	/** Ends a refresh; nothing is shown while refreshing, so there is nothing to hide. */
	public void onRefreshComplete() {
	}
}
