/*
 * Robolectric tests of the account tab in SysMain, against the Host test server. One test checks
 * that tapping the header opens the details screen with the server's profile, that the tab shows
 * that profile after a pause and resume, and which screens the list rows open. The other test sets
 * a balance on the server account and checks the balance screen, first with isoem "0" and then
 * with "1".
 */
package com.dorratia.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.bean.PersonalBean;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends Host {

	/**
	 * The intent carries isoem "0"; the balance test later reuses a started intent with "1" to
	 * compare the two layouts.
	 */
	private ActivityController<SysMain> accountTab() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SysMain.class).putExtra("isoem", "0");
		ActivityController<SysMain> controller = Robolectric.buildActivity(SysMain.class, intent).setup();
		controller.get().footerClick(controller.get().findViewById(R.id.footer_zhanghu));
		// Idling commits the fragment switch made by footerClick before any view is looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return controller;
	}

	private static String started(SysMain main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void profileFromTheServerAndTheRowsOpenTheirScreens() throws Exception {
		ActivityController<SysMain> controller = accountTab();
		final SysMain main = controller.get();
		main.findViewById(R.id.ac_header).performClick();
		// A one-element array lets the lambda keep the intent it polled, since a local captured by
		// a lambda must be effectively final.
		final Intent[] details = new Intent[1];
		waitFor(() -> (details[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals("Xiao Ming", ((PersonalBean) details[0].getExtras().get("personalBean")).getNickname());
		// The pause and resume cycle makes the tab show the profile that was fetched when the
		// header was clicked.
		controller.pause().resume();
		assertEquals("Xiao Ming", ((TextView) main.findViewById(R.id.account_nicheng)).getText().toString());
		assertEquals("Calls for less", ((TextView) main.findViewById(R.id.account_gexingqianming)).getText().toString());

		ListView rows = (ListView) main.findViewById(R.id.ac_list);
		// Rows 0, 2 and 3 each start a screen; row 1, the balance, is covered by the next test.
		shadowOf(rows).performItemClick(0);
		assertEquals(RechargeByDorraTiaActivity.class.getName(), started(main));
		shadowOf(rows).performItemClick(2);
		assertEquals(Account_Checkbilled.class.getName(), started(main));
		shadowOf(rows).performItemClick(3);
		assertEquals(AccountSetActivity.class.getName(), started(main));
	}

	@Test
	public void balanceShowsTheStoredBalance() throws Exception {
		// The balance is changed on the server account before the tab opens, so 12.36 is the value
		// the screen must show with its unit suffix.
		server.accounts.get("13800138000").balance = 12.36;
		final SysMain main = accountTab().get();
		shadowOf((ListView) main.findViewById(R.id.ac_list)).performItemClick(1);
		final Intent[] shown = new Intent[1];
		waitFor(() -> (shown[0] = shadowOf(main).getNextStartedActivity()) != null);
		AccountBalanceActivity balance = Robolectric.buildActivity(AccountBalanceActivity.class, shown[0]).setup().get();
		assertEquals("12.36元", ((TextView) balance.findViewById(R.id.bla_balance_text)).getText().toString());
		assertEquals("103", ((TextView) balance.findViewById(R.id.bla_surplus_time_text)).getText().toString());
		assertEquals("2027-12-31", ((TextView) balance.findViewById(R.id.bla_expiration_Date_text)).getText().toString());
		balance.findViewById(R.id.bla_btn).performClick();
		assertEquals(RechargeByDorraTiaActivity.class.getName(), shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
		// Reusing the intent with isoem "1" must still show the remaining time but hide the
		// recharge button.
		AccountBalanceActivity oem = Robolectric.buildActivity(AccountBalanceActivity.class, shown[0].putExtra("isoem", "1")).setup().get();
		assertTrue(oem.findViewById(R.id.bla_surplus_time_text).isShown() && !oem.findViewById(R.id.bla_btn).isShown());
	}
}
