// Stands in for the maker's TextResultHandler: a text result callback (downloads pass the local file path, or a reason on failure).
package com.wellebex.medclientengine.handler;

public class TextResultHandler {

	protected void onSuccess(int statusCode, String text) {
	}

	protected void onFailure(int statusCode, String text) {
	}

	public void sendSuccessMessage(int statusCode, String text) {
		onSuccess(statusCode, text);
	}

	public void sendFailureMessage(int statusCode, String text) {
		onFailure(statusCode, text);
	}
}
