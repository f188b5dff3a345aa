/*
 * Picks the list's selector on every touch-down so the press highlight matches the row's place in
 * a rounded box. onInterceptTouchEvent finds the row under the finger and sets one of four
 * selector drawables before the list handles the press.
 */
package com.dorratia._ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorratia.R;

/**
 * A list drawn as a rounded box: the pressed row gets the background of its place (top,
 * bottom, middle or a single row).
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Touches that land outside any row give INVALID_POSITION, and the selector is left as
			// it was.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != AdapterView.INVALID_POSITION) {
				int last = getAdapter().getCount() - 1;
				// A one-row list gets the fully rounded shape. With three rows, row 0 gets the top
				// shape, row 2 the bottom one and row 1 the middle one.
				if (last == 0) {
					setSelector(R.drawable.global_listview_corner_round);
				} else if (position == 0) {
					setSelector(R.drawable.global_listview_corner_round_top);
				} else if (position == last) {
					setSelector(R.drawable.global_listview_corner_round_bottom);
				} else {
					setSelector(R.drawable.global_listview_corner_shape);
				}
			}
		}
		// This runs after setSelector, so the press the list handles next already uses the new
		// shape.
		return super.onInterceptTouchEvent(ev);
	}
}
