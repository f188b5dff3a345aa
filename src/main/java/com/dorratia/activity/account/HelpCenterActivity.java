/*
 * Shows a help page in a WebView. The address comes from the "url" intent extra, JavaScript and
 * zoom are enabled, and the shared title bar is relabelled with its settings button hidden. The
 * back image is the only click target, and it just finishes the activity.
 */
package com.dorratia.activity.account;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;

public class HelpCenterActivity extends RootBaseActivity {

	private ImageView goBack;
	private WebView help_center_WebView;
	
	private TextView showViewInfo;
	private ImageView sureButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_the_app);
		
		initUI();
	}

	private void initUI() {
		
		help_center_WebView = (WebView) findViewById(R.id.help_center_webview);
		WebSettings webSettings = help_center_WebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		 //是对WebView进行缩放。 
         webSettings.setSupportZoom(true);  
		// Loads whatever string the caller put under "url", as it is; the page is not reloaded
		// later.
		help_center_WebView.loadUrl(getIntent().getStringExtra("url"));
		
		goBack = (ImageView) findViewById(R.id.common_goBack);
		
		showViewInfo = (TextView) findViewById(R.id.common_text);
		
		sureButton = (ImageView) findViewById(R.id.common_set);

		goBack.setOnClickListener(new ClickItemListener());
		
		showViewInfo.setText("帮助中心详情");
		
		sureButton.setVisibility(View.GONE);

	}

	@Override
	public void finish() {
		super.finish();
	}

	private class ClickItemListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the back image has this listener, so any other id is ignored.
			if (v.getId() == goBack.getId()) {
				finish();
			}
		}
	}

}
