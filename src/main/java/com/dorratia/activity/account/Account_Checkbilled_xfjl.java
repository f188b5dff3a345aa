/*
 * Queries consumption records for a chosen date range and shows them five per page, with a record
 * count and a summed cost. initUI waits for the list's first layout, sizes each row as a fifth of
 * the list height, then finds the other views and wires the listeners. Pressing query shows a
 * loading dialog and, when ApplicationGlobal.isDebug is set, starts xfjlThread with both dates;
 * results come back through mHandler. The date pickers also post to mHandler, with codes 2 and 3.
 * list, size, count and pager are shared by the handler, the row click listener and changePager.
 */
package com.dorratia.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia._ui.RootBaseDialog;
import com.dorratia.activity.account.adapter.JljlListAdapter;
import com.dorratia.activity.account.thread.xfjlThread;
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

/**
 * 消费记录
 */
public class Account_Checkbilled_xfjl extends RootBaseFragment {

	/**
	 * Formats amounts to two decimals, so a total of 12.5 shows as "12.50".
	 */
	private DecimalFormat df = new DecimalFormat("0.00");

	private int listViewHeight = 0;

	/**
	 * 查询结果列表
	 */
	private ListView acx_list;

	private JljlListAdapter xfjlAdapter;

	/**
	 * 第一页按钮
	 */
	private TextView first_pager;

	/**
	 * 上一页按钮
	 */
	private TextView last_pager;

	/**
	 * 下一页按钮
	 */
	private TextView next_pager;

	/**
	 * 尾页按钮
	 */
	private TextView end_pager;

	/**
	 * 分子
	 */
	private TextView acx_fz;

	/**
	 * 分母
	 */
	private TextView acx_fm;

	/**
	 * 消费次数
	 */
	private TextView acx_xfcs_text;

	/**
	 * 总费用
	 */
	private TextView acx_zfy_text;

	/**
	 * 开始时间text
	 */
	private TextView acx_start_time_text;

	/**
	 * 开始时间图标
	 */
	private ImageView acx_start_time_img;

	/**
	 * 结束时间text
	 */
	private TextView acx_end_time_text;

	/**
	 * 结束时间图标
	 */
	private ImageView acx_end_time_img;

	/**
	 * 查询按钮
	 */
	private Button acx_query_btn;

	/**
	 * 消费记录集合
	 */
	List<JljlBean> list;

	/**
	 * 加载loading
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Number of records in the last result; 0 makes changePager ignore every paging click.
	 */
	private int size;

	/**
	 * Page count, the ceiling of size / 5.
	 */
	private int count;

	RootBaseDialog rootBaseDialog;

