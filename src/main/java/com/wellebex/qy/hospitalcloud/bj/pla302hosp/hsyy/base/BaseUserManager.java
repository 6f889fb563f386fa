/*
 * Reads and writes the signed-in user's account, password, id, type, sign-in flag and banner links
 * in the "user" SharedPreferences file, committing each write at once. Getters return null, 0 or
 * false for keys that were never written. The phone number is the stored account itself.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

/**
 * The signed-in user's stored state.
 */
public class BaseUserManager {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	/**
	 * commit writes synchronously, so a read made straight after the call sees the new value.
	 */
	private static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/**
	 * Stays 0 until a type is stored.
	 */
	public static int getUserType(Context context) {
		return prefs(context).getInt("userType", 0);
	}

	public static void setUserType(Context context, int type) {
		prefs(context).edit().putInt("userType", type).commit();
	}

	public static String getUserAccount(Context context) {
		return prefs(context).getString("account", null);
	}

	public static void setUserAccount(Context context, String account) {
		put(context, "account", account);
	}

	public static String getPassword(Context context) {
		return prefs(context).getString("password", null);
	}

	public static void setPassword(Context context, String password) {
		put(context, "password", password);
	}

	/**
	 * Stays false until setUserSignin(true) is called.
	 */
	public static boolean isSignin(Context context) {
		return prefs(context).getBoolean("signin", false);
	}

	public static void setUserSignin(Context context, boolean signin) {
		prefs(context).edit().putBoolean("signin", signin).commit();
	}

	public static String getUserId(Context context) {
		return prefs(context).getString("userId", null);
	}

	public static void setUserId(Context context, String id) {
		put(context, "userId", id);
	}

	public static void setNickname(Context context, String nickname) {
		put(context, "nickname", nickname);
	}

	public static void setDoctorId(Context context, String id) {
		put(context, "doctorId", id);
	}

	/** The account is the phone number the user signed up with. */
	public static String getPhone(Context context) {
		return getUserAccount(context);
	}

	/** The newest link of banner index (1-based), as the banner list gave it. */
	public static String getNewBanner(Context context, int index) {
		// These values live under separate newBanner keys, so writing them never changes what
		// getBanner returns.
		return prefs(context).getString("newBanner" + index, null);
	}

	public static void setNewBanner(Context context, String link, int index) {
		put(context, "newBanner" + index, link);
	}

	/** The link of the banner image shown at index (1-based). */
	public static String getBanner(Context context, int index) {
		// ImagePagerAdapter passes the page position plus 1, so its first page reads banner1.
		return prefs(context).getString("banner" + index, null);
	}

	public static void setBanner(Context context, String link, int index) {
		put(context, "banner" + index, link);
	}

	/** No QQ sign-in is configured. */
	public static Tencent getTencent(Context context) {
		// Always null, so any caller must check the result before using it.
		return null;
	}
}
