/*
 * Records the microphone as AMR narrow-band audio into a file under the external storage
 * "valriren/files" folder. The constructor fixes the file name and path; start and stop then open
 * and close one recording. getAmplitude samples the level only while a recording runs.
 */
package com.valriren.smartphone.im.util;

import java.io.File;
import java.io.IOException;

import android.media.MediaRecorder;
import android.os.Environment;

/** Records the microphone to an .amr file under the IM files folder. */
public class AudioRecorder {

	public String path;
	public String fileName;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		fileName = name + ".amr";
		// The folder is created up front, so the path already points into an existing directory
		// when start sets the output file.
		File dir = new File(Environment.getExternalStorageDirectory(), "valriren/files");
		dir.mkdirs();
		path = new File(dir, fileName).getAbsolutePath();
	}

	public void start() throws IOException {
		// A new MediaRecorder is made for each start. The calls must come in this order: source,
		// format, encoder, output file, prepare, then start. MediaRecorder throws
		// IllegalStateException if the order is changed.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				// release runs in finally, so the native recorder is freed even when stop throws,
				// for example when stopped too soon after start.
				recorder.release();
				// Clearing the field makes a second stop do nothing and makes getAmplitude return
				// 0.
				recorder = null;
			}
		}
	}

	/** The peak level since the last call, 0..32767. */
	public double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
