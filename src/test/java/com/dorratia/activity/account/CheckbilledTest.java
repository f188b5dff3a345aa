/*
 * Drives Account_Checkbilled under Robolectric against the stub server inherited from Host. Each
 * test seeds an account's calls, rewards or payments and then checks what the screen's three tabs
 * show. A test signs in, builds the activity, presses a tab's query button and then polls with
 * waitFor, because results arrive asynchronously. Tabs are picked by passing selectFragment the
 * children of the view group that holds ac_thjl_lin, so their order in that layout decides which
 * tab indices 0, 1 and 2 reach.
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
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia._ui.RootBaseDialog;
import com.dorratia.host.Host;
import com.dorratia.stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckbilledTest extends Host {

	/**
	 * Reads a view's current text, and throws a ClassCastException if the id does not belong to a
	 * TextView.
	 */
	private static String text(Account_Checkbilled screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Signs in before building so the screen starts with a session, and passes isoem "0". It then
	 * idles the main looper so that work posted during setup has run before the test touches any
	 * view.
	 */
	private Account_Checkbilled open() {
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Account_Checkbilled.class).putExtra("isoem", "0");
		Account_Checkbilled screen = Robolectric.buildActivity(Account_Checkbilled.class, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return screen;
	}

	@Test
	public void callsOfTheRangeArePagedByTheServer() throws Exception {
		// Seven calls stamped now fall inside the default query range, while the eighth, dated
		// 2001, must stay out, so seven rows are expected in all.
		StubServer.Account account = server.accounts.get("13800138000");
		for (int i = 0; i < 7; i++) {
			account.calls.add(new String[] { "0101234567" + i, StubServer.now() });
		}
		account.calls.add(new String[] { "02011112222", "2001-01-01 10:00:00" });
		final Account_Checkbilled screen = open();
		final ListView list = (ListView) screen.findViewById(R.id.myacd_list);
		screen.findViewById(R.id.acd_query_btn).performClick();
		// The seven matching rows come back as a first page of five, and the remaining two arrive
		// after next_pager is pressed.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// acd_fm is expected to read 2 on the first page, and acd_fz to read 2 on the second.
		assertEquals("2", text(screen, R.id.acd_fm));
		screen.findViewById(R.id.next_pager).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("2", text(screen, R.id.acd_fz));

		((TextView) screen.findViewById(R.id.acd_start_time_text)).setText(":2010-01-01");
		((TextView) screen.findViewById(R.id.acd_end_time_text)).setText(":2010-12-31");
		// The two lines above set a range in 2010, with the same leading colon the labels carry,
		// so no seeded call matches. The empty reply shows the toast and resets acd_call_times to
		// ":0".
		screen.findViewById(R.id.acd_query_btn).performClick();
		waitFor(() -> "抱歉，没有通话记录".equals(toast()));
		assertEquals(":0", text(screen, R.id.acd_call_times));
	}

	@Test
	public void aRecreatedOrFlaglessScreenShowsOneTabAndItsEmptyRange() throws Exception {
		// Builds the screen without the isoem extra, selects the second tab and recreates the
		// activity. After recreation thjl must be the visible fragment and jljl hidden, so the
		// chosen tab is not carried over.
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Account_Checkbilled.class);
		ActivityController<Account_Checkbilled> controller = Robolectric.buildActivity(Account_Checkbilled.class, intent).setup();
		final Account_Checkbilled screen = controller.get();
		// With no calls seeded, an empty range still answers with the no-records toast instead of
		// leaving the screen silent.
		screen.findViewById(R.id.acd_query_btn).performClick();
		waitFor(() -> "抱歉，没有通话记录".equals(toast()));

		screen.selectFragment(((android.view.ViewGroup) screen.findViewById(R.id.ac_thjl_lin).getParent()).getChildAt(1));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		controller.recreate();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("jljl").isHidden());
		assertTrue(!controller.get().getSupportFragmentManager().findFragmentByTag("thjl").isHidden());
	}

	@Test
	public void rewardsAndConsumptionOfTheRange() throws Exception {
		StubServer.Account account = server.accounts.get("13800138000");
		// Two rewards of 0.36 and 0.84 sum to 1.20, which acj_zfy_text must show with two
		// decimals, while acj_jlcs_text counts them as ":2".
		account.rewards.add(new String[] { "签到奖励", "0.36", StubServer.now() });
		account.rewards.add(new String[] { "签到奖励", "0.84", StubServer.now() });
		final Account_Checkbilled screen = open();
		screen.selectFragment(((android.view.ViewGroup) screen.findViewById(R.id.ac_thjl_lin).getParent()).getChildAt(1));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.acj_query_btn).performClick();
		waitFor(() -> ":2".equals(text(screen, R.id.acj_jlcs_text)));
		assertEquals("1.20", text(screen, R.id.acj_zfy_text));
		final ListView rewards = (ListView) screen.findViewById(R.id.acj_list);
		// Waits until both rows are laid out, then checks that the first row's time view has a
		// height and ends within the row, so the row layout does not clip it.
		waitFor(() -> rewards.getChildCount() == 2);
		android.view.View row = rewards.getChildAt(0), time = row.findViewById(R.id.acdj_xfsj_text);
		assertTrue(time.getHeight() > 0 && time.getBottom() <= row.getHeight());

		screen.selectFragment(((android.view.ViewGroup) screen.findViewById(R.id.ac_thjl_lin).getParent()).getChildAt(2));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		screen.findViewById(R.id.acx_query_btn).performClick();
		// The third tab is queried once before any payment exists, expecting the no-consumption
		// toast. It is queried again after two payments are added to the same stub account.
		waitFor(() -> "抱歉，没有消费记录".equals(toast()));
		account.payments.add(new String[] { "充值", "50.00", StubServer.now(), "P0001", "Own card top-up" });
		account.payments.add(new String[] { "充值", "20.00", StubServer.now(), "P0002", "" });
		screen.findViewById(R.id.acx_query_btn).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.acx_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Tapping the first payment opens a dialog whose dialog_content holds that payment's fifth
		// field, here "Own card top-up".
		shadowOf(list).performItemClick(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Own card top-up", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());

		// Builds RootBaseDialog through its no-argument constructor, as the fragment manager does
		// when restoring it. The test then checks that its dialog_ok button still dismisses it,
		// leaving it no longer added.
		RootBaseDialog recreated = new RootBaseDialog();
		recreated.show(screen.getSupportFragmentManager(), "recreated");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		recreated.getView().findViewById(R.id.dialog_ok).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!recreated.isAdded());
	}
}
