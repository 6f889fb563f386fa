/*
 * Tests how messages reach the user: the news badge on the home screen, the stored push message
 * list, the online and offline broadcasts, and queue-call alerts that vibrate, ring and open a
 * floating window. Stored messages live in the push_msg table, reached through DBManager's private
 * db method. The table is emptied before and after each test, and store inserts rows directly.
 * Activities are built with ActivityController, so a test can pause and resume them and check what
 * onResume reloads. Broadcasts go through the application, and their effects are read from the
 * shadows of the vibrator, media player, started services and window manager.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import com.wellebex.medclientuikit.listview.PullToRefreshListView;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.DynamicMessageActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.media.MediaArticleList;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.AppConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application.UrlConfig;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.AppKeyInterface;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.fragment.MessageFragment;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager.DBManager;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.receiver.AlertReceiver;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.service.FxService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

public class MessagesTest extends AppTestBase {
	/**
	 * Prefix of the app's own broadcast actions, such as ONLINE, OFFLINE, ALERT and PushService.
	 */
	private static final String ACTION = "com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.action.";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void clearMessages() throws Exception {
		// Run both before and after each test, so that rows stored by one test never show up in
		// the next one's list or badge.
		db().delete("push_msg", null, null);
	}

	@Test
	public void newsListClearsBadge() {
		ActivityController<MainActivity> home = home();
		assertEquals(View.GONE, badge(home.get()));
		// The stored news time is set older than the server's newest news, so resuming the home
		// screen finds unread news and shows the badge.
		AppConfig.setHospitalDynamicNewData(app, "2024-05-10 08:30:00");
		home.pause().resume();
		waitIdle();
		assertEquals(View.VISIBLE, badge(home.get()));
		tap(home.get().findViewById(R.id.mui_messages));
		// The home screen is paused as it would be behind the news screen, so that resuming it
		// later runs the news check again.
		home.pause();
		DynamicMessageActivity dm = next(home.get(), DynamicMessageActivity.class);
		assertTrue(texts(dm).contains("医院动态"));
		dm.findViewById(R.id.screen_text).performClick();
		MediaArticleList news = next(dm, MediaArticleList.class);
		ListView list = news.findViewById(R.id.mediaarticle_list_listview);
		assertEquals(3, list.getCount());
		assertEquals("新院区正式启用", title(list, 0));
		assertEquals("医院开展义诊活动", title(list, 2));
		// Opening the news list records the newest item's time, which is why the badge goes away
		// when the home screen resumes.
		assertEquals("2024-05-20 09:00:00", AppConfig.getHospitalDynamicNewData(app));
		home.resume();
		waitIdle();
		assertEquals(View.GONE, badge(home.get()));
	}

	@Test
	public void storedMessagesListedWithUnreadMark() throws Exception {
		MainActivity signedIn = signIn("13800000001", "123456");
		assertEquals(View.GONE, badge(signedIn));
		tap(signedIn.findViewById(R.id.mui_messages));
		ActivityController<DynamicMessageActivity> dm = controller(signedIn, DynamicMessageActivity.class);
		ListView list = ((PullToRefreshListView) dm.get().findViewById(R.id.push_list_listview)).getRefreshableView();
		// With no stored messages the empty view shows. It hides after two rows are stored and a
		// pause and resume reloads them.
		assertEquals(View.VISIBLE, dm.get().findViewById(R.id.push_list_no_data).getVisibility());
		store("m1", "检查通知", "请于明天上午空腹抽血", 1716000000000L, 1);
		store("m2", "取药提醒", "请到一楼药房取药", 1716100000000L, 0);
		dm.pause().resume();
		waitIdle();
		assertEquals(View.GONE, dm.get().findViewById(R.id.push_list_no_data).getVisibility());
		assertEquals(2, list.getCount());
		List<String> row = texts(list.getChildAt(0));
		// Rows are ordered newest first: m2 has the later time, so it comes first, with its
		// content as the third text.
		assertEquals("取药提醒", row.get(0));
		assertEquals("请到一楼药房取药", row.get(2));
		// The new mark follows is_read: m2 is unread (0) and shows it, m1 is read (1) and keeps
		// its space hidden.
		assertEquals(View.VISIBLE, mark(list, 0));
		assertEquals(View.INVISIBLE, mark(list, 1));
		MessageFragment f = (MessageFragment) dm.get().getSupportFragmentManager().getFragments().get(0);
		// An update with one new id and one already stored id raises the count only from 2 to 3,
		// since the m1 duplicate isn't added. m3's later time puts it first.
		f.updateMessages(new JSONArray().put(push("m3", "新消息")).put(push("m1", "重复")));
		waitIdle();
		assertEquals(3, list.getCount());
		assertEquals("新消息", texts(list.getChildAt(0)).get(0));
		// A freshly built home screen sees unread messages and shows the badge.
		assertEquals(View.VISIBLE, badge(home().get()));
	}

	@Test
	public void onlineAndOfflineBroadcastsDriveBadge() throws Exception {
		MainActivity signedIn = signIn("13800000001", "123456");
		store("m1", "取药提醒", "请到一楼药房取药", 1716100000000L, 0);
		assertEquals(View.GONE, badge(signedIn));
		// Earlier started services are cleared, so the next one taken is the one the ONLINE
		// broadcast started.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(ACTION + "ONLINE"));
		waitIdle();
		// Going online counts the stored unread message and shows the badge, and starts the push
		// service with the push host. OFFLINE hides the badge again.
		assertEquals(View.VISIBLE, badge(signedIn));
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(ACTION + "PushService", push.getAction());
		assertEquals(UrlConfig.getPushHost(app), push.getStringExtra("push_host"));
		app.sendBroadcast(new Intent(ACTION + "OFFLINE"));
		waitIdle();
		assertEquals(View.GONE, badge(signedIn));
	}

	@Test
	public void alertShowsFloatingWindowAndVibrates() throws Exception {
		// Queue 9's stored settings turn off both vibration and ring, so its alert must not
		// vibrate.
		app.getSharedPreferences(AppKeyInterface.APPCONFIG, Context.MODE_PRIVATE).edit()
				.putString("rmdAlert9", "{\"vibrate\":false,\"ring\":false}").commit();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		alert("9", "外科", "B003");
		assertFalse(shadowOf(vibrator).isVibrating());
		// Discards the service that queue 9's alert started, so that the one taken later belongs
		// to queue 7.
		shadowOf(app).getNextStartedService();
		// The shadow player can only prepare a source it knows. The default ringtone is registered
		// with a 4000 ms duration, and after that time the ring has run out.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(4000, 0));
		alert("7", "内科", "A012");
		// Queue 7 has no stored settings, so the default pattern vibrates.
		assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());
		Field mp = AlertReceiver.class.getDeclaredField("mp");
		mp.setAccessible(true);
		// The player is read from the field of the registered ALERT receiver instance, so its
		// state can be checked over time.
		ShadowMediaPlayer ring = shadowOf((MediaPlayer) mp.get(shadowOf(app).getReceiversForIntent(new Intent(ACTION + "ALERT")).get(0)));
		assertEquals(ShadowMediaPlayer.State.STARTED, ring.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(ShadowMediaPlayer.State.END, ring.getState()); // stopped and released
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(FxService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		// The floating window service starts with the alert's intent. It must add exactly one
		// window showing the department and queue number.
		ServiceController<FxService> service = Robolectric.buildService(FxService.class, intent).create().startCommand(0, 1);
		List<View> views = windows();
		assertEquals(1, views.size());
		assertTrue(texts(views.get(0)).containsAll(List.of("内科", "A012")));
		service.get().onStartCommand(null, 0, 2); // restarted by the system, which hands no intent
		assertTrue(texts(views.get(0)).containsAll(List.of("内科", "A012")));
		// Tapping the window stops the service. Destroying it must remove the window from the
		// window manager.
		views.get(0).findViewById(R.id.float_id).performClick();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertTrue(windows().isEmpty());
	}

	private List<View> windows() {
		// Views currently added through the window manager, as the shadow records them.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private void alert(String queueId, String department, String num) throws Exception {
		// The broadcast carries the alert as a JSON string holding the queue id, department and
		// queue number.
		JSONObject content = new JSONObject().put("queueId", queueId).put("department", department).put("queueNum", num);
		app.sendBroadcast(new Intent(ACTION + "ALERT").putExtra("content", content.toString()));
		waitIdle();
	}

	private ActivityController<MainActivity> home() {
		// Builds a fresh home screen from a launcher intent and lets its start-up requests finish
		// before returning.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		waitIdle();
		return c;
	}

	private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> cls) {
		// Consumes the next intent that the given activity started; it fails if that activity
		// started nothing.
		ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup();
		waitIdle();
		return c;
	}

	private static void tap(View v) {
		// A second of clock time passes before every click made through this helper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		v.performClick();
	}

	private static int badge(MainActivity home) {
		return home.findViewById(R.id.mui_msg_badge).getVisibility();
	}

	private static String title(ListView list, int position) {
		// Builds the row afresh from the adapter, so it works even for rows off screen. Text 1 is
		// the news title.
		return texts(list.getAdapter().getView(position, null, list)).get(1);
	}

	private static int mark(ListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.item_push_list_new_image).getVisibility();
	}

	private static JSONObject push(String id, String title) throws Exception {
		// All pushed messages share one time, later than that of any stored row, so they sort
		// first.
		return new JSONObject().put("psTempId", id).put("title", title).put("content", "").put("time", 1716200000000L);
	}

	private void store(String id, String title, String content, long time, int read) throws Exception {
		// Values are bound as arguments; is_read takes 1 for read and 0 for unread.
		db().execSQL("INSERT INTO push_msg (psTempId, title, content, time, is_read) VALUES (?, ?, ?, ?, ?)",
				new Object[]{id, title, content, time, read});
	}

	private SQLiteDatabase db() throws Exception {
		// db is not public and takes a Context, so it is called reflectively on the DBManager
		// singleton.
		Method m = DBManager.class.getDeclaredMethod("db", Context.class);
		m.setAccessible(true);
		return (SQLiteDatabase) m.invoke(DBManager.getInstance(), app);
	}
}
