/*
 * Tests the IM client end to end against ImServer, running on the HTTP server that Host provides,
 * with ImPeer as the friend on the wire. connect logs in the way a caller does: account in
 * preferences, then GetMsgService, then a wait on the uid and on the server's online set. chatWith
 * opens MessageIntoActivity through MessageService, and the tests check the history through the
 * chat's list adapter.
 */
package com.valriren.smartphone.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.baidu.mapapi.map.MapView;
import com.dorratia.host.Host;
import com.dorratia.host.ImPeer;
import com.dorratia.stub.ImServer;
import com.dorratia.stub.StubServer;
import com.valriren.smartphone.im.bean.ChatMsgEntity;
import com.valriren.smartphone.im.bean.FriendsInfor;
import com.valriren.smartphone.im.util.AudioRecorder;
import com.valriren.smartphone.im.util.GetMsgService;
import com.valriren.smartphone.im.util.MessageController;
import com.valriren.smartphone.im.util.MessageDB;
import com.valriren.smartphone.util.Constant;
import com.valriren.smartphone.util.MessageService;
import com.valriren.smartphone.util.ResourceReader;

@RunWith(RobolectricTestRunner.class)
public class ImTest extends Host {

	/**
	 * A new server for each test, started in startIm and stopped in stopIm.
	 */
	private ImServer im;
	/**
	 * Each onListDataChangedNotify call appends a snapshot of the online friend ids at that
	 * moment.
	 */
	private final List<String> notified = new ArrayList<String>();

	@Before
	public void startIm() throws Exception {
		im = new ImServer(server);
		im.start();
		// These fields are static, so without this reset a previous test's controller, login uid,
		// chat id and friend list would carry over.
		MessageController.messageController = null;
		Constant.chatID = -1;
		Constant.FROMUID = "";
		Constant.onlineFriends.clear();
	}

	@After
	public void stopIm() throws Exception {
		im.stop();
	}

