package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.user.UserSigninActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.time.Duration;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.CloudServer;

/** Runs the app under Robolectric against the server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/** The server_port of the app's own config, so that the app and the server replacement meet. */
	public static final int PORT = configPort();
	protected static CloudServer server;

	@Before
	public void startServer() {
		// the two literal URLs of the code reach the server replacement through the proxy setting
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(PORT));
		if (server == null) {
			server = CloudServer.start(PORT);
		}
		server.reset();
		// the double-tap guard is static and outlives earlier tests, whose clocks started over
		while (ToolUtils.isFastDoubleClick()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	private static int configPort() {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/assets/mvc.properties")) {
			p.load(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return Integer.parseInt(p.getProperty("server_port").trim());
	}

	/** Runs the main looper until no request, download or posted task is pending. */
	public static void waitIdle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && CloudUtils.pending() == 0
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			if (quiet == 3) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("requests still pending");
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		waitIdle();
		return c.get();
	}

	/** The activity the given one started last, created and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(cls.getName())) {
			fail("expected " + cls.getSimpleName() + " but got " + i);
		}
		return start(cls, i);
	}

	/** Taps the view a second after the last tap (the screens drop a quicker repeat); returns the toast it showed, if any. */
	public static String tap(Activity a, int id) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitIdle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the view and starts what it opened. */
	public static <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		tap(from, id);
		return next(from, cls);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks row pos of the list; returns the row's view. */
	public static View row(Activity a, int listId, int pos) {
		ListView l = (ListView) a.findViewById(listId);
		View v = l.getAdapter().getView(pos, null, l);
		l.performItemClick(v, pos, pos);
		return v;
	}

	/** The texts of each row of the list, joined by |. */
	public static List<String> rows(Activity a, int listId) {
		ListView l = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			out.add(String.join("|", texts(l.getAdapter().getView(i, null, l))));
		}
		return out;
	}

	/** Starts the app as the launcher does (anonymous session, reply key fetched). */
	public static MainActivity launch() {
		return start(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Signs in through the home screen's profile button and the sign-in screen; returns the new home screen. */
	public static MainActivity signIn(String phone, String password) {
		MainActivity home = launch();
		home.findViewById(R.id.mui_profile).performClick();
		UserSigninActivity signin = next(home, UserSigninActivity.class);
		((EditText) signin.findViewById(R.id.user_signin_account_edit)).setText(phone);
		((EditText) signin.findViewById(R.id.user_signin_password_edit)).setText(password);
		signin.findViewById(R.id.user_signin_signin_button).performClick();
		waitIdle();
		return next(signin, MainActivity.class);
	}

	public static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
