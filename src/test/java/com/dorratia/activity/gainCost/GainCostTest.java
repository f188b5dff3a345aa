/*
 * Covers the main screen's earn tab and two of the screens it opens. Each row on the tab must
 * start its own activity. The promotions page must be served by the stub server, and the referral
 * screen must show its configured text without markup.
 */
package com.dorratia.activity.gainCost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.dorratia.R;
import com.dorratia.activity.SysMain;
import com.dorratia.base.MyApplication;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class GainCostTest extends Host {

	@Test
	public void earnTabRowsOpenTheirScreens() throws Exception {
		SysMain main = Robolectric.buildActivity(SysMain.class).setup().get();
		// Idling runs any work the tab switch posted before the rows are clicked.
		main.footerClick(main.findViewById(R.id.footer_zhuanhuafei));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Rows and expected screens are paired by index. A row that starts nothing fails the test
		// on a null intent.
		int[] rows = { R.id.z_yhhd, R.id.z_qdshf, R.id.z_tyjzhf_wing, R.id.z_tjzhf };
		Class<?>[] screens = { ZYhhdActivity.class, ZQdshfActivity.class, FeedbackActivity.class, ZTjzhfActivity.class };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void promotionsPageAndReferralText() throws Exception {
		login();
		ZYhhdActivity promotions = Robolectric.buildActivity(ZYhhdActivity.class).setup().get();
		String url = shadowOf((WebView) promotions.findViewById(R.id.youhui_huodong)).getLastLoadedUrl();
		// The URL the WebView loaded is fetched directly, and the page must contain the server's
		// config.8 value.
		InputStream page = new URL(url).openStream();
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains(server.data.getProperty("config.8")));

		// The static text is set before the screen is built, and the "<b>" tags are dropped from
		// the text the screen shows.
		MyApplication.earnmoneyType2 = "<b>Recommend</b> a friend";
		ZTjzhfActivity referral = Robolectric.buildActivity(ZTjzhfActivity.class).setup().get();
		assertEquals("Recommend a friend", ((TextView) referral.findViewById(R.id.tj_configInfo)).getText().toString());
		referral.findViewById(R.id.tj_btn).performClick();
		assertEquals(YqhyAcitivity.class.getName(), shadowOf(referral).getNextStartedActivity().getComponent().getClassName());
	}
}
