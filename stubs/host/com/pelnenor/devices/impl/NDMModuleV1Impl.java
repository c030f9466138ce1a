// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.devices.impl;

import com.pelnenor.lang.NModule;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a device manager module.
 */
public abstract class NDMModuleV1Impl implements NDMInterfaceV1 {
	private List<NDMDevice> devices = new ArrayList<>();

	private final NModule module = new NModule() {
		@Override
		public void plug(String parameters) {
			plugInternal(parameters);
		}

		@Override
		public void unplug() {
			synchronized (NDMModuleV1Impl.this) {
				for (NDMDevice device : devices) {
					free(device);
				}
				devices = new ArrayList<>();
			}
			unplugInternal();
		}

		@Override
		public String getName() {
			return getModuleName();
		}

		@Override
		public String getVersion() {
			return getComponentVersionMajor() + "." + getComponentVersionMinor() + "." + getModuleVersionBuild() + "." + getModuleVersionRevision();
		}

		@Override
		public String getCopyrightYears() {
			return getModuleCopyrightYears();
		}

		@Override
		public String getPluginName() {
			return NDMModuleV1Impl.this.getPluginName();
		}

		@Override
		public String getCategory() {
			return getPluginComponentCategory();
		}

		@Override
		public List<Pointer> getDevices() {
			List<Pointer> handles = new ArrayList<>();
			for (NDMDevice device : updateDeviceList()) {
				handles.add(device.getHandle());
			}
			return handles;
		}

		@Override
		public NDMInterfaceV1 getInterface() {
			return NDMModuleV1Impl.this;
		}
	};

	/**
	 * Returns the module as the host sees it.
	 */
	public NModule getModule() {
		return module;
	}

	/**
	 * Returns the device list published last.
	 */
	protected synchronized List<NDMDevice> getDevices() {
		return devices;
	}

	/**
	 * Publishes a copy of the list that updateDeviceListInternal returns and frees each device
	 * that has left.
	 */
	protected synchronized List<NDMDevice> updateDeviceList() {
		List<NDMDevice> current = new ArrayList<>(updateDeviceListInternal());
		for (NDMDevice device : devices) {
			if (!current.contains(device)) {
				free(device);
			}
		}
		devices = current;
		return current;
	}

	protected abstract void plugInternal(String parameters);

	protected abstract void unplugInternal();

	protected abstract void free(NDMDevice device);

	protected abstract List<NDMDevice> updateDeviceListInternal();

	protected abstract String getModuleName();

	protected abstract String getModuleCopyrightYears();

	protected abstract int getComponentVersionMajor();

	protected abstract int getComponentVersionMinor();

	protected abstract int getModuleVersionBuild();

	protected abstract int getModuleVersionRevision();

	protected abstract String getPluginComponentCategory();

	protected abstract String getPluginName();
}
