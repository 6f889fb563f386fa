/*
 * Rounds the corners of a bitmap by masking it. A rounded rectangle is drawn first, then the
 * source is drawn with SRC_IN, so only the pixels under that shape survive.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtil {

	/** A copy of bitmap with its corners rounded by radius pixels. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		// ARGB_8888 gives the output an alpha channel, so the cut corners stay transparent
		// whatever the input's format.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
