/*
 * Drives the main screen's dial pad against an in-memory contacts list and call log. The seeded
 * rows are loaded through T9Service with loadPhoneData before SysMain is built, because the
 * call-log list is read right after setup with no further wait. Key presses, deletes and list
 * clicks are then checked against what the call-log list, the contact list and the call footer
 * show.
 */
package com.dorratia.activity.dialing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CallLog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.host.Host;
import com.dorratia.host.HostProvider;

@RunWith(RobolectricTestRunner.class)
public class DialingTest extends Host {

	@Test
	public void keysTypeTheNumberListMatchesAndTheCallLogRefreshes() throws Exception {
		HostProvider.contact(1, "Zhang San", "13800138000", "zhang san");
		HostProvider.contact(2, "Li Si", "02011112222", "li si");
		long now = System.currentTimeMillis();
		// These are two calls to the same number, one outgoing and one missed, so the call log can
		// be checked for merging them into one row.
		HostProvider.call("13800138000", CallLog.Calls.OUTGOING_TYPE, now - 60000, 30);
		HostProvider.call("13800138000", CallLog.Calls.MISSED_TYPE, now - 30000, 0);
		loadPhoneData();
		SysMain main = Robolectric.buildActivity(SysMain.class).setup().get();
		Button phone = (Button) main.findViewById(R.id.phone_view);
		ListView contacts = (ListView) main.findViewById(R.id.contact_list);
		ListView calls = (ListView) main.findViewById(R.id.call_log_list);
		// Both calls share one row. Its count reads "(2)" and its name comes from the matching
		// contact.
		assertEquals(1, calls.getAdapter().getCount());
		View row = calls.getAdapter().getView(0, null, calls);
		assertEquals("Zhang San", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("(2)", ((TextView) row.findViewById(R.id.dialing_callCount)).getText().toString());
		assertEquals("北京", ((TextView) row.findViewById(R.id.place)).getText().toString());

		// dialx and dialj type "*" and "#", as the assertion after the loop shows.
		for (int id : new int[] { R.id.dialNum9, R.id.dialNum4, R.id.dialx, R.id.dialj }) {
			main.findViewById(id).performClick();
		}
		assertEquals("94*#", phone.getText().toString());
		// The call footer shows while anything is typed and hides once the last of the four
		// characters is deleted.
		assertEquals(View.VISIBLE, main.findViewById(R.id.footer_call).getVisibility());
		main.findViewById(R.id.delete).performClick();
		main.findViewById(R.id.delete).performClick();
		assertEquals("94", phone.getText().toString());
		// "94" matches only Zhang San, because z and h sit on keys 9 and 4. Li Si starts on key 5,
		// and neither number holds "94".
		assertEquals(1, contacts.getAdapter().getCount());
		assertEquals("Zhang San", ((TextView) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.name)).getText().toString());
		main.findViewById(R.id.delete).performClick();
		main.findViewById(R.id.delete).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.footer_call).getVisibility());

		// This call to the other contact is added after the first load, so loading again must grow
		// the list to two rows without rebuilding the screen.
		HostProvider.call("02011112222", CallLog.Calls.INCOMING_TYPE, now, 5);
		loadPhoneData();
		assertEquals(2, calls.getAdapter().getCount());

		// A row's call button opens that number's CallLog_Details rather than dialing.
		calls.getAdapter().getView(1, null, calls).findViewById(R.id.call_btn).performClick();
		Intent details = shadowOf(main).getNextStartedActivity();
		assertEquals(CallLog_Details.class.getName(), details.getComponent().getClassName());
	}

	@Test
	public void aContactSavedWithSpacesIsFoundAndTheCallButtonComesBack() throws Exception {
		// The contact is saved with spaces and the call is logged without them, so the name shown
		// in the call log proves the two numbers are compared by digits only.
		HostProvider.contact(3, "Wang Wu", "139 8765 4321", "wang wu");
		HostProvider.call("13987654321", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 40);
		loadPhoneData();
		SysMain main = Robolectric.buildActivity(SysMain.class).setup().get();
		ListView calls = (ListView) main.findViewById(R.id.call_log_list);
		assertEquals("Wang Wu", ((TextView) calls.getAdapter().getView(0, null, calls).findViewById(R.id.name)).getText().toString());

		for (int id : new int[] { R.id.dialNum1, R.id.dialNum3, R.id.dialNum9 }) {
			main.findViewById(id).performClick();
		}
		// Switching to the dial tab while "139" is typed, then running the posted work, must bring
		// the call footer back.
		main.footerClick(main.findViewById(R.id.footer_bohao));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.footer_call).getVisibility());

		// Picking the matched contact opens its details, which list its one call. The menu's
		// edit-contact choice then starts an ACTION_EDIT activity.
		shadowOf((ListView) main.findViewById(R.id.contact_list)).performItemClick(0);
		CallLog_Details details = Robolectric.buildActivity(CallLog_Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) details.findViewById(R.id.callLog_Details_ListView)).getAdapter().getCount());
		details.findViewById(R.id.callLog_Details_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialing_isContactNotDorraTia_editContact).performClick();
		assertEquals(Intent.ACTION_EDIT, shadowOf(details).getNextStartedActivity().getAction());
	}
}
