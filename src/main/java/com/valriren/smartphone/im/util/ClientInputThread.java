/*
 * Reads length-prefixed frames from a connected socket on its own thread and passes each frame
 * body to MessageController.messageIn. A frame is a 4-byte length decoded by
 * WayAboutSocket.netByteArray2Int, followed by that many body bytes. The loop ends on
 * setStart(false) or when a read throws, and then the stream and socket are closed.
 */
package com.valriren.smartphone.im.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class ClientInputThread implements Runnable {
	private Socket socket;
	private InputStream is;

	private boolean isStart = true;

	private MessageController messageController;

	public ClientInputThread(Socket socket) {

		this.socket = socket;
		try {
			is = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checked only between frames, so a thread blocked in a read keeps waiting until data arrives
	 * or the socket fails.
	 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	@Override
	public void run() {
		messageController = MessageController.getInstance();
		try {

			while (isStart) {
				try {
					byte[] data = readMsg(is);

					if (data != null) {
						messageController.messageIn(data);
					}

				} catch (Exception e) {
					// The connection is closed or broken: reading stops.
					isStart = false;
					e.printStackTrace();
				}
			}

			is.close();
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 先读4字节长度，再按长度读取消息体
	private byte[] readMsg(InputStream iStream) throws Exception {
		byte[] size = WayAboutSocket.readInputStream(iStream, 4);
		if (size != null) {
			int intsize = WayAboutSocket.netByteArray2Int(size);
			if (intsize < 0) {
				throw new IOException("Invalid message length: " + intsize);
			}
			byte[] data = readBody(iStream, intsize);
			return data;
		} else {
			return null;
		}

	}

	// 按实际收到的数据逐块读取，内存随已接收的字节增长
	private static byte[] readBody(InputStream in, int length) throws IOException {
		// Reads in chunks of at most 8192 bytes. A 20000-byte body takes reads of 8192, 8192 and
		// 3616 bytes, or more and shorter reads if the stream delivers less at a time. A length of
		// 0 returns an empty array at once.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buf = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(buf, 0, Math.min(buf.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
