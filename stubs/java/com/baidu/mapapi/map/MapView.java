// Stand-in for the Baidu map SDK's MapView: no map tiles; a plain View that draws the points of its overlays as labelled markers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController mController = new MapController(this);
	private final List<PoiOverlay> mOverlays = new ArrayList<PoiOverlay>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xF2, 0xEF, 0xE9));
	}

	public MapController getController() {
		return mController;
	}

	/** There are no zoom buttons to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public List<PoiOverlay> getOverlays() {
		return mOverlays;
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		GeoPoint center = mController.getCenter();
		float density = getResources().getDisplayMetrics().density;
		// Pixels per microdegree: the whole globe is 256 << zoom pixels wide.
		double scale = (256 << mController.getZoom()) / 360e6;
		mPaint.setTextSize(14 * density);
		for (PoiOverlay overlay : mOverlays) {
			for (MKPoiInfo poi : overlay.mData) {
				if (poi.pt == null) {
					continue;
				}
				float x = getWidth() / 2f;
				float y = getHeight() / 2f;
				if (center != null) {
					x += (float) ((poi.pt.getLongitudeE6() - center.getLongitudeE6()) * scale);
					y -= (float) ((poi.pt.getLatitudeE6() - center.getLatitudeE6()) * scale);
				}
				mPaint.setColor(Color.RED);
				canvas.drawCircle(x, y, 8 * density, mPaint);
				if (poi.name != null) {
					mPaint.setColor(Color.BLACK);
					canvas.drawText(poi.name, x + 12 * density, y + 5 * density, mPaint);
				}
			}
		}
	}
}
