// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.images;

public enum NPixelFormat {
	GRAYSCALE_8U
}
