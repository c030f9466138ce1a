// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.lang;

import android.content.Context;

public final class NCore {
	private static Context context;

	private NCore() {
	}

	/**
	 * Sets the Android context that modules use.
	 */
	public static void setContext(Context value) {
		context = value;
	}

	/**
	 * Returns the Android context, or null while none is set.
	 */
	public static Context getContext() {
		return context;
	}
}
