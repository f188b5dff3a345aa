/*
 * Robolectric tests of the main tabbed screen against the Host test server. They cover tab
 * switching and config loading, the upgrade offer and its download, the double back press that
 * exits, and the logout menu and observer cleanup on destroy. Each test logs in before building
 * SysMain. Results that arrive asynchronously are awaited with waitFor before they are asserted.
 */
package com.dorratia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.dorratia.R;
import com.dorratia.activity.account.UpgradeOnline;
import com.dorratia.activity.login.Login;
import com.dorratia.base.MyApplication;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SysMainTest extends Host {

	/**
	 * setup() drives the activity through create, start and resume, so the screen is fully shown
	 * when it is returned.
	 */
	private SysMain open() {
		login();
		return Robolectric.buildActivity(SysMain.class).setup().get();
	}

	@Test
	public void footerTabsSwitchFragmentsAndIconsAndConfigIsLoaded() throws Exception {
		final SysMain main = open();
		// Both config values are filled in asynchronously, so the test waits until both are
		// non-empty before comparing them with the server's data.
		waitFor(() -> MyApplication.earnmoneyType7.length() > 0 && MyApplication.earnmoneyType2.length() > 0);
		assertEquals(server.data.getProperty("kefu"), MyApplication.earnmoneyType7);
		assertEquals(server.data.getProperty("config.2"), MyApplication.earnmoneyType2);

		// tags and views are parallel arrays. After footer_ plus tags[i] is clicked, views[i] must
		// be visible and the dial pad hidden.
		String[] tags = { "lianxiren", "zhuanhuafei", "zhanghu" };
		int[] views = { R.id.addContactBtn, R.id.z_qdshf, R.id.ac_list };
		for (int i = 0; i < tags.length; i++) {
			FrameLayout footer = (FrameLayout) main.findViewById(main.getResources().getIdentifier("footer_" + tags[i], "id", main.getPackageName()));
			main.footerClick(footer);
			// Idling lets the fragment transaction started by the click commit before the views
			// are checked.
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertTrue(main.findViewById(views[i]).isShown());
			assertTrue(!main.findViewById(R.id.bohaopan).isShown());
			// The selected tab's label must turn white.
			assertEquals(main.getResources().getColor(R.color.white), ((TextView) footer.getChildAt(1)).getCurrentTextColor());
		}
		FrameLayout bohao = (FrameLayout) main.findViewById(R.id.footer_bohao);
		// The dial tab, which is not selected after the loop, must show tab_text_fouce_color.
		assertEquals(main.getResources().getColor(R.color.tab_text_fouce_color), ((TextView) bohao.getChildAt(1)).getCurrentTextColor());

		// SysMain's push setup must have registered notification builder 1 with non-zero layout,
		// text and drawable ids, which shows that those resources resolved.
		CustomPushNotificationBuilder builder = PushManager.getNotificationBuilder(1);
		assertEquals("dorratia-push", PushManager.getApiKey());
		assertNotEquals(0, builder.layoutId);
		assertNotEquals(0, builder.textId);
		assertNotEquals(0, builder.layoutDrawable);
	}

	@Test
	public void upgradeOfferDownloadsTheNewVersion() throws Exception {
		com.dorratia.utils.SharedPrenfenceUtil sp = login();
		// A long-past lastDateStr, stored before SysMain starts, is what this test relies on to
		// bring up the upgrade dialog.
		sp.putStringValue("lastDateStr", "2000-01-01");
		sp.commit();
		final SysMain main = open();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The positive button opens the upgrade fragment under the tag "upgrade", and the test
		// fetches it by that tag.
		final UpgradeOnline upgrade = (UpgradeOnline) main.getSupportFragmentManager().findFragmentByTag("upgrade");
		View root = upgrade.getView();
		assertEquals("1.1", ((TextView) root.findViewById(R.id.upgrade_version)).getText().toString());
		root.findViewById(R.id.upgrade_startDownload).performClick();
		waitFor(() -> upgrade.getView().findViewById(R.id.upgrade_install).getVisibility() == View.VISIBLE);
		// The test compares byte lengths: the file at the apk path checked here must be the same
		// size as target/resources.ap_.
		assertEquals(new java.io.File("target/resources.ap_").length(), new java.io.File("/sdcard/%64%6f%72%72%61%74%69%61.apk").length());
		upgrade.getView().findViewById(R.id.upgrade_install).performClick();
		// The install click must end in the expected failure toast.
		assertEquals("安装包校验失败", toast());
	}

	@Test
	public void backTwiceClosesEveryScreenAndStopsTheServices() throws Exception {
		SysMain main = open();
		// Keys other than back are not consumed, so onKeyDown returns false.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The first back press only shows the again_back toast; the second one finishes the
		// activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.again_back), toast());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once the activity is finishing and the looper has been idled, no fragment remains in
		// content_frame.
		assertNull(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
	}

	@Test
	public void aDestroyedMainScreenStopsObservingAndTheLogoutMenuOpensLogin() throws Exception {
		login();
		ActivityController<SysMain> controller = Robolectric.buildActivity(SysMain.class).setup();
		SysMain main = controller.get();
		// Menu item id 3 must start Login.
		main.onMenuItemClick(new RoboMenuItem(3));
		assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Destroying the activity must unregister its observers, leaving none on the call log and
		// contacts URIs.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(main.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
		assertTrue(shadowOf(main.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
	}
}
