/*
 * Runs a daily claim screen: tapping the button shows a loading dialog, starts a 10-second timeout
 * and posts the stored account and password on a thread pool. The request callback turns the
 * pipe-separated reply into a Message code for mHandler. mHandler dismisses the loading dialog,
 * then shows a reward dialog for code 0, an already-claimed toast for 1, or a network toast for
 * anything else. Any handled reply sets save_info, and onPause then records today's date under
 * date_alarm. onCreate must set mContext and sp before initUI and setListener, because clicks and
 * the request read both.
 */
package com.dorratia.activity.gainCost;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.CustomDialog;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 签到
 */
public class ZQdshfActivity extends RootBaseActivity {

    private ImageView common_goBack;
    private TextView common_text;
    private ImageView common_set;
    private RelativeLayout qd_rela;
    private Button qd_btn;
    private CustomDialog customDialog;
    private LoadingDialog loadingDialog;
    /**
     * Weak reference to this activity, read through get() for dialogs, toasts and intents; it is
     * set in onCreate before any listener can use it.
     */
    private WeakReference<Context> mContext;
    /**
     * Set by mHandler for every reply code, failures included; onPause stores the date only once
     * it is true.
     */
    private boolean save_info = false;
    private SharedPrenfenceUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z_qdzhf);
        mContext = new WeakReference<Context>(this);
        sp = new SharedPrenfenceUtil(this);
        initUI();
        setListener();

    }

    private void setListener() {
        ZQOnclick zOn = new ZQOnclick();
        common_goBack.setOnClickListener(zOn);
        qd_btn.setOnClickListener(zOn);
        qd_rela.setOnClickListener(zOn);
    }

    private void initUI() {
        common_goBack = (ImageView) findViewById(R.id.common_goBack);
        common_text = (TextView) findViewById(R.id.common_text);
        common_text.setText("天天爱寻宝");
        common_set = (ImageView) findViewById(R.id.common_set);
        common_set.setVisibility(View.GONE);
        qd_btn = (Button) findViewById(R.id.qd_btn);
        qd_rela = (RelativeLayout) findViewById(R.id.qd_rela);
    }

    class ZQOnclick implements View.OnClickListener {

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.common_goBack) {
                finish();
            } else if (id == R.id.qd_btn) {
                // Each tap creates a new loading dialog and replaces the reference that both the
                // timeout and mHandler check.
                loadingDialog = new LoadingDialog(mContext.get(), R.style.dialog, "正在寻宝中...");
                loadingDialog.show();
                // 超时后仍在加载则提示网络问题
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The check runs once, 10000 ms after the tap; if mHandler has already
                        // dismissed the dialog, isShowing is false and no timeout toast appears.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            ToastUtil.showLongToast(mContext.get(), "网络有点不给力哦");
                            loadingDialog.dismiss();
                        }
                    }
                }, 10000);
                doQd();
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext.get(), QdtxActivity.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs there and may touch
     * views; the request callback in doQd only posts codes to it.
     */
    Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            final int what = msg.what;
            final String info = (String) msg.obj;
            String text = "";
            save_info = true;
            if (what == 0) {
                qd_btn.setBackgroundResource(R.drawable.treature_box_open);
                // Takes the single character at index 9 of the reply's second field, parses it and
                // multiplies it by 0.12; a '1' there gives the text 恭喜您获得0.12元. Only what 0 reads
                // info, since the code 2 and -1 messages carry no obj.
                text = info.substring(9, 10);
                text = "恭喜您获得" + String.valueOf(Double.parseDouble(text) * 0.12) + "元，明天继续哦！";
                LinearLayout lin = new LinearLayout(mContext.get());
                lin.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lin.setPadding(5, 5, 5, 5);
                lin.setGravity(Gravity.CENTER);
                lin.setOrientation(LinearLayout.VERTICAL);
                TextView textView1 = new TextView(mContext.get());
                textView1.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                textView1.setText(text);
                textView1.setTextSize(15);
                textView1.setTextColor(Color.BLACK);
                lin.addView(textView1);
                // The button listener passed here only dismisses the dialog, and the cancel flags
                // plus the key listener stop back and outside touches from closing it, so that
                // button is the only way out.
                customDialog = new CustomDialog(mContext.get(), R.style.customDialog,
                        "寻宝结果", lin, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                }, null, "确定");
                customDialog.setCanceledOnTouchOutside(false);
                customDialog.setCancelable(false);
                // 屏蔽back key
                customDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        return false;
                    }
                });
                customDialog.show();
            } else if (what == 1) {
                ToastUtil.showShortToast(mContext.get(), "今天的宝贝您已经取走了，明天继续哦!");
            } else {
                ToastUtil.showShortToast(mContext.get(), "可能是由于网络原因，没有寻到宝贝哦!");
            }
        }
    };

    /**
     * Reads the credentials from SharedPrenfenceUtil with empty-string defaults and posts them;
     * the callback does no view work itself and only hands a code and payload to mHandler.
     */
    private void doQd() {
        List<RequestParameter> parameters = new ArrayList<RequestParameter>();
        parameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
        parameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
        AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_qiandao, parameters, new RequestResultCallback() {

            @Override
            public void onSuccess(String response) {
                try {
                    System.out.println("签到返回:----->" + response);
                    // A reply such as "0|xyz" splits into ["0","xyz"] and sends what 0 with obj
                    // "xyz", while a reply without "|" sends 2. A non-numeric first field throws
                    // and is caught below, which also sends 2. So does a reply like "0|", whose
                    // split drops the trailing empty field and leaves no parts[1].
                    if (response != null && !response.equals("") && response.contains("|")) {
                        String[] parts = response.trim().split("\\|");
                        mHandler.obtainMessage(Integer.parseInt(parts[0]), parts[1])
                                .sendToTarget();
                    } else {
                        mHandler.obtainMessage(2).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(2).sendToTarget();
                }
            }

            @Override
            public void onFail(Exception error) {
                Message message = new Message();
                // -1 matches neither 0 nor 1 in handleMessage, so a failed request shows the
                // network toast.
                message.what = -1;
                mHandler.sendMessage(message);
                error.printStackTrace();
            }
        });
        // The request runs on the shared pool and is also added to BaseRequest's list.
        DefaultThreadPool.getInstance().execute(httpPost);
        BaseRequest.getBaseRequests().add(httpPost);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (save_info) {
            // Stores the current date as yyyy-MM-dd under date_alarm and commits it; this is
            // rewritten on every pause after any reply.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = new Date();
            sp.putStringValue("date_alarm", format.format(date));
            sp.commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

}
