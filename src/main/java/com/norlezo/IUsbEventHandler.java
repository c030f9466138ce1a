package com.norlezo;

/**
 * Receives the changes of the USB devices that a factory handles.
 */
public interface IUsbEventHandler {
    /**
     * Kind of device change.
     */
    enum DeviceChangeEvent {
        /**
         * A device was added and opened.
         */
        DEVICE_ATTACHED
    }

    /**
     * Called when a device changes.
     * @param event kind of change
     * @param dev the USB device that changed
     */
    void onDeviceChange(DeviceChangeEvent event, Object dev);
}
