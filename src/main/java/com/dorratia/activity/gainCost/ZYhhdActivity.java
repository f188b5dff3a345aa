/*
 * Shows an offers page in a WebView, with its title taken from R.string.z_yhhd. The page address
 * is youhui_Url with the stored account appended, and every link followed stays inside the same
 * WebView. The back icon just finishes the activity. initUI does all the WebView setup and the
 * single page load, so it must run after mContext is set.
 */
package com.dorratia.activity.gainCost;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.lang.ref.WeakReference;

/**
 * 优惠活动
 */
public class ZYhhdActivity extends RootBaseActivity {

    private ImageView common_goBack;
    private TextView common_text;
    private ImageView common_set;
    private WeakReference<Context> mContext;
    private WebView youhui_huodong;
    /**
     * Base address ending in a query key; initUI appends the account to it once per activity
     * instance.
     */
    private String youhui_Url = "http://ads.example/advs.php?m=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_yhhd);
        mContext = new WeakReference<Context>(this);
        initUI();
        setListener();
    }

    private void setListener() {
        common_goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initUI() {
        common_goBack = (ImageView) findViewById(R.id.common_goBack);
        common_text = (TextView) findViewById(R.id.common_text);
        common_text.setText(mContext.get().getString(R.string.z_yhhd));
        common_set = (ImageView) findViewById(R.id.common_set);
        common_set.setVisibility(View.GONE);
        youhui_huodong = (WebView) findViewById(R.id.youhui_huodong);
        WebSettings webSettings = youhui_huodong.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // JavaScript and zoom are on, and the application cache is off for this view.
        webSettings.setAppCacheEnabled(false);
        SharedPrenfenceUtil pUtil = new SharedPrenfenceUtil(this);
        // Falls back to a fixed number when no account is stored, so the URL always ends with some
        // value.
        String number = pUtil.getStringValue("dorratia_account", "13800000000");
        youhui_Url += number;
        youhui_huodong.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        youhui_huodong.loadUrl(youhui_Url);
    }

    @Override
    public void finish() {
        super.finish();
    }

}
