// Stand-in for the USB fingerprint scanner: a request on a connection to the scanner stand-in.
package standin;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

import java.nio.ByteBuffer;

/**
 * Shadow of a request on a connection to a scanner stand-in.
 */
@Implements(UsbRequest.class)
public class ShadowScannerRequest {
    @RealObject
    private UsbRequest realRequest;
    private ScannerStandIn scanner;

    @Implementation
    protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        scanner = ((ShadowScannerConnection) Shadow.extract(connection)).scanner;
        return true;
    }

    @Implementation
    protected boolean queue(ByteBuffer buffer, int length) {
        return scanner.queue(realRequest, buffer, length);
    }

    /**
     * Always returns true without cancelling anything, unlike Android, whose result reports
     * whether cancelling worked.
     */
    @Implementation
    protected boolean cancel() {
        return true;
    }

    @Implementation
    protected void close() {
    }
}
