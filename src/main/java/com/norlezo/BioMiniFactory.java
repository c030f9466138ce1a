package com.norlezo;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the scanners that it is given and keeps them until it is closed; a subclass receives
 * each one that it opens through {@link #onDeviceChange}.
 */
public abstract class BioMiniFactory implements IUsbEventHandler {
    private final UsbManager _usbManager;
    private final List<BioMiniDevice> _devices = new ArrayList<>();

    /**
     * @param context the application's context
     * @param usbManager the USB manager that opens the devices
     */
    public BioMiniFactory(Context context, UsbManager usbManager) {
        _usbManager = usbManager;
    }

    /**
     * Opens a USB device unless it is already added, and reports it as attached.
     * @return whether the device was opened now
     */
    public synchronized boolean addDevice(UsbDevice device) {
        for (BioMiniDevice opened : _devices) {
            if (opened.getUsbDevice().equals(device)) {
                return false;
            }
        }
        _devices.add(new BioMiniDevice(_usbManager, device));
        onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, device);
        return true;
    }

    /**
     * @return the opened device at that index
     */
    public synchronized IBioMiniDevice getDevice(int index) {
        return _devices.get(index);
    }

    /**
     * Closes every device's USB connection and forgets them.
     */
    public synchronized void close() {
        for (BioMiniDevice device : _devices) {
            device.close();
        }
        _devices.clear();
    }
}
