/*
 * Turns touches into a gesture code. onSizeChanged places nine point centres, and onTouchEvent
 * collects the points the finger reaches. On release, report either hands the code to the callback
 * or, in verify mode, compares it with the stored password. onDraw paints the points, the joining
 * lines and a trailing line to the finger; a posted runnable clears the selection later.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the 3x3 points and the line through the touched ones. Point k (1-9, by rows) sits at
 * (((k-1)%3 + 0.5) * w/3, ((k-1)/3 + 0.5) * w/3), w = width; the code is the touched digits in order.
 */
public class GestureDrawline extends View {

	/**
	 * Entry mode calls only onGestureCodeInput; verify mode calls only checkedSuccess or
	 * checkedFail.
	 */
	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	/**
	 * True means the code is compared against mPassWord instead of being reported.
	 */
	private final boolean mVerify;
	private final String mPassWord;
	private final GestureCallBack mCallBack;
	/**
	 * Point indexes 0 to 8 in the order touched, each at most once; the code is built from this
	 * list.
	 */
	private final List<Integer> mSelected = new ArrayList<Integer>();
	private final float[] mCx = new float[9];
	private final float[] mCy = new float[9];
	/**
	 * Used both for hit testing and as the drawn circle's radius: 0.3 of a cell.
	 */
	private float mRadius;
	private float mTouchX, mTouchY;
	/**
	 * True between a down and the next up; move and up events outside a stroke are ignored.
	 */
	private boolean mDrawing;
	/**
	 * Set after a failed verify, so the selection draws in the error colour until the next down or
	 * a clear.
	 */
	private boolean mError;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Clears the selection and error state, then redraws; posted by clearDrawlineState.
	 */
	private final Runnable mClear = new Runnable() {
		@Override
		public void run() {
			mSelected.clear();
			mError = false;
			invalidate();
		}
	};

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		mVerify = isVerify;
		mPassWord = passWord;
		mCallBack = callBack;
		mPaint.setStrokeWidth(6);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only the width is used, so the grid assumes a square view. Example: w 900 gives cell
		// 300, centres at 150, 450 and 750 on each axis, and radius 90.
		float cell = w / 3f;
		for (int i = 0; i < 9; i++) {
			mCx[i] = (i % 3 + 0.5f) * cell;
			mCy[i] = (i / 3 + 0.5f) * cell;
		}
		mRadius = cell * 0.3f;
	}

	public void clearDrawlineState(long delayTime) {
		// Runs on the UI thread after delayTime milliseconds; a new stroke cancels it.
		postDelayed(mClear, delayTime);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX();
		mTouchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Cancels any pending clear so it cannot wipe the stroke just started.
			removeCallbacks(mClear);
			mSelected.clear();
			mError = false;
			mDrawing = true;
			selectAt(mTouchX, mTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrawing) {
				selectAt(mTouchX, mTouchY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDrawing) {
				mDrawing = false;
				// A stroke that reached no point reports nothing.
				if (!mSelected.isEmpty()) {
					report();
				}
			}
			break;
		default:
			break;
		}
		// Redrawing on every event lets the trailing line follow the finger.
		invalidate();
		// Returning true keeps this view receiving the move and up events of the stroke.
		return true;
	}

	private void selectAt(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - mCx[i], dy = y - mCy[i];
			// Squared distances avoid a square root. A point is chosen only when a sampled touch
			// position lies inside its circle, and a point already chosen is not added again.
			if (dx * dx + dy * dy <= mRadius * mRadius && !mSelected.contains(i)) {
				mSelected.add(i);
			}
		}
	}

	private void report() {
		StringBuilder code = new StringBuilder();
		// Each digit is the index plus one, so a stroke over indexes 0, 4 and 8 gives the code
		// 159.
		for (int i : mSelected) {
			code.append(i + 1);
		}
		if (!mVerify) {
			mCallBack.onGestureCodeInput(code.toString());
		} else if (code.toString().equals(mPassWord)) {
			mCallBack.checkedSuccess();
		} else {
			// The error flag stays set until the next down or a posted clear.
			mError = true;
			mCallBack.checkedFail();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One colour marks a normal selection and another a failed check; unselected points use a
		// third.
		int color = mError ? 0xffc70c1e : 0xff1e88c8;
		mPaint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < 9; i++) {
			mPaint.setColor(mSelected.contains(i) ? color : 0xffaaaaaa);
			canvas.drawCircle(mCx[i], mCy[i], mRadius, mPaint);
		}
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
		// Each selected point gets a filled dot, and each point after the first is joined to the
		// one before it.
		for (int k = 0; k < mSelected.size(); k++) {
			int i = mSelected.get(k);
			canvas.drawCircle(mCx[i], mCy[i], mRadius / 3, mPaint);
			if (k > 0) {
				int j = mSelected.get(k - 1);
				canvas.drawLine(mCx[j], mCy[j], mCx[i], mCy[i], mPaint);
			}
		}
		// While the finger is down, a line runs from the last chosen point to the current touch.
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(mCx[last], mCy[last], mTouchX, mTouchY, mPaint);
		}
	}
}
