/*
 * Fetches a URL on AsyncTask's shared thread pool and streams a 2xx body into a file. It then
 * posts to the main looper either success with the file path or failure with a reason.
 * downloadImage names the cache file from the URL's hash, so the same URL always lands in the same
 * file.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wellebex.medclientengine.handler.TextResultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Image downloads: the handler gets the local file path on the main thread.
 */
public class XCloudUtils {

	/** Downloads url into the app's cache folder. */
	public static void downloadImage(Context context, String url, TextResultHandler handler) {
		File file = new File(context.getCacheDir(), "img_" + Integer.toHexString(String.valueOf(url).hashCode()));
		download(url, file, handler);
	}

	static void download(final String url, final File file, final TextResultHandler handler) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					status = conn.getResponseCode();
					// Any 2xx counts as success: 204 / 100 is 2.
					if (status / 100 == 2) {
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0; ) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
					} else {
						// A non-2xx reply writes nothing and becomes a reason such as "404 Not
						// Found".
						error = status + " " + conn.getResponseMessage();
					}
					conn.disconnect();
				} catch (Exception e) {
					// On an exception the partial file is removed, and status stays 0 if no
					// response code was read.
					file.delete();
					// String.valueOf turns a null message into "null", so the reason is never null
					// and the failure branch still runs.
					error = String.valueOf(e.getMessage());
				}
				final int code = status;
				final String reason = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (reason == null) {
							handler.sendSuccessMessage(code, file.getAbsolutePath());
						} else {
							handler.sendFailureMessage(code, reason);
						}
					}
				});
			}
		});
	}
}
