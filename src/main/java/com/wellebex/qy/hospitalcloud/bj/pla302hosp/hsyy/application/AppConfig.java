package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.utilsplus.CloudUtils;
import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util.AppKeyInterface;

/**
 * App settings kept in SharedPreferences; the server host and port start from assets/mvc.properties.
 */
public class AppConfig {

	/** Terminal type sent with the sign-in: Android. */
	private static final int TERMINAL_ANDROID = 1;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(AppKeyInterface.APPCONFIG, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String... values) {
		SharedPreferences.Editor editor = prefs(context).edit();
		for (int i = 0; i < values.length; i++) {
			editor.putString(key + i, values[i]);
		}
		editor.commit();
	}

	/** Nothing to prepare: every value is read when asked for. */
	public static void init(Context context) {
	}

	/** Whether the package is installed. */
	public static boolean checkBrowser(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getHospitalID(Context context) {
		return Ioc.getIoc().getConfigValue("hospital_id");
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getAppVersion(Context context) {
		return packageInfo(context).versionName;
	}

	/** The version code sent to and compared with the server's upgrade check. */
	public static int getUpgradeVersion(Context context) {
		return packageInfo(context).versionCode;
	}

	public static int getServerVeision(Context context) {
		return getUpgradeVersion(context);
	}

	/** The push token; empty, as no push service is registered. */
	public static String getUserToken(Context context) {
		return prefs(context).getString("token", "");
	}

	public static String getHost(Context context) {
		return prefs(context).getString("host", Ioc.getIoc().getConfigValue("server_ip"));
	}

	public static void setHost(Context context, String host) {
		prefs(context).edit().putString("host", host).commit();
	}

	public static String getPort(Context context) {
		return prefs(context).getString("port", Ioc.getIoc().getConfigValue("server_port"));
	}

	public static void setPort(Context context, String port) {
		prefs(context).edit().putString("port", port).commit();
	}

	public static int getTerminal(Context context) {
		return TERMINAL_ANDROID;
	}

	/** Created time of the newest hospital news seen; null before the first list. */
	public static String getHospitalDynamicNewData(Context context) {
		return prefs(context).getString("hosDynamicTime", null);
	}

	public static void setHospitalDynamicNewData(Context context, String time) {
		prefs(context).edit().putString("hosDynamicTime", time).commit();
	}

	public static int getHosDynamicIsNew(Context context) {
		return prefs(context).getInt("hosDynamicIsNew", 0);
	}

	public static void setHosDynamicIsNew(Context context, int isNew) {
		prefs(context).edit().putInt("hosDynamicIsNew", isNew).commit();
	}

	/** The reminder settings of a queue as JSON {vibrate, ring}; both on unless stored otherwise. */
	public static String getRmdAlert(Context context, String queueId) {
		return prefs(context).getString("rmdAlert" + queueId, "{\"vibrate\":true,\"ring\":true}");
	}

	/** Hands the session cookies of the HTTP client to the WebView for url. */
	public static void synCookies(Context context, String url) {
		String cookies = CloudUtils.getCookie();
		if (cookies == null || url == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (String cookie : cookies.split(";")) {
			cookieManager.setCookie(url, cookie.trim());
		}
	}

	public static void setLastPatient(Context context, String id, String name, String card) {
		put(context, "lastPatient", id, name, card);
	}

	public static void setLastArchivePatient(Context context, String id, String name, String card) {
		put(context, "lastArchivePatient", id, name, card);
	}

	public static void setLastFeeHospitalPatient(Context context, String id, String name) {
		put(context, "lastFeeHospitalPatient", id, name);
	}

	public static void setLastFeePatient(Context context, String id, String name) {
		put(context, "lastFeePatient", id, name);
	}

	public static void setLastReport(Context context, String id, String name) {
		put(context, "lastReport", id, name);
	}

	public static void setLastReport(Context context, String id, String name, String card, String type) {
		put(context, "lastReportCard", id, name, card, type);
	}
}
