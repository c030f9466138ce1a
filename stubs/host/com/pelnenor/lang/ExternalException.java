// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.lang;

public class ExternalException extends RuntimeException {
	private final int code;

	/**
	 * An error raised by outside code with its own code.
	 */
	public ExternalException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * Returns the outside code's error code.
	 */
	public int getCode() {
		return code;
	}
}
