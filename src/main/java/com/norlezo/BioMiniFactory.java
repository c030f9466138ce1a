package com.norlezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the scanners that it is given and keeps them until they are detached or it is closed; a
 * subclass receives each one that it opens through {@link #onDeviceChange}.
 */
public abstract class BioMiniFactory implements IUsbEventHandler {
    private final Context _context;
    private final UsbManager _usbManager;
    private final List<BioMiniDevice> _devices = new ArrayList<>();
    /**
     * The intent carries the device in EXTRA_DEVICE; devices that were never opened are ignored.
     */
    private final BroadcastReceiver _detachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeDevice(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE));
        }
    };

    /**
     * @param context the application's context, through which the detached devices are reported
     * @param usbManager the USB manager that opens the devices
     */
    public BioMiniFactory(Context context, UsbManager usbManager) {
        _context = context;
        _usbManager = usbManager;
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 33 a registration must state whether other apps may send to it; this receiver
        // is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(_detachReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(_detachReceiver, filter);
        }
    }

    /**
     * Opens a USB device unless it is already added, and reports it as attached.
     * @return whether the device was opened now
     */
    public synchronized boolean addDevice(UsbDevice device) {
        // Matching uses UsbDevice.equals, so the same device added twice is opened once.
        if (findDevice(device) != null) {
            return false;
        }
        // The constructor's USB transfers run while the factory's lock is held.
        _devices.add(new BioMiniDevice(_usbManager, device));
        // The device is already in the list, and the lock is reentrant, so the handler may look it
        // up with getDevice.
        onDeviceChange(DeviceChangeEvent.DEVICE_ATTACHED, device);
        return true;
    }

    /**
     * Closes and forgets an opened device that was detached.
     */
    private synchronized void removeDevice(UsbDevice device) {
        BioMiniDevice opened = findDevice(device);
        if (opened != null) {
            // close waits for a running asynchronous capture before the device leaves the list.
            opened.close();
            _devices.remove(opened);
        }
    }

    /**
     * @return the opened device of that USB device, or null when it is not opened
     */
    private BioMiniDevice findDevice(UsbDevice device) {
        // Not synchronized itself; every caller holds the lock.
        for (BioMiniDevice opened : _devices) {
            if (opened.getUsbDevice().equals(device)) {
                return opened;
            }
        }
        return null;
    }

    /**
     * @return the opened device of that USB device, or null when it is not opened
     */
    public synchronized IBioMiniDevice getDevice(UsbDevice device) {
        return findDevice(device);
    }

    /**
     * @return the opened device at that index
     */
    public synchronized IBioMiniDevice getDevice(int index) {
        // Indexes follow the order of adding, and a removal shifts later devices down by one. An
        // index out of range throws IndexOutOfBoundsException.
        return _devices.get(index);
    }

    /**
     * Stops receiving detached devices, closes every device's USB connection and forgets them.
     */
    public synchronized void close() {
        _context.unregisterReceiver(_detachReceiver);
        for (BioMiniDevice device : _devices) {
            device.close();
        }
        _devices.clear();
    }
}
