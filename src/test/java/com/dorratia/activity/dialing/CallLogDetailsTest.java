/*
 * Opens CallLog_Details for a number with three seeded calls and runs each action the screen
 * offers. Deletions are checked both in the list adapter and in HostProvider.Calls.ROWS, so the
 * screen must change the provider and not only its list. The menu is clicked again before each
 * action, and ShadowDialog.getLatestDialog() then finds the newly shown dialog.
 */
package com.dorratia.activity.dialing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia.base.MyApplication;
import com.dorratia.host.Host;
import com.dorratia.host.HostProvider;

@RunWith(RobolectricTestRunner.class)
public class CallLogDetailsTest extends Host {

	@Test
	public void callsOfANumberAreDeletedOneByOneOrAllAndTheInviteIsSent() throws Exception {
		long now = System.currentTimeMillis();
		// Three calls to the same number, made two hours ago, one hour ago and now, give the three
		// detail rows.
		HostProvider.call("02011112222", CallLog.Calls.INCOMING_TYPE, now - 7200000, 75);
		HostProvider.call("02011112222", CallLog.Calls.OUTGOING_TYPE, now - 3600000, 20);
		HostProvider.call("02011112222", CallLog.Calls.MISSED_TYPE, now, 0);
		loadPhoneData();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, CallLog_Details.class);
		intent.putExtra("isCallLog", true);
		// The bean is taken from the list that loadPhoneData just filled, so loadPhoneData must
		// run before this line.
		intent.putExtra("callLogBean", app.getCallLoglist().get(0));
		CallLog_Details screen = Robolectric.buildActivity(CallLog_Details.class, intent).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.callLog_Details_ListView);
		assertEquals(3, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		// Confirming the deletion of row 0 removes one call, leaving two rows in the list and two
		// in the provider, and shows the deleted toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(2, HostProvider.Calls.ROWS.size());
		assertEquals("该条通话记录已经删除", toast());

		screen.findViewById(R.id.callLog_Details_menu).performClick();
		// The new-contact entry starts ACTION_INSERT with the number in the phone extra.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialing_notContact_newContact).performClick();
		Intent insert = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("02011112222", insert.getStringExtra("phone"));

		screen.findViewById(R.id.callLog_Details_menu).performClick();
		// This entry leads to an alert whose positive button sends an SMS to the number.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialing_notContact_addExistContact).performClick();
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		invite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("02011112222", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());

		screen.findViewById(R.id.callLog_Details_menu).performClick();
		// Clearing removes every call of the number, from the list and from the provider.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialing_notContact_clear).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, HostProvider.Calls.ROWS.size());
	}
}
