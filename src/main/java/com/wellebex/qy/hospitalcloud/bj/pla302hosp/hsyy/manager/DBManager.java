/*
 * Lazily opens a single SQLite database of push messages through a process-wide singleton. Its
 * methods then count the unread rows or read every row back as PushData objects built from JSON.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellebex.medclientengine.object.PushData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push messages kept on the phone.
 */
public class DBManager {

	private static DBManager instance;
	private SQLiteOpenHelper mHelper;

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			instance = new DBManager();
		}
		return instance;
	}

	private synchronized SQLiteDatabase db(Context context) {
		if (mHelper == null) {
			// The helper keeps the application context rather than the caller's, so it does not
			// hold on to whichever activity asked first. Later calls reuse the same helper
			// whatever context they pass.
			mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "hsyy.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					db.execSQL("CREATE TABLE push_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT, psTempId TEXT,"
							+ " title TEXT, content TEXT, time INTEGER, is_read INTEGER DEFAULT 0)");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// getWritableDatabase opens the connection on first use and returns the cached one after
		// that.
		return mHelper.getWritableDatabase();
	}

	public int getMsgPushNoReadCount(Context context) {
		Cursor c = db(context).rawQuery("SELECT COUNT(*) FROM push_msg WHERE is_read = ?", new String[]{"0"});
		try {
			// An empty cursor gives 0, but COUNT(*) returns one row even when no message is
			// unread.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	/** All stored messages, newest first. */
	public ArrayList<PushData> queryMsgPushData(Context context) {
		ArrayList<PushData> list = new ArrayList<PushData>();
		Cursor c = db(context).rawQuery("SELECT psTempId, title, content, time, is_read FROM push_msg"
				+ " ORDER BY time DESC, _id DESC", null);
		try {
			while (c.moveToNext()) {
				JSONObject json = new JSONObject();
				json.put("psTempId", c.getString(0));
				json.put("title", c.getString(1));
				json.put("content", c.getString(2));
				json.put("time", c.getLong(3));
				// is_read defaults to 0, and any non-zero value reads as true.
				json.put("read", c.getInt(4) != 0);
				list.add(new PushData(json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return list;
	}
}
