/*
 * ViewPager that feeds each touch event to a GestureDetector before normal dispatch and reports
 * horizontal scroll distances to an OnScrollListener. onDown sets isLock, and the pager's own
 * onTouchEvent clears it, so doScroll fires only after the pager has handled a touch in that
 * gesture.
 */
package com.dorratia.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class ViewPagerUI extends ViewPager {
	private GestureDetector mGestureDetector;
	private boolean gestureResult;
	float firstClickX;

	private boolean isLock = false;

	public ViewPagerUI(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(new MySimpleGesture());
	}
	
	public interface OnScrollListener {
		void doScroll(float distanceX);
		void doLoosen();
	}
	public OnScrollListener onScrollListener;
	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Runs before super, so onDown sets isLock before onTouchEvent can clear it for the same
		// event.
		gestureResult = mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		firstClickX = ev.getX();
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		isLock = false;
		return super.onTouchEvent(event);
	}

	class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
		public boolean onDown(MotionEvent e) {
			isLock = true;
			return super.onDown(e);
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (!isLock) {
			// The listener is called without a null check, so it must be set before the user
			// scrolls.
			onScrollListener.doScroll(distanceX);
			}
		    return getCurrentItem() == 0;
		}
	}
}
