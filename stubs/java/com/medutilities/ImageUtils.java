// Stands in for the maker's com.medutilities.ImageUtils: sampled file decoding, circle crop and async URL loading.
package com.medutilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageUtils {

	private static final int MAX_SIDE = 2048;
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);
	// The URL each view waits for, so a recycled row shows only its latest image.
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	/** Decodes a file, halving its size until neither side exceeds MAX_SIDE; null on failure. */
	public static Bitmap decodeBitmapFromImageFile(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** The centred square of the bitmap, cut to a circle; null for null. */
	public static Bitmap getCircledBitmap(Bitmap src) {
		if (src == null) {
			return null;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(src, (size - src.getWidth()) / 2f, (size - src.getHeight()) / 2f, paint);
		return out;
	}

	/** Loads the URL into the view in the background; the int argument (0 or 5 at the callers) is not used. */
	public static void loadImage(Context context, String url, int unused, ImageView view) {
		load(url, view, false);
	}

	public static void loadCircledImage(Context context, String url, ImageView view) {
		load(url, view, true);
	}

	private static void load(final String url, final ImageView view, final boolean circle) {
		if (url == null || view == null) {
			return;
		}
		final String key = (circle ? "o:" : "") + url;
		PENDING.put(view, key);
		Bitmap cached = CACHE.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (conn.getResponseCode() / 100 == 2) {
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
					conn.disconnect();
					if (circle) {
						bitmap = getCircledBitmap(bitmap);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							return;
						}
						CACHE.put(key, result);
						if (key.equals(PENDING.get(view))) {
							PENDING.remove(view);
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}
}
