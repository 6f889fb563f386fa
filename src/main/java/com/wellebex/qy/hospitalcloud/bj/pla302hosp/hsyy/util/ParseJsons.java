/*
 * Maps a JSON string onto a new instance of the given class with Gson.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.util;

import com.google.gson.Gson;

public class ParseJsons {

	public static Object jsonToBean(String json, Class<?> cls) {
		return new Gson().fromJson(json, cls);
	}
}
