/*
 * Drives sign-up, sign-in, sign-out and password reset through the real screens under Robolectric.
 * Each step's toast is checked through tap, and the stored passwords, questions and sessions are
 * checked on the server replacement. A flow moves from screen to screen through next, which starts
 * whatever the previous screen launched. The tests sign A in with 123456 without signing it up,
 * while NEW has no account until signUp creates one.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.StartActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.*;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.HsMedDes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class AccountTest extends AppTestBase {
	private static final String A = "13800000001", NEW = "13900000001";

	/**
	 * With nobody signed in, the home screen's profile button opens the sign-in screen.
	 */
	private static UserSigninActivity signinScreen() {
		MainActivity home = launch();
		tap(home, R.id.mui_profile);
		return next(home, UserSigninActivity.class);
	}

	/**
	 * True when any open session on the server belongs to the user's id. The phone must be
	 * registered, since server.user gives null otherwise.
	 */
	private static boolean signedIn(String phone) throws Exception {
		return server.sessions().containsValue(server.user(phone).getString("id"));
	}

	/** Home → sign-in → 注册 → phone code → password twice; returns the security-question screen. */
	private static PasswordQuestionActivity signUp(String phone, String password) {
		UserSigninActivity s = signinScreen();
		s.findViewById(R.id.user_signin_signup_layout).performClick();
		UserVerifyActivity v = next(s, UserVerifyActivity.class);
		type(v, R.id.user_verify_phone_edit, phone);
		tap(v, R.id.user_verify_getcode_button);
		// Moving the main looper clock forward 2.5 seconds lets the code-request countdown tick,
		// so the button shows its retry label and stays disabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(text(v, R.id.user_verify_getcode_button).startsWith("再次获取("));
		assertFalse(v.findViewById(R.id.user_verify_getcode_button).isEnabled());
		// The server replacement reports the code it sent to that phone.
		type(v, R.id.user_verify_code_edit, server.smsCode(phone));
		tap(v, R.id.user_verify_next_button);
		UserSignupActivity up = next(v, UserSignupActivity.class);
		type(up, R.id.user_signup_password_edit, password);
		type(up, R.id.user_signup_confirm_edit, password);
		tap(up, R.id.user_signup_signup_button);
		return next(up, PasswordQuestionActivity.class);
	}

	@Test
	public void signUpSavesAnswersAndKeepsThePasswordChangeable() throws Exception {
		PasswordQuestionActivity q = signUp(NEW, "abcdefgh9");
		// Sign-up stores the password as typed and leaves the new user signed in.
		assertEquals("abcdefgh9", server.user(NEW).getString("password"));
		assertTrue(signedIn(NEW));
		assertEquals(Arrays.asList("您母亲的姓名是？", "您的出生地是？", "您小学班主任的姓名是？"), Arrays.asList(
				text(q, R.id.user_passwordquestionone_txt), text(q, R.id.user_passwordquestiontwo_txt),
				text(q, R.id.user_passwordquestionthree_txt)));
		// Only the second question gets an answer, so the server keeps a single entry holding that
		// question.
		type(q, R.id.user_passwordquestiontwo_edit, "北京");
		assertEquals("密保问题设置成功！", tap(q, R.id.user_find_commit_button));
		assertTrue(q.isFinishing());
		JSONArray qs = server.user(NEW).getJSONArray("questions");
		assertEquals(1, qs.length());
		assertEquals("您的出生地是？", qs.getJSONObject(0).getString("question"));
		assertEquals("北京", qs.getJSONObject(0).getString("answer"));
		// the stored password is the form the old-password check reads
		UserPasswordActivity p = start(UserPasswordActivity.class, null);
		type(p, R.id.user_password_old_edit, "abcdefgh9");
		type(p, R.id.user_password_new_edit, "12345678");
		type(p, R.id.user_password_confirm_edit, "12345678");
		assertEquals("密码修改成功！", tap(p, R.id.user_password_submit_button));
		assertEquals("12345678", server.user(NEW).getString("password"));
		// The sign-in screen now prefills the changed password.
		assertEquals("12345678", text(start(UserSigninActivity.class, null), R.id.user_signin_password_edit));
	}

	@Test
	public void signUpSkipsQuestions() throws Exception {
		PasswordQuestionActivity q = signUp(NEW, "123456");
		// The title bar's right button skips the questions: nothing is saved, but the session
		// stays open.
		q.findViewById(R.id.title_right).performClick();
		assertTrue(q.isFinishing());
		assertEquals(0, server.user(NEW).getJSONArray("questions").length());
		assertTrue(signedIn(NEW));
	}

	@Test
	public void signInRefusesAWrongPassword() throws Exception {
		UserSigninActivity s = signinScreen();
		type(s, R.id.user_signin_account_edit, A);
		type(s, R.id.user_signin_password_edit, "654321");
		assertEquals("密码错误", tap(s, R.id.user_signin_signin_button));
		// A wrong password shows a toast, starts no screen and opens no session. Retyping the
		// right one reaches home with the user's name on the profile button.
		assertNull(shadowOf(s).getNextStartedActivity());
		assertFalse(signedIn(A));
		type(s, R.id.user_signin_password_edit, "123456");
		tap(s, R.id.user_signin_signin_button);
		assertEquals("张三", text(next(s, MainActivity.class), R.id.mui_profile_text));
		assertTrue(signedIn(A));
	}

	@Test
	public void signOutEndsTheSession() throws Exception {
		MainActivity home = signIn(A, "123456");
		tap(home, R.id.mui_profile);
		StartActivity my = next(home, StartActivity.class);
		tap(my, R.id.fragment_my_signout_button);
		// In this sign-out dialog, the negative button is the one that goes on to sign out.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		// waitIdle lets the sign-out request finish before the checks run.
		waitIdle();
		assertTrue(my.isFinishing());
		assertFalse(signedIn(A));
		home = launch();
		// After a relaunch the profile button shows its default label again, and no session has
		// reappeared.
		assertEquals(home.getString(R.string.mui_profile), text(home, R.id.mui_profile_text));
		assertFalse(signedIn(A));
	}

	@Test
	public void forgottenPasswordWithQuestionThenSignIn() throws Exception {
		UserSigninActivity s = signinScreen();
		tap(s, R.id.user_signin_find_text);
		MyPasswordValidateCodeActivity c = next(s, MyPasswordValidateCodeActivity.class);
		// The reset runs as the sms code first, then a stored question, then the new password.
		type(c, R.id.user_verify_phone2_edit, A);
		tap(c, R.id.user_verify_getcode2_button);
		type(c, R.id.user_verify_code2_edit, server.smsCode(A));
		tap(c, R.id.user_verify_next2_button);
		MyPasswordValidateQuestionActivity q = next(c, MyPasswordValidateQuestionActivity.class);
		assertEquals("您母亲的姓名是？", text(q, R.id.question_content));
		type(q, R.id.user_passwordquestion_edit, "李娜");
		// A wrong answer is refused with a toast, and the right one opens the new-password screen.
		assertEquals("密保答案错误", tap(q, R.id.user_quesion_commit_button));
		type(q, R.id.user_passwordquestion_edit, "王芳");
		tap(q, R.id.user_quesion_commit_button);
		MyPasswordValidatePasswordActivity p = next(q, MyPasswordValidatePasswordActivity.class);
		type(p, R.id.user_find_password3_edit, "newpass88");
		type(p, R.id.user_find_confirm3_edit, "newpass88");
		assertEquals("修改密码成功！", tap(p, R.id.user_find_commit3_button));
		assertEquals("newpass88", server.user(A).getString("password"));
		// Resetting the password also signs the user in.
		assertTrue(signedIn(A));
		// the sign-in screen offers the stored password as typed; the old one is refused, the new one signs in
		s = start(UserSigninActivity.class, null);
		assertEquals("newpass88", text(s, R.id.user_signin_password_edit));
		type(s, R.id.user_signin_password_edit, "123456");
		assertEquals("密码错误", tap(s, R.id.user_signin_signin_button));
		type(s, R.id.user_signin_password_edit, "newpass88");
		tap(s, R.id.user_signin_signin_button);
		assertEquals("张三", text(next(s, MainActivity.class), R.id.mui_profile_text));
	}

	@Test
	public void unopenedResetScreensWorkWithTheirInput() throws Exception {
		// Screens that normal navigation never opens are started directly, after launch has run
		// the startup steps.
		launch();
		UserFindActivity f = start(UserFindActivity.class, null);
		type(f, R.id.user_find_phone_edit, A);
		tap(f, R.id.user_find_getcode_button);
		type(f, R.id.user_find_code_edit, server.smsCode(A));
		type(f, R.id.user_find_password_edit, "find1234");
		type(f, R.id.user_find_confirm_edit, "find1234");
		assertEquals("密码修改成功！", tap(f, R.id.user_find_commit_button));
		assertTrue(f.isFinishing());
		assertEquals("find1234", server.user(A).getString("password"));
		// MyPasswordValidatePassword2Activity takes the encrypted check reply under "rtnObj"
		f = start(UserFindActivity.class, null);
		type(f, R.id.user_find_phone_edit, A);
		tap(f, R.id.user_find_getcode_button);
		// The vcode is the one just sent by the tap above, so the server accepts this reset.
		String reply = new JSONObject().put("phoneNo", A).put("vcode", server.smsCode(A)).put("usId", "1").toString();
		MyPasswordValidatePassword2Activity p = start(MyPasswordValidatePassword2Activity.class,
				new Intent().putExtra("rtnObj", HsMedDes.encDes(reply, server.desKey())));
		type(p, R.id.user_find_password3_edit, "second12");
		type(p, R.id.user_find_confirm3_edit, "second12");
		assertEquals("修改密码成功！", tap(p, R.id.user_find_commit3_button));
		assertEquals("second12", server.user(A).getString("password"));
		assertTrue(signedIn(A));
	}

	@Test
	public void refusals() throws Exception {
		UserVerifyActivity v = start(UserVerifyActivity.class, null);
		// Each tap reports the first check that fails, in the screen's order: phone, then code
		// entered, then code match.
		assertEquals("请先输入您的手机号码", tap(v, R.id.user_verify_getcode_button));
		type(v, R.id.user_verify_phone_edit, NEW);
		assertEquals("请先输入验证码", tap(v, R.id.user_verify_next_button));
		tap(v, R.id.user_verify_getcode_button);
		// Picks any code other than the one sent: if the real code is 000000, 111111 is used
		// instead.
		type(v, R.id.user_verify_code_edit, server.smsCode(NEW).equals("000000") ? "111111" : "000000");
		assertEquals("验证码错误", tap(v, R.id.user_verify_next_button));
		assertNull(shadowOf(v).getNextStartedActivity());

		// The data extra carries the phone as the verify screen would pass it.
		UserSignupActivity up = start(UserSignupActivity.class, new Intent().putExtra("data", "{\"phone\":\"" + NEW + "\"}"));
		assertEquals("密码不能为空！", tap(up, R.id.user_signup_signup_button));
		type(up, R.id.user_signup_password_edit, "12345");
		type(up, R.id.user_signup_confirm_edit, "12345");
		// Five characters fail the 6 to 16 length rule even when both entries match. The mismatch
		// is caught next, and no user gets created.
		assertEquals("请输入6-16位密码!", tap(up, R.id.user_signup_signup_button));
		type(up, R.id.user_signup_confirm_edit, "123456");
		assertEquals("两次输入的密码不一致！", tap(up, R.id.user_signup_signup_button));
		assertNull(server.user(NEW));
		up = start(UserSignupActivity.class, null); // opened with no verified phone: the phone is typed here
		type(up, R.id.user_signup_password_edit, "123456");
		type(up, R.id.user_signup_confirm_edit, "123456");
		assertEquals("请填写您的手机号码！", tap(up, R.id.user_signup_signup_button));
		// A repeated tap a second later is refused the same way, and no user appears under an
		// empty phone.
		assertEquals("请填写您的手机号码！", tap(up, R.id.user_signup_signup_button));
		assertNull(server.user(""));

		UserSigninActivity s = start(UserSigninActivity.class, null);
		assertEquals("请输入用户账号!", tap(s, R.id.user_signin_signin_button));
		type(s, R.id.user_signin_account_edit, A);
		assertEquals("请输入用户密码!", tap(s, R.id.user_signin_signin_button));
		// Seventeen characters exceed the 16-character limit.
		type(s, R.id.user_signin_password_edit, "12345678901234567");
		assertEquals("请输入6-16位密码!", tap(s, R.id.user_signin_signin_button));

		MyPasswordValidateCodeActivity c = start(MyPasswordValidateCodeActivity.class, null);
		type(c, R.id.user_verify_phone2_edit, "13900000002");
		// An unregistered phone gets a toast and no code is sent, and none of these refusals
		// signed A in.
		assertEquals("该手机号未注册", tap(c, R.id.user_verify_getcode2_button));
		assertNull(server.smsCode("13900000002"));
		assertFalse(signedIn(A));
	}
}
