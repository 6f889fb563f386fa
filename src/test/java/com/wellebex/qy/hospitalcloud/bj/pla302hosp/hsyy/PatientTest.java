/*
 * Tests the patient records of the signed-in account: listing, adding with input checks, editing
 * the phone, deleting, refusing changes to another account's patient, and the separate zhiweibing
 * list and detail. Screens are reached through the home and profile screens. Fields are filled,
 * the title's right button saves, and both the UI and the server's stored patients for ME are
 * checked, so a change shown but never posted is caught. Robolectric does not deliver a finished
 * child's result by itself, so back hands it to the list before the list is read again.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.MyPatientDetail;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.healthdoctor.PatientList;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.StartActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient.AddPatientActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient.PatientDetailActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.patient.PatientListToMyActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.HsBaseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDrawable;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PatientTest extends AppTestBase {
	/**
	 * The account every test signs in with; its data starts with two patients, as
	 * listShowsOwnPatients and addRefusals show.
	 */
	private static final String ME = "13800000001";

	@Test
	public void listShowsOwnPatients() {
		PatientListToMyActivity list = list();
		assertEquals("就诊人信息列表", text(list, R.id.title_text));
		assertEquals("新增", text(list, R.id.title_right));
		assertEquals(Arrays.asList("张三", "张小明"), names(list, R.id.screen_list));
	}

	@Test
	public void addPatient() {
		PatientListToMyActivity list = list();
		AddPatientActivity add = openAdd(list);
		save(add, "王五", "13912345678", "110101198001011242", "M9");
		assertTrue(add.isFinishing());
		back(add, list);
		assertEquals(Arrays.asList("张三", "张小明", "王五"), names(list, R.id.screen_list));
		// The new patient is appended as the third record of ME, after the two present at the
		// start.
		JSONObject p = server.patients(ME).get(2);
		// All four values are joined into one string so one assertion covers the posted phone, ID,
		// card and the sex stored for the patient.
		assertEquals("13912345678 110101198001011242 M9 0", p.optString("phoneNo") + " " + p.optString("cardNo") + " "
				+ p.optString("hosMedCard") + " " + p.optInt("sex"));
	}

	@Test
	public void addRefusals() {
		AddPatientActivity add = openAdd(list());
		// Each row holds name, phone, ID and the expected toast. The rows cover each empty field,
		// a phone with a refused prefix, a 17-digit ID and an ID already on file.
		String[][] cases = {{"", "13912345678", "110101198001011242", "名字不能为空"},
				{"王五", "", "110101198001011242", "电话不能为空"}, {"王五", "13912345678", "", "身份证号不能为空"},
				{"王五", "17012345678", "110101198001011242", "手机号码不正确!"},
				{"王五", "13912345678", "11010119800101124", "身份证号码格式不正确!"},
				{"王五", "13912345678", "110101199001011234", "该身份证号的就诊人已存在"}};
		for (String[] c : cases) {
			// The card is left empty each time, and the same screen is reused because no refused
			// save finishes it.
			save(add, c[0], c[1], c[2], "");
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			assertFalse(add.isFinishing());
		}
		// No refused case may reach storage, so ME still has its two starting patients.
		assertEquals(2, server.patients(ME).size());
	}

	@Test
	public void editPhone() {
		PatientListToMyActivity list = list();
		PatientDetailActivity detail = openRow(list, 1);
		assertEquals("张小明", text(detail, R.id.p_name));
		// Name, ID and card are read-only on the detail screen; only the phone can be changed.
		assertFalse(detail.findViewById(R.id.p_name).isEnabled() || detail.findViewById(R.id.p_id).isEnabled()
				|| detail.findViewById(R.id.p_card).isEnabled());
		assertTrue(detail.findViewById(R.id.p_phone).isEnabled());
		((EditText) detail.findViewById(R.id.p_phone)).setText("13911112222");
		tap(detail, R.id.title_right);
		assertTrue(detail.isFinishing());
		assertEquals("13911112222", server.patients(ME).get(1).optString("phoneNo"));
		back(detail, list);
		// Reopening the row after back shows the new phone, so the list's own data was refreshed,
		// not only the server's.
		assertEquals("13911112222", text(openRow(list, 1), R.id.p_phone));
	}

	@Test
	public void deletePatient() {
		PatientListToMyActivity list = list();
		PatientDetailActivity detail = openRow(list, 1);
		confirmDelete(detail, "是否要删除就诊人:张小明信息？");
		assertTrue(detail.isFinishing());
		back(detail, list);
		assertEquals(Arrays.asList("张三"), names(list, R.id.screen_list));
		assertEquals(1, server.patients(ME).size());
	}

	@Test
	public void otherUsersPatientRefused() throws Exception {
		signIn(ME, "123456");
		JSONObject other = new JSONObject(server.patients("13800000002").get(0).toString());
		// Builds the intent the list would send, then puts another account's patient JSON into
		// "data", so the detail screen opens on a record that does not belong to ME.
		Intent i = HsBaseActivity.makeStyle(RuntimeEnvironment.getApplication(), PatientDetailActivity.class, 2, "就诊人信息", "back", "返回", null, "保存");
		PatientDetailActivity detail = start(PatientDetailActivity.class, i.putExtra("data", other.toString()));
		((EditText) detail.findViewById(R.id.p_phone)).setText("13911112222");
		tap(detail, R.id.title_right);
		assertEquals("不能操作其他用户的就诊人", ShadowToast.getTextOfLatestToast());
		confirmDelete(detail, "是否要删除就诊人:李四信息？");
		assertEquals("不能操作其他用户的就诊人", ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());
		// Neither the save nor the delete changed the other account's record on the server.
		assertEquals("13800000002", server.patients("13800000002").get(0).optString("phoneNo"));
	}

	@Test
	public void zhiweibingListAndDetail() throws Exception {
		MainActivity home = signIn(ME, "123456");
		// Setting the second patient's sex to 0 makes the two rows differ, so the loop below
		// expects the male icon first and the female icon second.
		server.patients(ME).get(1).put("sex", 0);
		tap(home, R.id.mui_module_zhiweibing);
		PatientList pl = next(home, PatientList.class);
		assertEquals("治未病", text(pl, R.id.title_text));
		ListView lv = (ListView) pl.findViewById(R.id.lv_often);
		assertEquals(Arrays.asList("张三", "张小明"), names(pl, R.id.lv_often));
		int[] icons = {R.drawable.user_list_male, R.drawable.user_list_female};
		for (int k = 0; k < 2; k++) {
			// getCreatedFromResId tells which drawable resource the row's head icon background
			// came from.
			ShadowDrawable d = shadowOf(lv.getChildAt(k).findViewById(R.id.iv_head_icon).getBackground());
			assertEquals(icons[k], d.getCreatedFromResId());
		}
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		waitIdle();
		MyPatientDetail detail = next(pl, MyPatientDetail.class);
		assertEquals("姓名：张小明\n性别：女\n手机号：13800000001\n身份证号：110101201501011231\n就诊卡号：M0002",
				text(detail, R.id.screen_text));
	}

	/**
	 * Signs in as ME and walks home → profile → patient list.
	 */
	private PatientListToMyActivity list() {
		MainActivity home = signIn(ME, "123456");
		tap(home, R.id.mui_profile);
		StartActivity my = next(home, StartActivity.class);
		tap(my, R.id.fragment_my_patient_layout);
		return next(my, PatientListToMyActivity.class);
	}

	private static AddPatientActivity openAdd(PatientListToMyActivity list) {
		tap(list, R.id.title_right);
		return next(list, AddPatientActivity.class);
	}

	private static PatientDetailActivity openRow(PatientListToMyActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.screen_list);
		// getChildAt only returns laid-out rows, so row must be on screen; position and child are
		// both passed as a real click would pass them.
		lv.performItemClick(lv.getChildAt(row), row, 0);
		return next(list, PatientDetailActivity.class);
	}

	private static void save(Activity a, String name, String phone, String id, String card) {
		// The ids and values arrays are index-aligned: name, phone, ID, card.
		int[] ids = {R.id.p_name, R.id.p_phone, R.id.p_id, R.id.p_card};
		String[] values = {name, phone, id, card};
		for (int k = 0; k < 4; k++) {
			((EditText) a.findViewById(ids[k])).setText(values[k]);
		}
		// The title's right button saves on both the add and the detail screen, so this helper
		// serves both.
		tap(a, R.id.title_right);
	}

	private static void confirmDelete(PatientDetailActivity detail, String question) {
		tap(detail, R.id.patient_del_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message must name the patient, which shows that the right record is about
		// to be deleted.
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitIdle();
	}

	private static void back(Activity from, Activity to) {
		// Passes from's result code and data to to, as the framework would after from finishes;
		// from's own intent names the request being answered.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		waitIdle();
	}

	private static List<String> names(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<>();
		// Only rendered rows are children of the ListView, so the names come back in display order
		// and limited to visible rows.
		for (int k = 0; k < lv.getChildCount(); k++) {
			out.add(((TextView) lv.getChildAt(k).findViewById(R.id.tv_name)).getText().toString());
		}
		return out;
	}
}
