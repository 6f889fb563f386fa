/*
 * Launches MainActivity with the same MAIN and LAUNCHER intent a launcher uses, prints each text
 * on its screen after a SCREEN: prefix, then draws the window into a bitmap and saves it as
 * target/start.png. The native graphics mode is what lets the drawing produce real pixels.
 */
package com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.wellebex.qy.hospitalcloud.bj.pla302hosp.hsyy.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start command (README): launches the app as the launcher does, prints the screen's texts, writes target/start.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainActivity main = start(MainActivity.class, launcher);
		View root = main.getWindow().getDecorView();
		for (String text : texts(main)) {
			System.out.println("SCREEN: " + text);
		}
		// createBitmap throws when the width or height is zero, so the decor view must already be
		// laid out at this point.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so this throws if there is no target
		// folder.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SCREEN: picture written to target/start.png");
	}
}
