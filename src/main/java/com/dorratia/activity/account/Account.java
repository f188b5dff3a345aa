/*
 * Runs the account tab as a fragment: a header shows nickname, account and signature from shared
 * preferences, an avatar is read from a private file, and a four-row menu leads to recharge,
 * balance, call details and settings. onActivityCreated calls initUI (which creates sp and finds
 * views in the host activity's layout), then getData, then initListener. Tapping the header or the
 * balance row sends a POST with the stored credentials. The callback parses the reply and sends a
 * Message to one of two Handlers, which close the dialog and open the next screen.
 * save_account_info links the profile Handler to onPause, so the loaded nickname and signature are
 * stored once.
 */
package com.dorratia.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.activity.account.adapter.AccountListAdapter;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.bean.AccoutListBean;
import com.dorratia.bean.BalanceBean;
import com.dorratia.bean.PersonalBean;
import com.dorratia.network.AsyncHttpPost;
import com.dorratia.network.BaseRequest;
import com.dorratia.network.DefaultThreadPool;
import com.dorratia.network.RequestResultCallback;
import com.dorratia.utils.InterfaceURL;
import com.dorratia.utils.LoadingDialog;
import com.dorratia.utils.ProgressDialogUtil;
import com.dorratia.utils.RequestParameter;
import com.dorratia.utils.SharedPrenfenceUtil;
import com.dorratia.utils.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 帐号页
 * 账户余额
 * 通话详情
 * 设置
 * 
 */
public class Account extends RootBaseFragment implements View.OnClickListener {

	private ImageView common_goBack; // 返回按钮
	private TextView common_text; // 标题
	private ImageView common_set; // 右侧设置按钮

	private RelativeLayout ac_header; // 头部(头像、姓名、电话号码) 
	private ListView ac_list; // listView
	private TextView account_huiyuanhao; // 用户名
	private TextView account_gexingqianming; // 个性签名
	private TextView account_nicheng; // 昵称
	private PersonalBean personalBean;

	private ImageView user_Pic; // 头像
	private LoadingDialog loadingDialog;
	private ProgressDialogUtil progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent; views are later looked up through the activity
		// rather than through this returned view.
		return inflater.inflate(R.layout.account, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initUI must run first: getData fills ac_list, and initListener uses ac_header, both of
		// which initUI finds.
		initUI();
		getData();
		initListener();

	}

