/*
 * Inflates view_tips_loading, puts the message into tips_loading_msg and makes that view the
 * dialog's content; the two-argument constructor uses R.style.dialog.
 */
package com.dorratia.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorratia.R;

/** A modal loading dialog with a message. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		this(context, R.style.dialog, message);
	}

	public LoadingDialog(Context context, int theme, String message) {
		super(context, theme);
		View view = LayoutInflater.from(context).inflate(R.layout.view_tips_loading, null);
		((TextView) view.findViewById(R.id.tips_loading_msg)).setText(message);
		setContentView(view);
		// Only touches outside are ignored; the dialog stays cancelable otherwise, so the back key
		// still closes it.
		setCanceledOnTouchOutside(false);
	}
}
