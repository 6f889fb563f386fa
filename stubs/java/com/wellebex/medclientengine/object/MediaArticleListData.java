// Stands in for the maker's MediaArticleListData: an article row of a media list reply ("items").
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MediaArticleListData {

	private String id;
	private String title;
	private String summary;
	private String imageUrl;
	private String createdTime;

	/** The articles under "items", in order; a new, mutable, possibly empty list. */
	public static List<MediaArticleListData> parseMediaArticleListData(JSONObject response) {
		List<MediaArticleListData> list = new ArrayList<MediaArticleListData>();
		JSONArray items = JsonUtils.getJsonArray(response, "items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject item = JsonUtils.getJson(items, i);
			MediaArticleListData data = new MediaArticleListData();
			data.id = JsonUtils.getStr(item, "id");
			data.title = JsonUtils.getStr(item, "title");
			data.summary = JsonUtils.getStr(item, "summary");
			data.imageUrl = JsonUtils.getStr(item, "imageUrl");
			Object time = item == null ? null : item.opt("createdTime");
			data.createdTime = time instanceof Number
					? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(((Number) time).longValue()))
					: JsonUtils.getStr(item, "createdTime");
			list.add(data);
		}
		return list;
	}

	public String getID() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/** "yyyy-MM-dd HH:mm:ss" (a number of ms from the server is formatted so). */
	public String getCreatedTime() {
		return createdTime;
	}
}
