// Stand-in for the com.android.pc framework's ResponseEntity: the status and body of an HTTP reply.
package com.android.pc.ioc.internet;

import org.json.JSONObject;

public class ResponseEntity
{
	private final int status;
	private final String content;
	private final String error;
	private JSONObject json;

	/** status 0 = no reply; error = the failure text, null when the request went through. */
	public ResponseEntity(int status, String content, String error)
	{
		this.status = status;
		this.content = content == null ? "" : content;
		this.error = error;
		try {
			json = new JSONObject(this.content);
		} catch (Exception e) {
			json = null;
		}
	}

	public int getStatus()
	{
		return status;
	}

	public String getContentAsString()
	{
		return content;
	}

	public JSONObject getResponse()
	{
		return json;
	}

	public JSONObject getContent()
	{
		return json;
	}

	public boolean isSuccessResult()
	{
		return status / 100 == 2 && (json == null || json.optBoolean("result", true));
	}

	public String getMessage()
	{
		if (json != null && json.has("msg")) {
			return json.optString("msg");
		}
		return error == null ? "" : error;
	}

	@Override
	public String toString()
	{
		return "ResponseEntity[status=" + status + (error == null ? "" : ", error=" + error) + ", content=" + content + "]";
	}
}
