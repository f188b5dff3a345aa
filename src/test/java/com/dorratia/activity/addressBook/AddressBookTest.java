/*
 * Exercises the contacts tab of SysMain and the AddressBook_NotFriend detail screen, using
 * contacts and calls written through HostProvider and loaded by loadPhoneData. In the tab's list
 * the first two rows come before the contacts, and row 1 leads to a customer-service entry. Tests
 * reach a detail screen by tapping a row and building the activity from the intent SysMain
 * started. They then check calls, edits, SMS invites and receiver cleanup.
 */
package com.dorratia.activity.addressBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia._ui.QuickAlphabeticBar;
import com.dorratia.activity.SysMain;
import com.dorratia.activity.dialing.CallUp;
import com.dorratia.base.MyApplication;
import com.dorratia.host.Host;
import com.dorratia.host.HostProvider;

@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends Host {

	/**
	 * Seeds three contacts and one 125-second incoming call from Zhang San's number, then loads
	 * them. It opens the contacts tab and idles the looper so the list is bound before it is read.
	 */
	private SysMain contactsTab() throws Exception {
		HostProvider.contact(7, "Zhang San", "13800138000", "zhang san");
		HostProvider.contact(8, "An Ning", "02011112222", "an ning");
		HostProvider.contact(9, "Bai Lu", "075512345678", "bai lu");
		HostProvider.call("13800138000", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 125);
		loadPhoneData();
		SysMain main = Robolectric.buildActivity(SysMain.class).setup().get();
		main.footerClick(main.findViewById(R.id.footer_lianxiren));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/**
	 * Builds the row view straight from the adapter and reads its name field.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name)).getText().toString();
	}

	@Test
	public void contactsAreListedSearchedIndexedAndRefreshed() throws Exception {
		SysMain main = contactsTab();
		ListView list = (ListView) main.findViewById(R.id.acbuwa_list);
		// Three contacts plus the two leading rows make five. The contacts come in the order an,
		// bai, zhang, so An Ning is row 2, Bai Lu row 3 and Zhang San row 4.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("An Ning", name(list, 2));
		// Bai Lu's 0755 number is expected to show 深圳 in the all_callBtn field of row 3.
		assertEquals("深圳", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.all_callBtn)).getText().toString());

		QuickAlphabeticBar bar = (QuickAlphabeticBar) main.findViewById(R.id.addressbook_fast_scroller);
		final int[] selected = { -1 };
		// A ListView that only records setSelection lets the test see which position the bar jumps
		// to.
		bar.setListView(new ListView(main) {
			public void setSelection(int position) {
				selected[0] = position;
			}
		});
		bar.setHight(280);
		bar.layout(0, 0, 24, 280);
		long t = SystemClock.uptimeMillis();
		// The bar is 280 high and y is 285·27/28 ≈ 274.8, near its bottom edge. The test expects
		// the letter Z and position 4, the row of Zhang San.
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 285f * 27 / 28, 0));
		assertEquals(4, selected[0]);
		assertEquals("Z", ((TextView) main.findViewById(R.id.fast_position)).getText().toString());

		((EditText) main.findViewById(R.id.contact_search_by_info)).setText("0755");
		// Searching "0755" keeps the two leading rows and Bai Lu, three rows in all. Clearing the
		// text afterwards restores the full list.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Bai Lu", name(list, 2));
		((EditText) main.findViewById(R.id.contact_search_by_info)).setText("");
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// A contact added after the tab is open appears once loadPhoneData runs again, so the list
		// reloads without recreating the tab.
		HostProvider.contact(10, "Chen Yi", "01012345678", "chen yi");
		loadPhoneData();
		assertEquals(6, list.getAdapter().getCount());

		main.findViewById(R.id.addContactBtn).performClick();
		assertEquals(Intent.ACTION_INSERT, shadowOf(main).getNextStartedActivity().getAction());

		// Two back presses are expected to leave addressbook_content_frame with no fragment.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.addressbook_content_frame));
	}

	@Test
	public void contactDetailsCallInviteAndCustomerService() throws Exception {
		SysMain main = contactsTab();
		ListView list = (ListView) main.findViewById(R.id.acbuwa_list);
		// Row 4 is Zhang San. His details must show 北京 for his number and one call, the call
		// seeded in contactsTab.
		shadowOf(list).performItemClick(4);
		Intent open = shadowOf(main).getNextStartedActivity();
		ActivityController<AddressBook_NotFriend> shown = Robolectric.buildActivity(AddressBook_NotFriend.class, open).setup();
		AddressBook_NotFriend details = shown.get();
		assertEquals("Zhang San", ((TextView) details.findViewById(R.id.addressbook_not_friend_details_name)).getText().toString());
		assertEquals("北京", ((TextView) details.findViewById(R.id.addressbook_not_friend_details_telPlace)).getText().toString());
		assertEquals(1, ((ListView) details.findViewById(R.id.callLog_Details_notfriend)).getAdapter().getCount());

		// The net-phone button starts CallUp, and the menu's edit entry starts an ACTION_EDIT
		// intent.
		details.findViewById(R.id.address_notfriend_netPhone).performClick();
		assertEquals(CallUp.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		details.findViewById(R.id.notfriend_Details_menu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialing_isContactNotDorraTia_editContact).performClick();
		assertEquals(Intent.ACTION_EDIT, shadowOf(details).getNextStartedActivity().getAction());
		details.findViewById(R.id.addressbook_notfriend_yaoqing).performClick();
		// Confirming the invite sends an SMS to Zhang San's number.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// After the screen is destroyed, no refreshContactsBroad may remain registered, so the
		// screen must unregister the receiver it added.
		shown.pause().stop().destroy();
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.broadcastReceiver instanceof AddressBook_NotFriend.refreshContactsBroad);
		}

		// With earnmoneyType7 set, row 1 opens a detail screen that hides the invite button and
		// dials that number directly with ACTION_CALL.
		MyApplication.earnmoneyType7 = "4008001234";
		shadowOf(list).performItemClick(1);
		AddressBook_NotFriend service = Robolectric.buildActivity(AddressBook_NotFriend.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, service.findViewById(R.id.addressbook_notfriend_yaoqing).getVisibility());
		service.findViewById(R.id.address_notfriend_netPhone).performClick();
		Intent dial = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());
	}

	@Test
	public void aFirstContactIsListedAndTheTappedOfTwoNumbersIsShown() throws Exception {
		// Starts with no contacts and opens the tab, then adds two different numbers under the
		// same contact id 5 and reloads.
		loadPhoneData();
		SysMain main = Robolectric.buildActivity(SysMain.class).setup().get();
		main.footerClick(main.findViewById(R.id.footer_lianxiren));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		HostProvider.contact(5, "Zhou Qi", "13911110000", "zhou qi");
		HostProvider.contact(5, "Zhou Qi", "13922220000", "zhou qi");
		loadPhoneData();
		ListView list = (ListView) main.findViewById(R.id.acbuwa_list);
		// Four rows are expected, and the details opened from row 2 must show 13911110000, the
		// first of the two numbers.
		assertEquals(4, list.getAdapter().getCount());
		shadowOf(list).performItemClick(2);
		AddressBook_NotFriend details = Robolectric.buildActivity(AddressBook_NotFriend.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("13911110000", ((TextView) details.findViewById(R.id.addressbook_not_friend_details_telNum)).getText().toString());
	}
}
