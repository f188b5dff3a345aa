/*
 * Covers the recharge flow: the package list served by the stub server, the payment-method list of
 * RechargeCenterActivity, the hand-off to the Alipay and UnionPay activities, and the card top-up
 * screens. Each started activity is read from the shadow of the screen that launched it and then
 * built with that same intent, so every step sees the extras its predecessor put in. Card checks
 * depend on server.cards, which is empty until a test puts a card in it.
 */
package com.dorratia.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alipay.android.msp.demo.ExternalPartner;
import com.dorratia.R;
import com.dorratia.host.Host;
import com.unionpay.uppay.PayActivity;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest extends Host {

	/**
	 * Pops the next started intent and returns its class name; this throws a NullPointerException
	 * if nothing was started.
	 */
	private static String started(Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void packagesFromTheServerLeadToTheRechargeCenter() throws Exception {
		login();
		AccoutTopUpActivity topUp = Robolectric.buildActivity(AccoutTopUpActivity.class).setup().get();
		final ListView packages = (ListView) topUp.findViewById(R.id.actf_list);
		// Four packages come from the server. Waiting on the adapter avoids reading the list
		// before the reply is bound.
		waitFor(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 4);
		// Row views are built straight from the adapter, so this check works without a layout
		// pass.
		android.view.View first = packages.getAdapter().getView(0, null, packages);
		assertEquals("充30元送5元", ((TextView) first.findViewById(R.id.aclist_text)).getText().toString());
		assertEquals(R.drawable.recharge_30, shadowOf(((ImageView) first.findViewById(R.id.aclist_img)).getDrawable()).getCreatedFromResId());
		// Package row 3 is expected to open the center with money "6".
		shadowOf(packages).performItemClick(3);
		Intent center = shadowOf(topUp).getNextStartedActivity();
		assertEquals(RechargeCenterActivity.class.getName(), center.getComponent().getClassName());
		assertEquals("6", center.getStringExtra("money"));

		RechargeCenterActivity trial = Robolectric.buildActivity(RechargeCenterActivity.class, center).setup().get();
		// In the center opened from that package, method row 1 answers with a toast instead of
		// starting anything, and row 5 opens RechargeByDorraTiaActivity.
		shadowOf((ListView) trial.findViewById(R.id.rc_list)).performItemClick(1);
		assertEquals("50分钟体验请选择北辰电话卡充值", toast());
		shadowOf((ListView) trial.findViewById(R.id.rc_list)).performItemClick(5);
		assertEquals(RechargeByDorraTiaActivity.class.getName(), started(trial));
	}

	@Test
	public void alipayAndUnionPayAnswerUnpaid() throws Exception {
		login();
		// Supplies the extras a package tap would, for a 30 yuan package that is not an experience
		// package, which must give six payment methods.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeCenterActivity.class)
				.putExtra("setMeal", "话费30元").putExtra("money", "30").putExtra("taocanId", "P030")
				.putExtra("module", "normal").putExtra("taocanType", "1").putExtra("experience", false);
		final RechargeCenterActivity center = Robolectric.buildActivity(RechargeCenterActivity.class, intent).setup().get();
		ListView ways = (ListView) center.findViewById(R.id.rc_list);
		assertEquals(6, ways.getAdapter().getCount());
		shadowOf(ways).performItemClick(0);
		Intent alipay = shadowOf(center).getNextStartedActivity();
		assertEquals(ExternalPartner.class.getName(), alipay.getComponent().getClassName());
		ExternalPartner partner = Robolectric.buildActivity(ExternalPartner.class, alipay).setup().get();
		// The partner activity echoes the package name, the amount and the account, and reports
		// the order as not paid.
		assertEquals("话费30元 30 (13800138000): not paid",
				((TextView) ((ViewGroup) partner.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());

		shadowOf(ways).performItemClick(1);
		// Drops whatever was started for a result on the click itself, then waits for the later
		// start, which must be the UnionPay PayActivity.
		shadowOf(center).getNextStartedActivityForResult();
		waitFor(() -> shadowOf(center).peekNextStartedActivityForResult() != null);
		Intent pay = shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		Activity unionPay = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
		// PayActivity's own result code and intent are fed back, after which the center must show
		// the failure alert.
		shadowOf(center).receiveResult(pay, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
		assertEquals("抱歉，此次交易失败，您可以再次尝试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void cardsAreRefusedUnlessTheServerHoldsThem() throws Exception {
		login();
		// A rechargeType of "2" opens the operator-card screen. While the server holds no card,
		// any number is refused with a toast starting "Card not accepted".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeByPhoneActivity.class).putExtra("rechargeType", "2");
		RechargeByPhoneActivity operator = Robolectric.buildActivity(RechargeByPhoneActivity.class, intent).setup().get();
		((EditText) operator.findViewById(R.id.rp_cardNo)).setText("1234567890");
		((EditText) operator.findViewById(R.id.rp_cardPass)).setText("999");
		operator.findViewById(R.id.rp_btn).performClick();
		waitFor(() -> toast().startsWith("Card not accepted"));

		// Card 88880001 with password 4321 is worth 50. The expected balance of 60 is the
		// account's prior balance plus these 50.
		server.cards.put("88880001", new String[] { "4321", "50" });
		Intent ownCard = new Intent(RuntimeEnvironment.getApplication(), RechargeByDorraTiaActivity.class).putExtra("module", "");
		RechargeByDorraTiaActivity own = Robolectric.buildActivity(RechargeByDorraTiaActivity.class, ownCard).setup().get();
		((EditText) own.findViewById(R.id.rp_cardNo)).setText("88880001");
		((EditText) own.findViewById(R.id.rp_cardPass)).setText("4321");
		own.findViewById(R.id.rp_btn).performClick();
		waitFor(() -> "Recharged 50 yuan".equals(toast()));
		assertEquals(60.0, server.accounts.get("13800138000").balance, 1e-9);
		// A successful recharge clears the card-number field.
		assertEquals("", ((EditText) own.findViewById(R.id.rp_cardNo)).getText().toString());
	}
}
