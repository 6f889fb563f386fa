// Stand-in for the com.android.pc framework's CloudUtils: HTTP on AsyncTask.THREAD_POOL_EXECUTOR, replies delivered on the main thread to @InjectHttpOk / @InjectHttpErr.
package com.android.pc.utilsplus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.Injector;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.loopj.android.http.RequestParams;
import com.wellebex.medclientengine.handler.JsonResultHandler;

public class CloudUtils
{
	private static final String TAG = "CloudUtils";
	private static final AtomicInteger pending = new AtomicInteger();
	private static final Map<String, String> cookies = new LinkedHashMap<String, String>();

	public static String getServerHost(String ip, String port)
	{
		return "http://" + ip + ":" + port;
	}

	public static void sendGetRequest(String url, boolean progress, Context ctx, JsonResultHandler handler)
	{
		send("GET", url, null, null, progress, ctx, handler);
	}

	public static void sendGetRequest(String url, JSONObject params, boolean progress, Context ctx, JsonResultHandler handler)
	{
		send("GET", url, params, null, progress, ctx, handler);
	}

	public static void sendPostRequest(String url, JSONObject body, boolean progress, Context ctx, JsonResultHandler handler)
	{
		send("POST", url, body, null, progress, ctx, handler);
	}

	public static void sendPostRequest(String url, JSONObject body, Context ctx, JsonResultHandler handler)
	{
		send("POST", url, body, null, true, ctx, handler);
	}

	public static void sendPostRequest(String url, boolean progress, Context ctx, JsonResultHandler handler)
	{
		send("POST", url, null, null, progress, ctx, handler);
	}

	public static void sendDeleteRequest(String url, boolean progress, Context ctx, JsonResultHandler handler)
	{
		send("DELETE", url, null, null, progress, ctx, handler);
	}

	/** A POST: the config's RequestParams files as multipart/form-data, else params as the JSON body. */
	public static void sendRequest(String url, JSONObject params, InternetConfig config, boolean progress, Context ctx, JsonResultHandler handler)
	{
		send("POST", url, params, config, progress, ctx, handler);
	}

	/** Requests started and not yet delivered. */
	public static int pending()
	{
		return pending.get();
	}

	/** The session cookie header, null when none is kept. */
	public static String getCookie()
	{
		synchronized (cookies) {
			if (cookies.isEmpty()) {
				return null;
			}
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : cookies.entrySet()) {
				sb.append(sb.length() == 0 ? "" : "; ").append(e.getKey()).append('=').append(e.getValue());
			}
			return sb.toString();
		}
	}

	private static void send(final String method, String url, final JSONObject params, final InternetConfig config, boolean progress, Context ctx, final Object handler)
	{
		if (params != null && !"POST".equals(method)) {
			url += (url.contains("?") ? "&" : "?") + query(params);
		}
		final String u = url;
		ProgressDialog dialog = null;
		if (progress && ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			try {
				dialog = ProgressDialog.show(ctx, null, "请稍候...");
			} catch (RuntimeException e) {
				Log.w(TAG, "no progress dialog", e);
			}
		}
		final ProgressDialog shown = dialog;
		final Handler main = new Handler(Looper.getMainLooper());
		pending.incrementAndGet();
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			final ResponseEntity r = request(method, u, "POST".equals(method) ? params : null, config);
			main.post(() -> {
				try {
					if (shown != null) {
						try {
							shown.dismiss();
						} catch (RuntimeException e) {
							Log.w(TAG, "dismiss", e);
						}
					}
					deliver(handler, r);
				} finally {
					pending.decrementAndGet();
				}
			});
		});
	}

	private static String query(JSONObject params)
	{
		StringBuilder sb = new StringBuilder();
		try {
			for (Iterator<String> it = params.keys(); it.hasNext();) {
				String k = it.next();
				sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(k, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(params.opt(k)), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static ResponseEntity request(String method, String url, JSONObject body, InternetConfig config)
	{
		HttpURLConnection c = null;
		try {
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(30000);
			c.setRequestMethod(method);
			String cookie = getCookie();
			if (cookie != null && (config == null || config.getRequest_type() != 1)) {
				c.setRequestProperty("Cookie", cookie);
			}
			Map<String, RequestParams.FileWrapper> files = config == null ? null : files(config.getParams());
			if (files != null && !files.isEmpty()) {
				writeMultipart(c, files);
			} else if ("POST".equals(method)) {
				c.setDoOutput(true);
				if (body != null) {
					c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				}
				OutputStream out = c.getOutputStream();
				out.write(body == null ? new byte[0] : body.toString().getBytes("UTF-8"));
				out.close();
			}
			int status = c.getResponseCode();
			keepCookies(c);
			String text = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
			return new ResponseEntity(status, text, status / 100 == 2 ? null : "HTTP " + status);
		} catch (Exception e) {
			Log.w(TAG, method + " " + url + " failed: " + e);
			return new ResponseEntity(0, null, e.toString());
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, RequestParams.FileWrapper> files(RequestParams params) throws Exception
	{
		if (params == null) {
			return null;
		}
		Field f = RequestParams.class.getDeclaredField("fileParams");
		f.setAccessible(true);
		return (Map<String, RequestParams.FileWrapper>) f.get(params);
	}

	private static void writeMultipart(HttpURLConnection c, Map<String, RequestParams.FileWrapper> files) throws Exception
	{
		String boundary = "----hs" + System.currentTimeMillis();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = c.getOutputStream();
		for (Map.Entry<String, RequestParams.FileWrapper> e : files.entrySet()) {
			File file = e.getValue().file;
			String name = e.getValue().customFileName != null ? e.getValue().customFileName : file.getName();
			String type = e.getValue().contentType != null ? e.getValue().contentType : "application/octet-stream";
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + name
					+ "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static void keepCookies(HttpURLConnection c)
	{
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(h.getKey())) {
				continue;
			}
			for (String v : h.getValue()) {
				String pair = v.split(";", 2)[0];
				int eq = pair.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String name = pair.substring(0, eq).trim();
				String value = pair.substring(eq + 1).trim();
				synchronized (cookies) {
					if (value.isEmpty()) {
						cookies.remove(name);
					} else {
						cookies.put(name, value);
					}
				}
			}
		}
	}

	private static String read(InputStream in) throws Exception
	{
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static void deliver(Object handler, ResponseEntity r)
	{
		if (handler == null) {
			return;
		}
		Class<? extends Annotation> want = r.getStatus() / 100 == 2 ? InjectHttpOk.class : InjectHttpErr.class;
		for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(want)) {
					m.setAccessible(true);
					Injector.call(handler, m, r);
					return;
				}
			}
		}
	}
}
