// Stands in for the maker's ImageViewTouch: an ImageView whose image zooms (pinch, double tap) and pans (drag) through a Matrix.
package com.wellebex.medclientuikit.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mBase = new Matrix();
	private final Matrix mZoom = new Matrix();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoomBy(d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mZoom.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomBy(getZoom() > 1.5f ? 1f / getZoom() : 2f, e.getX(), e.getY());
				return true;
			}
		});
	}

	/** Shows the bitmap fitted into the view; reset also drops the current zoom and pan. */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean reset) {
		setImageBitmap(bitmap);
		if (reset) {
			mZoom.reset();
		}
		fitBase();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBase();
	}

	private void fitBase() {
		Drawable d = getDrawable();
		mBase.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
			mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	private float getZoom() {
		float[] v = new float[9];
		mZoom.getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float x, float y) {
		float target = Math.max(1f, Math.min(MAX_ZOOM, getZoom() * factor));
		if (target == 1f) {
			mZoom.reset();
		} else {
			factor = target / getZoom();
			mZoom.postScale(factor, factor, x, y);
		}
		apply();
	}

	private void apply() {
		Matrix m = new Matrix(mBase);
		m.postConcat(mZoom);
		setImageMatrix(m);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		super.onTouchEvent(event);
		return true;
	}
}
