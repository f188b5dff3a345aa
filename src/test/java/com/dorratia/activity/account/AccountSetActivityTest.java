/*
 * Robolectric tests of the account settings and About screens and of DownloadService, run against
 * the Host test server. The tests follow each row to the activity it starts, check that the help
 * page carries the server's text, and check that the upgrade fragment survives recreation. They
 * also cover a download failure after the server stops, logout, and a background download that
 * ends in an install notification.
 */
package com.dorratia.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Scanner;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dorratia.R;
import com.dorratia.activity.gainCost.FeedbackActivity;
import com.dorratia.activity.login.Login;
import com.dorratia.activity.register.Clause;
import com.dorratia.host.Host;
import com.dorratia.services.DownloadService;
import com.dorratia.utils.SharedPrenfenceUtil;

@RunWith(RobolectricTestRunner.class)
public class AccountSetActivityTest extends Host {

	/**
	 * Takes the next started intent off the queue. If nothing was started, getComponent on null
	 * throws and the test fails.
	 */
	private static String started(android.app.Activity screen) {
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void settingsRowsUpgradeAndLogOut() throws Exception {
		SharedPrenfenceUtil sp = login();
		ActivityController<AccountSetActivity> controller = Robolectric.buildActivity(AccountSetActivity.class).setup();
		AccountSetActivity set = controller.get();
		// When logged in, the exit row is shown and set_img is hidden.
		assertTrue(set.findViewById(R.id.set_exit).isShown() && !set.findViewById(R.id.set_img).isShown());
		set.findViewById(R.id.set_change_password_lin).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), started(set));
		set.findViewById(R.id.set_backups_lin).performClick();
		assertEquals(BackUpsActivity.class.getName(), started(set));
		set.findViewById(R.id.set_about_dorratia_lin).performClick();
		assertEquals(AboutActivity.class.getName(), started(set));
		set.findViewById(R.id.set_help_center_lin).performClick();
		// The help screen is built from the intent that the settings row started, so it receives
		// the same extras.
		HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) help.findViewById(R.id.help_center_webview)).getLastLoadedUrl();
		// The WebView's loaded URL is fetched directly. The \A delimiter makes Scanner return the
		// whole stream as one token, which must contain the server's help text.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains(server.data.getProperty("help")));

		set.findViewById(R.id.set_upgrade_onLine_lin).performClick();
		// A ProgressDialog can be the latest dialog while the version check runs, so the wait
		// skips it and waits for the offer dialog itself.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(set.getSupportFragmentManager().findFragmentByTag("upgrade") instanceof UpgradeOnline);
		// recreate() simulates a configuration change. The fragment found again by tag must still
		// show the offered version.
		controller.recreate();
		set = controller.get();
		final android.view.View upgrade = set.getSupportFragmentManager().findFragmentByTag("upgrade").getView();
		assertEquals("1.1", ((android.widget.TextView) upgrade.findViewById(R.id.upgrade_version)).getText().toString());
		// Stopping the server before the download click forces the failure path: the button is
		// enabled again, the failure toast shows and the install button stays hidden.
		server.stop();
		upgrade.findViewById(R.id.upgrade_startDownload).performClick();
		waitFor(() -> upgrade.findViewById(R.id.upgrade_startDownload).isEnabled());
		assertEquals("下载失败", toast());
		assertTrue(!upgrade.findViewById(R.id.upgrade_install).isShown());

		set.findViewById(R.id.set_exit).performClick();
		assertEquals(Login.class.getName(), started(set));
		// The value under key "0" is checked only after pause(), so the test expects it to be
		// written by then.
		controller.pause();
		assertEquals("2", sp.getStringValue("0", ""));
	}

	@Test
	public void aboutRowsOpenHelpFeedbackAndTerms() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.ab_help_center_rela).performClick();
		assertEquals(HelpCenterActivity.class.getName(), started(about));
		about.findViewById(R.id.ab_send_suggestion_rela).performClick();
		assertEquals(FeedbackActivity.class.getName(), started(about));
		about.findViewById(R.id.ab_clause_rela).performClick();
		assertEquals(Clause.class.getName(), started(about));
	}

	@Test
	public void downloadServiceFetchesTheVersionAndOffersTheInstall() throws Exception {
		SharedPrenfenceUtil sp = login();
		// The service's download address is stored in the login preferences before the service is
		// created.
		sp.putStringValue("versionUrl", "http://ops.dorratia.example/download/dorratia.apk");
		sp.commit();
		// Only create() is run, so the download must begin from onCreate.
		Robolectric.buildService(DownloadService.class).create();
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification must exist, and its ticker must be the completion text.
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1
				&& "维系工作平台更新完成".equals(String.valueOf(shadowOf(nm).getAllNotifications().get(0).tickerText)));
		// The notification's PendingIntent wraps the install intent, which getSavedIntent reads
		// back.
		Intent install = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// Scheme and MIME type are joined so that one assert checks a file URI carrying the APK
		// package type.
		assertEquals("file:application/vnd.android.package-archive", install.getScheme() + ":" + install.getType());
		// The downloaded file must have the same byte length as target/resources.ap_.
		assertEquals(new java.io.File("target/resources.ap_").length(), new java.io.File(install.getData().getPath()).length());
	}
}
