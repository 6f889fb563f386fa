/*
 * Builds request URLs from the stored host and port, the configured hospital id, a numeric code
 * and URL-encoded query parameters.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.application;

import android.content.Context;

import com.android.pc.utilsplus.CloudUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Addresses of the hospital-cloud server: host/hospital_id/req/code?params.
 */
public class UrlConfig {

	public static String getPushHost(Context context) {
		return CloudUtils.getServerHost(AppConfig.getHost(context), AppConfig.getPort(context));
	}

	private static String getReqBase(Context context) {
		return getPushHost(context) + "/" + AppConfig.getHospitalID(context) + "/req/";
	}

	public static String getRequestUrl(Context context, int code, JSONObject params) {
		StringBuilder url = new StringBuilder(getReqBase(context)).append(code);
		if (params != null) {
			char separator = '?';
			// The separator becomes '&' only after the first pair; for example, {a:1,b:2} with
			// code 3848 gives .../req/3848?a=1&b=2, with pairs in the JSONObject's key order.
			for (Iterator<String> keys = params.keys(); keys.hasNext(); separator = '&') {
				String key = keys.next();
				// Both key and value are UTF-8 encoded. Values go through toString, so nested
				// objects or arrays are sent as their encoded JSON text.
				url.append(separator).append(encode(key)).append('=').append(encode(params.opt(key).toString()));
			}
		}
		return url.toString();
	}

	public static String getPatientImageUrl(Context context) {
		return getReqBase(context) + "avatar";
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
