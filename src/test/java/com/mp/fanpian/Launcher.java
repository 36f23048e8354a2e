package com.mp.fanpian;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The start command (see the README), not a test: the host's part. It starts the backend stand-in
 * and the launcher under Robolectric, prints what the home screen shows and leaves a picture of
 * it in target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {
	@Test
	public void start() throws Exception {
		IndexTab home = Robolectric.buildActivity(IndexTab.class).setup().get();
		settle();
		settle();
		System.out.println("---- the home screen shows ----");
		System.out.print(shownText(home));
		View screen = home.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream out = new FileOutputStream(new File("target/home.png"));
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("---- picture: target/home.png ----");
	}
}