	/**
	 * Created in initUI; onPause, onResume and both requests read it, all of which run after
	 * onActivityCreated.
	 */
	private SharedPrenfenceUtil sp = null;
	@Override
	public void onPause() {
		super.onPause();
		// The flag becomes true only after a successful profile load, so personalBean is non-null
		// here. The loaded nickname and signature are saved once, so that a later pause does not
		// write them over what the profile editor saved.
		if(save_account_info){
			sp.putStringValue("nick_name", personalBean.getNickname());
			sp.putStringValue("qian_ming", personalBean.getQianming());
			sp.commit();
			save_account_info = false;
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on every resume, so any change to the avatar file since the last resume is
		// shown.
		loadPictureInfo();

		// The default is "", so a missing key shows empty text rather than leaving the old text.
		if (sp.getStringValue("nick_name", "") != null) {
			account_nicheng.setText(sp.getStringValue("nick_name", ""));
		}

		if (sp.getStringValue("qian_ming", "") != null) {
			account_gexingqianming.setText(sp.getStringValue("qian_ming", ""));
		}

		// The account view is changed only when a non-empty value is stored; otherwise it keeps
		// its current text.
		String userAccount = sp.getStringValue("dorratia_account", "");
		if (userAccount != null && !userAccount.equals("")) {
			account_huiyuanhao.setText(userAccount);
		}
	}


	/**
	 * 初始化界面
	 */
	private void initUI() {
		sp = new SharedPrenfenceUtil(getActivity());
		common_goBack = (ImageView) getActivity().findViewById(R.id.common_goBack);
		common_goBack.setVisibility(View.GONE);
		common_set = (ImageView) getActivity().findViewById(R.id.common_set);
		common_set.setVisibility(View.GONE);
		common_text = (TextView) getActivity().findViewById(R.id.common_text);
		common_text.setText(getActivity().getString(R.string.account));

		ac_header = (RelativeLayout) getActivity().findViewById(R.id.ac_header);
		ac_list = (ListView) getActivity().findViewById(R.id.ac_list);

		// Obtain the current mobile nickname
		// 获得当前手机昵称
		account_nicheng = (TextView) getActivity().findViewById(R.id.account_nicheng);

		if(sp.getStringValue("nick_name", "") != null && !sp.getStringValue("nick_name", "").equals("")){
			account_nicheng.setText(sp.getStringValue("nick_name", ""));
		}else{
			account_nicheng.setText("");
		}

		// 获得用户名
		account_huiyuanhao = (TextView) getActivity().findViewById(R.id.account_huiyuanhao);
		account_huiyuanhao.setText(sp.getStringValue("dorratia_account", ""));

		// 获得个性签名
		account_gexingqianming = (TextView) getActivity().findViewById(R.id.account_gexingqianming);

		if(sp.getStringValue("qian_ming", "") != null && !sp.getStringValue("qian_ming", "").equals("")){
			account_gexingqianming.setText(sp.getStringValue("qian_ming", ""));
		}else{
			account_gexingqianming.setText("");
		}

		user_Pic = (ImageView)getActivity().findViewById(R.id.account_header);
	}
	/**
	 * 从本地文件加载头像
	 */
	private void loadPictureInfo() {
		try {
			// Reads the whole file in 1024-byte chunks into memory before decoding. A missing file
			// is caught and printed, and the current image stays.
			FileInputStream input = getActivity().openFileInput("pic.txt");
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			byte[] data = new byte[1024];
			while (true) {
				int len = input.read(data);
				if (len == -1) {
					break;
				}
				output.write(data, 0, len);
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(output.toByteArray(),
					0, output.toByteArray().length);
			// decodeByteArray gives null for bytes that are not an image; the old image is kept in
			// that case.
			if (bitmap != null) {
				user_Pic.setImageBitmap(bitmap);
			}
			output.close();
			input.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过网络获得头像
	 * @param url
	 * @return
	 */
	public Bitmap returnBitMap(String url) {
		// Opens an HTTP connection and decodes the response body as a bitmap, returning null if an
		// IOException occurs. It blocks, so it must be called off the main thread.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Click to enter the details of the page   and   personal information
	 * 点击进入帐号详情页和个人信息
	 */
	private void initListener() {
		// The details screen is not opened here; it opens only from the profile Handler once the
		// request succeeds.
		ac_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getPersonal();
			}
		});
	}

	/**
	 * Set to true by the profile Handler on success and cleared in onPause after the save.
	 */
	private boolean save_account_info = false;
	/**
	 * 获取数据
	 */
	private void getData() {
		// The row order here must match the positions in ListItemOnclick: 0 recharge, 1 balance, 2
		// call details, 3 settings.
		List<AccoutListBean> res = new ArrayList<AccoutListBean>();
		AccoutListBean ali = new AccoutListBean();
		ali.setImgRes(R.drawable.zhanghu_chongzhiyuhuiyuan);
		ali.setTitle(getActivity().getString(R.string.recharge));
		res.add(ali);
		ali = new AccoutListBean();
		ali.setImgRes(R.drawable.zhanghu_yuechaxun);
		ali.setTitle(getActivity().getString(R.string.balance));
		res.add(ali);
		ali = new AccoutListBean();
		ali.setImgRes(R.drawable.zhanghu_chahuadan);
		ali.setTitle(getActivity().getString(R.string.call_details));
		res.add(ali);
		ali = new AccoutListBean();
		ali.setImgRes(R.drawable.zhanghu_shezhi);
		ali.setTitle(getActivity().getString(R.string.set_title));
		res.add(ali);

		AccountListAdapter adapter = new AccountListAdapter(res, getActivity(),true);
		ac_list.setAdapter(adapter);
		ac_list.setOnItemClickListener(new ListItemOnclick());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
	}

	/**
	 * self list  item's onclick listener
	 * 自定义的ListItem点击事件
	 * 
	 */
	class ListItemOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			switch (position) {
			case 0: { // 充值/会员
				Intent intent = new Intent();
				// The recharge screen starts with all package fields empty.
				intent.putExtra("taocanId", "");
				intent.putExtra("money", "");
				intent.putExtra("module", "");
				intent.putExtra("taocanType", "");
				intent.putExtra("sendMoney", "");
				intent.putExtra("zouqi", "");
				intent.setClass(getActivity(),RechargeByDorraTiaActivity.class);
				startActivity(intent);
			}
			break;
			case 1: { // 余额查询
				getBalance();
			}
			break;
			case 2: { // 通话详单
				Intent intent = new Intent();
				intent.setClass(getActivity(),Account_Checkbilled.class);
				// Passes on the isoem extra from the host activity's own Intent.
				intent.putExtra("isoem", getActivity().getIntent().getStringExtra("isoem"));
				getActivity().startActivity(intent);
			}
			break;
			case 3: { // 设置
				Intent intent = new Intent();
				intent.putExtra("hasNew", true);
				intent.setClass(getActivity(), AccountSetActivity.class);
				getActivity().startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Handles balance replies. what 1 carries a BalanceBean and opens the balance screen, and what
	 * 2 shows a failure toast. It returns early when the fragment is detached and getActivity() is
	 * null.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				BalanceBean balanceBean = (BalanceBean) msg.obj ;
				Intent intent = new Intent();
				intent.putExtra("balanceBean", balanceBean);
				intent.putExtra("isoem", getActivity().getIntent().getStringExtra("isoem")); 
				intent.setClass(getActivity(),AccountBalanceActivity.class);
				getActivity().startActivity(intent);
				break;
			case 2:
				ToastUtil.showShortToast(getActivity(), "抱歉，查询余额失败");
				break;
			}
		}
	};
	/**
	 * 获取余额
	 */
	private void getBalance() {	
		// A new dialog is created on each query, replacing the field that the timer and callbacks
		// check.
		loadingDialog = new LoadingDialog(getActivity(), R.style.dialog, "正在为您查询...");//自定义的LoadingDialog
		loadingDialog.show();
		// After 10000 ms, a dialog that is still showing is dismissed and a toast is shown. A
		// reply that arrives later still sends its message.
		new Handler().postDelayed(new  Runnable() {  
			
			public void run() {  
				if (loadingDialog != null && loadingDialog.isShowing()) {
					ToastUtil.showLongToast(getActivity(), "网络有点不给力哦");
					loadingDialog.dismiss();
				}
			}  
		}, 10000);

		List<RequestParameter> params = new ArrayList<RequestParameter>();
		params.add(new RequestParameter("uname", sp.getStringValue("dorratia_account", "")));
		params.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));

		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_user_account_getBalance, params, new RequestResultCallback() {
			@Override
			public void onSuccess(String jsonObject) {		
				// The dialog is closed on any success callback, before the body is checked.
				if(loadingDialog!=null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// A null or empty body sends no message, so the user sees nothing after the dialog
				// closes.
				if(jsonObject!=null && !"".equals(jsonObject)){
				// The first character is the status and the second is skipped. For example,
				// "0;123;4.50" gives arr[0]="123" and arr[1]="4.50". Fields that are absent stay
				// unset on the bean.
				if (jsonObject.substring(0, 1).equals("0")) { // 查询成功
					BalanceBean balanceBean = new BalanceBean();
					String [] arr = jsonObject.substring(2,jsonObject.length()).split(";");
					if(arr.length>0){
						balanceBean.setDorraTiaNo(arr[0]); // HiTalk号码
					}
					if(arr.length>1){
						balanceBean.setBalance(arr[1]);   // 可用余额
					}
					if(arr.length>2){
						balanceBean.setSurplus_time(arr[2]); // 剩余时间
					}
					if(arr.length>3){
						balanceBean.setExpiration_Date(arr[3]); // 有效日期(时间)
					}
					if(arr.length>4){
						balanceBean.setJifen(arr[4]); // 积分
					}
					// arr[5] is never read; the package balance comes from index 6.
					if(arr.length>6){
						balanceBean.setTaocanLeft(arr[6]); // 套餐余额
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = balanceBean;
					mHandler.sendMessage(msg);
				} else { // 查询失败 
					Message msg = new Message();
					msg.what = 2;
					msg.obj = null;
					mHandler.sendMessage(msg);
				}
				}
			}

			@Override
			public void onFail(Exception e) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = null;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		});
		// The request runs on the thread pool and is also added to the shared list from
		// BaseRequest.getBaseRequests().
		DefaultThreadPool.getInstance().execute(httpPost);// 使用线程池管理线程
		BaseRequest.getBaseRequests().add(httpPost);
	}


