// Stand-in for the com.android.pc framework's MessageUtils: a toast, or a titled dialog on an Activity.
package com.android.pc.utilsplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

public class MessageUtils
{
	public static void showMessage(Context ctx, String text)
	{
		Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context ctx, String title, String text)
	{
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			new AlertDialog.Builder(ctx).setTitle(title).setMessage(text).setPositiveButton("确定", null).show();
		} else {
			showMessage(ctx, text);
		}
	}
}
