/*
 * Queries a list of records between a start and an end date, then shows how many there are and
 * their summed amount, and pages the list five rows at a time. onActivityCreated calls initUI,
 * which waits for the list's first layout before it looks up the other views and wires their
 * listeners. Until that happens, none of the buttons respond. A query starts JljlThread on a
 * worker thread and hands it mHandler, which also receives the dates picked through TimeOnclick.
 * The pager buttons then ask the adapter's filter to show a given page number.
 */
package com.dorratia.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.JljlListAdapter;
import com.dorratia.activity.account.thread.JljlThread;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.bean.JljlBean;
import com.dorratia.utils.ApplicationGlobal;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.TimeOnclick;
import com.dorratia.utils.ToastUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Account_Checkbilled_jljl extends RootBaseFragment {

    private int listViewHeight=0;

    /**
     * One fifth of the list's measured height, so that five rows fill the list; for example, a 500
     * px list gives 100 px rows.
     */
    private int itemHeight;

    private ImageView acj_start_time_img;

    private TextView acj_start_time_text;

    private ImageView acj_end_time_img;

    private TextView acj_end_time_text;

    private ListView acj_list;

    private JljlListAdapter jljlListAdapter;

    private TextView acj_fz;

    private TextView acj_fm;

    private TextView acj_jlcs_text;

    private TextView acj_zfy_text;
    /**
     * 查询按钮
     */
    private Button acj_query_btn;

    private LoadingDialog loadingDialog;

    /**
     * Formats the summed amount to two decimals; for example, 12.5 is shown as "12.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Number of records from the last result with code 1; while it is 0, changePager does nothing.
     */
    private int size;

    /**
     * Number of five-row pages, which is size divided by 5 rounded up.
     */
    private int count;
    /**
     * 第一页
     */
    private TextView first_pager;
    /**
     * 上一页
     */
    private TextView last_pager;
    /**
     * 下一页
     */
    private TextView next_pager;
    /**
     * 最后一页
     */
    private TextView end_pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_checkbilled_jljl, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    private void setListener() {
        // A single listener serves all four pager buttons, and changePager tells them apart by
        // view id.
        TextOnclick tOn=new TextOnclick();
        first_pager.setOnClickListener(tOn);
        last_pager.setOnClickListener(tOn);
        next_pager.setOnClickListener(tOn);
        end_pager.setOnClickListener(tOn);

        //开始日期
        acj_start_time_img.setOnClickListener(new TimeOnclick(2,acj_start_time_text,getActivity(),mHandler));
        //结束日期
        acj_end_time_img.setOnClickListener(new TimeOnclick(3,acj_end_time_text,getActivity(),mHandler));
        //查询
        acj_query_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 开启dialog
                getData();
            }
        });
    }

    private void initUI() {
        acj_list = (ListView) getActivity().findViewById(R.id.acj_list);
        ViewTreeObserver vto2 = acj_list.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener makes the lookups and listener wiring run once, at the
                // first layout, when the list height is known.
                acj_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                listViewHeight=acj_list.getHeight();
                itemHeight = acj_list.getHeight() / 5;
                first_pager = (TextView) getActivity().findViewById(R.id.acj_first_pager);
                last_pager = (TextView) getActivity().findViewById(R.id.acj_last_pager);
                next_pager = (TextView) getActivity().findViewById(R.id.acj_next_pager);
                end_pager = (TextView) getActivity().findViewById(R.id.acj_end_pager);

                acj_fz = (TextView) getActivity().findViewById(R.id.acj_fz);
                acj_fm = (TextView) getActivity().findViewById(R.id.acj_fm);
                acj_jlcs_text = (TextView) getActivity().findViewById(R.id.acj_jlcs_text);
                acj_zfy_text = (TextView) getActivity().findViewById(R.id.acj_zfy_text);
                //开始时间
                String totay= new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                acj_start_time_text = (TextView) getActivity().findViewById(R.id.acj_start_time_text);
                // The ":" prefix matters because getData splits the text on ":" and reads the part
                // after it.
                acj_start_time_text.setText(":"+totay);
                acj_start_time_img = (ImageView) getActivity().findViewById(R.id.acj_start_time_img);

                //结束时间
                acj_end_time_text = (TextView) getActivity().findViewById(R.id.acj_end_time_text);
                acj_end_time_text.setText(":"+totay);
                acj_end_time_img = (ImageView) getActivity().findViewById(R.id.acj_end_time_img);

                acj_query_btn = (Button) getActivity().findViewById(R.id.acj_query_btn);
                // This has to run after every view above has been found, because setListener
                // dereferences all of them.
                setListener();
            }
        });
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message first closes the loading dialog, so the timeout in getData finds it
            // closed and shows no toast.
            if(loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
            int what = msg.what;
            // Code 0 carries an error text in obj.
            if (what == 0) {// 失败
                String str = (String) msg.obj;
                ToastUtil.showShortToast(getActivity(), str);


            } else if (what == 1) {// 记录详情
                // Code 1 carries the record list.
                list= (List) msg.obj;

                size=list.size();
                // For example, 12 records give 12 % 5 = 2, so count is 2 + 1 = 3; 10 records give
                // exactly 2; no records give 0.
                if(size%5==0){
                    count=size/5;
                }else {
                    count=(size/5)+1;
                }
                acj_fm.setText(""+count);

                jljlListAdapter=new JljlListAdapter(getActivity());
                jljlListAdapter.assignment(list);
                jljlListAdapter.setItemHeight(itemHeight);
                acj_list.setAdapter(jljlListAdapter);
                // The adapter's filter takes the page number as a string, so "1" shows the first
                // page of the new result.
                jljlListAdapter.getFilter().filter("1");
                acj_fz.setText("1");
                double total_cost=0.00;
                for (JljlBean jljlBean:list){
                    String cost=jljlBean.getXfje();
                    // A null or empty amount counts as zero; any other text that is not a number
                    // makes parseDouble throw NumberFormatException.
                    if(cost==null||cost.equals("")){
                        cost="0";
                    }
                    total_cost+=Double.parseDouble(cost);
                }
                acj_jlcs_text.setText(":"+list.size());

                acj_zfy_text.setText(""+df.format(total_cost));
            } else if (what == 2) {// 开始时间
                String rq = (String) msg.obj;
                acj_start_time_text.setText(":"+rq);
            } else if (what == 3) {// 结束时间
                String rq = (String) msg.obj;
                acj_end_time_text.setText(":"+rq);
            }else if(what==4){
                ToastUtil.showShortToast(getActivity(),"可能是因为网络原因，数据回去失败!");
            }
        };
    };

    /**
     * Current page, counted from 1; changePager keeps it between 1 and count.
     */
    private int pager=1;

    List<JljlBean>list;

    class TextOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changePager(v);
        }
    }

    private void getData() {
        // A new dialog is made for each query, and mHandler dismisses whichever one is current.
        loadingDialog=new LoadingDialog(getActivity(),R.style.dialog, "正在查询...");
        loadingDialog.show();
        // Timeout: if no message has closed the dialog after 10000 ms, a toast is shown and the
        // dialog is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(loadingDialog!=null&&loadingDialog.isShowing()) {
                    ToastUtil.showLongToast(getActivity(),"网络有点不给力哦");
                    loadingDialog.dismiss();
                }
            }
        },10000);
        // The query thread starts only when ApplicationGlobal.isDebug is true; otherwise the
        // dialog stays open until the timeout.
        if(ApplicationGlobal.isDebug){
            String str1=acj_start_time_text.getText().toString();
            // The text is taken after the first ":", and a yyyy-MM-dd date has no colon of its
            // own.
            String startTime=str1.split(":")[1];
            String str2=acj_end_time_text.getText().toString();
            String endTime=str2.split(":")[1];
            new Thread(new JljlThread(mHandler,getActivity(),startTime,endTime)).start();
        }
    }

    /**
     * 分页
     */
    public void changePager(View v){
        // Returning here also avoids the adapter, which is null until the first result with code 1
        // arrives.
        if(size==0){
            return;
        }
        switch (v.getId()){
            case R.id.acj_first_pager:
                pager=1;
                break;
            case R.id.acj_last_pager:
                // Previous stops at page 1, so from page 1 it stays on 1.
                pager=(pager - 1>0?pager-1:1);
                break;
            case R.id.acj_next_pager:
                // Next stops at the last page; for example, on page 3 of 3 it stays on 3.
                pager=(pager+1>count?count:pager+1);
                break;
            case R.id.acj_end_pager:
                pager=count;
                break;
        }
        System.out.println("当前显示页数："+pager);
        // 过滤数据
        jljlListAdapter.getFilter().filter(pager+"", new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                System.out.println("过滤的个数--->"+count);
            }
        });

        // The page label is updated right away, without waiting for the filter to finish.
        acj_fz.setText(""+pager);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
