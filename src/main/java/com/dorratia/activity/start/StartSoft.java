/*
 * Splash screen that chooses between automatic login and the login screen. On every resume it
 * checks the stored auto-login flag and account. If they pass, a Timer runs autologin after two
 * seconds; otherwise Login opens at once. autologin copies the saved credentials into
 * MyApplication's static fields and opens SysMain, or falls back to Login, and either way finishes
 * this screen. onPause cancels a pending timer and, only after a successful auto-login, writes the
 * credentials and flag back to preferences.
 */
package com.dorratia.activity.start;

import android.content.Intent;
import android.os.Bundle;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.activity.login.Login;
import com.dorratia.base.MyApplication;
import com.dorratia.base.RootBaseActivity;
import com.dorratia.utils.SharedPrenfenceUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class StartSoft extends RootBaseActivity {
    /**
     * Created in onCreate, before onResume first reads it.
     */
    SharedPrenfenceUtil sp;

    private String username = "";
    private String pwd = "";
    private String coutyName = "";
    private String coutyCode = "";
    private String imAccount = "";
    /**
     * Set only when autologin succeeds; onPause uses it to decide whether to write the credentials
     * back.
     */
    private boolean save_info = false;
    /**
     * Kept so onPause can cancel the delayed task if the screen leaves before it fires.
     */
    private Timer timer;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startsoft);
        sp = new SharedPrenfenceUtil(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume; the screen finishes once it has started the next one.
        if (isautoLogin()) {
            timer = new Timer();
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    autologin();
                }
            };
            // The task runs on the Timer's own background thread after a 2000 ms delay, not on the
            // main thread.
            timer.schedule(task, 2000);

        } else {
            Intent intent = new Intent();
            intent.setClass(StartSoft.this, Login.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * True only when the preference under key "0" equals "1" and the stored account passes
     * isNumeric.
     */
    private boolean isautoLogin() {
        System.out.println(sp.getStringValue("0", "0"));
        boolean ret = false;
        if (sp.getStringValue("0", "0").equals("1")
                && isNumeric(sp.getStringValue("dorratia_account", ""))) {
            ret = true;

        }
        return ret;

    }

    private void autologin() {
        System.out.println("自动登录开始========================");
        username = sp.getStringValue("dorratia_account", "");
        pwd = sp.getStringValue("dorratia_password", "");
        coutyName = sp.getStringValue("dorratia_country", "中国");
        coutyCode = sp.getStringValue("dorratia_country_code", "86");
        imAccount = sp.getStringValue("dorratia_im", "");
        // All three must hold: a digits-only username, a non-empty password and a non-empty IM
        // account; if any fails, the user is sent to Login instead.
        if (isNumeric(username) && !pwd.equals("") && !imAccount.equals("")) {
            MyApplication.username = username;
            MyApplication.password = pwd;
            MyApplication.imAccount = imAccount;
            save_info = true;
            Intent intent = new Intent();
            intent.setClass(StartSoft.this, SysMain.class);
            // Passes the stored isoem value on, defaulting to "0" when none was saved.
            intent.putExtra("isoem", sp.getStringValue("isoem", "0"));
            startActivity(intent);

        } else {
            Intent intent = new Intent();
            intent.setClass(StartSoft.this, Login.class);
            startActivity(intent);
        }

        // Runs on both branches, so the splash screen is removed from the back stack whichever
        // screen opens.
        finish();
        System.out.println("自动登录结束=====================");
    }

    private boolean isNumeric(String str) {
        // matches() tests the whole string, so "138" passes and "13a" fails, while "" also passes
        // because * allows zero digits.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            // Cancelling stops the two-second task if the user leaves before it fires; onResume
            // schedules a fresh one on return.
            timer.cancel();
        }
        if (save_info) {
            sp.putStringValue("dorratia_country", coutyName);
            sp.putStringValue("dorratia_country_code", coutyCode); // 区号
            sp.putStringValue("dorratia_account", username);
            sp.putStringValue("dorratia_password", pwd);
            sp.putStringValue("dorratia_im", imAccount);
            sp.putStringValue("dorratia_savepwd", "1");
            // Sets key "0" back to "1" so the next start takes the auto-login path again.
            sp.putStringValue("0", "1");
            sp.commit();
        }
    }

}
