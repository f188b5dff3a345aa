/*
 * Opens the server's registration page inside the app. onCreate sets the title, wires the back
 * button to finish, and loads InterfaceURL.URL_register into the WebView.
 */
package com.dorratia.activity.register;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.InterfaceURL;

/** Shows the registration page of the server in a WebView. */
public class Register extends RootBaseActivity implements View.OnClickListener {

	private WebView registerWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		findViewById(R.id.register_goBack).setOnClickListener(this);
		((TextView) findViewById(R.id.register_title)).setText(R.string.registerAccount);

		registerWebView = (WebView) findViewById(R.id.register_webview);
		WebSettings webSettings = registerWebView.getSettings();
		// Lets the loaded page run JavaScript.
		webSettings.setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		registerWebView.setWebViewClient(new WebViewClient());
		registerWebView.loadUrl(InterfaceURL.URL_register);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.register_goBack) {
			// Closing the activity also drops the WebView and whatever was typed into the page.
			finish();
		}
	}
}
