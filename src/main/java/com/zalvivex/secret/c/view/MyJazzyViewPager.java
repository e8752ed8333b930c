/*
 * A ViewPager that also records an object for each page position in a map.
 */
package com.zalvivex.secret.c.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;

/**
 * A ViewPager that keeps each page's object by position.
 */
public class MyJazzyViewPager extends ViewPager {
	private HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public MyJazzyViewPager(Context context) {
		super(context);
	}

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A later call for the same position replaces the object stored for it.
	 */
	public void setObjectForPosition(Object obj, int position) {
		objects.put(position, obj);
	}
}
