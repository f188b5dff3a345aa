/*
 * Unchecked exception for an invalid session id; each constructor passes its message and cause
 * straight on to IllegalArgumentException.
 */
package com.valriren.smartphone.exception;

public class IllegalSessionIdException extends IllegalArgumentException {
	private static final long serialVersionUID = 1L;

	public IllegalSessionIdException() {
	}

	public IllegalSessionIdException(String message, Throwable cause) {
		super(message, cause);
	}

	public IllegalSessionIdException(String detailMessage) {
		super(detailMessage);
	}

	public IllegalSessionIdException(Throwable cause) {
		super(cause);
	}


}
