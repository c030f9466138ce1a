// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.lang;

public final class NError {
	private static final ThreadLocal<Throwable> last = new ThreadLocal<>();

	private NError() {
	}

	/**
	 * Keeps the throwable as this thread's last error and returns a failure code.
	 */
	public static int setLast(Throwable throwable) {
		last.set(throwable);
		return -1;
	}

	static Throwable getLast() {
		return last.get();
	}
}
