// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.biometrics;

public enum NBiometricStatus {
	NONE, OK, OBJECT_NOT_FOUND, CANCELED;

	/**
	 * Whether this status ends a capture; a frame without a finger does not.
	 */
	public boolean isFinal() {
		return this == OK || this == CANCELED;
	}
}
