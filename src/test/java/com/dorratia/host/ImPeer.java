/*
 * Acts as a second IM client over one socket. The constructor does a handshake and logs in
 * synchronously, then a daemon thread reads every later frame into received. Frames carry a length
 * prefix, a GBK text part and an optional binary tail; send builds them and read parses them. When
 * the server asks for UPLOAD_DATA, read answers on the reader thread from the bytes sendFile put
 * in uploading, while sendFile polls received for the end of the upload.
 */
package com.dorratia.host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The friend on the other phone: a second IM client that speaks the protocol directly, so that
 * the app under test has someone to chat with. It reaches the server as the app does.
 */
public class ImPeer {

	static final Charset GBK = Charset.forName("GBK");
	/**
	 * A CopyOnWriteArrayList, so has() can iterate while the reader thread appends.
	 */
	public final List<String> received = new CopyOnWriteArrayList<String>();
	private final Socket socket;
	private final DataInputStream in;
	private final OutputStream out;
	public final String uid;
	private byte[] uploading;

	public ImPeer(String account, String password) throws Exception {
		socket = new Socket("203.0.113.10", 18889);
		in = new DataInputStream(socket.getInputStream());
		out = socket.getOutputStream();
		// Handshake: eight zero bytes go out, then a 20-byte reply is read and discarded before
		// any framed traffic.
		out.write(new byte[8]);
		in.readFully(new byte[12 + 3 + 1 + 4]);
		send("<cmd=LOGIN><domain=127.0.0.1><fromuid=0><touid=0><username=" + account + "><userpass=" + password
				+ "><version=1.0><xns=XNS_IM>\0", new byte[0]);
		// This is read before the reader thread exists, so the constructor consumes the login
		// reply and it never lands in received.
		String reply = read();
		// Takes the text between "<fromuid=" and the next ">". A reply without that tag throws
		// ArrayIndexOutOfBoundsException, and the constructor fails.
		uid = reply.split("<fromuid=")[1].split(">")[0];
		Thread reader = new Thread() {
			public void run() {
				try {
					while (true) {
						received.add(read());
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		// A daemon thread, so an unclosed peer does not keep the JVM alive. Its loop ends when
		// close() makes read throw.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * synchronized so that replies from the reader thread and calls from the test never interleave
	 * bytes on the stream.
	 */
	public synchronized void send(String text, byte[] tail) throws IOException {
		byte[] t = text.getBytes(GBK);
		ByteBuffer frame = ByteBuffer.allocate(9 + t.length + tail.length);
		// Big-endian layout: total length not counting the prefix itself, a zero byte, the text
		// length, the text, then the tail. A 10-byte text with no tail gives a 19-byte frame whose
		// prefix is 15.
		frame.putInt(5 + t.length + tail.length).put((byte) 0).putInt(t.length).put(t).put(tail);
		out.write(frame.array());
		out.flush();
	}

	private String read() throws IOException {
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		// Skips the body's leading byte, matching the zero byte that send writes.
		int length = ByteBuffer.wrap(body, 1, 4).getInt();
		String text = new String(body, 5, length, GBK);
		if (text.startsWith("<cmd=UPLOAD_DATA>") && uploading != null) {
			// The request's last 8 bytes hold offset and count, little-endian unlike the frame
			// header. Offset 4096 with count 1000 sends back an 8-byte header plus
			// uploading[4096..5095].
			ByteBuffer tail = ByteBuffer.wrap(body, body.length - 8, 8).order(ByteOrder.LITTLE_ENDIAN);
			int offset = tail.getInt();
			int n = tail.getInt();
			ByteBuffer chunk = ByteBuffer.allocate(8 + n).order(ByteOrder.LITTLE_ENDIAN).putInt(offset).putInt(n);
			chunk.put(uploading, offset, n);
			send("<cmd=UPLOAD_DATA><dstid=0><filename=" + text.split("<filename=")[1].split(">")[0] + "><fromuid=" + uid
					+ "><xns=XNS_FS_IM>\0", chunk.array());
		}
		return text;
	}

	public void message(String to, String text) throws IOException {
		send("<cmd=MESSAGE><fontcolor=0><fontface=Tahoma><fontflag=0><fontsize=9><fromuid=" + uid + "><msg=" + text
				+ "><touid=" + to + "><xns=XNS_IM>\0", new byte[0]);
	}

	/** Uploads a file in the chunks the server asks for, then announces it to the friend. */
	public void sendFile(String to, String name, byte[] data) throws Exception {
		// Set before UPLOAD_REQ so that the server's first chunk request already finds the data.
		uploading = data;
		send("<cmd=UPLOAD_REQ><dstid=" + to + "><filelength=" + data.length + "><filename=" + name + "><fromuid=" + uid
				+ "><xns=XNS_FS_IM>\0", new byte[0]);
		// Polls every 20 ms for at most 10 s. ADD_OFFLINE_FILE is sent even if UPLOAD_OVER never
		// arrived.
		long deadline = System.currentTimeMillis() + 10000;
		while (!has("<cmd=UPLOAD_OVER>") && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		send("<cmd=ADD_OFFLINE_FILE><filesize=" + data.length + "><flag=0><msg=><filename=" + name + "><fromuid=" + uid
				+ "><touid=" + to + "><xns=XNS_IM>\0", new byte[0]);
	}

	/**
	 * Matches a substring in any frame received since connecting, not only in new frames.
	 */
	public boolean has(String part) {
		for (String text : received) {
			if (text.contains(part)) {
				return true;
			}
		}
		return false;
	}

	public void close() throws IOException {
		socket.close();
	}
}
