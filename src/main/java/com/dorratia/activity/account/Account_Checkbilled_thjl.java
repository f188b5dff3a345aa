/*
 * Shows a paged list of call records for a chosen date range, with totals for calls, cost and
 * savings. onActivityCreated runs initUI, which waits for the list's first layout, then finds the
 * views, fills both dates with today and calls setListener. The query button calls getData, which
 * calls loadInfoFromService; that sends a POST on a thread pool. The reply callback parses the
 * text and posts a Message to mHandler, which updates the views on the handler's thread. The
 * paging buttons use size and count, which mHandler sets, and the date pickers write back through
 * mHandler's cases 2 and 3.
 */
package com.dorratia.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.ThjlListAdapter;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.bean.ThjlBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.ApplicationGlobal;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.TimeOnclick;
import com.dorratia.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Account_Checkbilled_thjl extends RootBaseFragment{
	private ListView acd_list;
	private Button acd_query_btn;
	private TextView acd_call_times;
	private TextView acd_total_cost;
	private TextView acd_total_save;
	private TextView acd_start_time_text;
	private TextView acd_end_time_text;
	private ImageView acd_start_time_img;
	private ImageView acd_end_time_img;
	
	private ThjlListAdapter thjlListAdapter;
	private LoadingDialog loadingDialog;
	
	/**
	 * Formats the totals to two decimals, e.g. 3.456 becomes "3.46".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	private int listViewHeight = 0;
	/**
	 * Set to a fifth of the list height, so the five rows requested per page fill the list; set
	 * once in the layout callback.
	 */
	private int itemHeight;
	
	private TextView first_pager;//首页
	private TextView last_pager;//上一页
	private TextView next_pager;//下一页
	private TextView end_pager;//尾页
	private TextView acd_fz;//分子
	private TextView acd_fm;//分母
	/**
	 * size and count stay 0 until a reply with records arrives, and changePager does nothing while
	 * size is 0.
	 */
	private int size;//全部记录总条数
	private int count;//总页数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View view = inflater.inflate(R.layout.account_checkbilled_thjl, null);
			// The "isoem" extra decides whether the cost row is shown: "0" shows it and "1" hides
			// it. Any other non-null value leaves the layout's default.
			if(getActivity().getIntent().getStringExtra("isoem") == null){
				ToastUtil.showLongToast(getActivity(), "所传oem的指为空");
			}else{
				if(getActivity().getIntent().getStringExtra("isoem").equals("0")){
					view.findViewById(R.id.is_oem_cost).setVisibility(View.VISIBLE);
					
				}else if(getActivity().getIntent().getStringExtra("isoem").equals("1")){
					view.findViewById(R.id.is_oem_cost).setVisibility(View.GONE);
				}
			}
		return view;
			
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initUI();
	}
	/**
	 * Must run only after initUI's layout callback has found the views, because each listener is
	 * attached to a field set there.
	 */
	private void setListener(){
		TextOnclick tOn = new TextOnclick();
		first_pager.setOnClickListener(tOn);
		last_pager.setOnClickListener(tOn);
		next_pager.setOnClickListener(tOn);
		end_pager.setOnClickListener(tOn);
		// The codes 2 and 3 given to the pickers match mHandler's cases that write the start and
		// end date texts.
		acd_start_time_img.setOnClickListener(new TimeOnclick(2, acd_start_time_text, getActivity(), mHandler));
		acd_end_time_img.setOnClickListener(new TimeOnclick(3, acd_end_time_text, getActivity(), mHandler));
		acd_query_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private void initUI(){
		
		// Views are found through the activity, because by onActivityCreated the fragment's view
		// is attached to it.
		acd_list = (ListView) getActivity().findViewById(R.id.myacd_list);
		ViewTreeObserver vto2 = acd_list.getViewTreeObserver();  
        // Waits for the first layout so that the list height is known. The listener removes
        // itself, so the block runs once. No button responds until it has run.
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  

	        @SuppressWarnings("deprecation")
			@Override  
	        public void onGlobalLayout() {  
	        	acd_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	        	listViewHeight = acd_list.getHeight();
	        	itemHeight = acd_list.getHeight()/5;
	            first_pager = (TextView) getActivity().findViewById(R.id.first_pager);
	            last_pager = (TextView) getActivity().findViewById(R.id.last_pager);
	            next_pager = (TextView) getActivity().findViewById(R.id.next_pager);
	            end_pager = (TextView) getActivity().findViewById(R.id.end_pager);
	            acd_fz = (TextView) getActivity().findViewById(R.id.acd_fz);
	            acd_fm = (TextView) getActivity().findViewById(R.id.acd_fm);
	            
	        	acd_call_times = (TextView) getActivity().findViewById(R.id.acd_call_times);
	        	acd_total_cost = (TextView) getActivity().findViewById(R.id.acd_total_cost);
	           	acd_total_save = (TextView) getActivity().findViewById(R.id.acd_total_save);
	           	
	           	String totay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	        	acd_start_time_text = (TextView) getActivity().findViewById(R.id.acd_start_time_text);
	        	// The date texts keep a ":" prefix because loadInfoFromService splits on ":" and
	        	// takes part 1. The date itself must not contain a colon.
	        	acd_start_time_text.setText(":"+totay);
	        	acd_start_time_img = (ImageView) getActivity().findViewById(R.id.acd_start_time_img);
	        	acd_end_time_text = (TextView) getActivity().findViewById(R.id.acd_end_time_text);
	        	acd_end_time_text.setText(":"+totay);
	        	acd_end_time_img = (ImageView) getActivity().findViewById(R.id.acd_end_time_img);
	        	acd_query_btn = (Button) getActivity().findViewById(R.id.acd_query_btn);
	        	
	        	setListener();
	        }  
        }); 
	}
	//开始检索
	private void getData(){
		// Does nothing unless ApplicationGlobal.isDebug is true. Otherwise it resets the page
		// counter to 1 and asks for page 1 with 5 rows.
		if(ApplicationGlobal.isDebug){
			pager = 1;
			acd_fz.setText(""+pager);
			loadInfoFromService("1","5");
		}
	}
	
	//从服务器获取资讯

	private void loadInfoFromService(final String pageNumber, final String numberPerPage){
			
			// Makes a new dialog for each request. If it is still showing after 10 seconds, the
			// delayed runnable closes it and shows a network toast. The request itself is not
			// cancelled.
			loadingDialog = new LoadingDialog(getActivity(), R.style.dialog, "正在查询...");
			loadingDialog.show();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(loadingDialog != null && loadingDialog.isShowing()){
						
						ToastUtil.showLongToast(getActivity(), "网络有点不给力哦");
						loadingDialog.dismiss();
					}
				}
			}, 1000*10);
			List<RequestParameter> parameters = new ArrayList<RequestParameter>();
			SharedPrenfenceUtil sp = new SharedPrenfenceUtil(getActivity());
			parameters.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
			parameters.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));
			parameters.add(new RequestParameter("startTime", acd_start_time_text.getText().toString().split(":")[1]));
			parameters.add(new RequestParameter("endTime", acd_end_time_text.getText().toString().split(":")[1]));
			parameters.add(new RequestParameter("pageNum", pageNumber));
			parameters.add(new RequestParameter("numPerPage", numberPerPage));
			
			AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_phone_callback_detailRecord_day, parameters, new RequestResultCallback() {
				
				@Override
				public void onSuccess(String str) {
					System.out.println("通话记录返回："+str);
					String code = "";
					String msg = "";
					// The reply is expected as "code|msg". Without a "|", code stays "", so the
					// else branch posts case 0 with an empty message.
					if(null != str && !str.equals("") && str.contains("|")){
						String[] arr = str.trim().split("\\|");
						code = arr[0];
						msg = arr[1];
					}
					
					if(code.equals("0")){ //请求成功
						// A success reply with ";" but no "<br/>" means there are no records.
						if(!msg.contains("<br/>") && msg.contains(";")){
							Message sendMsg = new Message();
							sendMsg.what = 0;
							sendMsg.obj = "抱歉，没有通话记录";
							mHandler.sendMessage(sendMsg);
						}else{
							
						// Records are separated by "<br/>", and the last part holds the total
						// count before a ";". Fields are comma-separated: 0 is the number, 1 the
						// start time, 3 the duration, 4 the cost and 5 the savings; field 2 is
						// skipped. For example, "a,b,c,d,e,f<br/>1;" yields one bean and a count
						// of 1.
						String[] arr = msg.split("<br/>");
						List<ThjlBean> list = new ArrayList<ThjlBean>();
						for (int i = 0; i < arr.length-1; i++) {
							String[] item = arr[i].split(",");
							ThjlBean thjlBean = new ThjlBean();
							thjlBean.setCalled_num(item[0]);
							thjlBean.setStart_time(item[1]);
							thjlBean.setDuration(item[3]);
							thjlBean.setCost(item[4]);
							thjlBean.setLsave(item[5]);
							list.add(thjlBean);
						}
						Message sendMsg = new Message();
						sendMsg.what = 1;
						sendMsg.obj = list;
						// A non-numeric count throws NumberFormatException inside the callback,
						// and no message is posted.
						sendMsg.arg1 = Integer.parseInt(arr[arr.length-1].split(";")[0]);
						mHandler.sendMessage(sendMsg);
						}
					}else{
						Message sendMsg = new Message();
						sendMsg.what = 0;
						sendMsg.obj = msg;
						mHandler.sendMessage(sendMsg);
						
					}
					}


				@Override
				public void onFail(Exception e) {
					// Case 4 only shows a toast. The dialog is closed because every message
					// dismisses it first.
					Message message =new Message();
					message.what = 4;
					mHandler.sendMessage(message);
					e.printStackTrace();
				}
			});
			// Runs the request on the shared pool and adds it to BaseRequest's shared list.
			DefaultThreadPool.getInstance().execute(httpPost);	
			BaseRequest.getBaseRequests().add(httpPost);
			

		}
	
	class TextOnclick implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			changePager(v);
			}
		}
	
	private int pager = 1;
	/**
	 * Keeps the page within 1..count. For example, with count 3 and page 3, "next" stays at 3;
	 * with page 1, "previous" stays at 1. Any click reloads a page, even when the number did not
	 * change.
	 */
	public void changePager(View v){
		if(size != 0){
			switch (v.getId()) {
			case R.id.first_pager:
				pager = 1;
				break;
			case R.id.last_pager:
				pager = pager-1>0?(pager-1):1;
				break;
			case R.id.next_pager:
				pager = pager+1>count?(count):(pager+1);
				break;
			case R.id.end_pager:
				pager = count;
				break;
			}
			loadInfoFromService(""+pager,"5");
			acd_fz.setText(""+pager);
		}
		
		
	}
	/**
	 * Created with no looper argument, so it uses the looper of the thread that creates the
	 * fragment. Each message first closes any open loading dialog.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(loadingDialog != null && loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
	
			switch (msg.what) {
			// Shows the message and resets the totals to zero. The cost label reads as money or as
			// minutes, depending on "isoem".
			case 0:
				String str = (String) msg.obj;
				ToastUtil.showLongToast(getActivity(), str);
				acd_call_times.setText(":"+0);
				if("0".equals(getActivity().getIntent().getStringExtra("isoem"))){
					acd_total_cost.setText("总费用："+0+" 元");
				}else if("1".equals(getActivity().getIntent().getStringExtra("isoem"))){
					acd_total_cost.setText("总时间："+0+" 分钟");
				}
				acd_total_save.setText(":"+0);
				acd_list.setAdapter(null);
				break;
				
			case 1:
					List<ThjlBean> list = (List<ThjlBean>) msg.obj;
					
					// count is size divided by 5, rounded up: 12 gives 3, 10 gives 2 and 0 gives
					// 0.
					size = msg.arg1;
					if(size%5==0)
						count = (size/5);
					else
						count = (size/5)+1;
					acd_fm.setText(""+count);
					thjlListAdapter = new ThjlListAdapter(getActivity());
					thjlListAdapter.assignment(list);
					thjlListAdapter.setItemHeight(itemHeight);
					thjlListAdapter.setIsoem(getActivity().getIntent().getStringExtra("isoem"));
					acd_list.setAdapter(thjlListAdapter);
					
					//计算总费用和节省费用
					double total_cost = 0d;
					double total_save = 0d;
					for (ThjlBean thjlBean : list) {
						String cost = thjlBean.getCost();
						if(cost == null || cost.equals("")){
							cost = "0";
						}
						total_cost += Double.parseDouble(cost);
						String lsave = thjlBean.getLsave();
						if(lsave == null || lsave.equals("")){
							lsave = "0";
						}
						total_save += Double.parseDouble(lsave);
					}
					acd_call_times.setText(":"+list.size());
					if("0".equals(getActivity().getIntent().getStringExtra("isoem"))){
						acd_total_cost.setText("总费用："+df.format(total_cost)+"元");
					}else if("1".equals(getActivity().getIntent().getStringExtra("isoem"))){
						// For "isoem" "1", the cost is rounded half-even to two decimals and
						// divided by 0.12 to get minutes. For example, 0.24 gives 2.0. The result
						// is printed without formatting.
						double minute = new BigDecimal(total_cost).setScale(2, BigDecimal.ROUND_HALF_EVEN).doubleValue()/0.12;
						acd_total_cost.setText("总时间："+String.valueOf(minute)+"分钟");
					}
					acd_total_save.setText(":"+df.format(total_save));
				break;
			
			case 2:
				// The ":" prefix is added back so that loadInfoFromService can split the date out
				// again.
				String rq = (String) msg.obj;
				acd_start_time_text.setText(":"+rq);	
				break;
				
			case 3:
				String rq2 = (String) msg.obj;
				acd_end_time_text.setText(":"+rq2);	
				break;
			case 4:	
				ToastUtil.showLongToast(getActivity(),"可能是由于网络原因，数据获取失败！");
				break;
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
