package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import android.content.Context;
import android.net.Uri;

import com.wellebex.medclientengine.handler.TextResultHandler;

import java.io.File;

/**
 * The app's own download of banner images (the HTTP client is com.android.pc.utilsplus.CloudUtils).
 */
public class CloudUtils {

	/** Saves the image of url into the folder dirPath, under the url's file name. */
	public static void downloadBannerImage(Context context, String url, String dirPath, TextResultHandler handler) {
		File dir = new File(dirPath);
		dir.mkdirs();
		String name = Uri.parse(String.valueOf(url)).getLastPathSegment();
		XCloudUtils.download(url, new File(dir, name != null ? name : "banner"), handler);
	}
}
