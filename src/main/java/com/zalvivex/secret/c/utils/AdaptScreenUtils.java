package com.zalvivex.secret.c.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Places views laid out on a 480x800 design onto the real screen, scaled to its size.
 */
public class AdaptScreenUtils {
	private static final float DESIGN_W = 480f, DESIGN_H = 800f;
	private int w, h;

	public AdaptScreenUtils(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		w = dm.widthPixels;
		h = dm.heightPixels;
	}

	public int getW() {
		return w;
	}

	public int getH() {
		return h;
	}

	public int screenTransformW(float x) {
		return (int) (x * w / DESIGN_W);
	}

	public int screenTransformH(float y) {
		return (int) (y * h / DESIGN_H);
	}

	/**
	 * @param rect x, y, width and height on the design
	 */
	public void addView(View view, float[] rect, RelativeLayout parent) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenTransformW(rect[2]), screenTransformH(rect[3]));
		lp.leftMargin = screenTransformW(rect[0]);
		lp.topMargin = screenTransformH(rect[1]);
		parent.addView(view, lp);
	}

	public void addView(View view, int backgroundRes, float[] rect, RelativeLayout parent) {
		view.setBackgroundResource(backgroundRes);
		addView(view, rect, parent);
	}
}