	@Override
	public void onStop() {
		super.onStop();
	}
	

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Handles profile replies. It dismisses progressDialog with no check, so it relies on
	 * getPersonal having created it. what 1 sets the save flag and opens the details screen with
	 * personalBean, and what 2 shows a retry toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// Set before the details screen starts, so the next onPause writes the loaded
				// values once.
				save_account_info = true;
				Intent intent = new Intent();
				intent.setClass(getActivity(), AccoutDetailsActivity.class);
				intent.putExtra("personalBean", personalBean);
				getActivity().startActivity(intent);
				break;
			case 2:
				ToastUtil.showLongToast(getActivity(), "可能是因为网络原因,操作失败，请重试");
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 获取个人信息
	 */
	private void getPersonal() {
		progressDialog = new ProgressDialogUtil(getActivity());
		progressDialog.showLoadDataProgress("加载个人信息...");
		// The same 10000 ms fallback as the balance query, applied to the progress dialog.
		new Handler().postDelayed(new  Runnable() {  
			
			public void run() {  
				if (progressDialog.progressDialog  != null && progressDialog.progressDialog.isShowing()) {
					ToastUtil.showLongToast(getActivity(), "网络有点不给力哦");
					progressDialog.progressDialog.dismiss();
				}
			}  
		}, 10000);
		List<RequestParameter> params = new ArrayList<RequestParameter>();
		params.add(new RequestParameter("uname", sp.getStringValue( "dorratia_account", "")));
		params.add(new RequestParameter("upass", sp.getStringValue("dorratia_password", "")));

		AsyncHttpPost httpPost = new AsyncHttpPost(InterfaceURL.URL_user_personal_getInfo, params, new RequestResultCallback() {
			@Override
			public void onSuccess(String jsonObject) {
				// A null or empty body sends no message, so the progress dialog stays until the
				// 10-second timer closes it.
				if(jsonObject!=null && !"".equals(jsonObject)){
				if (jsonObject.substring(0, 1).equals("0")) { // 查询成功
					System.out.println("gerenxinxi--->" + jsonObject);
					// The profile reply is split on commas, while the balance reply uses ';'.
					// Indices 0 to 11 are read without a length check, so the payload must carry
					// twelve fields; empty trailing fields are kept.
					String [] arr = jsonObject.substring(2,jsonObject.length()).split(",", -1);
					personalBean = new PersonalBean();
					// Each field that is the literal "null" or is empty becomes "". For example,
					// "0,a.png,Tom,null,..." gives headPic "a.png", nickname "Tom" and signature
					// "".
					personalBean.setHeadPic(arr[0].equals("null") ==  true || arr[0].equals("") ? "" : arr[0]);
					personalBean.setNickname(arr[1].equals("null") ==  true || arr[1].equals("") ? "" : arr[1]);
					personalBean.setQianming(arr[2].equals("null") ==  true || arr[2].equals("") ? "" : arr[2]);
					personalBean.setHuiyuanhao(arr[3].equals("null") ==  true || arr[3].equals("") ? "" : arr[3]);
					personalBean.setSex(arr[4].equals("null") ==  true || arr[4].equals("") ? "" : arr[4]);
					personalBean.setBirthday(arr[5].equals("null") ==  true || arr[5].equals("") ? "" :  arr[5]);
					personalBean.setEmail(arr[6].equals("null") ==  true || arr[6].equals("") ? "" :arr[6]);
					personalBean.setSchool(arr[7].equals("null") ==  true || arr[7].equals("") ? "" : arr[7]);
					personalBean.setCompany(arr[8].equals("null") ==  true || arr[8].equals("") ? "" : arr[8]);
					personalBean.setPalce(arr[9].equals("null") ==  true || arr[9].equals("") ? "" : arr[9]);
					personalBean.setVocation(arr[10].equals("null") ==  true || arr[10].equals("") ? "": arr[10]);
					personalBean.setLevel(arr[11].equals("null") ==  true || arr[11].equals("") ? "": arr[11]);
					Message msg = new Message();
					msg.what = 1;
					// The message carries no object; the Handler reads the personalBean field that
					// was just filled.
					handler.sendMessage(msg);
				} else { // 查询失败 
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
			}
			@Override
			public void onFail(Exception e) {
				// Network failures go to the same what 2 branch as a non-zero status.
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		});
		DefaultThreadPool.getInstance().execute(httpPost);// 使用线程池管理线程
		BaseRequest.getBaseRequests().add(httpPost);
	}
}
