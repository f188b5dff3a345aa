/*
 * Covers resetting a password with an SMS code, plus the FindPassword screen. The code is
 * requested from the stub server and a countdown runs on the button. A wrong code is refused by
 * the server, and the right one changes the stored password. Bad input is caught on the screen
 * before any request is made.
 */
package com.dorratia.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dorratia.R;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class PsdFindActivityTest extends Host {

	/**
	 * Fills the three fields and submits. The toast returned is the one present right after the
	 * click, which holds only for checks the screen makes itself, so server replies are polled for
	 * instead.
	 */
	private static String submit(PsdFindActivity screen, String number, String password, String code) {
		((EditText) screen.findViewById(R.id.psd_find_item_name)).setText(number);
		((EditText) screen.findViewById(R.id.psd_find_item_new_psd)).setText(password);
		((EditText) screen.findViewById(R.id.psd_find_message_confirm)).setText(code);
		screen.findViewById(R.id.ok_btn).performClick();
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void smsCodeResetsThePassword() throws Exception {
		final PsdFindActivity screen = Robolectric.buildActivity(PsdFindActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.psd_find_item_name)).setText("13800138000");
		screen.findViewById(R.id.psd_find_message_timer).performClick();
		// The request is sent on the app's thread, so the test waits until the server holds a code
		// for the number.
		waitFor(() -> server.smsCodes.containsKey("13800138000"));
		((EditText) screen.findViewById(R.id.psd_find_item_name)).setText("13800138000");
		// After a second tap and 1.5 s of real time, the button counts down and reads "59s".
		screen.findViewById(R.id.psd_find_message_timer).performClick();
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("59s", ((android.widget.Button) screen.findViewById(R.id.psd_find_message_timer)).getText().toString());
		String code = server.smsCodes.get("13800138000");
		// The wrong code is whichever of two fixed values differs from the real one, so it never
		// matches by chance.
		String wrong = code.equals("000000") ? "111111" : "000000";

		submit(screen, "13800138000", "newpass", wrong);
		waitFor(() -> "Wrong code".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		submit(screen, "13800138000", "newpass", code);
		waitFor(() -> "成功更新密码".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("newpass", server.accounts.get("13800138000").password);
	}

	@Test
	public void badInputIsRefusedByTheScreen() {
		PsdFindActivity screen = Robolectric.buildActivity(PsdFindActivity.class).setup().get();
		// The checks run in order: a missing number, a number that is not 11 digits, a short
		// password, then a code that is not 6 digits. Each case fails only the check it targets.
		assertEquals("请输入手机号码", submit(screen, "", "newpass", "123456"));
		assertEquals("请输入正确的11位手机号码", submit(screen, "1380013", "newpass", "123456"));
		assertEquals("输入密码太短", submit(screen, "13800138000", "abc", "123456"));
		assertEquals("请输入6位验证码", submit(screen, "13800138000", "newpass", "123"));
	}

	@Test
	public void findPasswordByItsIntentSendsThePassword() throws Exception {
		FindPassword screen = Robolectric.buildActivity(FindPassword.class,
				new Intent(RuntimeEnvironment.getApplication(), FindPassword.class)).setup().get();
		((EditText) screen.findViewById(R.id.findpassword_phoneNum_edit)).setText("13800138000");
		screen.findViewById(R.id.findpassword_confirm_bt).performClick();
		// The server records the SMS it sent to the number in smsSent.
		waitFor(() -> toast().startsWith("Your password was sent"));
		assertNotNull(server.smsSent.get("13800138000"));
		// The back button finishes the screen.
		screen.findViewById(R.id.findpassword_goBack).performClick();
		assertTrue(screen.isFinishing());
	}
}
