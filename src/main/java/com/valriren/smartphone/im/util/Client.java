/*
 * Opens the signed-in IM session. start makes up to three attempts to get a server address and a
 * socket, sleeping 2 s after each failure. On the first socket it gets, it runs the version and
 * login exchange once, without retrying. Constant.FROMUID is cleared before that exchange and
 * serves as its result: if it is still empty afterwards, the login has failed. Only on success are
 * the socket and both worker threads stored for the getters, so the getters return null until
 * start has returned true.
 */
package com.valriren.smartphone.im.util;

import java.net.Socket;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.valriren.smartphone.NgnApplication;
import com.valriren.smartphone.util.Constant;

/**
 * The IM client: asks the C2N directory for the IM server, connects, exchanges the version,
 * logs in with the account kept under Constant.LOGIN_ID and Constant.USER_LOGIN_PASSWORD, then
 * runs the reader and writer threads on the socket. Each step is reported to the handler.
 */
public class Client {

	private static final int RETRIES = 3;
	private static final long RETRY_DELAY = 2000;

	private Socket socket;
	private ClientInputThread clientInputThread;
	private ClientOutputThread clientOutputThread;

	public boolean start(Handler handler) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(NgnApplication.getInstance());
		String account = sp.getString(Constant.LOGIN_ID, "");
		String password = sp.getString(Constant.USER_LOGIN_PASSWORD, "");
		ConnectRouter router = new ConnectRouter(handler);
		// With RETRIES 3 and RETRY_DELAY 2000 ms, three failed lookups or connects return false
		// after about 6 s of sleep in total.
		for (int i = 0; i < RETRIES; i++) {
			// The address is looked up again on every try. address[1] must be a decimal port, or
			// parseInt throws NumberFormatException out of start.
			String[] address = ConnectC2N.getIPandPORT();
			Socket s = address == null ? null : router.connect2Server(address[0], Integer.parseInt(address[1]));
			if (s == null) {
				try {
					Thread.sleep(RETRY_DELAY);
				} catch (InterruptedException e) {
					// An interrupt during the back-off ends the attempts at once with false.
					return false;
				}
				continue;
			}
			String version = router.getIMServerVersion(s);
			// FROMUID is cleared first so that a value left from an earlier session cannot pass
			// the check below. Only the exchange that follows can fill it again.
			Constant.FROMUID = "";
			// Without a version or an account nothing is sent, so no reply comes.
			if (version != null) {
				router.sendLogin(router.getouOutputStream(s), version, account, password);
			}
			if (version != null && !"".equals(account)) {
				router.getLoginInfo(router.getInputStream(s));
			}
			if ("".equals(Constant.FROMUID)) {
				// A failed login closes the socket, reports LOGIN_FAILED and returns. Unlike a
				// failed connect, it is not retried.
				close(s);
				handler.sendEmptyMessage(ConnectRouter.LOGIN_FAILED);
				return false;
			}
			socket = s;
			// The output thread comes from getInstance, while the input thread is new each time.
			// Both are marked started before their threads run, so each runnable already sees its
			// flag set when its thread begins.
			clientOutputThread = ClientOutputThread.getInstance(s);
			clientOutputThread.setStart(true);
			clientInputThread = new ClientInputThread(s);
			clientInputThread.setStart(true);
			new Thread(clientOutputThread).start();
			new Thread(clientInputThread).start();
			return true;
		}
		return false;
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Socket getSocket() {
		return socket;
	}

	public ClientInputThread getClientInputThread() {
		return clientInputThread;
	}

	public ClientOutputThread getClientOutputThread() {
		return clientOutputThread;
	}
}
