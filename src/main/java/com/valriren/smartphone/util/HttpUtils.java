/*
 * Fetches a URL's body as a UTF-8 string over HttpURLConnection, with 10 s connect and read
 * timeouts.
 */
package com.valriren.smartphone.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/** GETs the url and returns the body; throws when the server does not answer 200. */
	public static String getDataFromHttpClent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// getResponseCode sends the request and waits for the status line. The second call in
			// the message reuses the status already read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			// The body is always decoded as UTF-8, whatever charset the response headers name.
			return out.toString("UTF-8");
		} finally {
			// disconnect runs in finally, so the connection is released on the error path as well.
			conn.disconnect();
		}
	}
}
