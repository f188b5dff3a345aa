package com.dorratia._ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorratia.R;

/**
 * The no-argument constructor is what the framework uses to recreate this fragment. After such a
 * recreation, title, content and okListener are all null, and the OK view only dismisses it.
 */
@SuppressLint("ValidFragment")
public class RootBaseDialog extends DialogFragment implements View.OnClickListener{
	
	private View.OnClickListener okListener;
	
	private String content;
	private String title;
	
	private TextView dialog_content;
	private TextView dialog_title;
	private TextView dialog_ok;
	
	public RootBaseDialog(){
		
	}
	
	/**
	 * Title and content are shown as given. The OK view gets the caller's listener.
	 */
	public RootBaseDialog(String title, String content, View.OnClickListener ok){
		this.title = title;
		this.content = content;
		this.okListener = ok;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.root_base_dialog, container, false);
		initUI(v);
		return v;
	}
	
	private void initUI(View v){
		dialog_content = (TextView) v.findViewById(R.id.dialog_content);
		dialog_content.setText(this.content);
		
		dialog_title = (TextView) v.findViewById(R.id.dialog_title);
		dialog_title.setText(this.title);
		
		dialog_ok = (TextView) v.findViewById(R.id.dialog_ok);
		// The caller's listener replaces this dialog's own onClick, which dismisses the dialog
		// when it was recreated without one.
		dialog_ok.setOnClickListener(this.okListener != null ? this.okListener : this);
		
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

}
