/*
 * Process-wide application object holding login state in static fields and shared lists in
 * instance fields. onCreate stores the application context, sets the debug flag from a string
 * resource and loads an English font from assets. It then starts the assets database manager and
 * the push library, and posts a task that starts T9Service and installs an empty friend list.
 * RootBaseActivity and RootBaseFragmentActivity read the list getters to decide whether to restart
 * T9Service. onLowMemory and onTerminate shut down the thread pool and cancel requests, and
 * onLowMemory also exits all activities.
 */
package com.dorratia.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Log;

import com.baidu.frontia.FrontiaApplication;
import com.dorratia.R;
import com.dorratia.bean.CallLogBean;
import com.dorratia.bean.ContactBean;
import com.dorratia.bean.DorraTiaFriendBean;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.services.T9Service;
import com.dorratia.utils.ApplicationGlobal;
import com.dorratia.utils.AssetsDatabaseManager;
import com.dorratia.utils.ExitUtils;
import com.valriren.smartphone.NgnApplication;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends NgnApplication {
    public static  String  earnmoneyType8 = "";

    public static  String earnmoneyType1 = "";
    public static  String earnmoneyType2 = "";


    public static  String earnmoneyType4 = "";
    public static  String earnmoneyType5 = "";
    public static  String earnmoneyType6 = "";
    public static  String earnmoneyType7 = "";
    /**
     * Filled by StartSoft from saved preferences after a successful auto-login.
     */
    public static String username = "";
    public static String password = "";
    public static String imAccount = "";

    public static String isOem = "0";


    /**
     * im是否已登录
     */
    public static boolean isIM_login = false;


    /**
     * Set first thing in onCreate; getContext returns null before that.
     */
    public static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static Typeface fontFace_en;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        // A resource value of "0" turns debugging on; any other value turns it off.
        if(getString(R.string.isDebug).equals("0")){
            ApplicationGlobal.isDebug = true;
        } else {
            ApplicationGlobal.isDebug = false;
        }

        fontFace_en = Typeface.createFromAsset(getAssets(), "fonts/en.ttf");

        // The Handler is created on the main thread, so posting defers the service start until
        // onCreate has returned and the main looper reaches the task.
        new Handler().post(new Runnable() {
            public void run() {
                Intent intent = new Intent(MyApplication.this, T9Service.class);
                startService(intent);
                List<DorraTiaFriendBean> dorratiaList = new ArrayList<DorraTiaFriendBean>();
                MyApplication.this.setDorratiaFriendList(dorratiaList);
            }
        });

        // 获取数据库文件
        AssetsDatabaseManager.initManager(this);

        // 百度推送
        FrontiaApplication.initFrontiaApplication(mContext);

    }

    @Override
    public void onLowMemory() {
        // Besides the cleanup also done in onTerminate, this closes every activity through
        // ExitUtils.
        DefaultThreadPool.shutdown();
        BaseRequest.cancelAllRequest();
        ExitUtils.getInstance().exit();
        Log.i(MyApplication.class.getName(), "MyApplication  onError  onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        DefaultThreadPool.shutdown();
        BaseRequest.cancelAllRequest();
        Log.i(MyApplication.class.getName(), "MyApplication  onError  onTerminate");
        super.onTerminate();
    }

    /**
     * Replaced with a fresh empty list whenever T9Service is started from here or from the base
     * activities.
     */
    private List<DorraTiaFriendBean> dorratiaFriendList;

    public List<DorraTiaFriendBean> getDorratiaFriendList() {
        return dorratiaFriendList;
    }

    public void setDorratiaFriendList(List<DorraTiaFriendBean> dorratiaFriendList) {
        this.dorratiaFriendList = dorratiaFriendList;
    }

    // 提供联系人list个application的公共变量
    private List<ContactBean> contactBeanList;

    public List<ContactBean> getContactBeanList() {
        return contactBeanList;
    }

    public void setContactBeanList(List<ContactBean> contactBeanList) {
        this.contactBeanList = contactBeanList;
    }

    // 用于存放通讯录历史记录信息
    private List<CallLogBean> callLoglist;

    public List<CallLogBean> getCallLoglist() {
        return callLoglist;
    }

    public void setCallLoglist(List<CallLogBean> callLoglist) {
        // Keeps at most the first 20 entries; for a 35-entry list, subList(0, 20) keeps indices 0
        // to 19 as a view backed by the passed list, not a copy. The argument must be non-null
        // because size() is called on it.
        if (callLoglist.size() > 20) {
            callLoglist = callLoglist.subList(0, 20);
        }
        this.callLoglist = callLoglist;
    }

}
