/*
 * One-method callback; the implementer receives each frame as a single string through Message.
 */
package com.valriren.smartphone.im.util;

/** Receives each IM frame that MessageController hands on, as text. */
public interface MessageListener {

	public void Message(String msg);
}
