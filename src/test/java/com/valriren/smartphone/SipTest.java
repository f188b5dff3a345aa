/*
 * Exercises the SIP side through the app's facade. RegisterService handles registration,
 * PhoneCallService handles calls addressed by a numeric session id, NativeService runs the engine
 * and raises the call screen, AudioVideoActivity is the call UI and CallHistoryService holds the
 * stored log. Call state moves only when the main looper is drained, so the tests idle after each
 * action that changes it.
 */
package com.valriren.smartphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnInviteSession.InviteState;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dorratia.host.Host;
import com.valriren.smartphone.exception.IllegalSessionIdException;
import com.valriren.smartphone.util.CallHistoryService;
import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.MyEngine;
import com.valriren.smartphone.util.PhoneCallService;
import com.valriren.smartphone.util.RegisterService;
import com.valriren.smartphone.util.ResourceReader;

@RunWith(RobolectricTestRunner.class)
public class SipTest {

	/**
	 * Runs everything queued on the main looper, where session state updates are delivered.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void serviceRunsTheEngineAndRegistration() throws Exception {
		// Registration writes the public identity as a SIP URI of the account at the server
		// domain, and leaves the stack registered.
		new RegisterService().register("13800138000", "123456", RuntimeEnvironment.getApplication());
		assertEquals("sip:13800138000@203.0.113.10",
				Engine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.IDENTITY_IMPU, ""));
		assertTrue(Engine.getInstance().getSipService().isRegistered());
		new RegisterService().unRegister();
		assertFalse(Engine.getInstance().getSipService().isRegistered());

		// Host.waitFor polls until the engine started by the service is running and registered.
		ServiceController<NativeService> service = Robolectric.buildService(NativeService.class).create().startCommand(0, 1);
		Host.waitFor(() -> Engine.getInstance().isStarted() && Engine.getInstance().getSipService().isRegistered());
		service.destroy();
		// Destroying the service stops the engine.
		assertFalse(Engine.getInstance().isStarted());
	}

	@Test
	public void voiceCallToTheNumbersSipAddressIsControlledByItsId() throws Exception {
		new RegisterService().register("13800138000", "123456", RuntimeEnvironment.getApplication());
		PhoneCallService calls = MyEngine.getInstance().getPhoneCallService();
		try {
			// An empty number is rejected before any session is created.
			calls.makeVoiceCall("");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// Spaces and dashes are stripped before the number goes into the remote URI.
		long id = calls.makeVoiceCall("139 0000-0002");
		NgnAVSession session = NgnAVSession.getSession(id);
		assertEquals("sip:13900000002@203.0.113.10", session.getRemotePartyUri());
		// The session exists at once but reaches INCALL only after the looper runs.
		idle();
		assertEquals(InviteState.INCALL, session.getState());
		calls.setSMute(id, true);
		calls.setSpeakerPhone(id, true);
		assertTrue(calls.isMicrophoneMute(id) && calls.isSpeakerPhoneOn(id));
		// Each control takes the session id that makeVoiceCall returned.
		assertTrue(calls.sendDTMF(id, 5));
		assertTrue(calls.hangUpCall(id));
		assertEquals(InviteState.TERMINATED, session.getState());
		try {
			// An id with no session throws IllegalSessionIdException rather than returning false.
			calls.hangUpCall(-7);
			fail();
		} catch (IllegalSessionIdException expected) {
		}
	}

	@Test
	public void videoCallScreenFollowsTheSessionAndAsksBeforeHangingUp() {
		new RegisterService().register("13800138000", "123456", RuntimeEnvironment.getApplication());
		PhoneCallService calls = MyEngine.getInstance().getPhoneCallService();
		// A video call opens the call screen through an intent carrying the session id. The screen
		// shows the display name, not the number.
		calls.makeVideoCall(RuntimeEnvironment.getApplication(), "13900000002", "Xiao Hong");
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("sip:13900000002@203.0.113.10",
				NgnAVSession.getSession(open.getLongExtra(Constant.EXTRAT_SIP_SESSION_ID, -1)).getRemotePartyUri());
		AudioVideoActivity screen = Robolectric.buildActivity(AudioVideoActivity.class, open).setup().get();
		// ResourceReader resolves view and string ids by name at run time.
		assertEquals("Xiao Hong", ((TextView) screen.findViewById(ResourceReader.read(screen, "id", "callingnumber"))).getText().toString());
		idle();
		assertTrue(screen.findViewById(ResourceReader.read(screen, "id", "bt_call_up_btn")) != null);
		// After the looper runs, the lower frame must have been laid out with a real height.
		assertTrue(screen.findViewById(ResourceReader.read(screen, "id", "bottom_left_frame_layout")).getHeight() > 100);

		// Back does not leave at once. It raises a dialog with the exit-session message, and only
		// the dialog's positive button ends the call and finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(ResourceReader.read(screen, "string", "valriren_smartphone_exit_session")),
				shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void incomingCallOpensTheCallScreenAndHistoryIsKept() throws Exception {
		CallHistoryService history = new CallHistoryService();
		// Starts from an empty history so the counts below are exact.
		history.clearCallHistory();
		// The service must exist before the incoming session so that it can react by starting the
		// call screen.
		ServiceController<NativeService> service = Robolectric.buildService(NativeService.class).create();
		NgnAVSession incoming = NgnAVSession.takeIncomingSession(Engine.getInstance().getSipService().getSipStack(),
				NgnMediaType.AudioVideo, "sip:13900000002@203.0.113.10");
		idle();
		Intent ring = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AudioVideoActivity.class.getName(), ring.getComponent().getClassName());
		ActivityController<AudioVideoActivity> ringing = Robolectric.buildActivity(AudioVideoActivity.class, ring).setup();
		AudioVideoActivity screen = ringing.get();
		// For an incoming call the screen shows the caller's number, taken from the remote URI.
		assertEquals("13900000002", ((TextView) screen.findViewById(ResourceReader.read(screen, "id", "callingnumber"))).getText().toString());
		MyEngine.getInstance().getPhoneCallService().acceptVideoCall(RuntimeEnvironment.getApplication(), incoming.getId());
		// Accepting starts another intent for the call screen, which is delivered to the screen
		// already open through newIntent.
		ringing.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		idle();
		assertEquals(InviteState.INCALL, incoming.getState());
		// On an active call the call-up button hangs up and closes the screen.
		screen.findViewById(ResourceReader.read(screen, "id", "bt_call_up_btn")).performClick();
		idle();
		assertTrue(screen.isFinishing());
		service.destroy();

		long second = MyEngine.getInstance().getPhoneCallService().makeVoiceCall("13800138000");
		MyEngine.getInstance().getPhoneCallService().hangUpCall(second);
		// One entry is for the answered incoming call and one for the outgoing call.
		assertEquals(2, history.getAllCallHistory().size());
		history.deleteCallHistory(0);
		assertEquals(1, history.getAllCallHistory().size());
		history.clearCallHistory();
		assertEquals(0, history.getAllCallHistory().size());
	}
}
