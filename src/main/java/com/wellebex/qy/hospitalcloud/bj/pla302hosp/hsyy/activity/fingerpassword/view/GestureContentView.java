/*
 * Wraps one GestureDrawline in a square container. The constructor creates the drawline with the
 * caller's mode, password and callback. onMeasure picks a side from the available width and
 * height, and onLayout stretches the drawline over the whole square. clearDrawlineState forwards
 * to the drawline.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 手势密码面板: a square holding the GestureDrawline (the 3x3 points), as wide as its parent allows.
 */
public class GestureContentView extends ViewGroup {
	private final GestureDrawline mDrawline;

	public GestureContentView(Context context, boolean isVerify, String passWord, GestureDrawline.GestureCallBack callBack) {
		super(context);
		mDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(mDrawline);
	}

	public void setParentView(ViewGroup parent) {
		// Width fills the parent and height wraps, so the parent's width mainly drives the side
		// chosen in onMeasure.
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void clearDrawlineState(long delayTime) {
		mDrawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unspecified width falls back to the screen width. A bounded, positive height then
		// caps the side: 1080 wide and at most 900 high gives a 900 by 900 square.
		int side = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(heightMeasureSpec) > 0) {
			side = Math.min(side, MeasureSpec.getSize(heightMeasureSpec));
		}
		// The drawline is measured at exactly that side in both directions, so its point grid
		// stays square.
		int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
		mDrawline.measure(spec, spec);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The drawline fills the whole square, and derives its grid from the width it gets here.
		mDrawline.layout(0, 0, r - l, b - t);
	}
}
