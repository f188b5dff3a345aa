/*
 * Runs one POST on a pool thread and reports exactly one of onSuccess or onFail to the callback.
 * Subclasses supply contentType() and send(); run opens the connection, lets the subclass write
 * the body, requires HTTP 200 and reads the reply as UTF-8. A static synchronized list holds live
 * requests so that cancelAllRequest can cancel and forget them all, and run removes its own entry
 * when it ends.
 */
package com.dorratia.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A request that runs on DefaultThreadPool. Callers record every request in getBaseRequests(),
 * so that cancelAllRequest() can abort them all on exit.
 */
public abstract class BaseRequest implements Runnable {

	private static final List<BaseRequest> baseRequests = Collections
			.synchronizedList(new ArrayList<BaseRequest>());

	/**
	 * In milliseconds, and used for both the connect timeout and the read timeout.
	 */
	protected static final int TIMEOUT = 15000;

	protected final String url;
	protected final RequestResultCallback callback;
	/**
	 * volatile because cancel runs on another thread and must see the connection that run opened.
	 */
	private volatile HttpURLConnection connection;
	private volatile boolean canceled;

	protected BaseRequest(String url, RequestResultCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	public static List<BaseRequest> getBaseRequests() {
		return baseRequests;
	}

	public static void cancelAllRequest() {
		// Iterating a synchronizedList needs a lock on the list itself; a run that ends meanwhile
		// waits here before removing itself.
		synchronized (baseRequests) {
			for (BaseRequest request : baseRequests) {
				request.cancel();
			}
			baseRequests.clear();
		}
	}

	public void cancel() {
		// The flag is set first, so a request that has not started fails at once; one already in
		// progress has its connection closed, so its blocked read or write throws and run reports
		// onFail.
		canceled = true;
		HttpURLConnection conn = connection;
		if (conn != null) {
			conn.disconnect();
		}
	}

	/** Opens the POST connection; the subclass writes the body in send. */
	private HttpURLConnection open(String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", contentType);
		connection = conn;
		return conn;
	}

	protected abstract void send(HttpURLConnection conn) throws IOException;

	protected abstract String contentType();

	@Override
	public void run() {
		String body;
		try {
			// A request canceled before it runs still reports onFail rather than ending silently.
			if (canceled) {
				throw new IOException("request canceled");
			}
			HttpURLConnection conn = open(contentType());
			send(conn);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			body = read(conn.getInputStream());
		} catch (Exception e) {
			callback.onFail(e);
			return;
		} finally {
			// Runs on success and on failure alike, so the list never keeps a finished request.
			baseRequests.remove(this);
		}
		// Called outside the try, so an exception thrown by onSuccess is never turned into a
		// second callback through onFail.
		callback.onSuccess(body);
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			// Bytes are collected first and decoded once, so a multi-byte character split across
			// two reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
