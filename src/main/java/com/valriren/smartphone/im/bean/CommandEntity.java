/*
 * Carries one IM command: its name and type, a message and a chat id, and for a file transfer a
 * file name and path, a start offset, a size, the bytes to send and a temporary file path. Every
 * value is stored exactly as given.
 */
package com.valriren.smartphone.im.bean;

public class CommandEntity {
	private String command;
	private int type;
	private String message;
	private String chatid;
	private String fileName;
	private String filePath;
	/**
	 * A long, so offsets beyond the int range of about 2 GB fit, while size stays an int.
	 */
	private long startIndex;
	private int size;
	/**
	 * The setter keeps the caller's array itself, so later changes to that array show through
	 * getSendData.
	 */
	private byte[] sendData;
	private String tempFilePath;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getChatid() {
		return chatid;
	}

	public void setChatid(String chatid) {
		this.chatid = chatid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(long startIndex) {
		this.startIndex = startIndex;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public byte[] getSendData() {
		return sendData;
	}

	public void setSendData(byte[] sendData) {
		this.sendData = sendData;
	}

	public String getTempFilePath() {
		return tempFilePath;
	}

	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}
}
