/*
 * Starts CaculateActivity, presses the keys given as -Dkeys (default 12+30=) by finding each one
 * by its view tag, prints two TextViews read by reflection, and draws the window into
 * target/screenshot.png. It asserts nothing: it fails only if a tag matches no view, since
 * performClick on null throws, or if the PNG cannot be written.
 */
package com.zalvivex.secret.c;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.zalvivex.secret.c.activity.CaculateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/**
 * Starts the launcher activity under Robolectric, taps the keys given as
 * -Dkeys (e.g. 12+30=; + - * / stand for the keypad's operators), prints the display and the
 * answer line and saves target/screenshot.png. Run: mvn -q test -Dtest=StartApp -Dkeys=12+30=
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		CaculateActivity a = Robolectric.buildActivity(CaculateActivity.class).setup().get();
		View root = a.getWindow().getDecorView();
		for (char c : System.getProperty("keys", "12+30=").toCharArray()) {
			// Each of + - * / is replaced by the character at the same index in the second string,
			// the tag its operator key carries; digits and other keys are used as their own tag.
			String tag = "+-*/".indexOf(c) >= 0 ? String.valueOf("\uff0b\uff0d\u00d7\u00f7".charAt("+-*/".indexOf(c))) : String.valueOf(c);
			root.findViewWithTag(tag).performClick();
		}
		System.out.println("display: " + ((TextView) ReflectionHelpers.getField(a, "display")).getText());
		System.out.println("answer: " + ((TextView) ReflectionHelpers.getField(a, "answer")).getText());
		// The window is measured and laid out at exactly 480 by 800 pixels before drawing; with
		// the mdpi qualifier one pixel is one dp.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
	}
}
