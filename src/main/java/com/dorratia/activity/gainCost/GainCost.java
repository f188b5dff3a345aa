/*
 * Shows the main screen for earning call credit and sends each of its four entries to its own
 * activity. The header and entry views belong to the host activity's layout, so they are looked up
 * only once onActivityCreated runs; one LinOnclick instance serves all four entries and chooses
 * the target by view id.
 */
package com.dorratia.activity.gainCost;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratia.R;
import com.dorratia.base.RootBaseFragment;
import com.dorratia.utils.SharedPrenfenceUtil;

/**
 * 赚话费
 */
public class GainCost extends RootBaseFragment {
	private TextView common_text;
	private ImageView common_goBack, common_set;
	private LinearLayout z_yhhd, z_qdshf, z_tyjzhf, z_tjzhf;
	private SharedPrenfenceUtil sp;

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
		// Inflated with no parent, so the layout's root size attributes are not taken from a
		// container.
		return inflater.inflate(R.layout.zhf_main, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initUI needs the host activity's view tree to hold this fragment's view, which is the
		// case by this point but not in onCreate.
		super.onActivityCreated(savedInstanceState);
		initUI();
		setListener();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initUI() {
		sp = new SharedPrenfenceUtil(getActivity());
		// The "2" ids belong to the header used by this screen, separate from the common_goBack
		// and common_text ids used by single-screen activities.
		common_goBack = (ImageView) getActivity().findViewById(
				R.id.common_goBack2);
		// Back and settings icons are hidden because this is a top-level screen.
		common_goBack.setVisibility(View.GONE);
		common_text = (TextView) getActivity().findViewById(R.id.common_text2);
		common_text.setText(getActivity().getString(R.string.zhf));
		common_set = (ImageView) getActivity().findViewById(R.id.common_set2);
		common_set.setVisibility(View.GONE);

		z_yhhd = (LinearLayout) getActivity().findViewById(R.id.z_yhhd);
		z_qdshf = (LinearLayout) getActivity().findViewById(R.id.z_qdshf);
		// The z_tyjzhf_wing entry opens FeedbackActivity.
		z_tyjzhf = (LinearLayout) getActivity().findViewById(R.id.z_tyjzhf_wing);
		z_tjzhf = (LinearLayout) getActivity().findViewById(R.id.z_tjzhf);
	}

	private void setListener() {
		LinOnclick lOn = new LinOnclick();
		z_yhhd.setOnClickListener(lOn);
		z_qdshf.setOnClickListener(lOn);
		z_tyjzhf.setOnClickListener(lOn);
		z_tjzhf.setOnClickListener(lOn);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("onDestroy");
	}

	class LinOnclick implements View.OnClickListener {

		/**
		 * Every entry registered in setListener matches one branch, so the intent always carries a
		 * target class.
		 */
		public void onClick(View v) {
			int ID = v.getId();
			Intent intent = new Intent();
			if (ID == R.id.z_yhhd) {
				intent.setClass(getActivity(), ZYhhdActivity.class);
			} else if (ID == R.id.z_qdshf) {
				intent.setClass(getActivity(), ZQdshfActivity.class);
			} else if (ID == R.id.z_tyjzhf_wing) {
				intent.setClass(getActivity(), FeedbackActivity.class);
			} else if (ID == R.id.z_tjzhf) {
				intent.setClass(getActivity(), ZTjzhfActivity.class);
			}
			getActivity().startActivity(intent);
		}

	}

}
