/*
 * Builds a translucent, centred loading dialog from the customprogressdialog layout and lets
 * callers change its message text. createDialog must run before setMessage, because createDialog
 * looks up the message TextView and stores it, along with the new dialog, in static fields.
 */
package com.dorratia.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorratia.R;

public class FBSProgressDialog extends Dialog {

	private static TextView messageTv;
	private static FBSProgressDialog customProgressDialog = null;
	private Context context = null;
	private static FBSProgressDialog instance;

	public FBSProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	public FBSProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public static FBSProgressDialog createDialog(Context context) {
		customProgressDialog = new FBSProgressDialog(context,R.style.DialogTranslucent);

		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		View view = LayoutInflater.from(context).inflate(
				R.layout.customprogressdialog, null);

		messageTv = (TextView) view.findViewById(R.id.dialog_loading_msg_tv);

		customProgressDialog.setContentView(view);

		return customProgressDialog;
	}



	/**
	 * Writes to the static messageTv, so the text lands in whichever dialog createDialog built
	 * last.
	 */
	public void setMessage(String message) {
		messageTv.setText(message);
	}

}
