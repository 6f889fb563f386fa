/*
 * Exercises the home screen: what it shows on start, its timed banner and module pages, the side
 * drawer entries, the upgrade check, double back press and the server settings page. Timing is
 * driven by hand. tick moves the main looper's clock, and frames draws the window between ticks so
 * the drawer animation can move. The drawer helper opens the drawer and clicks an item by its
 * label. opened then starts whatever screen the home screen asked for, so each entry can be
 * checked by its title and texts. MODULES lists every module button, its label, the activity class
 * it starts and that screen's title, and is shared by two tests.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.UnderConstructionActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSigninActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.dialog.UpgradeDialog;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MoreFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.BannerImageUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.PreferUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeScreenTest extends AppTestBase {
	/**
	 * Package prefix that the class names in MODULES are appended to; every class name in MODULES
	 * starts with hsyy. except the PatientList entry.
	 */
	private static final String H = "com.wellebex.qy.hospitalcloud.bj.pla302hosp.";
	/** module button id, its label, the screen it opens and that screen's title */
	private static final String[][] MODULES = {
			{"register", "预约挂号", "hsyy.activity.UnderConstructionActivity", "正在建设中"},
			{"healthpedia", "健康百科", "hsyy.activity.healthpedia.KnowledgeMainActivity", "健康百科"},
			{"gravida", "健康孕妈", "hsyy.activity.gravida.AntenatalStartActivity", "健康孕妈"},
			{"medreport", "查报告单", "hsyy.activity.report.ReportEnterActivity", "查报告单"},
			{"specialdep", "医院介绍", "hsyy.activity.depart.DepartListActivity", "医院介绍"},
			{"hospital_nav", "医院导航", "hsyy.activity.hospital.HospitalNavigationActivity", "医院导航"},
			{"goodbirth", "智能导诊", "hsyy.activity.diagnew.SymptomCheckerBackupActivity", "智能导诊"},
			{"medical_guide", "服务指南", "hsyy.activity.media.ServiceActivity", "服务指南"},
			{"satisfaction", "满意度调查", "hsyy.activity.satisfaction.SurveyMainActivity", "满意度调查"},
			{"special_doctor", "特色医技", "hsyy.activity.media.MediaArticleList", "特色医技"},
			{"card_recharge", "一卡通充值", "hsyy.activity.UnderConstructionActivity", "正在建设中"},
			{"searchfree", "费用查询", "hsyy.activity.feequery.FeeEnterActivity", "费用查询"},
			{"zhiweibing", "治未病", "healthdoctor.PatientList", "治未病"},
			{"tj", "体检套餐", "hsyy.activity.examine.TjEnterActivity", "体检套餐"},
			{"linecell", "就诊叫号", "hsyy.activity.cellsystem.CellSystemEnterValiCardActivity", "就诊叫号"},
			{"pay", "支付", "hsyy.activity.UnderConstructionActivity", "正在建设中"},
			{"cancer", "专家咨询", "hsyy.activity.depart.DepartListActivity", "专家咨询"},
			{"health_archive", "健康档案", "hsyy.activity.healtharchive.HealthArchiveEnterActivity", "健康档案"}};

	private static void tick(long ms) {
		// Advances the paused main looper by ms of virtual time, which runs any messages posted
		// with delays up to then, such as banner rotation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String title(Activity a) {
		return text(a, R.id.title_text);
	}

	private static int lit(LinearLayout dots, int drawable) {
		// Returns the index of the first dot whose background was inflated from the given drawable
		// resource, or -1 if none. For example, lit(dots, light) == 2 means the third banner page
		// is current.
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == drawable) {
				return i;
			}
		}
		return -1;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static List<String> dialogTexts() {
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	/** Runs the clock and draws the window, as the drawer slides only while it is drawn. */
	private static void frames(Activity a) {
		View d = a.getWindow().getDecorView();
		// The bitmap takes the decor view's size, so the window must already be laid out:
		// Bitmap.createBitmap rejects a zero width or height.
		Canvas c = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 2; i++) {
			tick(500);
			d.draw(c);
		}
		tick(500);
	}

	/** Opens the drawer with the title bar's left button and taps the item with that label. */
	private static void drawer(MainActivity home, String label) {
		// Drawing first lets any earlier drawer animation settle, so that the title's left button
		// opens a closed drawer.
		frames(home);
		home.findViewById(R.id.title_left).performClick();
		frames(home);
		ListView list = home.findViewById(R.id.mui_leftdrawer);
		assertTrue(((DrawerLayout) home.findViewById(R.id.mui_drawerlayout)).isDrawerOpen(list));
		List<String> items = new ArrayList<>();
		// Item labels are collected from the adapter so the item can be clicked by its label; its
		// position can differ between builds of the drawer.
		for (int i = 0; i < list.getCount(); i++) {
			items.add((String) list.getItemAtPosition(i));
		}
		shadowOf(list).performItemClick(items.indexOf(label));
		// Items that start requests need the looper idled before their toast, dialog or started
		// screen can be checked.
		waitIdle();
	}

	/** Starts the screen that the given one started last. */
	private static Activity opened(Activity from) throws Exception {
		// getNextStartedActivity consumes the intent. The class is loaded by name, so any target
		// type can be started and returned as a plain Activity.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	@Test
	public void startShowsHomeWithAnonymousSession() {
		MainActivity home = launch();
		// The first four texts, in layout order, are the drawer button, app title, sign-in prompt
		// and messages label.
		assertEquals(Arrays.asList("左边", "医院服务", "点击登录", "动态消息"), texts(home).subList(0, 4));
		for (String[] m : MODULES) {
			assertTrue(m[1], texts(home).contains(m[1]));
		}
		// An anonymous start registers a session with the server under an empty user, and stores
		// the server's DES key in the "keyvalue" preference.
		assertTrue(server.sessions().containsValue(""));
		assertEquals(server.desKey(), PreferUtils.getPrefString(home, "keyvalue", ""));
		// At the current release no upgrade dialog pops up on launch; upgradeCheckByHand shows the
		// opposite once a newer release exists.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog() instanceof UpgradeDialog);
		for (int i = 0; i < 4; i++) {
			assertNotNull(new BannerImageUtils().showBannerImages(i));
		}
		ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
		// The guide mask is the last child added to the decor view. A tap replaces mask0 with
		// mask1, the next guide image.
		ImageView mask = (ImageView) decor.getChildAt(decor.getChildCount() - 1);
		assertEquals(R.drawable.mask0, shadowOf(mask.getDrawable()).getCreatedFromResId());
		mask.performClick();
		assertEquals(R.drawable.mask1, shadowOf(((ImageView) decor.getChildAt(decor.getChildCount() - 1)).getDrawable()).getCreatedFromResId());

		LinearLayout dots = home.findViewById(R.id.mui_banner_indicator);
		ViewPager banner = home.findViewById(R.id.mui_banner_imageswitcher);
		assertEquals(4, dots.getChildCount());
		// The banner moves one page every five seconds and wraps after four. Nine readings give
		// pages 0,1,2,3,0,1,2,3,0, and the lit dot has to follow each one.
		for (int i = 0; i < 9; i++) {
			assertEquals(i % 4, banner.getCurrentItem());
			assertEquals(i % 4, lit(dots, R.drawable.ic_mui_indicator_light));
			tick(5000);
		}
		LinearLayout moduleDots = home.findViewById(R.id.mui_module_indicator);
		// Module buttons span two pager pages. The dark dot marks the current one and moves when
		// the pager does.
		assertEquals(2, moduleDots.getChildCount());
		assertEquals(0, lit(moduleDots, R.drawable.ic_module_indicator_dark));
		((ViewPager) home.findViewById(R.id.mui_modules)).setCurrentItem(1);
		assertEquals(1, lit(moduleDots, R.drawable.ic_module_indicator_dark));

		tick(1000);
		home.findViewById(R.id.mui_profile).performClick();
		assertEquals("用户登录", title(next(home, UserSigninActivity.class)));
	}

	@Test
	public void upgradeCheckByHand() {
		MainActivity home = launch();
		drawer(home, "软件升级");
		// With no newer release the check answers with a plain alert: title, "already up to date"
		// message and OK.
		assertEquals(Arrays.asList("在线升级", "客户端已经是最新版本！", "确定"), dialogTexts());
		// The server now reports a newer release, so the same drawer entry shows an UpgradeDialog
		// instead.
		server.setRelease(2);
		drawer(home, "软件升级");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog instanceof UpgradeDialog);
		assertTrue(dialogTexts().containsAll(Arrays.asList("发现新版本", "下载")));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitIdle();
		// Download opens the release address in a VIEW intent; only its http scheme is checked.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("http"));
		// A new launch now shows a new UpgradeDialog on its own, unlike the first launch in
		// startShowsHomeWithAnonymousSession.
		launch();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof UpgradeDialog);
	}

	@Test
	public void backTwiceMovesTaskToBack() {
		MainActivity home = launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows the hint toast. The second, within the hint's window,
		// moves the task to back without finishing the activity and without a second toast.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次返回桌面", toast());
		assertFalse(shadowOf(home).isTaskMovedToBack());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(home).isTaskMovedToBack());
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
	}

	@Test
	public void shareRefusedOrServerDown() {
		MainActivity home = launch();
		// A refused invite gives a specific failure toast and nothing starts.
		server.setInviteRefused(true);
		drawer(home, "分享到");
		assertEquals("获取邀请二维码失败！", toast());
		assertNull(shadowOf(home).getNextStartedActivity());
		// With the server stopped the request fails outright, and the generic request_fail message
		// is shown instead.
		server.stop();
		server = null;
		drawer(home, "分享到");
		assertEquals(home.getString(R.string.request_fail), toast());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void everyModuleButtonOpensItsScreen() throws Exception {
		MainActivity home = launch();
		for (String[] m : MODULES) {
			// special_doctor and every module after it in MODULES sit on the second module page,
			// so the pager is switched there once. The order of MODULES matters.
			if (m[0].equals("special_doctor")) {
				((ViewPager) home.findViewById(R.id.mui_modules)).setCurrentItem(1);
			}
			// Each button's id is found by name, "mui_module_" plus the key, so MODULES needs no
			// resource ids.
			View button = home.findViewById(home.getResources().getIdentifier("mui_module_" + m[0], "id", home.getPackageName()));
			assertEquals(m[1], ((TextView) button).getText().toString());
			button.performClick();
			waitIdle();
			// peek leaves the intent in place for opened. A missing intent fails with the module
			// key as the message, not with a NullPointerException.
			Intent i = shadowOf(home).peekNextStartedActivity();
			assertEquals(m[0], H + m[2], i == null ? null : i.getComponent().getClassName());
			Activity screen = opened(home);
			assertEquals(m[0], m[3], title(screen));
			// Placeholder screens must also show the under-construction text in their body, not
			// only in their title.
			if (screen instanceof UnderConstructionActivity) {
				assertTrue(m[0], texts(screen).contains("正在建设中"));
			}
		}
	}

	@Test
	public void drawerPages() throws Exception {
		// A package with this name is registered before launch; with it installed, this test
		// reaches the drawer's 设置服务器 item.
		PackageInfo debug = new PackageInfo();
		debug.packageName = "com.wellebex.hundsundebug";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(debug);
		MainActivity home = launch();
		drawer(home, "关于我们");
		Activity page = opened(home);
		assertEquals("关于我们", title(page));
		String version = home.getPackageManager().getPackageInfo(home.getPackageName(), 0).versionName;
		// (?s) lets .* cross line breaks, so the about text only needs to contain the app name and
		// then the installed versionName somewhere after it.
		assertTrue(text(page, R.id.screen_text).matches("(?s).*医院服务.*" + version + ".*"));
		drawer(home, "免责声明");
		page = opened(home);
		// Text 0, the back label, is skipped; texts 1 and 2 are the title and the page body.
		assertEquals(Arrays.asList("免责声明", home.getString(R.string.screen_statement)), texts(page).subList(1, 3));
		drawer(home, "建议反馈");
		page = opened(home);
		assertEquals(Arrays.asList("建议反馈", "正在建设中"), texts(page).subList(1, 3));
		drawer(home, "设置");
		page = opened(home);
		assertEquals("设置", title(page));
		assertTrue(((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager().getFragments().get(0) instanceof MoreFragment);
		drawer(home, "分享到");
		page = opened(home);
		assertEquals("分享到", title(page));
		assertTrue(texts(page).contains("扫描二维码下载示例医院客户端"));
		assertNotNull(((ImageView) page.findViewById(R.id.screen_image)).getDrawable());
		drawer(home, "设置服务器");
		page = opened(home);
		assertEquals("设置服务器", title(page));
		EditText host = page.findViewById(R.id.screen_edit), port = page.findViewById(R.id.screen_edit2);
		// The settings page starts with the host and port the tests run against.
		assertEquals(Arrays.asList("127.0.0.1", String.valueOf(PORT)), Arrays.asList(host.getText().toString(), port.getText().toString()));
		// A port 100 above the test server's, where the test expects nothing to be listening.
		String dead = String.valueOf(PORT + 100);
		host.setText("localhost");
		port.setText(dead);
		page.findViewById(R.id.screen_button).performClick();
		// Saving stores the new host and port through AppConfig and closes the page at once.
		assertEquals(Arrays.asList("localhost", dead), Arrays.asList(AppConfig.getHost(home), AppConfig.getPort(home)));
		assertTrue(page.isFinishing());
		// a request that finds no server is reported to the monitor
		tick(1000);
		home.findViewById(R.id.mui_profile).performClick();
		Activity signin = next(home, UserSigninActivity.class);
		signin.findViewById(R.id.user_signin_find_text).performClick();
		waitIdle();
		assertTrue(server.reports().get(0).getString("appITypeUrl").startsWith("http://localhost:" + dead + "/302/req/512"));
	}
}