	/** What the caller does: the account to log in with, then the service. */
	private boolean connect(String account, String password) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constant.LOGIN_ID, account).putString(Constant.USER_LOGIN_PASSWORD, password).commit();
		// The uid the server gives this account, used to tell a finished login from a stale one.
		final int uid = im.uid(account);
		final List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only broadcasts sent after this point count, so a status left by an earlier connect does
		// not end the wait.
		final int before = sent.size();
		Robolectric.buildService(GetMsgService.class).create();
		waitFor(() -> {
			for (Intent status : sent.subList(before, sent.size())) {
				// A broadcast with this login status ends the wait early, and the result is then
				// whatever the server's online set says.
				if ("登录失败".equals(status.getStringExtra("login_msg"))) {
					return true;
				}
			}
			// Success needs both the client's stored uid and the server's view, since either can
			// lag the other.
			return String.valueOf(uid).equals(Constant.FROMUID) && im.isOnline(uid);
		});
		return im.isOnline(uid);
	}

	private MessageService service() {
		// A fresh host activity each time gives the service a context that can start activities.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MessageService service = new MessageService(host, new MessageService.MessageListener() {
			public void onLocated(double[] points) {
			}

			public void onListDataChangedNotify() {
				notified.add(String.valueOf(Constant.onlineFriends));
			}
		});
		service.onstart();
		return service;
	}

	private MessageIntoActivity chatWith(String uid) {
		FriendsInfor friend = new FriendsInfor();
		friend.setUserId(uid);
		friend.setRealName("Xiao Hong");
		MessageService service = service();
		service.start2Chat(friend);
		// start2Chat starts the chat through the application. Robolectric records the intent,
		// which is then used to build the activity.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MessageIntoActivity.class, open).setup().get();
	}

	private static ListView list(MessageIntoActivity chat) {
		return (ListView) chat.findViewById(ResourceReader.read(chat, "id", "message_content_listView"));
	}

	private static ChatMsgEntity last(MessageIntoActivity chat) {
		ListView list = list(chat);
		// Throws on an empty list because getItem(-1) is requested, so callers check the count
		// first where the list may be empty.
		return (ChatMsgEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		// Each call creates the service again. A wrong password and an empty account must both
		// leave the uid off the server's online set before the right password succeeds.
		assertFalse(connect("13800138000", "000000"));
		assertFalse(connect("", ""));
		assertTrue(connect("13800138000", "123456"));
	}

	@Test
	public void textsArriveLiveOrAfterLoginAndAreKept() throws Exception {
		final ImPeer friend = new ImPeer("13900000002", "654321");
		// These are sent before this user logs in, so the server must hold them and deliver them
		// at login.
		for (String text : new String[] { "first", "second", "left while you were away" }) {
			friend.message(String.valueOf(im.uid("13800138000")), text);
		}
		server.accounts.put("13000000001", new StubServer.Account());
		Constant.chatID = 0;
		assertTrue(connect("13800138000", "123456"));
		final MessageDB db = new MessageDB(RuntimeEnvironment.getApplication());
		// All three messages must be stored as unread before the chat opens.
		waitFor(() -> db.getUnreadMsgCount(friend.uid) == 3);
		final MessageIntoActivity chat = chatWith(friend.uid);
		// The chat loads the stored history, so the offline messages appear as three rows.
		assertEquals(3, list(chat).getAdapter().getCount());

		EditText text = (EditText) chat.findViewById(ResourceReader.read(chat, "id", "send_message_edittext"));
		// Pressing send with an empty field sends nothing. The count below shows that only the
		// later message reached the friend.
		chat.findViewById(ResourceReader.read(chat, "id", "send_message_button")).performClick();
		text.setText("hello Xiao Hong");
		chat.findViewById(ResourceReader.read(chat, "id", "send_message_button")).performClick();
		waitFor(() -> friend.has("<msg=hello Xiao Hong>"));
		assertEquals(1, friend.received.stream().filter(t -> t.startsWith("<cmd=MESSAGE>")).count());

		friend.message(Constant.FROMUID, "live reply");
		waitFor(() -> "live reply".equals(last(chat).getMessage()));
		// Three stored rows, one sent and one received live.
		assertEquals(5, list(chat).getAdapter().getCount());
	}

	@Test
	public void picturesAndVoiceGoInChunksBothWays() throws Exception {
		final ImPeer friend = new ImPeer("13900000002", "654321");
		assertTrue(connect("13800138000", "123456"));
		final MessageIntoActivity chat = chatWith(friend.uid);

		java.io.ByteArrayOutputStream beach = new java.io.ByteArrayOutputStream();
		// A 100x60 PNG; the next line requires its size to be above 4096 bytes.
		Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, beach);
		byte[] photo = beach.toByteArray();
		assertTrue(photo.length > 4096);
		friend.sendFile(Constant.FROMUID, "1400000000000_beach.png", photo);
		// The newest row must be a received picture whose transfer has finished, which
		// getIsSending reports as 0.
		waitFor(() -> list(chat).getCount() > 0 && last(chat).getMessageType() == ChatMsgEntity.TYPE_PIC_RECEIVE && last(chat).getIsSending() == 0);
		// The saved file has the full length only if every chunk was written.
		assertEquals(photo.length, new File(last(chat).getFilePath()).length());
		ListView rows = list(chat);
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(ResourceReader.read(chat, "id", "ll_loading")).getVisibility());
		// Clicking the picture opens the full-size viewer, with the file path in the filepath
		// extra.
		rows.getAdapter().getView(0, null, rows).findViewById(ResourceReader.read(chat, "id", "chat_item_image")).performClick();
		Intent full = shadowOf(chat).getNextStartedActivity();
		assertEquals(last(chat).getFilePath(), full.getStringExtra("filepath"));
		Robolectric.buildActivity(ShowPictureActivity.class, full).setup();
		// The picked file has a non-ASCII name and is passed back as a file URI in the picker's
		// result.
		File picture = new File(chat.getCacheDir(), "照片.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		chat.findViewById(ResourceReader.read(chat, "id", "imageView3")).performClick();
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The friend is told of the picture only after the upload reached the server, whose files
		// map then holds the name shown in the chat.
		waitFor(() -> friend.has("<cmd=GET_OFFLINE_FILE>"));
		final String sentName = last(chat).getFileName();
		assertTrue(im.files.containsKey(sentName));

		final int[] voiceRows = { 0 };
		View say = chat.findViewById(ResourceReader.read(chat, "id", "bt_say"));
		long t = SystemClock.uptimeMillis();
		// Pressing bt_say starts a recording. Its file, found through the private recorder field,
		// is overwritten with an AMR header and 3000 zero bytes, since no audio is recorded here.
		say.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		java.lang.reflect.Field recorder = MessageIntoActivity.class.getDeclaredField("recorder");
		recorder.setAccessible(true);
		FileOutputStream voice = new FileOutputStream(((AudioRecorder) recorder.get(chat)).path);
		voice.write("#!AMR\n".getBytes());
		voice.write(new byte[3000]);
		voice.close();
		// Holds for 1.3 s of real time and runs the looper, then releases with a 1300 ms event
		// time, so the press lasts 1.3 s.
		Thread.sleep(1300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		say.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 5, 5, 0));
		// A voice note goes out as a file with an .amr name and is announced to the friend the
		// same way a picture is.
		waitFor(() -> friend.received.stream().anyMatch(m -> m.startsWith("<cmd=GET_OFFLINE_FILE>") && m.contains(".amr>")));
		assertEquals(ChatMsgEntity.TYPE_VOICE_SEND, last(chat).getMessageType());
		// Robolectric's MediaPlayer shadow needs media info registered for a data source before
		// playing it; this one is 1000 ms long.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(last(chat).getFilePath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		View row = list(chat).getAdapter().getView(list(chat).getAdapter().getCount() - 1, null, list(chat));
		View playing = row.findViewById(ResourceReader.read(chat, "id", "iv_chat_item_voice"));
		playing.performClick();
		// Playback shows up as the voice icon's animation running.
		assertTrue(((android.graphics.drawable.AnimationDrawable) playing.getBackground()).isRunning());
	}

	@Test
	public void onlineFriendsAndTheFriendsMap() throws Exception {
		ImPeer friend = new ImPeer("13900000002", "654321");
		assertTrue(connect("13800138000", "123456"));
		MessageService service = service();
		// onResume and the refresh ask the server for online friends. The list must first gain the
		// friend and then lose it once its socket closes, which gives at least two notifications.
		service.onResume();
		service.refreshOnlineFriends();
		waitFor(() -> Constant.onlineFriends.contains(friend.uid));
		friend.close();
		waitFor(() -> !Constant.onlineFriends.contains(friend.uid));
		assertTrue(notified.size() >= 2);

		// The arguments are longitude then latitude, as the asserts on the map centre show.
		service.showFriensOnMap(121.4737, 31.2304);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		final BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, open).setup().get();
		final View loading = map.findViewById(ResourceReader.read(map, "id", "ll_loading_map"));
		waitFor(() -> loading.getVisibility() == View.GONE);
		MapView view = (MapView) map.findViewById(ResourceReader.read(map, "id", "bmapsView"));
		// The centre ends up about 0.0040 in latitude and 0.0110 in longitude away from the given
		// point, within 0.003. The E6 values are micro-degrees.
		assertEquals(31.2304 + 0.0040, view.getMapCenter().getLatitudeE6() / 1e6, 0.003);
		assertEquals(121.4737 + 0.0110, view.getMapCenter().getLongitudeE6() / 1e6, 0.003);
	}
}
