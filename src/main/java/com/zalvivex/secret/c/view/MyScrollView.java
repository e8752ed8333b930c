/*
 * A ScrollView that grows or shrinks a caller-set topView between 0 and maxHeight pixels while the
 * content sits at the top, then snaps it fully open or shut on release. It resizes topView by
 * replacing its LinearLayout height. topView and a nonzero maxHeight must be set before any move
 * event, because ACTION_MOVE reads topView and uses maxHeight as a modulus. Scroll offset changes
 * are passed on to the optional MyScrollViewListener. The fields carry drag state across the down,
 * move and up events of one gesture.
 */
package com.zalvivex.secret.c.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private MyScrollViewListener scrollViewListener = null;

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context) {
		super(context);
	}

	public void setScrollViewListener(MyScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * 记录父视图
	 */
	public View topView;
	/**
	 * 父视图是否被全部隐藏
	 */
	public boolean isTopViewAllGone = true;
	/**
	 * 向下运动的距离
	 */
	private int downMoveDistance = 0;
	/**
	 * 向上运动的距离
	 */
	private int upMoveDistance = 0;
	/**
	 * 最大高度
	 */
	public int maxHeight = 0;
	/**
	 * Y positions of the last down, move and up events, relative to this view.
	 */
	int downY = 0;
	int moveY = 0;
	int upY = 0;
	/**
	 * 按下时滚动的距离
	 */
	int downScrollY = 0;
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ontouch = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = (int) ev.getY();
			// Downward drags resize topView only when the press began with the content scrolled to
			// the top.
			downScrollY = getScrollY();
			upMoveDistance = 0;
			ontouch = super.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// A fully open topView resets the drag state, so an upward drag is measured from full
			// height; a fully closed one marks it gone instead.
			if (topView.getBottom() - topView.getTop() == maxHeight) {
				downMoveDistance = maxHeight;
				upMoveDistance = 0;
			}
			if (topView.getBottom() == topView.getTop()) {
				isTopViewAllGone = true;
				downMoveDistance = 0;
				upMoveDistance = maxHeight;
			} else {
				isTopViewAllGone = false;
			}
			moveY = (int) ev.getY();
			if (moveY - downY > 0) {
				// Drag distance is taken modulo maxHeight and only ever grows: with maxHeight 200,
				// a 250 px drag gives 50, which does not replace an earlier larger value.
				int tempMove = ((moveY - downY) % maxHeight);
				if (tempMove > downMoveDistance) {
					downMoveDistance = tempMove;
				}
				if (downMoveDistance > 0 && downMoveDistance <= maxHeight
						&& getScrollY() == 0) {
					if (downScrollY == 0) {
						lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, downMoveDistance);
						lp.setMargins(0, 0, 0, 0);
						topView.setPadding(0, 0, 0, 0);
						topView.setLayoutParams(lp);
					}
				}
			} else if (moveY - downY < 0) {
				if (downMoveDistance > 0) {
					int tempMove = ((downY - moveY) % maxHeight);
					if (tempMove > upMoveDistance) {
						upMoveDistance = tempMove;
					}
					if (upMoveDistance > 0 && upMoveDistance < maxHeight
							&& getScrollY() == 0) {
						// The new height is the open amount minus the upward drag, e.g. 200 - 60 =
						// 140.
						lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, downMoveDistance
										- upMoveDistance);
						lp.setMargins(0, 0, 0, 0);
						topView.setPadding(0, 0, 0, 0);
						topView.setLayoutParams(lp);
					}
				}
			}
			// While any of topView shows, the move is not passed to ScrollView, so the content
			// does not scroll at the same time.
			if (isTopViewAllGone) {
				ontouch = super.onTouchEvent(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
			upY = (int) ev.getY();
			// On release, a downward drag of at least half maxHeight opens topView fully and a
			// shorter one closes it; with maxHeight 200, 120 px opens it and 80 px closes it.
			if (upY - downY > 0) {
				if ((upY - downY) < maxHeight / 2
						&& getScrollY() == 0 && downScrollY == 0) {
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					topView.setLayoutParams(lp);
					downMoveDistance = 0;
				} else if ((upY - downY) >= maxHeight / 2
						&& getScrollY() == 0 && downScrollY == 0) {
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight);
					topView.setLayoutParams(lp);
					downMoveDistance = maxHeight;
				}
			} else if (upY - downY < 0) {
				// An upward drag reverses the rule: less than half keeps topView open, and half or
				// more collapses it.
				int temp = downY - upY;
				if (temp < maxHeight / 2 && getScrollY() == 0) {
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight);
					topView.setLayoutParams(lp);
					downMoveDistance = maxHeight;
					upMoveDistance = 0;
				} else if (temp >= maxHeight / 2
						&& getScrollY() == 0) {
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
					topView.setLayoutParams(lp);
					downMoveDistance = 0;
					upMoveDistance = maxHeight;
				}
			}
			ontouch = super.onTouchEvent(ev);
			break;
		default:
			ontouch = super.onTouchEvent(ev);
			break;
		}
		return ontouch;
	}

}
