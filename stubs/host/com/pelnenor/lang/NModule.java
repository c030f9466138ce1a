// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.lang;

import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.sun.jna.Pointer;

import java.util.List;

/**
 * A loaded module as the host sees it.
 */
public abstract class NModule {
	/** Plugs the module in with a parameter string. */
	public abstract void plug(String parameters);

	/** Unplugs the module, freeing its devices. */
	public abstract void unplug();

	/** Returns the module's name. */
	public abstract String getName();

	/** Returns the version as major.minor.build.revision. */
	public abstract String getVersion();

	/** Returns the copyright years. */
	public abstract String getCopyrightYears();

	/** Returns the plug-in's name. */
	public abstract String getPluginName();

	/** Returns the plug-in's category. */
	public abstract String getCategory();

	/** Refreshes the module's device list and returns the devices' handles. */
	public abstract List<Pointer> getDevices();

	/** Returns the calls that the host makes with a device's handle. */
	public abstract NDMInterfaceV1 getInterface();
}
