package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * A fragment of an HsBaseActivity, reachable as mParent once attached.
 */
public class HsBaseFragment extends Fragment {

	protected HsBaseActivity mParent;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HsBaseActivity) {
			mParent = (HsBaseActivity) activity;
		}
	}
}
