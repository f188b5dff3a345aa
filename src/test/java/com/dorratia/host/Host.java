package com.dorratia.host;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

import com.dorratia.R;

import org.junit.After;
import org.junit.Before;

import com.dorratia.stub.StubServer;

/** The host's part of a test: the server replacement on this machine, and waiting as a user waits. */
public abstract class Host {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubServer();
		server.start();
		HostProvider.install();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The text of the last toast, plain or in the app's own toast layout; "" when none. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return "";
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_content)).getText().toString();
		}
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until the condition holds; the app's own threads get real time. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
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
