/*
 * A checked exception that carries only a message string.
 */
package com.calvafen.mid.launcher.theme;

public class TimesOutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimesOutException(String message) {
		super(message);
	}
}
