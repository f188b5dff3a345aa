/*
 * Shows an information screen whose title comes from R.string.tj and whose body is the HTML held
 * in MyApplication.earnmoneyType2; its button opens YqhyAcitivity. onCreate sets mContext before
 * initUI because the title lookup and the back listener read it. initUI runs before setListener so
 * the views exist when the listeners attach.
 */
package com.dorratia.activity.gainCost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.common.listener.BackListener;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;

import java.lang.ref.WeakReference;

public class ZTjzhfActivity extends RootBaseActivity {

    private WeakReference<Context> mContext;
    private TextView common_text;
    private ImageView common_goBack, common_set;
    private Button tj_btn;
    private TextView tj_configInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tjzhf);
        mContext = new WeakReference<Context>(this);
        initUI();
        initData();
        setListener();
    }

    private void setListener() {
        // BackListener receives this activity, cast from the weak reference, to handle the back
        // icon.
        common_goBack.setOnClickListener(new BackListener((Activity) mContext.get()));
        tj_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext.get(), YqhyAcitivity.class);
                startActivity(intent);
            }
        });
    }

    private void initData() {
    }

    private void initUI() {
        common_goBack = (ImageView) findViewById(R.id.common_goBack);
        common_text = (TextView) findViewById(R.id.common_text);
        common_text.setText(mContext.get().getString(R.string.tj));
        common_set = (ImageView) findViewById(R.id.common_set);
        common_set.setVisibility(View.GONE);
        tj_btn = (Button) findViewById(R.id.tj_btn);
        tj_configInfo = (TextView) findViewById(R.id.tj_configInfo);
        // The HTML string is rendered once here, so later changes to earnmoneyType2 do not show
        // until the activity is created again.
        tj_configInfo.setText(Html.fromHtml(MyApplication.earnmoneyType2));
    }

    @Override
    public void finish() {
        super.finish();
    }
}
