/* Replacement of the IM directory (C2N) and IM server (a server that can't be had here). */
package com.dorratia.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Replacement of the IM directory (C2N) and IM server, which can't be had here, written from the
 * client's code. It listens on this machine as a SOCKS5 proxy (the JVM's socksProxyHost setting
 * points the client's sockets at it), then speaks C2N or IM by the first 8 bytes. Accounts and
 * passwords are those of the HTTP replacement; every other account is a friend.
 */
public class ImServer {

	static final Charset GBK = Charset.forName("GBK");
	static final int IM_PORT = 18889;

	/** One logged-in client. */
	class Session {
		final Socket socket;
		final int uid;

		Session(Socket socket, int uid) {
			this.socket = socket;
			this.uid = uid;
		}

		/** Writes one frame: flag, BE32 text length, text, binary tail. */
		synchronized void send(String text, byte[] tail) throws IOException {
			byte[] t = text.getBytes(GBK);
			// A length byte equal to '<' or '>' would shift the client's positional parsing.
			while ((t.length & 0xff) == '<' || (t.length & 0xff) == '>') {
				text = text + "\0";
				t = text.getBytes(GBK);
			}
			ByteBuffer body = ByteBuffer.allocate(5 + t.length + tail.length);
			body.put((byte) 0).putInt(t.length).put(t).put(tail);
			OutputStream out = socket.getOutputStream();
			out.write(ByteBuffer.allocate(4).putInt(body.capacity()).array());
			out.write(body.array());
			out.flush();
		}
	}

	private final StubServer http;
	private ServerSocket listener;
	final Map<Integer, Session> online = new HashMap<Integer, Session>();
	/** Texts kept for friends who were offline: {from, text, unix seconds}. */
	final Map<Integer, List<String[]>> leavewords = new HashMap<Integer, List<String[]>>();
	/** File notices (GET_OFFLINE_FILE texts) waiting for their receiver's login. */
	final Map<Integer, List<String>> fileNotices = new HashMap<Integer, List<String>>();
	/** Uploaded files by name, and uploads in progress by name. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, ByteArrayOutputStream> uploads = new HashMap<String, ByteArrayOutputStream>();
	/** The uid given to each account. */
	private final Map<String, Integer> uids = new HashMap<String, Integer>();

	public ImServer(StubServer http) {
		this.http = http;
	}

	/** The IM uid of an account, given once when it is first asked for, from 1001. */
	public synchronized int uid(String account) {
		if (!http.accounts.containsKey(account)) {
			return -1;
		}
		Integer uid = uids.get(account);
		if (uid == null) {
			uid = 1001 + uids.size();
			uids.put(account, uid);
		}
		return uid;
	}

	public synchronized boolean isOnline(int uid) {
		return online.containsKey(uid);
	}

