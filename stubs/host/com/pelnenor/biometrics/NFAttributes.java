// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.biometrics;

/**
 * Attributes of a captured finger; the plug-in only passes them through.
 */
public class NFAttributes {
}
