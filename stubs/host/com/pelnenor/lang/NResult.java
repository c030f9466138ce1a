// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.lang;

public final class NResult {
	private NResult() {
	}

	/**
	 * Returns a success code as it is; for a failure code raises the throwable that NError keeps,
	 * a checked one wrapped in an unchecked one.
	 */
	public static int check(int result) {
		if (result >= 0) {
			return result;
		}
		Throwable throwable = NError.getLast();
		if (throwable instanceof RuntimeException) {
			throw (RuntimeException) throwable;
		}
		if (throwable instanceof Error) {
			throw (Error) throwable;
		}
		throw new RuntimeException(throwable);
	}
}