	/** Starts on a free port and points the JVM's SOCKS setting at it. */
	public int start() throws IOException {
		listener = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread() {
			public void run() {
				while (!listener.isClosed()) {
					try {
						final Socket s = listener.accept();
						new Thread() {
							public void run() {
								serve(s);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(listener.getLocalPort()));
		return listener.getLocalPort();
	}

	public void stop() throws IOException {
		listener.close();
		synchronized (this) {
			for (Session s : online.values()) {
				s.socket.close();
			}
		}
	}

	private void serve(Socket s) {
		Session session = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			socks(in, out);
			int type = in.readInt();
			in.readInt();
			if (type == 100) {
				c2n(in, out);
				s.close();
				return;
			}
			session = login(s, in, out);
			if (session == null) {
				s.close();
				return;
			}
			while (true) {
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				handle(session, body);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			if (session != null) {
				logout(session);
			}
		}
	}

	/** SOCKS5 without authentication: the CONNECT is accepted whatever its target. */
	private static void socks(DataInputStream in, OutputStream out) throws IOException {
		in.readUnsignedByte();
		in.readFully(new byte[in.readUnsignedByte()]);
		out.write(new byte[] { 5, 0 });
		in.readFully(new byte[3]);
		int atyp = in.readUnsignedByte();
		in.readFully(new byte[atyp == 1 ? 4 : atyp == 4 ? 16 : in.readUnsignedByte()]);
		in.readUnsignedShort();
		out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
		out.flush();
	}

	/** The directory names the IM server; the reply text must stay under 128 bytes. */
	private static void c2n(DataInputStream in, OutputStream out) throws IOException {
		out.write(new byte[8]);
		out.flush();
		in.readFully(new byte[in.readInt()]);
		byte[] text = ("<cmd=CONNECT><fromuid=0><touid=0><ip=203.0.113.10><port=" + IM_PORT + "><xns=XNS_C2N>\0").getBytes(GBK);
		out.write(ByteBuffer.allocate(8 + text.length).putInt(4 + text.length).putInt(text.length).put(text).array());
		out.flush();
	}

	/** Version exchange, then LOGIN checked against the accounts; null when refused. */
	private Session login(Socket s, DataInputStream in, OutputStream out) throws IOException {
		byte[] version = "1.0".getBytes(GBK);
		out.write(ByteBuffer.allocate(8 + 4 + version.length + 1 + 4).putLong(0).putInt(version.length + 1).put(version)
				.put((byte) 0).putInt(0).array());
		out.flush();
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		String text = text(body);
		String account = tag(text, "username");
		StubServer.Account a = http.accounts.get(account);
		if (a == null || !a.password.equals(tag(text, "userpass"))) {
			return null;
		}
		Session session = new Session(s, uid(account));
		session.send("<cmd=LOGIN><domain=127.0.0.1><result=0><status=1><touid=0><username=" + account + "><fromuid="
				+ session.uid + "><xns=XNS_IM>\0", new byte[0]);
		List<String> notices;
		synchronized (this) {
			Session old = online.put(session.uid, session);
			if (old != null) {
				old.socket.close();
			}
			notices = fileNotices.remove(session.uid);
		}
		pushStatus(session.uid, 1);
		if (notices != null) {
			for (String notice : notices) {
				session.send(notice, new byte[0]);
			}
		}
		return session;
	}

	private void logout(Session session) {
		boolean was;
		synchronized (this) {
			was = online.get(session.uid) == session;
			if (was) {
				online.remove(session.uid);
			}
		}
		if (was) {
			pushStatus(session.uid, 0);
		}
	}

	/** Tells every online friend that uid came or went. */
	private void pushStatus(int uid, int status) {
		for (Session friend : sessions()) {
			if (friend.uid != uid) {
				try {
					friend.send("<cmd=UPDATE_USER_STATUS><fromuid=" + uid + "><touid=" + friend.uid + "><status=" + status
							+ "><xns=XNS_IM>\0", new byte[0]);
				} catch (IOException e) {
					// that friend is going away too
				}
			}
		}
	}

	private synchronized List<Session> sessions() {
		return new ArrayList<Session>(online.values());
	}

	/** The text of a client frame body: flag, BE32 length, text. */
	static String text(byte[] body) {
		int length = ByteBuffer.wrap(body, 1, 4).getInt();
		return new String(body, 5, length, GBK);
	}

	/** A tag's value, found by its name (client frames are not parsed by position). */
	static String tag(String text, String key) {
		int at = text.indexOf("<" + key + "=");
		return at < 0 ? null : text.substring(at + key.length() + 2, text.indexOf('>', at));
	}

	private static byte[] le32(int... values) {
		ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			b.putInt(v);
		}
		return b.array();
	}

	private void handle(Session session, byte[] body) throws IOException {
		String text = text(body);
		int tailAt = 5 + ByteBuffer.wrap(body, 1, 4).getInt();
		ByteBuffer tail = ByteBuffer.wrap(body, tailAt, body.length - tailAt).order(ByteOrder.LITTLE_ENDIAN);
		String cmd = tag(text, "cmd");
		int me = session.uid;
		if ("MESSAGE".equals(cmd)) {
			int to = Integer.parseInt(tag(text, "touid"));
			String msg = tag(text, "msg");
			Session peer;
			synchronized (this) {
				peer = online.get(to);
				if (peer == null) {
					list(leavewords, to).add(new String[] { String.valueOf(me), msg,
							String.valueOf(System.currentTimeMillis() / 1000) });
				}
			}
			if (peer != null) {
				peer.send("<cmd=MESSAGE><fontcolor=0><fontface=Tahoma><fontflag=0><fontsize=9><fromuid=" + me + "><msg=" + msg
						+ "><touid=" + to + "><xns=XNS_IM>\0", new byte[0]);
			}
		} else if ("FETCH_LEAVEWORD".equals(cmd)) {
			String[] word = null;
			synchronized (this) {
				List<String[]> words = leavewords.get(me);
				if (words != null && !words.isEmpty()) {
					word = words.remove(0);
				}
			}
			if (word != null) {
				session.send("<cmd=FETCH_LEAVEWORD><fromuid=" + word[0] + "><msg=" + word[1] + "><time=" + word[2]
						+ "><touid=" + me + "><xns=XNS_IM>\0", new byte[0]);
			}
		} else if ("FETCH_FRIEND_LIST".equals(cmd)) {
			for (String account : new TreeSet<String>(http.accounts.keySet())) {
				int friend = uid(account);
				if (friend != me) {
					session.send("<cmd=USER_ITEM><userid=" + friend + "><status=" + (isOnline(friend) ? 1 : 0)
							+ "><xns=XNS_IM>\0", new byte[0]);
				}
			}
		} else if ("UPLOAD_REQ".equals(cmd)) {
			String name = tag(text, "filename");
			synchronized (this) {
				uploads.put(name, new ByteArrayOutputStream());
			}
			requestChunk(session, name, tag(text, "dstid"), 0, Integer.parseInt(tag(text, "filelength")));
		} else if ("UPLOAD_DATA".equals(cmd)) {
			String name = tag(text, "filename");
			int offset = tail.getInt();
			byte[] data = new byte[tail.getInt()];
			tail.get(data);
			ByteArrayOutputStream upload;
			synchronized (this) {
				upload = uploads.get(name);
			}
			upload.write(data);
			requestChunk(session, name, tag(text, "dstid"), offset + data.length, -1);
		} else if ("ADD_OFFLINE_FILE".equals(cmd)) {
			int to = Integer.parseInt(tag(text, "touid"));
			String notice = "<cmd=GET_OFFLINE_FILE><flag=0><filename=" + tag(text, "filename") + "><filesize="
					+ tag(text, "filesize") + "><fromuid=" + me + "><msg=><touid=" + to + "><xns=XNS_IM>\0";
			Session peer;
			synchronized (this) {
				peer = online.get(to);
				if (peer == null) {
					list(fileNotices, to).add(notice);
				}
			}
			if (peer != null) {
				peer.send(notice, new byte[0]);
			}
		} else if ("DOWNLOAD_REQ".equals(cmd)) {
			session.send("<cmd=DOWNLOAD_REQ><filename=" + tag(text, "filename") + "><userid=" + tag(text, "userid")
					+ "><xns=XNS_FS_UF>\0", new byte[0]);
		} else if ("DOWNLOAD_DATA".equals(cmd)) {
			String name = tag(text, "filename");
			int offset = tail.getInt();
			int wanted = tail.getInt();
			byte[] file;
			synchronized (this) {
				file = files.get(name);
			}
			int length = Math.min(wanted, file.length - offset);
			ByteBuffer chunk = ByteBuffer.allocate(8 + length).order(ByteOrder.LITTLE_ENDIAN);
			chunk.putInt(offset).putInt(length).put(file, offset, length);
			session.send("<cmd=DOWNLOAD_DATA><filename=" + name + "><userid=" + tag(text, "userid") + "><xns=XNS_FS_UF>\0",
					chunk.array());
		}
	}

	private final Map<String, Integer> uploadSizes = new HashMap<String, Integer>();

	/** Asks for the next chunk of an upload (S4), or ends it (S5) when all bytes are in. */
	private void requestChunk(Session session, String name, String dstid, int offset, int size) throws IOException {
		synchronized (this) {
			if (size >= 0) {
				uploadSizes.put(name, size);
			}
			size = uploadSizes.get(name);
			if (offset >= size) {
				files.put(name, uploads.remove(name).toByteArray());
			}
		}
		if (offset >= size) {
			session.send("<cmd=UPLOAD_OVER><dstid=" + dstid + "><filename=" + name + "><xns=XNS_FS_IM>\0", new byte[0]);
		} else {
			session.send("<cmd=UPLOAD_DATA><dstid=" + dstid + "><filename=" + name + "><xns=XNS_FS_IM>\0",
					le32(offset, Math.min(4096, size - offset)));
		}
	}

	private static <T> List<T> list(Map<Integer, List<T>> map, int key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(key, list);
		}
		return list;
	}
}
