// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.devices.impl;

import com.pelnenor.lang.NObject;

/**
 * A device of a device manager module; the host knows it by its handle.
 */
public class NDMDevice extends NObject {
}
