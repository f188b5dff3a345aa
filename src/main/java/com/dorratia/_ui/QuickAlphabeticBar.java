/*
 * Draws a column of keys and turns a touch on it into a jump in a list. Setup is init with the
 * Activity that holds the popup TextView, then setListView and setAlphaIndexer. After that,
 * onTouchEvent maps the touch height to a key with keyAt, shows the key in the popup and selects
 * the row that the indexer stores for it. Each of these is optional: a null popup, list or indexer
 * just skips its step.
 */
package com.dorratia._ui;

import java.util.HashMap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The letter bar beside the contacts list: a touch on a key selects the list row that the
 * adapter's index gives for it, and shows the key in the popup view.
 */
public class QuickAlphabeticBar extends View {

	/**
	 * The array order is the drawing order from top to bottom, and it also decides which band of
	 * the bar's height belongs to which key.
	 */
	static final String[] KEYS = { "搜", "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private TextView popup;
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * When positive, touches are mapped over this height instead of the view's own height, capped
	 * at the view's height.
	 */
	private float hight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void init(Context context, int popupTextViewId) {
		// The context must be an Activity, since it is cast to find the popup in that Activity's
		// layout.
		popup = (TextView) ((Activity) context).findViewById(popupTextViewId);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setHight(float hight) {
		this.hight = hight;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	/** The key at height y of a bar of the given height. */
	static String keyAt(float y, float height) {
		// With a 560 px bar and 28 keys, each band is 20 px, so y = 45 gives index 2, which is
		// "A".
		int index = (int) (y / (height / KEYS.length));
		// Touches above the bar or below the last band clamp to the first or last key.
		return KEYS[Math.max(0, Math.min(KEYS.length - 1, index))];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Lifting the finger hides the popup. Returning true keeps the bar receiving the whole
		// gesture.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (popup != null) {
				popup.setVisibility(View.GONE);
			}
			return true;
		}
		String key = keyAt(event.getY(), hight > 0 ? Math.min(hight, getHeight()) : getHeight());
		if (popup != null) {
			popup.setText(key);
			popup.setVisibility(View.VISIBLE);
		}
		// Keys that the indexer lacks leave the list where it is.
		if (alphaIndexer != null && listView != null && alphaIndexer.containsKey(key)) {
			listView.setSelection(alphaIndexer.get(key));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getHeight() / (float) KEYS.length;
		for (int i = 0; i < KEYS.length; i++) {
			// Each key sits in its band with the spare height split above and below it: with 20 px
			// bands and 12 px text, key 0's baseline is at 16.
			canvas.drawText(KEYS[i], getWidth() / 2f, step * (i + 1) - (step - paint.getTextSize()) / 2, paint);
		}
	}
}
