/*
 * Shows the terms-of-service screen. initUI sets up the shared header: it hides the settings icon,
 * sets the title and makes the back icon close the screen. It then loads a bundled HTML page from
 * the app's assets into a WebView with JavaScript and zoom enabled.
 */
package com.dorratia.activity.register;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;

public class Clause extends RootBaseActivity implements View.OnClickListener {
	
	private ImageView go_Back,rule_Setting;
	
	private TextView rule_Title;
	
	private WebView clauseWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_clause);
		
		this.initUI();
		
	}
	
	private void initUI(){
		this.go_Back = (ImageView)this.findViewById(R.id.common_goBack);
		this.rule_Setting = (ImageView)this.findViewById(R.id.common_set);
		this.rule_Title = (TextView)this.findViewById(R.id.common_text);
		
		this.rule_Setting.setVisibility(View.GONE);
		this.rule_Title.setText("服务条款");
		
		this.go_Back.setOnClickListener(this);
		
		this.clauseWebView = (WebView)this.findViewById(R.id.clause_webview);
		
		WebSettings webSettings = clauseWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setSupportZoom(true);
	    
	    clauseWebView.loadUrl("file:///android_asset/provision.html");
		
	}

	/**
	 * The id check means a click from any other view that uses this listener does nothing.
	 */
	public void onClick(View v) {
		if( v .getId() == R.id.common_goBack ){
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}
	
}
