/*
 * Receives MyScrollView's new and old scroll offsets on each scroll change.
 */
package com.zalvivex.secret.c.view;

public interface MyScrollViewListener {

	void onScrollChanged(MyScrollView myScrollView, int l, int t, int oldl, int oldt);
}
