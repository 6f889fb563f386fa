/*
 * Tests the personal details screen: what it shows for the signed-in user, and that nickname, sex
 * and avatar changes reach the server and the home screen. Child screens are run as separate
 * activities and their results are handed back by hand through answer or receiveResult. resumeHome
 * then pauses and resumes the home screen so the test sees what it shows after onResume. The last
 * test checks the toasts shown when the server does not know the user id.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.StartActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.ModifyActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserPersonalActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base.BaseUserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class ProfileTest extends AppTestBase {
	/**
	 * Set by personal(), so resumeHome and refusalsShown may only use it after personal() has run.
	 */
	private MainActivity home;

	private UserPersonalActivity personal() {
		home = signIn("13800000001", "123456");
		return open(open(home, R.id.mui_profile, StartActivity.class), R.id.fragment_my_personal_layout, UserPersonalActivity.class);
	}

	private void resumeHome() {
		// Pausing first keeps the paused-then-resumed order, so the home screen's onResume runs
		// again as on a return to it.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
		waitIdle();
	}

	/** Answers the activity the screen started last with the result of the given one. */
	private static void answer(Activity screen, Activity from) {
		// getNextStartedActivityForResult removes the intent it returns, so each call answers one
		// recorded start.
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		waitIdle();
	}

	@Test
	public void profileShown() {
		UserPersonalActivity p = personal();
		assertEquals("张三", text(p, R.id.txtNickname));
		assertEquals("男", text(p, R.id.txtSex));
		assertEquals("13800000001", text(p, R.id.txtPhone));
		assertEquals("北京市示例区", text(p, R.id.txtAddress));
		assertEquals("示例公司", text(p, R.id.txtCompany));
	}

	@Test
	public void nicknameReachesServerAndHome() throws Exception {
		UserPersonalActivity p = personal();
		p.findViewById(R.id.lytNickname).performClick();
		// peek leaves the intent queued, so answer can take it after the nickname screen has
		// finished.
		Intent i = shadowOf(p).peekNextStartedActivityForResult().intent;
		ModifyActivity m = start(ModifyActivity.class, i);
		assertEquals("更改昵称", text(m, R.id.title_text));
		assertEquals("保存", text(m, R.id.title_right));
		EditText edit = (EditText) m.findViewById(R.id.screen_edit);
		assertEquals("张三", edit.getText().toString());
		edit.setText("老张");
		m.findViewById(R.id.title_right).performClick();
		assertTrue(m.isFinishing());
		answer(p, m);
		assertEquals("老张", text(p, R.id.txtNickname));
		assertEquals("老张", server.user("13800000001").getString("nickname"));
		assertEquals("北京市示例区", server.user("13800000001").getString("address"));
		p.findViewById(R.id.lytSex).performClick(); // a second change in the same visit keeps the first
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_woman_button).performClick();
		waitIdle();
		// The sex change is posted while the nickname set before stays on the server.
		assertEquals(0, server.user("13800000001").getInt("sex"));
		assertEquals("老张", server.user("13800000001").getString("nickname"));
		resumeHome();
		assertEquals("老张", text(home, R.id.mui_profile_text));
	}

	@Test
	public void sexChange() throws Exception {
		// The user starts with marriage status unset, which the later assertion on isMarriage
		// depends on.
		server.user("13800000001").put("isMarriage", -1);
		UserPersonalActivity p = personal();
		p.findViewById(R.id.lytSex).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The man button starts checked because the stored user is male.
		assertTrue(((RadioButton) d.findViewById(R.id.dialog_sex_man_button)).isChecked());
		d.findViewById(R.id.dialog_sex_woman_button).performClick();
		waitIdle();
		assertFalse(d.isShowing());
		assertEquals("女", text(p, R.id.txtSex));
		JSONObject u = server.user("13800000001");
		assertEquals(0, u.getInt("sex"));
		assertEquals(1, u.getInt("isMarriage")); // the JSON built for the change (unset sent as 1) is the one posted
		assertEquals("张三", u.getString("nickname"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does: a missing one gives no picture
	public void pictureCroppedAndUploaded() throws Exception {
		UserPersonalActivity p = personal();
		p.findViewById(R.id.lytMyAvatar).performClick();
		// The avatar dialog's first item starts a content pick, checked by its action below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri picked = Uri.fromFile(png(400));
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(picked, "image/*");
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "gallery";
		cropper.activityInfo.name = "Crop";
		// Registering an activity for the crop intent lets the app find a cropper and start it
		// after the pick.
		shadowOf(p.getPackageManager()).addResolveInfoForIntent(crop, cropper);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(p).getNextStartedActivityForResult().intent;
		// The crop asks for 180 px output, the size of the picture written into place further
		// down.
		assertEquals(180, crop.getIntExtra("outputX", 0));
		// The file the cropper is told to write comes from the crop intent's output extra.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null); // the cropper wrote no file: nothing is sent
		waitIdle();
		assertEquals("", server.user("13800000001").optString("avatar"));
		// Putting a 180x180 picture at the output path imitates a cropper that did write its file.
		assertTrue(png(180).renameTo(cropped));
		shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
		waitIdle();
		assertTrue(server.user("13800000001").getString("avatar").startsWith("http://127.0.0.1:" + PORT + "/files/"));
		// The cropped file is deleted after a successful upload.
		assertFalse(cropped.exists());
		resumeHome();
		Bitmap b = ((BitmapDrawable) home.findViewById(R.id.mui_profile_image).getBackground()).getBitmap();
		// The home screen's profile image is decoded from the uploaded picture, so its size must
		// match the 180 px crop.
		assertEquals(180, b.getWidth());
		assertEquals(180, b.getHeight());
	}

	@Test
	public void refusalsShown() throws Exception {
		UserPersonalActivity p = personal();
		p.findViewById(R.id.lytNickname).performClick();
		// Result code 2 with JSON naming unknown user 999 makes the posted change fail, so the old
		// nickname stays.
		shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), 2,
				new Intent().putExtra("result_data", "{\"usId\":\"999\",\"nickname\":\"老张\"}"));
		waitIdle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("张三", text(p, R.id.txtNickname));
		StartActivity c = open(home, R.id.mui_profile, StartActivity.class);
		// Replacing the stored user id makes the details request fail, so the toast appears and no
		// screen opens.
		BaseUserManager.setUserId(c, "999");
		c.findViewById(R.id.fragment_my_personal_layout).performClick();
		waitIdle();
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	private static File png(int side) throws Exception {
		// A solid red square of the given side, written as PNG to a temporary file, serves as both
		// the picked image and the crop output.
		Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		File f = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
