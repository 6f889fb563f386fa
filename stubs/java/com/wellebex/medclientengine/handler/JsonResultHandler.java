// Stands in for the maker's JsonResultHandler: a result callback; send*Message call the matching on-method on the calling thread.
package com.wellebex.medclientengine.handler;

import org.json.JSONObject;

public class JsonResultHandler {

	protected void onSuccess(int statusCode, JSONObject json) {
	}

	protected void onFailure(int statusCode, JSONObject json) {
	}

	public void sendSuccessMessage(int statusCode, JSONObject json) {
		onSuccess(statusCode, json);
	}

	public void sendFailureMessage(int statusCode, JSONObject json) {
		onFailure(statusCode, json);
	}
}
