/*
 * Draws five rows of adapter text centred on currentItem and turns vertical drags into item steps.
 * onTouchEvent adds up the drag distance and turns each full itemHeight into a call to
 * setCurrentItem. That method wraps or rejects the index and tells the changing listeners.
 * Touch-down and lift tell the scrolling listeners, once per gesture. The adapter, label and
 * cyclic flag can be set at any time, and each setter redraws.
 */
package com.dorratia.activity.account.calendarutil;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel picker: shows the adapter's items around the current one and moves by one item for
 * every item height dragged. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	/**
	 * Odd, so that offsets -2 to 2 put the current item in the middle row.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * lastY is the previous touch y. dragged is the upward distance, in pixels, not yet turned
	 * into a step.
	 */
	private float lastY;
	private float dragged;
	/**
	 * Guards against sending the started or finished callbacks twice in one gesture.
	 */
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float size = 18 * getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextSize(size);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(size);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	/** Selects the item; out of range it wraps on a cyclic wheel and is ignored otherwise. */
	public void setCurrentItem(int index) {
		// With no items there is nothing to select, and currentItem stays as it is.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			// The double modulo keeps negative indexes in range: with 12 items, -1 becomes 11 and
			// 13 becomes 1.
			index = ((index % count) + count) % count;
		}
		// Listeners hear only real changes, and they get both the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private float itemHeight() {
		// Row height is 1.8 times the text size, about 32 px for 18 sp at a scaledDensity of 1.
		return currentPaint.getTextSize() * 1.8f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The preferred size is four text sizes wide and five rows high. resolveSize lets an exact
		// or at-most spec from the parent win.
		int width = (int) (currentPaint.getTextSize() * 4);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize((int) (itemHeight() * VISIBLE_ITEMS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			// A plain wheel leaves rows past either end blank. A cyclic one wraps them the same
			// way setCurrentItem does.
			if (index < 0 || index >= count) {
				if (!cyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (offset == 0 && label != null) {
				// The label is appended to the centre item only.
				text = text + " " + label;
			}
			// Rows are h apart from the view's middle. Subtracting half of ascent plus descent
			// shifts the baseline so the middle of the text sits on the row's centre line.
			float baseline = centerY + offset * h - (currentPaint.descent() + currentPaint.ascent()) / 2;
			canvas.drawText(text, x, baseline, offset == 0 ? currentPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up makes dragged positive, which steps forward through the items.
			dragged += lastY - event.getY();
			lastY = event.getY();
			// The cast truncates toward zero. With 54 px rows, a 120 px drag gives 2 steps and
			// keeps 12 px; a -60 px drag gives -1 step and keeps -6 px.
			int steps = (int) (dragged / itemHeight());
			if (steps != 0) {
				dragged -= steps * itemHeight();
				// On a non-cyclic wheel, setCurrentItem ignores a step past either end, but the
				// distance is used up all the same.
				setCurrentItem(currentItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
