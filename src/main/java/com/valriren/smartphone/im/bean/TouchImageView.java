/*
 * Turns touch events into one accumulated image matrix. A single pointer translates the image by
 * each move's delta from the last point. Two or more pointers scale it by the ratio of the current
 * finger spacing to the previous spacing, about the midpoint of the first two fingers. The matrix,
 * the last point and the last spacing are the state shared between events, and each is reset on
 * the down and up events.
 */
package com.valriren.smartphone.im.bean;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.widget.ImageView;

/** An image that one finger pans and two fingers zoom. */
public class TouchImageView extends ImageView {

	/**
	 * Every pan and zoom is post-applied to this one matrix, so the transforms build on each other
	 * instead of restarting.
	 */
	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	/**
	 * A value of 0 means there is no spacing to compare against yet, and the next move only
	 * records the spacing.
	 */
	private float lastSpacing;

	public TouchImageView(Context context) {
		super(context);
		// The MATRIX scale type is required for setImageMatrix to take effect; other scale types
		// lay the image out themselves.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			lastSpacing = spacing(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float s = spacing(event);
				if (lastSpacing > 0 && s > 0) {
					// Example: when the fingers move from 100 px apart to 150 px apart, the factor
					// is 150/100 = 1.5 about their midpoint. The next move then compares against
					// 150, so each step applies only the change since the last one.
					matrix.postScale(s / lastSpacing, s / lastSpacing, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				lastSpacing = s;
			} else {
				// Pans by the change since the previous event and then stores the new point as the
				// anchor.
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				last.set(event.getX(), event.getY());
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			lastSpacing = 0;
			// When one finger lifts, the anchor moves to the other of the first two pointers
			// (index 1 if index 0 lifted, otherwise index 0). This keeps the next one-finger move
			// from jumping.
			last.set(event.getX(event.getActionIndex() == 0 ? 1 : 0), event.getY(event.getActionIndex() == 0 ? 1 : 0));
			break;
		}
		// Consuming every event keeps the rest of the gesture coming to this view.
		return true;
	}

	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
