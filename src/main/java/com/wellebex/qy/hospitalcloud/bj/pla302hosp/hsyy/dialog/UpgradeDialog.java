/*
 * An alert dialog built from an upgrade reply JSON that offers to open the download link or
 * cancel.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

/**
 * 在线升级: the release text ("description" of the upgrade reply) and a 下载 button that opens "url".
 */
public class UpgradeDialog extends AlertDialog {

	public UpgradeDialog(final Context context, JSONObject response) {
		super(context);
		final String url = response.optString("url");
		setTitle("发现新版本");
		setMessage(response.optString("description"));
		setButton(BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the url with ACTION_VIEW, leaving the download itself to whichever app
				// handles the link.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		// A null listener makes 取消 simply dismiss the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