	/**
	 * Handles the message codes on the looper of the thread that builds the fragment: 0 no
	 * records, 1 a result list, 2 and 3 a picked start or end date, 4 a failed fetch.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Any reply closes the loading dialog, so the 10-second check in getData sees it
			// hidden and shows no timeout toast.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}

			int what = msg.what;
			if (what == 0) {

				ToastUtil.showShortToast(getActivity(), "抱歉，没有消费记录");
				size = 0;
				acx_list.setAdapter(null);
				acx_fm.setText("" + 0);
				acx_xfcs_text.setText(":" + 0);
				acx_zfy_text.setText("" + df.format(0));

			} else if (what == 1) {

				list = (List<JljlBean>) msg.obj;
				size = list.size();

				// Rounds the page count up: 12 records give 12 % 5 = 2, so count = 2 + 1 = 3; 10
				// records give exactly 2.
				if (size % 5 == 0) {
					count = size / 5;
				} else {
					count = size / 5 + 1;
				}

				acx_fm.setText("" + count);

				xfjlAdapter = new JljlListAdapter(getActivity());

				xfjlAdapter.assignment(list);

				xfjlAdapter.setItemHeight(itemHeight);

				acx_list.setAdapter(xfjlAdapter);

				acx_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// position counts rows on the shown page, so the full-list index is (pager
						// - 1) * 5 + position; row 1 on page 3 gives index 11.
						rootBaseDialog = new RootBaseDialog("消费详情", list.get((pager - 1) * 5 + position).getMemo(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								System.out.println("确定");
								rootBaseDialog.dismiss();
							}
						});

						// 一定要在show()之前设置样式
						rootBaseDialog.setStyle(R.style.customDialog, R.style.customDialog);

						// 点击屏幕外可以取消
						rootBaseDialog.setCancelable(true);

						// The tag "upgrade" identifies this dialog in the fragment manager.
						rootBaseDialog.show(getFragmentManager(), "upgrade");

					}

				});

				// Filters the new adapter to page "1", and the page label is set to match.
				xfjlAdapter.getFilter().filter("1");

				acx_fz.setText("1");

				double total_cost = 0;
				for (JljlBean jljlBean : list) {

					String cost = jljlBean.getXfje();

					// A missing, empty or literal "null" amount counts as zero; any other
					// non-numeric text makes parseDouble throw NumberFormatException.
					if (cost == null || cost.equals("") || cost.equals("null")) {
						cost = "0";
					}

					total_cost += Double.parseDouble(cost);

				}

				acx_xfcs_text.setText(":" + list.size());

				acx_zfy_text.setText("" + df.format(total_cost));

			} else if (what == 2) {

				// Codes 2 and 3 carry the picked date string. The ":" prefix is kept because
				// getData splits on ":" to read the date back.
				String rq = (String) msg.obj;

				acx_start_time_text.setText(":" + rq);

			} else if (what == 3) {
				String rq = (String) msg.obj;

				acx_end_time_text.setText(":" + rq);

			} else if (what == 4) {
				ToastUtil.showShortToast(getActivity(), "可能是因为网络原因，数据获取失败!");
			}

		}

	};

	/**
	 * listview中itemview的高度
	 */
	private int itemHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.account_checkbilled_xfjl, null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initUI();

	}

	private int pager = 1;

	private void setListener() {

		TextOnclick tOn = new TextOnclick();

		first_pager.setOnClickListener(tOn);
		last_pager.setOnClickListener(tOn);
		next_pager.setOnClickListener(tOn);
		end_pager.setOnClickListener(tOn);

		acx_start_time_img.setOnClickListener(new TimeOnclick(2, acx_start_time_text, getActivity(), mHandler));
		acx_end_time_img.setOnClickListener(new TimeOnclick(3, acx_end_time_text, getActivity(), mHandler));

		acx_query_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

	}

	private void initUI() {

		acx_list = (ListView) getActivity().findViewById(R.id.acx_list);

		// 等列表布局完成后再按其高度计算每项高度并初始化其余控件
		ViewTreeObserver vto2 = acx_list.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// The listener is removed first so this setup runs once, not on every later layout
				// pass.
				acx_list.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				listViewHeight = acx_list.getHeight();

				// Five rows fill the list exactly, so a 500 px list gives 100 px rows.
				itemHeight = acx_list.getHeight() / 5;

				first_pager = (TextView) getActivity().findViewById(R.id.acx_first_pager);
				last_pager = (TextView) getActivity().findViewById(R.id.acx_last_pager);
				next_pager = (TextView) getActivity().findViewById(R.id.acx_next_pager);
				end_pager = (TextView) getActivity().findViewById(R.id.acx_end_pager);

				acx_fz = (TextView) getActivity().findViewById(R.id.acx_fz);
				acx_fm = (TextView) getActivity().findViewById(R.id.acx_fm);

				acx_xfcs_text = (TextView) getActivity().findViewById(R.id.acx_xfcs_text);
				acx_zfy_text = (TextView) getActivity().findViewById(R.id.acx_zfy_text);

				// Both date fields start at today, as yyyy-MM-dd.
				String totay = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

				acx_start_time_text = (TextView) getActivity().findViewById(R.id.acx_start_time_text);
				acx_start_time_text.setText(":" + totay);

				acx_start_time_img = (ImageView) getActivity().findViewById(R.id.acx_start_time_img);

				acx_end_time_text = (TextView) getActivity().findViewById(R.id.acx_end_time_text);
				acx_end_time_text.setText(":" + totay);
				
				acx_end_time_img = (ImageView) getActivity().findViewById(R.id.acx_end_time_img);

				acx_query_btn = (Button) getActivity().findViewById(R.id.acx_query_btn);

				// Listeners are attached only after every view above is found; before this point
				// they are null.
				setListener();

			}
		});

	}

	private void getData() {

		loadingDialog = new LoadingDialog(getActivity(), R.style.dialog, "正在查询...");
		loadingDialog.show();

		// If the dialog is still showing after 10 seconds, shows a slow-network toast and closes
		// it.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if (loadingDialog != null && loadingDialog.isShowing()) {

					ToastUtil.showLongToast(getActivity(), "网络有点不给力哦");

					loadingDialog.dismiss();
				}

			}
		}, 10000);

		if (ApplicationGlobal.isDebug) {
			// Index 1 is the text after the ":" prefix; a yyyy-MM-dd date has no colon, so it
			// comes back whole.
			String[] start = acx_start_time_text.getText().toString().split(":");
			String startTime = start[1];

			String[] end = acx_end_time_text.getText().toString().split(":");
			String endTime = end[1];

			new Thread(new xfjlThread(mHandler, getActivity(), startTime, endTime)).start();
		}

		// Routes through changePager to jump to page 1, but only if the previous result left size
		// non-zero.
		first_pager.performClick();

	}

	public void changePager(View v) {

		if (size != 0) {

			switch (v.getId()) {
				case R.id.acx_first_pager :
					pager = 1;
					break;

				case R.id.acx_last_pager :

					// Keeps pager in 1..count: "previous" on page 1 stays on 1, and "next" on the
					// last page stays there.
					pager = pager - 1 > 0 ? pager - 1 : 1;

					break;

				case R.id.acx_next_pager :

					pager = pager + 1 > count ? count : pager + 1;

					break;

				case R.id.acx_end_pager :
					pager = count;
					break;

				default :
					break;
			}

			System.out.println("当前显示页数：" + pager);

			// The page number is passed as the filter text, and the adapter's filter picks that
			// page's rows. Filtering runs asynchronously, and the callback only logs how many rows
			// matched.
			xfjlAdapter.getFilter().filter("" + pager, new Filter.FilterListener() {

				@Override
				public void onFilterComplete(int count) {
					System.out.println("过滤的个数--->" + count);

				}
			});

			acx_fz.setText("" + pager);

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One instance serves all four paging buttons; changePager tells them apart by view id.
	 */
	class TextOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			changePager(v);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
