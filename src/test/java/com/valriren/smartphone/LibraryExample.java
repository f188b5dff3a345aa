/*
 * Runs the whole caller flow against local servers and prints results instead of asserting. The IM
 * server is layered on the HTTP server. Credentials go into default shared preferences before
 * GetMsgService is created, because the login it performs reads them there. The chat step depends
 * on the uid that login sets in Constant.FROMUID, and the call depends on the SIP registration
 * just before it.
 */
package com.valriren.smartphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dorratia.stub.ImServer;
import com.dorratia.stub.StubServer;
import com.valriren.smartphone.im.MessageIntoActivity;
import com.valriren.smartphone.im.bean.FriendsInfor;
import com.valriren.smartphone.im.util.GetMsgService;
import com.valriren.smartphone.util.CallHistoryService;
import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.MessageService;
import com.valriren.smartphone.util.MyEngine;
import com.valriren.smartphone.util.RegisterService;

/**
 * The library's example (README): a caller's part only. It logs an account in to IM, lists its
 * friends, opens a chat, then registers with SIP, calls and reads the call history. The plain
 * test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

	@Test
	public void run() throws Exception {
		StubServer http = new StubServer();
		http.start();
		new ImServer(http).start();
		// A bare activity plays the caller and gives MessageService and the chat intent a context.
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

		PreferenceManager.getDefaultSharedPreferences(caller).edit().putString(Constant.LOGIN_ID, "13800138000")
				.putString(Constant.USER_LOGIN_PASSWORD, "123456").commit();
		Robolectric.buildService(GetMsgService.class).create();
		MessageService messages = new MessageService(caller, new MessageService.MessageListener() {
			public void onLocated(double[] points) {
			}

			public void onListDataChangedNotify() {
				System.out.println("Friends online: " + Constant.onlineFriends);
			}
		});
		messages.onstart();
		messages.onResume();
		// Waits up to 10 s for login, running the main looper on each pass so callbacks posted
		// there can fire. On timeout it carries on with an empty uid.
		long deadline = System.currentTimeMillis() + 10000;
		while (Constant.FROMUID.isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("IM uid: " + Constant.FROMUID);
		messages.refreshOnlineFriends();
		FriendsInfor friend = new FriendsInfor();
		friend.setUserId("1002");
		friend.setRealName("Xiao Hong");
		messages.start2Chat(friend);
		// Robolectric records started activities instead of launching them, so the chat intent is
		// taken here and its activity built by hand.
		Intent chat = shadowOf(caller).getNextStartedActivity();
		Robolectric.buildActivity(MessageIntoActivity.class, chat).setup();
		System.out.println("Chat opened with " + friend.getRealName() + " (" + friend.getUserId() + ")");

		new RegisterService().register("13800138000", "123456", caller);
		long call = MyEngine.getInstance().getPhoneCallService().makeVoiceCall("13900000002");
		// Lets the call's state changes posted to the main looper run before hanging up.
		shadowOf(Looper.getMainLooper()).idle();
		MyEngine.getInstance().getPhoneCallService().hangUpCall(call);
		System.out.println("SIP calls in history: " + new CallHistoryService().getAllCallHistory().size());
	}
}
