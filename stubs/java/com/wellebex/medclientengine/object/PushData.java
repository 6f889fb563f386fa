// Stands in for the maker's PushData: a push message {psTempId, title, content, time (ms), read}.
package com.wellebex.medclientengine.object;

import com.medutilities.JsonUtils;

import org.json.JSONObject;

public class PushData {

	private String id;
	private String title;
	private String content;
	private long time;
	private boolean read;

	public PushData(JSONObject json) {
		id = JsonUtils.getStr(json, "psTempId");
		title = JsonUtils.getStr(json, "title");
		content = JsonUtils.getStr(json, "content");
		time = json == null ? 0 : json.optLong("time");
		read = JsonUtils.getBoolean(json, "read");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public boolean isRead() {
		return read;
	}
}
