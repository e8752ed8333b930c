package com.zalvivex.secret.c.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

/**
 * An on/off switch: its checked state, toggle and change listener come from CompoundButton; it
 * shows ON on green and OFF on grey.
 */
public class SwitchButton extends CompoundButton {
	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setChecked(isChecked());
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setText(checked ? "ON" : "OFF");
		setBackgroundColor(checked ? Color.rgb(76, 175, 80) : Color.LTGRAY);
	}
}
