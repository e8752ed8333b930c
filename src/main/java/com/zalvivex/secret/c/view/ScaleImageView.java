/*
 * An ImageView that adds nothing of its own: both constructors pass straight to ImageView.
 */
package com.zalvivex.secret.c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
