/*
 * Tests BioMiniFactory and BioMiniDevice under Robolectric against scanners attached through
 * ScannerStandIn. An anonymous factory subclass records each attached USB device, and the
 * responder records every bitmap and every error as code and name, so tests assert on these lists.
 * tearDown closes the factory, which unregisters its detach receiver and closes every opened
 * device.
 */
package com.norlezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.ScannerStandIn;

@RunWith(RobolectricTestRunner.class)
public class BioMiniFactoryTest {

    private final List<Object> attached = new ArrayList<>();
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final BioMiniFactory factory = new BioMiniFactory(context, (UsbManager) context.getSystemService(Context.USB_SERVICE)) {
        @Override
        public void onDeviceChange(DeviceChangeEvent event, Object device) {
            attached.add(device);
        }
    };
    private final CaptureResponder responder = new CaptureResponder() {
        @Override
        public boolean onCaptureEx(Object opaque, Bitmap bitmap, IBioMiniDevice.TemplateData template, IBioMiniDevice.FingerState fingerState) {
            bitmaps.add(bitmap);
            return true;
        }

        @Override
        public void onCaptureError(Object opaque, int errorCode, String error) {
            // Stores errors as "code name", for example "10 ERR_TRANSFER_FAILED".
            errors.add(errorCode + " " + error);
        }
    };

    @After
    public void tearDown() {
        factory.close();
    }

    /**
     * Tests that use this attach one scanner, so index 0 is that scanner's device.
     */
    private IBioMiniDevice open(ScannerStandIn scanner) {
        factory.addDevice(scanner.getUsbDevice());
        return factory.getDevice(0);
    }

    @Test
    public void deviceAddedTwiceIsOpenedOnce() {
        ScannerStandIn scanner = ScannerStandIn.attach("BioMini Plus 2", "SN-7", 120, 100, true);
        assertTrue(factory.addDevice(scanner.getUsbDevice()));
        // The second add finds the device already opened: it returns false and reports no second
        // attach.
        assertFalse(factory.addDevice(scanner.getUsbDevice()));
        assertEquals(List.of(scanner.getUsbDevice()), attached);
        // The model name, serial number and size all come from the queries sent when the device
        // was opened.
        assertEquals("BioMini Plus 2 SN-7 120x100", factory.getDevice(0).getDeviceInfo().deviceName + " " + factory.getDevice(0).getDeviceInfo().deviceSN
                + " " + factory.getDevice(0).getImageWidth() + "x" + factory.getDevice(0).getImageHeight());
    }

    @Test
    public void detachClosesAndForgetsOnlyThatOpenedDevice() {
        ScannerStandIn first = ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true);
        ScannerStandIn second = ScannerStandIn.attach("BioMini Plus 2", "SN-2", 120, 100, true);
        factory.addDevice(first.getUsbDevice());
        factory.addDevice(second.getUsbDevice());
        // Detaching a scanner the factory never added changes nothing, since removeDevice finds no
        // opened match.
        ScannerStandIn.attach("BioMini Plus 2", "SN-3", 120, 100, true).detach();
        assertEquals("SN-1", factory.getDevice(0).getDeviceInfo().deviceSN);

        // Only the first connection closes, and the second device moves to index 0.
        first.detach();
        assertFalse(first.isConnectionOpen());
        assertTrue(second.isConnectionOpen());
        assertEquals("SN-2", factory.getDevice(0).getDeviceInfo().deviceSN);
    }

    @Test
    public void frameLargerThanOnePacketArrivesWhole() {
        // 130 x 97 gives 12610 pixel bytes, far more than one 64-byte packet.
        ScannerStandIn scanner = ScannerStandIn.attach("BioMiniSlim3", "SN-1", 130, 97, true);
        scanner.setFingerOn(true);
        // A synchronous capture with the finger on ends after the first frame, so the bitmap is
        // there when the call returns.
        open(scanner).captureSingle(new IBioMiniDevice.CaptureOption(), responder, false);

        assertEquals(1, bitmaps.size());
        Bitmap bitmap = bitmaps.get(0);
        for (int y = 0; y < 97; y++) {
            for (int x = 0; x < 130; x++) {
                // Each pixel is gray, so its red channel equals the scanner's byte.
                assertEquals(x + "," + y, scanner.pixelAt(x, y), Color.red(bitmap.getPixel(x, y)));
            }
        }
    }

    @Test
    public void failedTransferReachesTheResponderWithItsCode() {
        ScannerStandIn scanner = ScannerStandIn.attach("BioMiniSlim3", "SN-1", 120, 100, true);
        IBioMiniDevice device = open(scanner);
        scanner.setUnplugged(true);
        // With the scanner unplugged the frame request fails, so the responder gets one error and
        // no bitmap.
        device.captureSingle(new IBioMiniDevice.CaptureOption(), responder, false);

        assertEquals(List.of("10 ERR_TRANSFER_FAILED"), errors);
        assertEquals(IBioMiniDevice.ErrorCode.ERR_TRANSFER_FAILED, device.getLastError());
        assertTrue(bitmaps.isEmpty());

        scanner.setUnplugged(false);
        scanner.setImageStalled(true);
        // A stalled image also ends the capture with the same code, giving two errors and still no
        // bitmap.
        device.captureSingle(new IBioMiniDevice.CaptureOption(), responder, false);
        assertEquals(List.of("10 ERR_TRANSFER_FAILED", "10 ERR_TRANSFER_FAILED"), errors);
        assertTrue(bitmaps.isEmpty());
    }

    @Test
    public void secondCaptureIsRefusedWhileOneRuns() {
        IBioMiniDevice device = open(ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true));
        // The streaming capture keeps running because the responder always returns true, so the
        // second start is refused with 2.
        assertEquals(0, device.startCapturing(new IBioMiniDevice.CaptureOption(), responder));
        assertEquals(IBioMiniDevice.ErrorCode.ERR_CAPTURE_RUNNING.value(), device.startCapturing(new IBioMiniDevice.CaptureOption(), responder));
        // abortCapturing joins the capture thread, whose finally has cleared the flag, so
        // isCapturing is false at once.
        assertEquals(0, device.abortCapturing());
        assertFalse(device.isCapturing());
    }
}
