/*
 * Checks how WheelView treats an index outside its adapter, with and without cyclic mode, by
 * recording each new index its change listener receives.
 */
package com.dorratia.activity.account.calendarutil;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void cyclicWheelWrapsAndPlainWheelStopsAtItsEnds() {
		final List<Integer> values = new ArrayList<Integer>();
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication(), null);
		wheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				values.add(newValue);
			}
		});
		// The adapter holds 12 items, indices 0 to 11. On a plain wheel, -1 is out of range and
		// fires no change.
		wheel.setCurrentItem(-1);
		wheel.setCyclic(true);
		// Once the wheel is cyclic, -1 wraps to 11 and then 12 wraps to 0, which gives the two
		// recorded values [11, 0].
		wheel.setCurrentItem(-1);
		wheel.setCurrentItem(12);
		assertEquals("[11, 0]", values.toString());
	}
}
