/*
 * Dialog with a title, a caller-supplied middle view and up to two buttons. The constructor only
 * stores its arguments. onCreate runs when the dialog is first shown; it inflates the layout,
 * inserts the middle view and sets up the buttons from their names. A button appears only when its
 * name is non-null and non-empty, and the whole button row is hidden when both names are empty.
 */
package com.dorratia.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorratia.R;

public class CustomDialog extends Dialog{
	
	private TextView customDialog_title;
	private LinearLayout customDialog_midLin,custom_btnLin;
	private Button customDialog_leftBtn,customDialog_rightBtn;
	private String title;
	private View midLin;
	private View.OnClickListener leftListener,rightListener;
	private String leftBtnName,rightBtnName;

	/**
	 * theme is a style resource id passed to Dialog. Either listener may be null when its button
	 * name is empty, because it is then never attached.
	 */
	public CustomDialog(Context context, int theme,String title, View midLin, View.OnClickListener leftListener, View.OnClickListener rightListener,String leftBtnName,String rightBtnName) {
		super(context, theme);
		this.midLin=midLin;
		this.leftListener=leftListener;
		this.rightListener=rightListener;
		this.title=title;
		this.leftBtnName=leftBtnName;
		this.rightBtnName=rightBtnName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_customdialog);
		customDialog_midLin=(LinearLayout) this.findViewById(R.id.customDialog_midLin);
		// The middle view must not already have a parent, or addView throws IllegalStateException,
		// so one view instance can serve only one shown dialog at a time.
		customDialog_midLin.addView(midLin);
		customDialog_title=(TextView) this.findViewById(R.id.customDialog_title);
		customDialog_title.setText(title);
		custom_btnLin=(LinearLayout) this.findViewById(R.id.custom_btnLin);
		customDialog_leftBtn=(Button) this.findViewById(R.id.customDialog_leftBtn);
		customDialog_rightBtn=(Button) this.findViewById(R.id.customDialog_rightBtn);
		// Example: leftBtnName "Cancel" with rightBtnName null shows only the left button; both
		// null or "" hides custom_btnLin entirely.
		if((leftBtnName!=null&&!leftBtnName.equals(""))||(rightBtnName!=null&&!rightBtnName.equals(""))){
			if(leftBtnName!=null&&!leftBtnName.equals("")){
				customDialog_leftBtn.setText(leftBtnName);
				customDialog_leftBtn.setOnClickListener(leftListener);
			}else{
				customDialog_leftBtn.setVisibility(View.GONE);
			}
			if(rightBtnName!=null&&!rightBtnName.equals("")){
				customDialog_rightBtn.setText(rightBtnName);
				customDialog_rightBtn.setOnClickListener(rightListener);
			}else {
				customDialog_rightBtn.setVisibility(View.GONE);
			}
		}else{
			custom_btnLin.setVisibility(View.GONE);
		}
	}

}
