// Stand-in for the USB fingerprint scanner: the connection that Robolectric's USB manager opens
// talks to the scanner stand-in instead of a device.
package standin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.TimeoutException;

/**
 * Shadow of a connection to a scanner stand-in.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowScannerConnection {
    ScannerStandIn scanner;

    @Implementation
    protected void __constructor__(UsbDevice device) {
        scanner = ScannerStandIn.of(device);
        scanner.setConnectionOpen(true);
    }

    @Implementation
    protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
        // Always true, whereas Android returns false when the claim fails.
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface usbInterface) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return scanner.bulkIn(buffer, length);
        }
        return scanner.bulkOut(buffer, length);
    }

    @Implementation
    protected UsbRequest requestWait(long timeout) throws TimeoutException {
        // Ignores the timeout and throws at once if nothing completed; Android waits that long
        // first.
        UsbRequest request = scanner.takeCompleted();
        if (request == null) {
            throw new TimeoutException();
        }
        return request;
    }

    @Implementation
    protected void close() {
        scanner.setConnectionOpen(false);
    }
}
