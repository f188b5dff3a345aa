/*
 * Checks the feedback screen against the stub server's account record. An empty message is refused
 * on the screen with a toast and nothing is stored. A message sent after choosing a type from the
 * popup list is stored together with that type.
 */
package com.dorratia.activity.gainCost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorratia.R;
import com.dorratia.host.Host;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends Host {

	@Test
	public void feedbackOfAChosenTypeIsStoredAndEmptyTextRefused() throws Exception {
		login();
		FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Submitting with no text stops before any request is made, so the account's feedback list
		// stays empty.
		screen.findViewById(R.id.feedback_submitBtn).performClick();
		assertEquals("请输入正确的内容后再点击提交！", toast());
		assertTrue(server.accounts.get("13800138000").feedback.isEmpty());

		screen.findViewById(R.id.fd_type_text).performClick();
		ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.feed_list);
		// The entry at position 2 is stored as type "3", so list positions map to one-based type
		// numbers.
		shadowOf(types).performItemClick(2);
		((EditText) screen.findViewById(R.id.feedback_input_edit)).setText("The dial pad is great");
		screen.findViewById(R.id.feedback_submitBtn).performClick();
		// The reply arrives on the app's own thread, so the test polls for the thank-you toast
		// before reading the server.
		waitFor(() -> "Thank you: your feedback was received".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		assertEquals("3", server.accounts.get("13800138000").feedback.get(0)[0]);
		assertEquals("The dial pad is great", server.accounts.get("13800138000").feedback.get(0)[1]);
	}
}
