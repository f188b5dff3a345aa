/*
 * Checks the daily sign-in reward against the stub server's balance. The first sign-in of the day
 * credits the account and reports the amount in a dialog. A second sign-in is refused with a toast
 * and credits nothing.
 */
package com.dorratia.activity.gainCost;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia.base.CustomDialog;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ZQdshfActivityTest extends Host {

	@Test
	public void signInRewardsOnceADay() throws Exception {
		login();
		final double before = server.accounts.get("13800138000").balance;
		ZQdshfActivity screen = Robolectric.buildActivity(ZQdshfActivity.class).setup().get();
		screen.findViewById(R.id.qd_btn).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog result = ShadowDialog.getLatestDialog();
		// The message is the first child of the first child of the dialog's middle layout.
		String text = ((TextView) ((ViewGroup) ((ViewGroup) result.findViewById(R.id.customDialog_midLin)).getChildAt(0)).getChildAt(0)).getText().toString();
		double credited = server.accounts.get("13800138000").balance - before;
		// The amount is rebuilt from the balance change in steps of 0.12, so rounding noise in the
		// subtraction is absorbed. For example, 0.2400000001 gives round(2.0000000008) = 2, times
		// 0.12.
		assertEquals("恭喜您获得" + String.valueOf(Math.round(credited / 0.12) * 0.12) + "元，明天继续哦！", text);

		screen.findViewById(R.id.qd_btn).performClick();
		waitFor(() -> "今天的宝贝您已经取走了，明天继续哦!".equals(toast()));
		assertEquals(credited, server.accounts.get("13800138000").balance - before, 1e-9);
	}
}
