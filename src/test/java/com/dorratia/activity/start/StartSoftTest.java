/*
 * Checks the splash screen's choice of next screen. With nothing saved it opens Login at once.
 * With the remember flag, account, password and "dorratia_im" saved, it opens SysMain after about
 * two seconds. Either way the splash finishes itself.
 */
package com.dorratia.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dorratia.activity.SysMain;
import com.dorratia.activity.login.Login;
import com.dorratia.host.Host;
import com.dorratia.utils.SharedPrenfenceUtil;

@RunWith(RobolectricTestRunner.class)
public class StartSoftTest extends Host {

	@Test
	public void savedCredentialsOpenTheMainScreenAfterTwoSecondsElseLogin() throws Exception {
		final StartSoft first = Robolectric.buildActivity(StartSoft.class).setup().get();
		assertEquals(Login.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());

		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(first);
		// "0" set to "1" is the flag Login saves when the password is remembered.
		sp.putStringValue("0", "1");
		sp.putStringValue("dorratia_account", "13800138000");
		sp.putStringValue("dorratia_password", "123456");
		sp.putStringValue("dorratia_im", "1");
		sp.commit();
		final StartSoft again = Robolectric.buildActivity(StartSoft.class).setup().get();
		long started = System.currentTimeMillis();
		final Intent[] next = new Intent[1];
		// A one-element array holds the intent because the lambda can only assign through a final
		// reference.
		waitFor(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null);
		assertEquals(SysMain.class.getName(), next[0].getComponent().getClassName());
		// 1900 ms leaves a little room for the two-second delay firing early.
		assertEquals(true, System.currentTimeMillis() - started >= 1900);
		assertTrue(again.isFinishing());
	}
}
