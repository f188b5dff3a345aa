/*
 * Walks the profile editing flow from the account tab of SysMain to AccoutDetailsActivity and
 * back, checking that each edited field lands on the stub server and in the tab. The detail screen
 * is built from the intent SysMain started. Every picker it launches for a result is driven by
 * building the target activity and feeding its result back with receiveResult. SysMain stays
 * paused while the detail screen is open and is resumed only after that screen is destroyed, which
 * is when the tab must show the new nickname.
 */
package com.dorratia.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.activity.account.calendarutil.WheelView;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends Host {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void editedProfileIsSavedOnTheServerAndShownByTheAccountTab() throws Exception {
		login();
		ActivityController<SysMain> mainController = Robolectric.buildActivity(SysMain.class,
				new Intent(RuntimeEnvironment.getApplication(), SysMain.class).putExtra("isoem", "0")).setup();
		final SysMain main = mainController.get();
		main.footerClick(main.findViewById(R.id.footer_zhanghu));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Tapping the header may start the detail activity only after asynchronous work, so the
		// test polls for the next started intent and keeps it in a one-element array the lambda
		// can write to.
		main.findViewById(R.id.ac_header).performClick();
		final Intent[] open = new Intent[1];
		waitFor(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
		mainController.pause();
		ActivityController<AccoutDetailsActivity> controller = Robolectric.buildActivity(AccoutDetailsActivity.class, open[0]).setup();
		final AccoutDetailsActivity card = controller.get();
		// The nickname comes from the seeded stub profile, before any edit.
		assertEquals("Xiao Ming", text(card, R.id.acd_nick_edit));

		((EditText) card.findViewById(R.id.acd_nick_edit)).setText("Da Ming");
		card.findViewById(R.id.acd_sex_lin).performClick();
		// The sex choice is a list placed as the first child of the dialog's middle area. The test
		// expects the list shown and the dialog's right button hidden, so a tap on the list alone
		// picks the value.
		ListView sexes = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.customDialog_midLin)).getChildAt(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(sexes.isShown() && !ShadowDialog.getLatestDialog().findViewById(R.id.customDialog_rightBtn).isShown());
		// Row 1 of the list is expected to set "女".
		shadowOf(sexes).performItemClick(1);
		assertEquals("女", text(card, R.id.acd_sex_text));

		card.findViewById(R.id.acd_birthday_lin).performClick();
		Dialog calendar = ShadowDialog.getLatestDialog();
		((WheelView) calendar.findViewById(R.id.hour)).setCurrentItem(38);
		((WheelView) calendar.findViewById(R.id.mins)).setCurrentItem(4);
		((WheelView) calendar.findViewById(R.id.day)).setCurrentItem(9);
		// The wheels with ids hour, mins and day, set to items 38, 4 and 9 above, must give
		// 1995-05-10 once the right button confirms.
		calendar.findViewById(R.id.customDialog_rightBtn).performClick();
		assertEquals("1995-05-10", text(card, R.id.acd_birthday_text));

		card.findViewById(R.id.acd_loction_lin).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
		ChooseProvince chooser = Robolectric.buildActivity(ChooseProvince.class, pick.intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Province row 18 is expected to list four cities. City row 1 is expected to return 深圳市 as
		// the result that receiveResult then hands back to the detail screen.
		shadowOf((ListView) chooser.findViewById(R.id.chooseprovince_ListView)).performItemClick(18);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView cities = (ListView) chooser.findViewById(R.id.chooseprovince_cityListView);
		assertEquals(4, cities.getAdapter().getCount());
		shadowOf(cities).performItemClick(1);
		shadowOf(card).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("深圳市", text(card, R.id.acd_loction_text));

		card.findViewById(R.id.acd_headerImg).performClick();
		// The popup's acg_to_camera entry starts an activity for a result. Answering it with a
		// media content URI makes the screen start a crop intent next.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.acg_to_camera).performClick();
		Intent gallery = shadowOf(card).getNextStartedActivityForResult().intent;
		shadowOf(card).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(card).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(card).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
		// A 64 by 64 bitmap returned in the crop result's data extra must end up written to
		// pic.txt in the app's file directory.
		assertTrue(card.getFileStreamPath("pic.txt").length() > 0);

		card.findViewById(R.id.common_set).performClick();
		// common_set saves and finishes the screen. Afterwards the stub profile holds the nickname
		// at index 1, the sex at 4, the birthday at 5 and the place at 9.
		waitFor(card::isFinishing);
		String[] profile = server.accounts.get("13800138000").profile;
		assertEquals("Da Ming,女,1995-05-10,深圳市", profile[1] + "," + profile[4] + "," + profile[5] + "," + profile[9]);
		controller.pause().stop().destroy();
		// The detail screen is destroyed first; SysMain is then resumed, paused and resumed, so
		// the tab reloads the profile and shows the new nickname.
		mainController.resume().pause().resume();
		assertEquals("Da Ming", text(main, R.id.account_nicheng));
	}
}
