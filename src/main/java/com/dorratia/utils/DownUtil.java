/*
 * download returns after starting one thread that asks the server for the length, presizes the
 * target file, splits it into threadNum ranges and starts one DownThread per range. Each
 * DownThread requests its range, writes at its own offset in the shared file and adds its byte
 * count to downloaded, which getCompleteRate divides by fileSize. Errors in any thread are only
 * printed, so progress then stops short of 1.
 */
package com.dorratia.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a URL into a file with several threads, each fetching its own byte range. */
public class DownUtil {

	private String path;
	private String targetFile;
	private int threadNum;
	private int fileSize;
	/**
	 * volatile so getCompleteRate sees the range threads' progress; all writes go through the
	 * synchronized add.
	 */
	private volatile int downloaded;

	public DownUtil(String path, String targetFile, int threadNum) {
		this.path = path;
		this.targetFile = targetFile;
		this.threadNum = threadNum;
	}

	/**
	 * Returns at once: a thread of its own learns the size, then starts the range threads. Only a
	 * malformed address is thrown here; a failed connection is reported on that thread.
	 */
	public void download() throws IOException {
		final URL url = new URL(path);
		new Thread() {
			public void run() {
				try {
					startThreads(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void startThreads(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestMethod("GET");
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + code + " from " + path);
		}
		fileSize = conn.getContentLength();
		conn.disconnect();
		// Without a known length (-1 when the server sends none) the file cannot be split into
		// ranges.
		if (fileSize <= 0) {
			throw new IOException("No length for " + path);
		}
		RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
		// Presizing lets every thread seek to its own offset in the same file.
		file.setLength(fileSize);
		file.close();
		// The +1 makes threadNum parts cover the whole length: for 10 bytes and 3 threads, part is
		// 4, giving ranges 0-4, 4-8 and 8-10.
		int part = fileSize / threadNum + 1;
		for (int i = 0; i < threadNum; i++) {
			int start = i * part;
			int end = Math.min(fileSize, start + part);
			// With more threads than bytes the last starts pass the end: for 2 bytes and 3
			// threads, part is 1, giving 0-1, 1-2 and an empty 2-2 that is skipped.
			if (start < end) {
				new DownThread(start, end).start();
			}
		}
	}

	/** The share downloaded, 0 to 1. */
	public double getCompleteRate() {
		// Returns 0 before the size is known.
		return fileSize <= 0 ? 0 : downloaded * 1.0 / fileSize;
	}

	private synchronized void add(int n) {
		downloaded += n;
	}

	private class DownThread extends Thread {
		private final int start;
		private final int end;

		DownThread(int start, int end) {
			this.start = start;
			this.end = end;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				conn.setConnectTimeout(10000);
				// HTTP byte ranges include their last byte, hence end - 1.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + (end - 1));
				InputStream in = conn.getInputStream();
				// A 200 reply means the server ignored Range and sent the whole file, so the bytes
				// before start are skipped.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && start > 0) {
					in.skip(start);
				}
				RandomAccessFile file = new RandomAccessFile(targetFile, "rw");
				file.seek(start);
				byte[] buf = new byte[8192];
				// Stops at the range end even when a 200 reply keeps sending, so no thread writes
				// into another thread's range.
				int left = end - start;
				int n;
				while (left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) != -1) {
					file.write(buf, 0, n);
					left -= n;
					add(n);
				}
				file.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
