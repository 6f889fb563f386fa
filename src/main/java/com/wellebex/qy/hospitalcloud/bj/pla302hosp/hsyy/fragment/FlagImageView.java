/*
 * Image view that, after setFlag(true), paints a filled badge with a white centered label over the
 * image's top right corner; setFlag calls invalidate so the badge appears or disappears on the
 * next draw.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 医生头像: draws a small 专家 badge in the top right corner when the flag is set.
 */
public class FlagImageView extends ImageView {
	private boolean mFlag;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlag(boolean flag) {
		mFlag = flag;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFlag) {
			// Badge sizes follow the view height. At height 80, h is 20, so the box covers the
			// right 40 pixels and the top 20, and the text is 16 pixels on a baseline of 16,
			// centered 20 pixels from the right edge.
			float h = getHeight() / 4f;
			mPaint.setColor(0xffe8541e);
			canvas.drawRect(getWidth() - 2 * h, 0, getWidth(), h, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(h * 0.8f);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("专家", getWidth() - h, h * 0.8f, mPaint);
		}
	}
}
