/*
 * Checks the sign-in reminder screen. It keeps the time in preferences as a 24-hour "HH:mm" string
 * under "dorratia_qd_time" and shows it on three WheelViews: a 12-hour hour wheel, a minute wheel
 * and a day wheel for before or after noon. Changes are written back when the screen is left and
 * destroyed, along with the reminder check box.
 */
package com.dorratia.activity.gainCost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dorratia.R;
import com.dorratia.activity.account.calendarutil.WheelView;
import com.dorratia.utils.SharedPrenfenceUtil;

@RunWith(RobolectricTestRunner.class)
public class QdtxActivityTest {

	/** The item the wheel shows. */
	private static int shown(QdtxActivity screen, int id) throws Exception {
		// The wheel's position is read by reflection from its private currentItem field, so this
		// helper depends on that field's name.
		java.lang.reflect.Field current = WheelView.class.getDeclaredField("currentItem");
		current.setAccessible(true);
		return current.getInt(screen.findViewById(id));
	}

	@Test
	public void reminderTimeIsKeptIn24HoursAndShownIn12() throws Exception {
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
		sp.putStringValue("dorratia_qd_time", "14:05");
		sp.commit();
		ActivityController<QdtxActivity> controller = Robolectric.buildActivity(QdtxActivity.class).setup();
		QdtxActivity screen = controller.get();
		// "14:05" shows as hour 2, minute 5 and day item 1, so day item 1 stands for the
		// afternoon.
		assertEquals(2, shown(screen, R.id.hour));
		assertEquals(5, shown(screen, R.id.mins));
		assertEquals(1, shown(screen, R.id.day));
		((WheelView) screen.findViewById(R.id.hour)).setCurrentItem(9);
		((WheelView) screen.findViewById(R.id.day)).setCurrentItem(0);
		((CheckBox) screen.findViewById(R.id.qdtx_check)).setChecked(true);
		screen.findViewById(R.id.common_goBack).performClick();
		controller.pause().stop().destroy();
		// After the screen is left and destroyed, hour 9 with day item 0 is saved as the
		// zero-padded "09:05", and the checked box is saved as "is_alarm" true.
		assertEquals("09:05", sp.getStringValue("dorratia_qd_time", ""));
		assertTrue(sp.getBleanValue("is_alarm", false));

		QdtxActivity again = Robolectric.buildActivity(QdtxActivity.class).setup().get();
		// A new screen reads the saved values back onto its wheels and its check box.
		assertEquals(9, shown(again, R.id.hour));
		assertEquals(0, shown(again, R.id.day));
		assertTrue(((CheckBox) again.findViewById(R.id.qdtx_check)).isChecked());

		sp.putStringValue("dorratia_qd_time", "12:00");
		sp.commit();
		ActivityController<QdtxActivity> noon = Robolectric.buildActivity(QdtxActivity.class).setup();
		// At noon the minute wheel starts at 0. Hour item 12 is then saved back as "12:00", so 12
		// is not shifted by the 12-hour conversion.
		assertEquals(0, shown(noon.get(), R.id.mins));
		((WheelView) noon.get().findViewById(R.id.hour)).setCurrentItem(12);
		noon.get().findViewById(R.id.common_goBack).performClick();
		noon.pause().stop().destroy();
		assertEquals("12:00", sp.getStringValue("dorratia_qd_time", ""));
	}
}
