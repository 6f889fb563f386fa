// Stand-in for the com.android.pc framework's FileUtils: folders under the app's files folder.
package com.android.pc.utilsplus;

import java.io.File;

import android.content.Context;

import com.android.pc.base.BaseApplication;

public class FileUtils
{
	private static File root;

	public static void setRootFilePathWithOutMkdir(Context ctx)
	{
		root = ctx.getExternalFilesDir(null);
		if (root == null) {
			root = ctx.getFilesDir();
		}
	}

	public static String getImageFilePath(String dir)
	{
		if (root == null) {
			setRootFilePathWithOutMkdir(BaseApplication.application);
		}
		return new File(root, dir).getAbsolutePath();
	}

	public static String setRootFilePath(Context ctx, String dir, String subDir)
	{
		if (root == null) {
			setRootFilePathWithOutMkdir(ctx);
		}
		File f = new File(new File(root, dir), subDir);
		f.mkdirs();
		return f.getAbsolutePath();
	}
}
