/*
 * Tests the security centre: password change and sign-in with the new password, security question
 * answers, and the gesture lock. For the gesture lock it covers setting, verifying, changing,
 * switching off with lockout, and the check at app start. Gestures are drawn by finding the
 * GestureDrawline in the window's view tree and sending a down, moves and an up through its 3x3
 * cell centres. Gesture state is read back from the "fingerpasswd" preference through pref, so
 * each step is checked against what the app stored. Activities opened earlier are reused, and
 * resume re-runs their onResume after a child screen has finished.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.StartActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.GestureEditActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.GestureVerifyActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.fingerpassword.view.GestureDrawline;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.PasswordQuestionActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.PasswordQuestionAnswerActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserFingerPasswordActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserPasswdGuideActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserPasswordActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSafecenterActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.UserManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SafeCentreTest extends AppTestBase {
	private MainActivity home;

	private UserSafecenterActivity safe(String phone, String password) {
		home = signIn(phone, password);
		return open(open(home, R.id.mui_profile, StartActivity.class), R.id.safecenter_my_personal_layout, UserSafecenterActivity.class);
	}

	private static String pref(String key) {
		// The empty default makes a missing key read the same as a cleared one.
		return PreferUtils.getPrefString(org.robolectric.RuntimeEnvironment.getApplication(), key, "");
	}

	private static void resume(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	/**
	 * Depth-first search returning the first GestureDrawline found, or null if the tree has none;
	 * draw needs one on the screen.
	 */
	private static View pad(View v) {
		if (v instanceof GestureDrawline) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View p = pad(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/** Draws the points (1-9 by rows) on the screen's gesture pad. */
	private static void draw(Activity a, String code) {
		View pad = pad(a.getWindow().getDecorView());
		// Rows are taken as the same height as columns. On a 300 px pad, cell is 100, and point 5
		// (d = 4) sits at x = (4 % 3 + 0.5) * 100 = 150, y = (4 / 3 + 0.5) * 100 = 150.
		float cell = pad.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		// The loop runs length + 1 times: a down at the first point, moves through the rest, then
		// an up at the last point, because the index is clamped. "147" gives down at 1, move to 4,
		// move to 7, up at 7.
		for (int k = 0; k <= code.length(); k++) {
			int d = code.charAt(Math.min(k, code.length() - 1)) - '1';
			int action = k == 0 ? MotionEvent.ACTION_DOWN : k == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, (d % 3 + 0.5f) * cell, (d / 3 + 0.5f) * cell, 0));
		}
		waitIdle();
	}

	@Test
	public void changePassword() throws Exception {
		UserPasswordActivity p = open(safe("13800000001", "123456"), R.id.fragment_my_password_layout, UserPasswordActivity.class);
		// The first submit uses a wrong old password; the new and confirm fields keep their values
		// for the second submit.
		type(p, R.id.user_password_old_edit, "111111");
		type(p, R.id.user_password_new_edit, "abc789");
		type(p, R.id.user_password_confirm_edit, "abc789");
		p.findViewById(R.id.user_password_submit_button).performClick();
		waitIdle();
		assertEquals("旧密码输入错误！", ShadowToast.getTextOfLatestToast());
		// The refused change left the stored password as it was.
		assertEquals("123456", server.user("13800000001").getString("password"));
		type(p, R.id.user_password_old_edit, "123456");
		p.findViewById(R.id.user_password_submit_button).performClick();
		waitIdle();
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(p.isFinishing());
		assertEquals("abc789", server.user("13800000001").getString("password"));
		// The sign-in screen is started directly, so it checks the server's stored password: the
		// old one is refused and the new one signs in.
		UserSigninActivity s = start(UserSigninActivity.class, new Intent());
		type(s, R.id.user_signin_account_edit, "13800000001");
		type(s, R.id.user_signin_password_edit, "123456");
		s.findViewById(R.id.user_signin_signin_button).performClick();
		waitIdle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(s, R.id.user_signin_password_edit, "abc789");
		s.findViewById(R.id.user_signin_signin_button).performClick();
		waitIdle();
		assertEquals("张三", text(next(s, MainActivity.class), R.id.mui_profile_text));
	}

	@Test
	public void setAndChangeAnswers() throws Exception {
		UserSafecenterActivity safe = safe("13800000002", "654321");
		PasswordQuestionAnswerActivity a = open(safe, R.id.fragment_my_tippassword_layout, PasswordQuestionAnswerActivity.class);
		assertEquals("你没有设置过密保问题!", text(a, R.id.passwordTip));
		// With no question set, the modify button is hidden and the set button is the way in.
		assertEquals(View.GONE, a.findViewById(R.id.user_find_commit_button).getVisibility());
		PasswordQuestionActivity q = open(a, R.id.user_find_commit_button2, PasswordQuestionActivity.class);
		// The question offered first is captured, so the test holds whatever the screen picks.
		String question = text(q, R.id.user_passwordquestionone_txt);
		type(q, R.id.user_passwordquestionone_edit, "北京");
		q.findViewById(R.id.user_find_commit_button).performClick();
		waitIdle();
		assertEquals("密保问题设置成功！", ShadowToast.getTextOfLatestToast());
		// Reopened from the safe centre, the screen now shows the saved question and answer, with
		// the modify button visible.
		a = open(safe, R.id.fragment_my_tippassword_layout, PasswordQuestionAnswerActivity.class);
		assertEquals(question, text(a, R.id.user_passwordquestionone_txt));
		assertEquals("北京", text(a, R.id.user_passwordquestionone_edit));
		assertEquals(View.VISIBLE, a.findViewById(R.id.user_find_commit_button).getVisibility());
		type(a, R.id.user_passwordquestionone_edit, "上海");
		a.findViewById(R.id.user_find_commit_button).performClick();
		waitIdle();
		assertEquals("密保问题答案修改成功！", ShadowToast.getTextOfLatestToast());
		JSONArray qs = server.user("13800000002").getJSONArray("questions");
		// The modify step overwrote the answer instead of adding a second question.
		assertEquals(1, qs.length());
		assertEquals(question, qs.getJSONObject(0).getString("question"));
		assertEquals("上海", qs.getJSONObject(0).getString("answer"));
	}

	@Test
	public void gestureSetVerifyChangeClear() {
		UserSafecenterActivity safe = safe("13800000001", "123456");
		UserPasswdGuideActivity guide = open(safe, R.id.fragment_my_fingerpassword_layout, UserPasswdGuideActivity.class);
		GestureEditActivity edit = open(guide, R.id.user_questiontip_button, GestureEditActivity.class);
		draw(edit, "1235789");
		assertEquals("请再次绘制手势密码", text(edit, R.id.screen_text));
		// A differing second drawing is rejected, and the two drawings after it start a fresh pair
		// that sets the pattern.
		draw(edit, "147");
		assertEquals("与上次绘制不一致，请重新绘制", text(edit, R.id.screen_text));
		draw(edit, "1235789");
		draw(edit, "1235789");
		assertTrue(edit.isFinishing());
		assertEquals("1235789", pref("fingerpasswd"));
		// set: the switch shows it on; 修改 verifies the old pattern, then a new one is drawn
		UserFingerPasswordActivity finger = open(safe, R.id.fragment_my_fingerpassword_layout, UserFingerPasswordActivity.class);
		CompoundButton sw = (CompoundButton) finger.findViewById(R.id.pushSwitch);
		// With a pattern stored the switch reads unchecked; after the pattern is cleared further
		// down, it reads checked.
		assertFalse(sw.isChecked());
		GestureVerifyActivity verify = open(finger, R.id.modifyFingerLayout, GestureVerifyActivity.class);
		draw(verify, "123");
		assertEquals("密码错误", text(verify, R.id.text_tip));
		draw(verify, "1235789");
		assertEquals("密码正确", ShadowToast.getTextOfLatestToast());
		// After a correct pattern the verify screen starts the edit screen, where the new pattern
		// is drawn twice.
		edit = next(verify, GestureEditActivity.class);
		draw(edit, "74123");
		draw(edit, "74123");
		assertEquals("74123", pref("fingerpasswd"));
		// turning it off: four wrong patterns, then locked even for the right one; a new try clears it
		sw.performClick();
		verify = next(finger, GestureVerifyActivity.class);
		// Four wrong patterns each show the error; the fifth locks the screen.
		for (int i = 0; i < 4; i++) {
			draw(verify, "159");
			assertEquals("密码错误", text(verify, R.id.text_tip));
		}
		draw(verify, "159");
		assertEquals("密码已锁定", text(verify, R.id.text_tip));
		draw(verify, "74123");
		assertEquals("密码已锁定", text(verify, R.id.text_tip));
		// The locked screen refuses the right pattern and leaves the stored one in place.
		assertEquals("74123", pref("fingerpasswd"));
		resume(finger);
		assertFalse(sw.isChecked());
		// A new verify screen starts unlocked, so the right pattern now clears the preference and
		// finishes it.
		sw.performClick();
		verify = next(finger, GestureVerifyActivity.class);
		draw(verify, "74123");
		assertTrue(verify.isFinishing());
		assertEquals("", pref("fingerpasswd"));
		resume(finger);
		assertTrue(sw.isChecked());
		// With no pattern stored, the modify row is hidden.
		assertEquals(View.GONE, finger.findViewById(R.id.modifyFingerLayout).getVisibility());
		// on again from the switch: after the new pattern the switch stays on and nothing asks to close it
		sw.performClick();
		edit = next(finger, GestureEditActivity.class);
		draw(edit, "357");
		draw(edit, "357");
		// The edit screen's result is returned with no data; no further screen may start, and the
		// switch shows the pattern as set.
		shadowOf(finger).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		assertNull(shadowOf(finger).getNextStartedActivity());
		assertFalse(sw.isChecked());
		assertEquals("357", pref("fingerpasswd"));
	}

	@Test
	public void lockAtStart() {
		home = signIn("13800000001", "123456");
		// A stored pattern alone makes the next launch ask for it.
		PreferUtils.setPrefString(home, "fingerpasswd", "258");
		MainActivity locked = launch();
		assertTrue(locked.isFinishing());
		GestureVerifyActivity verify = next(locked, GestureVerifyActivity.class);
		// The verify screen shows the signed-in account's phone number.
		assertEquals("13800000001", text(verify, R.id.text_phone_number));
		draw(verify, "123");
		assertEquals("密码错误", text(verify, R.id.text_tip));
		draw(verify, "258");
		MainActivity main = next(verify, MainActivity.class);
		assertEquals("张三", text(main, R.id.mui_profile_text));
		// After a correct pattern the main screen opens, isloadfinger is "0" and no further screen
		// is started.
		assertEquals("0", pref("isloadfinger"));
		assertNull(shadowOf(main).getNextStartedActivity());
		// 忘记手势 and 其他账号 sign out, clear the gesture and open the sign-in screen
		for (int id : new int[] {R.id.text_forget_gesture, R.id.text_other_account}) {
			// The pattern is stored again in each round because the round before cleared it.
			PreferUtils.setPrefString(home, "fingerpasswd", "258");
			verify = next(launch(), GestureVerifyActivity.class);
			verify.findViewById(id).performClick();
			waitIdle();
			next(verify, UserSigninActivity.class);
			assertEquals("", pref("fingerpasswd"));
			assertFalse(UserManager.isSignin(home));
		}
		// Signed out with no pattern, a launch shows the main screen without asking for a gesture.
		assertFalse(launch().isFinishing());
	}
}
