/*
 * Covers the web registration and the bundled terms page. The page loaded by Register's WebView is
 * fetched, and its form is posted by hand to the stub server, which creates the account. Clause
 * shows a page from the app's assets.
 */
package com.dorratia.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dorratia.R;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Host {

	/** What the WebView does with the page: GET it, or POST its form. */
	private static String browse(String url, String form) throws Exception {
		// Enabling output with a form turns the request into a POST; without a form it stays a
		// GET.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		// The "\\A" delimiter makes the scanner return the whole body as one token.
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void registrationPageCreatesAnAccount() throws Exception {
		Register screen = Robolectric.buildActivity(Register.class).setup().get();
		String url = shadowOf((WebView) screen.findViewById(R.id.register_webview)).getLastLoadedUrl();
		String page = browse(url, null);
		assertTrue(page.contains("<form method=\"post\""));
		// Posting uname and upass must create the account with that password on the server.
		assertTrue(browse(url, "uname=13900000001&upass=secret1").contains("registered: you can log in"));
		assertEquals("secret1", server.accounts.get("13900000001").password);
	}

	@Test
	public void termsShowTheBundledPage() throws Exception {
		Clause screen = Robolectric.buildActivity(Clause.class).setup().get();
		assertEquals("file:///android_asset/provision.html",
				shadowOf((WebView) screen.findViewById(R.id.clause_webview)).getLastLoadedUrl());
		// The asset is opened directly to check that the page the WebView points at exists and
		// holds the terms heading.
		assertTrue(new Scanner(screen.getAssets().open("provision.html"), "UTF-8").useDelimiter("\\A").next().contains("服务条款"));
	}
}
