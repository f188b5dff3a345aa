/* Stand-in for the Alipay payment screen (billing, not served by any registry): it shows the order it is
 * given and reports it unpaid. */
package com.alipay.android.msp.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ExternalPartner extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView order = new TextView(this);
		order.setText(getIntent().getStringExtra("subject") + " " + getIntent().getStringExtra("total_fee")
				+ " (" + getIntent().getStringExtra("uname") + "): not paid");
		setContentView(order);
	}
}
