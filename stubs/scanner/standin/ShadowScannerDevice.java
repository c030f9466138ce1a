// Stand-in for the USB fingerprint scanner: gives each attached device the id that Linux derives
// from its device name, where Robolectric's native call gives 0 for every device.
package standin;

import android.hardware.usb.UsbDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Shadow of a USB device's id.
 */
@Implements(UsbDevice.class)
public class ShadowScannerDevice {
    @Implementation
    protected static int native_get_device_id(String name) {
        String[] parts = name.split("/");
        return Integer.parseInt(parts[parts.length - 2]) * 1000 + Integer.parseInt(parts[parts.length - 1]);
    }
}
