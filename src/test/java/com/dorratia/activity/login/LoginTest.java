/*
 * Drives the login screen against the stub server. A correct password shows the server's notice,
 * then opens SysMain and saves the remember flag and the password. A wrong password shows the
 * server's message, and pressing back twice exits and stops DownloadService. An OEM account with
 * no notice skips the dialog.
 */
package com.dorratia.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.base.CustomDialog;
import com.dorratia.host.Host;
import com.dorratia.services.DownloadService;
import com.dorratia.utils.SharedPrenfenceUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Host {

	/**
	 * Always uses the seed account's number. Only the password and the remember box vary, and the
	 * click sends the request.
	 */
	private static void fill(Login login, String password, boolean remember) {
		((EditText) login.findViewById(R.id.login_account)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		((CheckBox) login.findViewById(R.id.login_rememberPassword)).setChecked(remember);
		login.findViewById(R.id.login_loginBtn).performClick();
	}

	@Test
	public void loginShowsTheNoticeThenTheMainScreenAndRemembers() throws Exception {
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		final Login login = controller.get();
		fill(login, "123456", true);
		// The reply comes on the app's thread, so the test polls until the notice dialog is the
		// latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(server.data.getProperty("notice"),
				((TextView) ((android.view.ViewGroup) notice.findViewById(R.id.customDialog_midLin)).getChildAt(0)).getText().toString());
		notice.findViewById(R.id.customDialog_rightBtn).performClick();
		assertEquals(SysMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();

		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(login);
		// Remembering the password stores "1" under "0", the same key and value StartSoftTest
		// saves to get the automatic start.
		assertEquals("1", sp.getStringValue("0", ""));
		Login next = Robolectric.buildActivity(Login.class).setup().get();
		// A fresh login screen fills in the remembered password.
		assertEquals("123456", ((EditText) next.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		fill(login, "654321", false);
		// The toast text comes from the server's reply, and the screen stays open for another try.
		waitFor(() -> "Wrong account or password".equals(toast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Keys other than back are not consumed.
		assertFalse(login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back press only warns with the again_back toast.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(login.getString(R.string.again_back), toast());
		assertFalse(login.isFinishing());
		ActivityManager.RunningServiceInfo download = new ActivityManager.RunningServiceInfo();
		download.service = new ComponentName(login, DownloadService.class);
		// A running DownloadService is registered with the shadow ActivityManager, so the second
		// back press must find it and stop it as the screen exits.
		shadowOf((ActivityManager) login.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(download));
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
		assertEquals(DownloadService.class.getName(), shadowOf(login).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void anOemAccountWithNoNoticeGoesStraightToItsMainScreen() throws Exception {
		// isOem is "1" and the notice property is removed, so login has no dialog to show and
		// starts the next screen itself with "isoem" set to "1".
		server.accounts.get("13800138000").isOem = "1";
		server.data.remove("notice");
		final Login login = Robolectric.buildActivity(Login.class).setup().get();
		fill(login, "123456", false);
		// peek leaves the intent queued for the get below.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("1", shadowOf(login).getNextStartedActivity().getStringExtra("isoem"));

	}
}
