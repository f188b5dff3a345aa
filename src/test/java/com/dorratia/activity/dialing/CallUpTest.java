/*
 * Tests CallUp, the screen that asks the stub server to place a call-back, and how it reacts to a
 * wrong password and to having no network. Credentials are stored in shared preferences before the
 * activity is built, because the screen reads them at start. After the call, the screen listens
 * for phone-state broadcasts. Once the phone goes idle, it is expected to finish and leave a
 * single log row that carries the dialled number.
 */
package com.dorratia.activity.dialing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dorratia.R;
import com.dorratia.host.Host;
import com.dorratia.host.HostProvider;
import com.dorratia.utils.SharedPrenfenceUtil;

@RunWith(RobolectricTestRunner.class)
public class CallUpTest extends Host {

	/**
	 * Writes the account and password and commits them before building, so CallUp sees them during
	 * setup. The number and name go in as extras, and the name may be null.
	 */
	private static ActivityController<CallUp> call(String password, String number, String name) {
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
		sp.putStringValue("dorratia_account", "13800138000");
		sp.putStringValue("dorratia_password", password);
		sp.commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallUp.class);
		intent.putExtra("telNum", number);
		intent.putExtra("telName", name);
		return Robolectric.buildActivity(CallUp.class, intent).setup();
	}

	private static String info(CallUp screen) {
		return ((TextView) screen.findViewById(R.id.call_upmain_info)).getText().toString();
	}

	@Test
	public void callBackServerCallsTheNormalisedNumberAndTheCallIsLogged() throws Exception {
		ActivityController<CallUp> controller = call("123456", "+86 010-1234-5678", "Li Si");
		final CallUp screen = controller.get();
		// "+86 010-1234-5678" is expected to resolve to 北京 and to reach the server as 01012345678,
		// with the +86 prefix, spaces and dashes stripped.
		assertEquals("北京", ((TextView) screen.findViewById(R.id.callup_Place)).getText().toString());
		waitFor(() -> info(screen).startsWith("Calling you back"));
		assertEquals("01012345678", server.accounts.get("13800138000").calls.get(0)[0]);

		Intent ringing = new Intent("android.intent.action.PHONE_STATE");
		ringing.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
		ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "4008001234");
		// Together with the next lines, this mimics the server calling back. A ringing broadcast
		// arrives from the call-back number, a 42-second incoming call is written to the provider,
		// and then an idle broadcast follows.
		screen.sendBroadcast(ringing);
		HostProvider.call("4008001234", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 42);
		Intent idle = new Intent("android.intent.action.PHONE_STATE");
		idle.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
		screen.sendBroadcast(idle);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Pausing and resuming lets the screen act on the idle state. It must then be finishing,
		// and the log must hold one row showing the number as dialled, with the 42 seconds of the
		// incoming call.
		controller.pause().resume();
		assertTrue(screen.isFinishing());
		assertEquals(1, HostProvider.Calls.ROWS.size());
		assertEquals("+86 010-1234-5678", HostProvider.Calls.ROWS.get(0).get("number"));
		assertEquals(42, HostProvider.Calls.ROWS.get(0).get("duration"));
	}

	@Test
	public void refusalAndMissingNetworkAreShown() throws Exception {
		ActivityController<CallUp> controller = call("wrong", "02011112222", null);
		waitFor(() -> "Wrong account or password".equals(info(controller.get())));
		// The refusal message must survive recreation, so the recreated screen shows it again.
		controller.recreate();
		final CallUp refused = controller.get();
		waitFor(() -> "Wrong account or password".equals(info(refused)));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks both mobile and Wi-Fi as disconnected, so the screen reports a network error
		// before contacting the server.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		CallUp offline = call("123456", "02011112222", null).get();
		assertEquals("网络异常，请检查手机信号", info(offline));
		// With no mobile network info at all, the same message shows, and no call reaches the
		// server in either case.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals("网络异常，请检查手机信号", info(call("123456", "02011112222", null).get()));
		assertTrue(server.accounts.get("13800138000").calls.isEmpty());
	}
}
