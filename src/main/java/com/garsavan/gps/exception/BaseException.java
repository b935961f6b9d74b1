/*
 * Checked exception that carries only a message.
 */
package com.garsavan.gps.exception;

public class BaseException extends Exception {
	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}
}
