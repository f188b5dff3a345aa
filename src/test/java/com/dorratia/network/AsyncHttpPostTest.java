/*
 * Runs AsyncHttpPost on the app's thread pool against a StubServer shared by the class, and checks
 * which callback fires. onSuccess should get the server's body for both a right and a wrong
 * password, and onFail should fire when the connection is refused.
 */
package com.dorratia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dorratia.stub.StubServer;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.RequestParameter;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpPostTest {

	private static StubServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new StubServer();
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/** Posts the login form on the pool and waits for the callback: {body, error}. */
	private static Object[] login(String password) throws InterruptedException {
		// The callback runs on a pool thread and writes into this array, and the latch hands it
		// back. After the 20 s timeout both slots are still null.
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("uname", "13800138000"));
		parameters.add(new RequestParameter("upass", password));
		parameters.add(new RequestParameter("countryId", "86"));
		AsyncHttpPost post = new AsyncHttpPost(InterfaceURL.URL_login, parameters, new RequestResultCallback() {
			public void onSuccess(String response) {
				result[0] = response;
				done.countDown();
			}

			public void onFail(Exception e) {
				result[1] = e;
				done.countDown();
			}
		});
		DefaultThreadPool.getInstance().execute(post);
		BaseRequest.getBaseRequests().add(post);
		done.await(20, TimeUnit.SECONDS);
		return result;
	}

	@Test
	public void loginReplyReachesOnSuccess() throws Exception {
		assertEquals("0;13800138000,0", login("123456")[0]);
		// A refused login is still a successful HTTP exchange, so it arrives through onSuccess
		// with a different leading code in the body.
		assertEquals("1;Wrong account or password", login("wrong")[0]);
	}

	@Test
	public void refusedConnectionReachesOnFail() throws Exception {
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 picks a free port. Closing it at once leaves a port nothing listens on,
		// so requests routed through it are refused.
		ServerSocket closed = new ServerSocket(0);
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		try {
			Object[] result = login("123456");
			assertNull(result[0]);
			assertNotNull(result[1]);
		} finally {
			// Restoring relies on the property having had a value beforehand, since
			// System.setProperty throws NullPointerException for a null value.
			System.setProperty("http.proxyPort", port);
		}
	}
}
