/*
 * Runs a two-step gesture setup. A GestureContentView in entry mode reports each finished pattern
 * to the callback. The callback compares it with the first pattern held in mFirst, then either
 * asks again, saves and finishes, or resets.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectLayer;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.R;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view.GestureContentView;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view.GestureDrawline;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.ToastUtils;

import org.json.JSONObject;

/**
 * Sets the gesture password: a pattern, then the same pattern again. It is stored as
 * "fingerpasswd" with "isfingerdec" "1" (gesture on); a different second pattern starts over.
 */
@InjectLayer(value = R.layout.screen_frame, parent = R.id.layout_main)
public class GestureEditActivity extends HsBaseActivity {

	@InjectAll
	Views vs;

	private GestureContentView mGestureContentView;
	/**
	 * The first pattern, held while waiting for its confirmation. Null means the next pattern
	 * counts as a first attempt.
	 */
	private String mFirst;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject params) {
		vs.screen_text.setVisibility(View.VISIBLE);
		vs.screen_text.setText(R.string.screen_gesture_draw);
		// Entry mode (false) makes the drawline pass every code to onGestureCodeInput, so the
		// empty password is never compared.
		mGestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallBack() {
			@Override
			public void onGestureCodeInput(String inputCode) {
				// A zero delay clears the drawn points at once, in every branch, so the grid is
				// empty for the next attempt.
				mGestureContentView.clearDrawlineState(0L);
				// Example: a first input 1235 is held. A second 1235 saves it, while 1236 clears
				// mFirst, so the user must draw a new first pattern.
				if (mFirst == null) {
					mFirst = inputCode;
					vs.screen_text.setText(R.string.screen_gesture_again);
				} else if (mFirst.equals(inputCode)) {
					PreferUtils.setPrefString(mThis, "fingerpasswd", inputCode);
					PreferUtils.setPrefString(mThis, "isfingerdec", "1");
					ToastUtils.showToast(mThis, getString(R.string.screen_gesture_saved));
					// RESULT_OK tells a caller that started this screen for a result that the
					// gesture is now set.
					setResult(RESULT_OK);
					finish();
				} else {
					mFirst = null;
					vs.screen_text.setText(R.string.screen_gesture_differ);
				}
			}

			// The drawline calls this and checkedFail only in verify mode, which this screen never
			// uses, so both stay empty.
			@Override
			public void checkedSuccess() {
			}

			@Override
			public void checkedFail() {
			}
		});
		// Adds the square panel to the frame container; without this step the gesture view is
		// never shown.
		mGestureContentView.setParentView(vs.screen_container);
	}

	class Views {
		public TextView screen_text;
		public FrameLayout screen_container;
	}
}
