/*
 * Covers the hospital and department screens that the 医院介绍 and 专家咨询 modules open, both of which
 * are DepartListActivity. The tests go from the department grid to a department's doctors and its
 * introduction, and to the hospital introduction with its phone links, floor pictures and map
 * entries. The helpers module, openDept, cells, picture and assertStarted hide the navigation;
 * each opens or checks one step and leaves the started intent to next or shadowOf. Image views
 * count as loaded only when they hold a BitmapDrawable.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.DepartListActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.DepartmentDetailActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.depart.ShowDoctorActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HospitalAroundActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HospitalFloorsActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HospitalGuideActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HospitalIntroActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.hospital.HosptialFloorActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.FlagImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HospitalTest extends AppTestBase {
	/**
	 * Department names the grid must show, in order, for both modules that use it.
	 */
	private static final List<String> DEPTS = Arrays.asList("心血管内科", "消化内科", "儿科", "眼科");

	@Test
	public void departmentsGrid() {
		MainActivity home = launch();
		tap(home, R.id.mui_module_specialdep);
		Intent grid = shadowOf(home).getNextStartedActivity();
		DepartListActivity d;
		// Holding the server's lock keeps the screen from getting hospital data until the block
		// ends. The intro button is therefore clicked before any data exists.
		synchronized (server) { // the server answers nothing yet: 医院介绍 waits for the hospital
			d = Robolectric.buildActivity(DepartListActivity.class, grid).setup().get();
			d.findViewById(R.id.hospitao_js).performClick();
		}
		// The early tap starts nothing. Once the looper is idled, the hospital header fills in and
		// the button stays visible.
		assertNull(shadowOf(d).getNextStartedActivity());
		waitIdle();
		assertEquals("医院介绍", text(d, R.id.title_text));
		assertEquals(DEPTS, cells(d));
		assertEquals(View.VISIBLE, d.findViewById(R.id.hospitao_js).getVisibility());
		assertEquals("示例医院 三级甲等", text(d, R.id.hospital_intro_name_text) + " " + text(d, R.id.hospital_intro_grade_text));
		assertTrue(text(d, R.id.hospital_intro_intro_text).startsWith("示例医院是一所"));
		assertTrue(picture(d, R.id.hospital_intro_head_image));
	}

	@Test
	public void departmentDoctorsAndIntroduction() throws Exception {
		DepartListActivity d = module(R.id.mui_module_specialdep);
		ShowDoctorActivity doctors = openDept(d, 0);
		assertEquals("科室介绍", text(doctors, R.id.title_right));
		ListView lv = (ListView) doctors.findViewById(R.id.screen_list);
		// Department 0 lists two doctors. The first row holds name, department, title and
		// speciality, in that order.
		assertEquals(2, lv.getChildCount());
		assertEquals(Arrays.asList("王建国", "心血管内科", "主任医师", "擅长:高血压、冠心病的诊治"), texts(lv.getChildAt(0)));
		assertEquals("刘芳", texts(lv.getChildAt(1)).get(0));
		// mFlag is private, so it is read reflectively; only the first doctor's avatar has it set.
		// Both avatars must hold a loaded bitmap.
		Field flag = FlagImageView.class.getDeclaredField("mFlag");
		flag.setAccessible(true);
		for (int k = 0; k < 2; k++) {
			FlagImageView photo = (FlagImageView) lv.getChildAt(k).findViewById(R.id.avatar);
			assertEquals(k == 0, flag.get(photo));
			assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		}
		// The title's right button, 科室介绍, opens the department's own introduction.
		tap(doctors, R.id.title_right);
		DepartmentDetailActivity intro = next(doctors, DepartmentDetailActivity.class);
		assertEquals("地点：门诊楼二层\n出诊时间：周一至周五 8:00-17:00", text(intro, R.id.dep_loc_time));
		assertEquals("心血管内科诊治高血压、冠心病、心律失常等疾病。", text(intro, R.id.dep_document));
		assertTrue(picture(intro, R.id.dep_pic));
		// Department 3 has no doctors, so its list has no rows at all.
		assertEquals(0, ((ListView) openDept(d, 3).findViewById(R.id.screen_list)).getChildCount());
	}

	@Test
	public void hospitalIntroductionWithPicture() {
		DepartListActivity d = module(R.id.mui_module_specialdep);
		shadowOf(d.getSystemService(android.telephony.TelephonyManager.class)).setSimCountryIso("cn");
		tap(d, R.id.hospitao_js);
		HospitalIntroActivity h = next(d, HospitalIntroActivity.class);
		List<String> shown = texts(h);
		for (String s : new String[] {"医院介绍", "示例医院", "北京市示例区示例路100号", "乘1路、52路公交车至示例路站下车，向北200米",
				"http://www.hospital-portal.example", "info@hospital-portal.example"}) {
			assertTrue(s, shown.contains(s));
		}
		assertTrue(text(h, R.id.hospital_intro_intro_text).startsWith("示例医院是一所"));
		LinearLayout tels = (LinearLayout) h.findViewById(R.id.hospital_intro_tel_list_layout);
		assertEquals(2, tels.getChildCount());
		for (int k = 0; k < 2; k++) {
			// Each phone line is a link text. The URLSpan in its first 12 characters is clicked,
			// and the resulting intent must be a VIEW of tel: with numbers ending in 1 and 2 in
			// list order.
			URLSpan[] call = ((Spanned) ((TextView) tels.getChildAt(k)).getText()).getSpans(0, 12, URLSpan.class);
			call[0].onClick(tels.getChildAt(k));
			Intent dial = shadowOf(h).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW + " tel:0101000000" + (k + 1), dial.getAction() + " " + dial.getDataString());
		}
		assertTrue(picture(h, R.id.hospital_intro_head_image));
		// Tapping the header picture opens it full size in HosptialFloorActivity.
		tap(h, R.id.hospital_intro_head_image);
		HosptialFloorActivity picture = next(h, HosptialFloorActivity.class);
		assertTrue(picture(picture, R.id.hospital_floor_guide_image));
		tap(h, R.id.hospital_intro_floor_button);
		assertEquals(Arrays.asList("门诊楼", "住院楼"), texts(next(h, HospitalFloorsActivity.class).findViewById(R.id.screen_list)));
		tap(h, R.id.hospital_intro_guide_button);
		// Route and surroundings both get the hospital's coordinates as the "data" extra, the same
		// "a,b" string for each.
		assertStarted(h, HospitalGuideActivity.class, "39.9087,116.2750");
		tap(h, R.id.hospital_intro_around_button);
		assertStarted(h, HospitalAroundActivity.class, "39.9087,116.2750");
	}

	@Test
	public void hospitalWithoutLocation() {
		// Hospital data with a name but no location shows a toast on open. Route and surroundings
		// then start nothing.
		HospitalIntroActivity h = start(HospitalIntroActivity.class, new Intent().putExtra("data", "{\"name\":\"示例医院\"}"));
		assertEquals("医院没有位置信息！", ShadowToast.getTextOfLatestToast());
		tap(h, R.id.hospital_intro_guide_button);
		tap(h, R.id.hospital_intro_around_button);
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void expertConsult() {
		DepartListActivity d = module(R.id.mui_module_cancer);
		assertEquals("专家咨询", text(d, R.id.title_text));
		// 专家咨询 reuses the grid without the hospital header or the intro button, but shows the same
		// departments.
		assertEquals(View.GONE, d.findViewById(R.id.hospital_intro_head_layout).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.hospitao_js).getVisibility());
		assertEquals(DEPTS, cells(d));
		ShowDoctorActivity doctors = openDept(d, 1);
		// The doctor screen keeps the module's title, not 医院介绍.
		assertEquals("专家咨询", text(doctors, R.id.title_text));
		assertEquals("陈明", texts(((ListView) doctors.findViewById(R.id.screen_list)).getChildAt(0)).get(0));
	}

	private static DepartListActivity module(int button) {
		MainActivity home = launch();
		tap(home, button);
		return next(home, DepartListActivity.class);
	}

	private static ShowDoctorActivity openDept(DepartListActivity d, int pos) {
		// The click goes through performItemClick with the cell's view and position, as a touch
		// would. waitIdle lets the doctor list load before the started screen is taken.
		AdapterView<?> grid = (AdapterView<?>) d.findViewById(R.id.cate_grid);
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		waitIdle();
		return next(d, ShowDoctorActivity.class);
	}

	private static void assertStarted(Activity from, Class<?> cls, String data) {
		// Consumes the next started intent and checks its target class and "data" extra; a null
		// intent fails with a NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(data, i.getStringExtra("data"));
	}

	private static boolean picture(Activity a, int id) {
		// Fails when the view doesn't exist. Otherwise returns false while the image is unset or a
		// non-bitmap drawable.
		ImageView v = (ImageView) a.findViewById(id);
		assertNotNull(v);
		return v.getDrawable() instanceof BitmapDrawable;
	}

	private static List<String> cells(Activity a) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.cate_grid);
		List<String> out = new ArrayList<>();
		for (int k = 0; k < grid.getChildCount(); k++) {
			// Cells with empty text are left out, so only named departments are compared.
			String t = ((TextView) grid.getChildAt(k)).getText().toString();
			if (!t.isEmpty()) {
				out.add(t);
			}
		}
		return out;
	}
}
