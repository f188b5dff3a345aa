/*
 * Holds one message-head string, which its only method sets.
 */
package com.valriren.smartphone.im.bean;

public class MessageEntity {
	private String msgHead;

	public void setMsgHead(String msgHead) {
		this.msgHead = msgHead;
	}
}
