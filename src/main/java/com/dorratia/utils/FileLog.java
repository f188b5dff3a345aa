/*
 * Appends timestamped log lines to one text file per day on external storage. d, w, e and i
 * replace a null tag or info with an empty string, format "time  level  tag info" ending in CRLF,
 * and pass the line to writeLog. writeLog derives today's path, opens it in append mode through
 * getStream, writes, and closes the stream for every single line. I/O failures are caught and
 * reported to Logcat with a printed stack trace rather than thrown to the caller. getInstance
 * returns a lazily created shared instance, but the public constructor allows others, which all
 * write to the same file.
 */
package com.dorratia.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * 日志类，将日志写入文件.
 * 
 */
public class FileLog {

	private static final String DEBUG_TAG = "debug";
	private static final String ERROR_TAG = "error";
	private static final String INFO_TAG  = "info";
	private static final String WARNING_TAG = "warning";

	private final String TAG = "FILELOG";
	private static FileLog mInstance = null;
	public FileLog(){
	}

	public static FileLog getInstance(){
			if(mInstance == null)
				mInstance = new FileLog();
		
		return mInstance;
	}

	public void d(String tag,String info){
		
		tag = (tag == null) ? "" : tag;
		info = (info == null) ? "" : info;

		String time = getCurrentTime();
		String log = String.format("%1$s  %2$s  %3$s %4$s\r\n",time,DEBUG_TAG,tag,info);
		writeLog(log);
	}

	public void w(String tag,String info){
		
		tag = (tag == null) ? "" : tag;
		info = (info == null) ? "" : info;

		String time = getCurrentTime();
		String log = String.format("%1$s  %2$s  %3$s %4$s\r\n",time,WARNING_TAG,tag,info);
		writeLog(log);
	}

	public void e(String tag,String info){
		
		tag = (tag == null) ? "" : tag;
		info = (info == null) ? "" : info;

		String time = getCurrentTime();
		// The platform line separator is added after the CRLF, so error entries are followed by an
		// extra line break.
		String log = String.format("%1$s  %2$s  %3$s %4$s\r\n" + System.getProperty("line.separator"),
									time,ERROR_TAG,tag,info);
		writeLog(log);
	}

	public void i(String tag,String info){
		
		tag = (tag == null) ? "" : tag;
		info = (info == null) ? "" : info;

		String time = getCurrentTime();
		String log = String.format("%1$s  %2$s  %3$s %4$s\r\n",
									time,INFO_TAG,tag,info);
		writeLog(log);
	}

	public String getLogFileName(){
		StringBuilder filePath = new StringBuilder();
		// When external storage is not mounted the prefix is skipped, and the path becomes the
		// "log" directory directly under the filesystem root.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			filePath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		filePath.append(File.separator);
		filePath.append("log");

		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Calendar.MONTH is zero-based, hence month+1; month and day are zero-padded to two
		// digits, so the name sorts by day.
		String date = String.format("%1$d%2$02d%3$02d",year,(month+1),day);
		filePath.append(File.separator);
		filePath.append(String.format("%1$s_%2$s.txt","com.jsict.njzls",date));
		return filePath.toString();
	}

	/**
	 * Matches the last path segment of getLogFileName, without the directory part.
	 */
	public String getLogName(){
		String logName = "";
		
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		String date = String.format("%1$d%2$02d%3$02d",year,(month+1),day);
		logName += String.format("%1$s_%2$s.txt","com.jsict.njzls",date);
		return logName;
	}
	
	private String getCurrentTime(){
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		// The fields are not zero-padded, so 9:05:03 prints as "9:5:3".
		String time = String.format("%1$d-%2$d-%3$d %4$d:%5$d:%6$d",year,
				                    (month+1),day,hour,min,sec);
		return time;
	}

	private OutputStream getStream(String path){
		OutputStream stream = null;
		try{
			
			File fLog = new File(path);
			
			if(!fLog.exists()){
				
				// Creates the missing log directory before the file itself.
				fLog.getParentFile().mkdirs();
				fLog.createNewFile();
			}
			// true opens in append mode, so each call adds to the day's file instead of truncating
			// it; any exception leaves stream null, which writeLog checks.
			stream = new FileOutputStream(path,true);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return stream;
	}

	private void writeLog(String log){
		String logPath = getLogFileName();
		OutputStream stream = getStream(logPath);
		if(stream == null){
			Log.e(TAG, "write file log FAILED!(could not get stream)");
		}else{
			try{
			    // getBytes uses the platform default charset.
			    stream.write(log.getBytes());
			    stream.flush();
			}catch(IOException e){
				Log.e(TAG, "write file log FAILED!(write to stream exception)");
				e.printStackTrace();
			}finally{
				try{
				   // Closed in finally so a failed write does not keep the file open; the next
				   // line opens a fresh stream.
				   stream.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}

}
