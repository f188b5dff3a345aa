/*
 * Serializable holder for a file's name, path, total size and downloaded byte count. It has no
 * logic of its own; callers fill it and read it through the accessors.
 */
package com.valriren.smartphone.im.bean;

import java.io.Serializable;

public class FileConf implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fileName;
	private String filepath;
	private long fileSize;
	/**
	 * Nothing here ties this field to fileSize, and no check keeps it between 0 and the total.
	 */
	private long downloadSize;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}
}
