/*
 * Shows a toast that uses a custom inflated layout, centred on screen, in place of the default
 * toast view. The two methods differ only in duration; each call inflates a new view and writes
 * the text into its toast_content TextView.
 */
package com.dorratia.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorratia.R;

public class ToastUtil {
	public static void showLongToast(Context context, String text){
		Toast definition_Toast = new Toast(context);
		// Inflated with a null parent because a toast view has no container.
		View toast_View = LayoutInflater.from(context).inflate(R.layout.difinition_toast_layout, null);
		TextView toastContent = (TextView)toast_View.findViewById(R.id.toast_content);
		toastContent.setText(text);
		definition_Toast.setView(toast_View);
		definition_Toast.setDuration(Toast.LENGTH_LONG);
		definition_Toast.setGravity(Gravity.CENTER, 0, 0);
		definition_Toast.show();
	}
	
	public static void showShortToast(Context context, String text){
		Toast definition_Toast = new Toast(context);
		View toast_View = LayoutInflater.from(context).inflate(R.layout.difinition_toast_layout, null);
		TextView toastContent = (TextView)toast_View.findViewById(R.id.toast_content);
		toastContent.setText(text);
		definition_Toast.setView(toast_View);
		definition_Toast.setDuration(Toast.LENGTH_SHORT);
		definition_Toast.setGravity(Gravity.CENTER, 0, 0);
		definition_Toast.show();
	}


}
