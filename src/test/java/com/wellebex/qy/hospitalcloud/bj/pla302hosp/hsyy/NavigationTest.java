/*
 * Drives the hospital navigation screens under Robolectric: the navigation home, floor list, floor
 * map, area detail, district chooser, plan web view, surroundings list and map. Each step clicks a
 * view or list row, lets the main looper run, then takes the activity that the previous one
 * started and checks its texts, intent extras or shadow state. The helpers cover the repeated
 * steps. They reach the navigation screen, turn plan pixels into touch coordinates, open the plan
 * page and read the one point of interest from the map overlay.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKPoiInfo;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.DepartListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.*;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTestBase {

	/**
	 * Launches the home screen and taps its hospital navigation module, returning the navigation
	 * activity started by that tap.
	 */
	private static HospitalNavigationActivity navigation() {
		MainActivity home = launch();
		home.findViewById(R.id.mui_module_hospital_nav).performClick();
		return next(home, HospitalNavigationActivity.class);
	}

	/** Taps the floor map where bitmap pixel (bx, by) of the 400x300 plan is shown (fit and centred). */
	private static void tap(Activity a, float bx, float by) {
		// The view is located by its test id; the plan is drawn scaled to fit it and centred, so
		// coordinates are mapped the same way.
		View v = a.findViewById(R.id.test_image);
		// The smaller of the two ratios fits the whole 400x300 plan without distortion. An 800x900
		// view gives s = min(2, 3) = 2, so the plan fills 800x600 with 150 px spare above and
		// below. Bitmap point (100, 80) then lands at x = 0 + 200 = 200, y = 150 + 160 = 310.
		float s = Math.min(v.getWidth() / 400f, v.getHeight() / 300f);
		float x = (v.getWidth() - 400 * s) / 2 + s * bx, y = (v.getHeight() - 300 * s) / 2 + s * by;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, go straight to the view, so the view's
		// own touch handling decides which area was hit.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		waitIdle();
	}

	/**
	 * Opens the plan page from the title's right button and returns the URL its web view loaded
	 * last, which identifies the plan of the district shown.
	 */
	private static String planUrl(Activity floors) {
		floors.findViewById(R.id.title_right).performClick();
		FloorDetailListActivity plan = next(floors, FloorDetailListActivity.class);
		return shadowOf((WebView) plan.findViewById(R.id.fee_webview)).getLastLoadedUrl();
	}

	@Test
	public void floorsToFloorMapAndTaps() {
		HospitalNavigationActivity nav = navigation();
		assertTrue(texts(nav).containsAll(Arrays.asList("示例医院      三级甲等", "北京市示例区示例路100号", "010-10000001,010-10000002")));
		nav.findViewById(R.id.floor_navigation_rel).performClick();
		waitIdle();
		HospitalFloorsActivity floors = next(nav, HospitalFloorsActivity.class);
		// Row 0 is the first building, so the map opened next must carry its name as title.
		assertEquals(Arrays.asList("门诊楼", "住院楼"), rows(floors, R.id.screen_list));
		row(floors, R.id.screen_list, 0);
		FloorMainActivity map = next(floors, FloorMainActivity.class);
		assertEquals("门诊楼", text(map, R.id.title_text));
		tap(map, 100, 80);
		FloorDetailActivity detail = next(map, FloorDetailActivity.class);
		assertEquals("门诊大厅", text(detail, R.id.title_text));
		assertNotNull(((ImageView) detail.findViewById(R.id.hospital_floor_guide_image)).getDrawable());
		tap(map, 200, 150); // between the areas
		tap(map, 300, 220); // area 4 of the plan, which the server does not know
		// Neither of the two taps above may start an activity, so a miss on the plan has to stay
		// silent.
		assertNull(shadowOf(map).getNextStartedActivity());
		String url = planUrl(floors);
		assertEquals("http://127.0.0.1:" + PORT + "/files/plan1.png", url);
		// The cookie store must hold the HSSESSION session cookie for the plan URL, so the web
		// view sends it with its request.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("HSSESSION"));
	}

	@Test
	public void districtChooserAndGuide() throws Exception {
		MainActivity home = launch();
		home.findViewById(R.id.mui_module_specialdep).performClick();
		DepartListActivity depts = next(home, DepartListActivity.class);
		// The department list's intro link is a second route to the floors screen, separate from
		// the navigation module used above.
		depts.findViewById(R.id.hospitao_js).performClick();
		HospitalIntroActivity intro = next(depts, HospitalIntroActivity.class);
		intro.findViewById(R.id.hospital_intro_floor_button).performClick();
		waitIdle();
		HospitalFloorsActivity floors = next(intro, HospitalFloorsActivity.class);
		floors.findViewById(R.id.title_right).performClick();
		NavigationMainActivity chooser = next(floors, NavigationMainActivity.class);
		assertEquals(Arrays.asList("门诊楼", "住院楼"), rows(chooser, R.id.choose_district_list));
		row(chooser, R.id.choose_district_list, 1);
		// Choosing row 1 opens a floors screen limited to that district, so its list has one row
		// and its plan is plan2, not plan1.
		HospitalFloorsActivity one = next(chooser, HospitalFloorsActivity.class);
		assertEquals(Arrays.asList("住院楼"), rows(one, R.id.screen_list));
		assertEquals("http://127.0.0.1:" + PORT + "/files/plan2.png", planUrl(one));
		row(one, R.id.screen_list, 0);
		FloorMainActivity map = next(one, FloorMainActivity.class);
		tap(map, 100, 200);
		FloorDetailActivity detail = next(map, FloorDetailActivity.class);
		// This area has no plan image, so the toast appears and the guide image below stays
		// without a drawable.
		assertEquals("暂无平面图！", ShadowToast.getTextOfLatestToast());
		// The detail screen gets the area as a JSON string extra, which lets the test compare its
		// district id and name with the title.
		JSONObject area = new JSONObject(detail.getIntent().getStringExtra(HsBaseActivity.EXTRA_DATA));
		assertEquals("2", area.getString("hosDistId")); // the area shown is 住院楼's and the title names it
		assertEquals(area.getString("hosHotAreaName"), text(detail, R.id.title_text));
		assertNull(((ImageView) detail.findViewById(R.id.hospital_floor_guide_image)).getDrawable());
		intro.findViewById(R.id.hospital_intro_guide_button).performClick();
		// The guide screen itself starts the map, so next is applied twice before point reads the
		// marker.
		MKPoiInfo poi = point(next(next(intro, HospitalGuideActivity.class), MapActivity.class));
		assertEquals(39908700, poi.pt.getLatitudeE6());
	}

	@Test
	public void mapShowsHospital() throws Exception {
		HospitalNavigationActivity nav = navigation();
		nav.findViewById(R.id.around_navigation_rel).performClick();
		HospitalAroundActivity around = next(nav, HospitalAroundActivity.class);
		row(around, R.id.screen_list, 0);
		MapActivity map = next(around, MapActivity.class);
		MKPoiInfo poi = point(map);
		assertEquals("示例医院", poi.name);
		assertEquals("北京市示例区示例路100号", poi.address);
		assertEquals(39908700, poi.pt.getLatitudeE6());
		assertEquals(116275000, poi.pt.getLongitudeE6());
		MapView view = (MapView) map.findViewById(R.id.baidu_map_view);
		// The map controller is centred on the marker, so the hospital is in view when the map
		// opens.
		assertEquals(poi.pt, view.getController().getCenter());

		nav.findViewById(R.id.map_navigation_rel).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// With no map app installed, the first tap asks whether to download one.
		assertTrue(d.isShowing() && texts(d.getWindow().getDecorView()).contains("未安装地图应用，是否前往下载？"));
		d.findViewById(R.id.positiveButton).performClick();
		// Moving the clock on lets the next tap through instead of dropping it as a repeat.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		nav.findViewById(R.id.map_navigation_rel).performClick();
		// With activity checks on, starting an intent that nothing resolves throws, and that
		// failure produces the toast checked below; checks are turned off again so later starts
		// are recorded.
		shadowOf(nav.getApplication()).checkActivities(true); // no app store either
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		shadowOf(nav.getApplication()).checkActivities(false);
		assertEquals("未找到应用市场！", ShadowToast.getTextOfLatestToast());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.baidu.BaiduMap";
		// Once the map app's package is installed, the same tap starts it directly with an intent
		// bound to that package whose data carries the hospital name.
		shadowOf(nav.getPackageManager()).installPackage(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second tap within 500 ms is ignored
		nav.findViewById(R.id.map_navigation_rel).performClick();
		Intent i = shadowOf(nav).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", i.getPackage());
		assertTrue(i.getDataString().contains("address=示例医院"));
	}

	private static MKPoiInfo point(MapActivity map) {
		try {
			MapView view = (MapView) map.findViewById(R.id.baidu_map_view);
			// Exactly one overlay with exactly one point is required, so a doubled or missing
			// marker fails here.
			assertEquals(1, view.getOverlays().size());
			// The overlay's point list is read from its private mData field through reflection.
			Field f = com.baidu.mapapi.map.PoiOverlay.class.getDeclaredField("mData");
			f.setAccessible(true);
			List<?> data = (List<?>) f.get(view.getOverlays().get(0));
			assertEquals(1, data.size());
			return (MKPoiInfo) data.get(0);
		} catch (ReflectiveOperationException e) {
			// Reflection failures are rethrown unchecked, so callers need no extra exception
			// handling for them.
			throw new RuntimeException(e);
		}
	}
}
