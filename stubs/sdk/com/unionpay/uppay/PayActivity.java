/* Stand-in for the UnionPay payment screen (billing, not served by any registry): it shows the order number
 * and answers unpaid: pay_result "fail", or "cancel" when the user backs out. */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView order = new TextView(this);
		order.setText("UnionPay order " + getIntent().getStringExtra("tn") + ": not paid");
		setContentView(order);
		answer("fail");
	}

	@Override
	public void onBackPressed() {
		answer("cancel");
		finish();
	}

	private void answer(String result) {
		setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
	}
}
