/*
 * Robolectric tests of contact backup and restore and of the password change, run against the Host
 * test server and the HostProvider contacts rows. The backup test seeds one contact, backs it up,
 * wipes it locally, restores it and checks that the auto-backup switch persists. The password test
 * checks that two bad submissions leave the server password unchanged, that a failed connection
 * shows the error toast, and that a valid change updates both the server and the local
 * preferences.
 */
package com.dorratia.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.ProgressDialog;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia.activity.login.Login;
import com.dorratia.base.MyApplication;
import com.dorratia.host.Host;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.host.HostProvider;

@RunWith(RobolectricTestRunner.class)
public class BackUpsAndPasswordTest extends Host {

	/**
	 * Scans the fake provider rows for one whose data1 column equals the number.
	 */
	private static boolean restored(String number) {
		for (Map<String, Object> row : HostProvider.Contacts.ROWS) {
			if (number.equals(row.get("data1"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void oneContactIsBackedUpAndRestoredAndAutoBackupIsKept() throws Exception {
		login();
		HostProvider.contact(1, "An Ning", "13911112222", "an ning");
		// The seeded contact is loaded into the app before the screen opens, so the backup has one
		// contact to send.
		loadPhoneData();
		ActivityController<BackUpsActivity> controller = Robolectric.buildActivity(BackUpsActivity.class).setup();
		final BackUpsActivity screen = controller.get();
		screen.findViewById(R.id.bc_unauto_backups_lin).performClick();
		waitFor(() -> "Backed up 1 contacts".equals(toast()));
		// The server stores the backup as "name,number" for each contact.
		assertEquals("An Ning,13911112222", server.accounts.get("13800138000").backup);

		// Both the provider rows and the app's cached list are cleared, so a row found afterwards
		// can only come from the restore.
		HostProvider.Contacts.ROWS.clear();
		((MyApplication) RuntimeEnvironment.getApplication()).getContactBeanList().clear();
		screen.findViewById(R.id.bc_recover_lin).performClick();
		waitFor(() -> "1".equals(((TextView) screen.findViewById(R.id.bc_inter_text)).getText().toString()));
		assertTrue(restored("13911112222"));

		((ToggleButton) screen.findViewById(R.id.zidong_beifen_button)).setChecked(true);
		// The screen is left and destroyed; a new instance must show the switch still on and the
		// count 1 again.
		screen.findViewById(R.id.common_goBack).performClick();
		controller.pause().stop().destroy();
		final BackUpsActivity again = Robolectric.buildActivity(BackUpsActivity.class).setup().get();
		assertTrue(((ToggleButton) again.findViewById(R.id.zidong_beifen_button)).isChecked());
		waitFor(() -> "1".equals(((TextView) again.findViewById(R.id.bc_inter_text)).getText().toString()));
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheRepeat() throws Exception {
		SharedPrenfenceUtil sp = login();
		final ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		// Each row gives the old password, the new one, the repeat and the toast it must produce.
		// Both submissions must fail without leaving a progress dialog showing.
		String[][] tries = { { "000000", "abcdef", "abcdef", "Wrong old password" },
				{ "123456", "abcdef", "abcdeg", "The two new passwords differ" } };
		for (final String[] t : tries) {
			((EditText) screen.findViewById(R.id.cp_oldPassword_edit)).setText(t[0]);
			((EditText) screen.findViewById(R.id.cp_newPassword_edit)).setText(t[1]);
			((EditText) screen.findViewById(R.id.cp_agnewPassword_edit)).setText(t[2]);
			screen.findViewById(R.id.changepassword_submit_btn).performClick();
			waitFor(() -> t[3].equals(toast()));
			assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		}
		// Both failed tries leave the server password unchanged.
		assertEquals("123456", server.accounts.get("13800138000").password);
		String port = System.getProperty("http.proxyPort");
		// Port 0 asks the OS for a free port, and closing the socket at once leaves a port with no
		// listener. Setting it as http.proxyPort makes the next submit's request fail to connect.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		screen.findViewById(R.id.changepassword_submit_btn).performClick();
		waitFor(() -> "操作失败，请重试！".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The saved proxy port is put back so that the later submit can reach the server.
		System.setProperty("http.proxyPort", port);
		((EditText) screen.findViewById(R.id.cp_agnewPassword_edit)).setText("abcdef");
		screen.findViewById(R.id.changepassword_submit_btn).performClick();
		// peekNextStartedActivity waits without taking the intent off the queue, so
		// getNextStartedActivity can still read it afterwards.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("abcdef", server.accounts.get("13800138000").password);
		// The new password must also be saved locally under dorratia_password.
		assertEquals("abcdef", sp.getStringValue("dorratia_password", ""));
	}
}
