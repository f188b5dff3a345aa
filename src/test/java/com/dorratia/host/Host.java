/*
 * Base class for the Robolectric tests. Before each test it starts a fresh StubServer and empties
 * the in-memory contacts and call log, and after each test it stops the server. It offers helpers
 * to log in, read toasts, run T9Service and poll for results produced on the app's own threads.
 */
package com.dorratia.host;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.dorratia.R;
import com.dorratia.base.Constants;
import com.dorratia.services.T9Service;
import com.dorratia.utils.SharedPrenfenceUtil;

import org.junit.After;
import org.junit.Before;

import com.dorratia.stub.StubServer;

/** The host's part of a test: the server replacement on this machine, and waiting as a user waits. */
public abstract class Host {

	/**
	 * A new server is made for each test, so accounts and data changed by one test never reach the
	 * next.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		// Clears rows left by an earlier test; each test adds its own rows afterwards.
		HostProvider.install();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Saves the seed account as logged in, as Login does; the preferences are returned. */
	public static SharedPrenfenceUtil login() {
		SharedPrenfenceUtil sp = new SharedPrenfenceUtil(RuntimeEnvironment.getApplication());
		sp.putStringValue("dorratia_account", "13800138000");
		sp.putStringValue("dorratia_password", "123456");
		sp.commit();
		return sp;
	}

	/** The text of the last toast, plain or in the app's own toast layout; "" when none. */
	public static String toast() {
		// Returning "" when there is no toast lets callers compare inside waitFor without a null
		// check.
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		// A toast with its own view uses the app's layout, whose text sits in toast_content. A
		// plain toast's text comes from the shadow.
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
		}
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Runs T9Service as the phone would on the app's startService, and waits until it has
	 * announced the call log it loaded.
	 */
	public static void loadPhoneData() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The count is taken before starting, because announced counts every matching broadcast
		// sent so far. Only a rise shows that this load finished.
		final int before = announced(app);
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(T9Service.class).create().startCommand(0, 1);
		waitFor(() -> announced(app) > before);
	}

	private static int announced(Application app) {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			n += Constants.BroadCast_refreshCallLogList.equals(sent.getAction()) ? 1 : 0;
		}
		return n;
	}

	/** Runs the main looper until the condition holds; the app's own threads get real time. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			// Idling first lets posted main-thread work run before each check, every 20 ms up to
			// 15 s. The deadline is checked after the condition, so a condition met at the last
			// moment still passes.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
