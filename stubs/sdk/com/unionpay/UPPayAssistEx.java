/* Stand-in for the UnionPay payment plug-in (billing, not served by any registry): it opens the plug-in's
 * PayActivity stand-in, which answers unpaid. Only the members this project calls. */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int PAY_REQUEST_CODE = 10;

	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String orderInfo, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, PAY_REQUEST_CODE);
		return 0;
	}
}
