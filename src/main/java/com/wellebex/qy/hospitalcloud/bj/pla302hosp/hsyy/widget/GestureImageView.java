/*
 * Watches each touch gesture for a tap while passing every event on to ImageViewTouch. A tap's
 * lifted point goes through the inverse image matrix into drawable space and is rescaled to bitmap
 * pixels. The first matching BodyPartData then goes to the listener. Both setListener and
 * setDataList must be called before any tap is reported.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.wellebex.medclientengine.object.BodyPartData;
import com.wellebex.medclientuikit.ui.widget.ImageViewTouch;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 楼层图: zooms and pans like ImageViewTouch; a tap (no drag, one finger) is mapped back to
 * bitmap pixels and reported for the region that contains it.
 */
public class GestureImageView extends ImageViewTouch {

	public interface IBodyPartClickListener {
		void onBodyPartClicked(String regionTag, JSONObject region);
	}

	private ArrayList<BodyPartData> mDataList;
	private IBodyPartClickListener mListener;
	private float mDownX, mDownY;
	private boolean mTap;
	/**
	 * Distance allowed on each axis from the down point before the gesture stops counting as a
	 * tap.
	 */
	private final int mSlop;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setListener(IBodyPartClickListener listener) {
		mListener = listener;
	}

	public void setDataList(ArrayList<BodyPartData> dataList) {
		mDataList = dataList;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mTap = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger means a pinch, so the gesture can no longer be a tap.
			mTap = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mSlop || Math.abs(event.getY() - mDownY) > mSlop) {
				mTap = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTap) {
				// The tap is reported before ImageViewTouch handles the same up event.
				onTap(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void onTap(float x, float y) {
		Matrix inverse = new Matrix();
		// The tap is dropped silently when the listener or the list is missing, when the drawable
		// is not a bitmap, or when the matrix cannot be inverted, such as one scaled to zero.
		if (mListener == null || mDataList == null || !(getDrawable() instanceof BitmapDrawable)
				|| !getImageMatrix().invert(inverse)) {
			return;
		}
		float[] p = {x, y};
		inverse.mapPoints(p);
		// drawable coordinates to bitmap pixels (the drawable may be density-scaled)
		Bitmap bitmap = ((BitmapDrawable) getDrawable()).getBitmap();
		// For a 1000-pixel-wide bitmap with an intrinsic width of 500, drawable x 100 becomes
		// bitmap x 200.
		float bx = p[0] * bitmap.getWidth() / getDrawable().getIntrinsicWidth();
		float by = p[1] * bitmap.getHeight() / getDrawable().getIntrinsicHeight();
		// Regions are tried in list order, so overlapping ones resolve to the first. A point
		// outside all of them reports nothing.
		for (BodyPartData data : mDataList) {
			if (data.contains(bx, by)) {
				mListener.onBodyPartClicked(data.ID, data.toJson());
				return;
			}
		}
	}
}
