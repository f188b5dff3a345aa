/*
 * Wraps a single ProgressDialog field that each show or create method replaces with a new dialog
 * built from the stored Context. The spinner variants show the dialog at once, while the
 * horizontal variant is returned unshown so the caller can drive it. setMessage, dismiss and
 * getProgressDialog all act on whichever dialog was built last.
 */
package com.dorratia.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtil {
	private Context context;
	public ProgressDialog progressDialog;
	public ProgressDialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * 进度条对话框基本配置
	 */
	public void showLoadDataProgress() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在加载网络"+"数据...");
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	/**
	 *进度条对话框基本配置
	 * @param msg
	 */
	public void showLoadDataProgress(String msg) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.setIndeterminate(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.show();
	}
	/**
	 * A max of 100 lets callers pass a percentage to setProgress, and the dialog cannot be
	 * cancelled.
	 */
	public ProgressDialog createProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("更新进度");
		progressDialog.setCancelable(false);
		return progressDialog;
	}
	/**
	 * A dialog must have been built first, because dismiss sets the field to null.
	 */
	public void setMessage(String Message){
		progressDialog.setMessage(Message);
	}
	/**
	 * 停止动画显示
	 */
	public void dismiss() {
		// Only a showing dialog is dismissed and cleared; a built but unshown one stays
		// referenced.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	public ProgressDialog  getProgressDialog(){
		return progressDialog;
	}
}
