// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.biometrics;

public enum NFPosition {
	UNKNOWN
}
