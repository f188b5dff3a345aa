/*
 * Holds one chat entry (text, picture or voice, sent or received) with its sender and receiver
 * ids, date, file name and path, and transfer progress. It is a plain bean: the constructors fill
 * the message fields, and every other value is read and written through getters and setters with
 * no checks or derived values.
 */
package com.valriren.smartphone.im.bean;

public class ChatMsgEntity {
	/**
	 * Possible values for messageType; that field starts at -1 until one of these is set.
	 */
	public static int TYPE_MESSAGE_SEND=0;
	public static int TYPE_MESSAGE_RECEIVE=1;
	public static int TYPE_PIC_SEND=2;
	public static int TYPE_PIC_RECEIVE=3;
	public static int TYPE_VOICE_SEND=4;
	public static int TYPE_VOICE_RECEIVE=5;

	/**
	 * Values for isSending, which starts at SENDINGOVER (0).
	 */
	public static int ISSENDING=1;
	public static int SENDINGOVER=0;

	private String date;
	private String fromUid;
	private String message;
	/**
	 * fileName defaults to an empty string but filePath defaults to null, so an entry built with
	 * the no-argument constructor shows a missing file differently in each field.
	 */
	private String fileName="";
	private String filePath;
	private Integer isOffLineFile = 0;
	private Integer isSending=0;//0 发送完毕 1在发送过程中
	private Integer sendPercent=0;//发送的百分比
	private int messageType=-1;
	/**
	 * Defaults to true and is read and written through getMsgType and setMsgType rather than
	 * through a getter named after it.
	 */
	private boolean isComMeg = true;
	private int img;

	private String toUid;
	/**
	 * Stays null with the no-argument constructor; the eight-argument constructor sets it to 0,
	 * and the nine-argument one copies the caller's value, which may itself be null.
	 */
	private Integer isRead;
	private boolean isSendMsg;
	private boolean isFromDB;
	private String command;
	private int fileType;

	private boolean isDoneOver;

	public ChatMsgEntity(){}

	public ChatMsgEntity(String fromuid,String touid, String date, String text,int img,boolean isComMsg,String fileName,String filePath){
		this.fromUid=fromuid;
		this.toUid=touid;

		this.date = date;
		this.message = text;
		this.img = img;
		this.isComMeg = isComMsg;
		this.fileName=fileName;
		this.filePath = filePath;
		this.isRead = 0;
	}

	/**
	 * Same as the eight-argument constructor, except that isRead comes from the caller.
	 */
	public ChatMsgEntity(String fromuid,String touid, String date, String text,int img,boolean isComMsg,String fileName,String filePath,Integer isRead){
		this.fromUid=fromuid;
		this.toUid=touid;

		this.date = date;
		this.message = text;
		this.img = img;
		this.isComMeg = isComMsg;
		this.fileName=fileName;
		this.filePath = filePath;
		this.isRead = isRead;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public Integer getSendPercent() {
		return sendPercent;
	}

	public void setSendPercent(Integer sendPercent) {
		this.sendPercent = sendPercent;
	}

	public Integer getIsSending() {
		return isSending;
	}

	public void setIsSending(Integer isSending) {
		this.isSending = isSending;
	}

	public boolean isDoneOver() {
		return isDoneOver;
	}

	public void setDoneOver(boolean isDoneOver) {
		this.isDoneOver = isDoneOver;
	}
	
	public Integer getIsOffLineFile() {
		return isOffLineFile;
	}

	public void setIsOffLineFile(Integer isOffLineFile) {
		this.isOffLineFile = isOffLineFile;
	}

	/**
	 * Returns the Integer as stored, so a caller that unboxes it must handle null.
	 */
	public Integer isRead() {
		return isRead;
	}

	public void setRead(Integer isRead) {
		this.isRead = isRead;
	}

	public String getToUid() {
		return toUid;
	}

	public void setToUid(String toUid) {
		this.toUid = toUid;
	}

	public boolean isSendMsg() {
		return isSendMsg;
	}

	public void setSendMsg(boolean isSendMsg) {
		this.isSendMsg = isSendMsg;
	}

	public boolean isFromDB() {
		return isFromDB;
	}

	public void setFromDB(boolean isFromDB) {
		this.isFromDB = isFromDB;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getFromuid() {
		return fromUid;
	}

	public void setFromuid(String name) {
		this.fromUid = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getMsgType() {
		return isComMeg;
	}

	public void setMsgType(boolean isComMsg) {
		isComMeg = isComMsg;
	}

	public int getImg() {
		return img;
	}

	public void setImg(int img) {
		this.img = img;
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
	
}
