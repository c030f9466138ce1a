// Stand-in for the USB fingerprint scanner, a device that cannot be had here: it answers the
// driver's wire protocol through the Robolectric shadows beside it.
package standin;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Looper;

import com.norlezo.enums.CommandType;
import com.norlezo.enums.Subcommand;
import com.norlezo.enums.Subcommand2;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * A scanner attached to Robolectric's USB manager. Frames are computed from its settings: no
 * finger gives white pixels, a finger a ridge pattern.
 */
public class ScannerStandIn {
    /** The scanners' vendor id. */
    public static final int VENDOR_ID = 5841;

    private static final int PACKET_SIZE = 64;
    private static final int IMAGE_PACKET_SIZE = 0x2000;
    private static final int IMAGE_HEADER_SIZE = 6;
    private static final Map<String, ScannerStandIn> attached = new ConcurrentHashMap<>();
    private static int lastAddress = 0;

    private final UsbDevice usbDevice;
    private final String model;
    private final String serialNumber;
    private final int width;
    private final int height;
    private volatile boolean fingerOn;
    private volatile boolean unplugged;
    private volatile boolean imageStalled;
    private volatile boolean connectionOpen;
    private int seqNo;
    private final ArrayDeque<byte[]> answers = new ArrayDeque<>();
    private final ArrayDeque<byte[]> imagePackets = new ArrayDeque<>();
    private UsbRequest completed;

    private ScannerStandIn(UsbDevice usbDevice, String model, String serialNumber, int width, int height) {
        this.usbDevice = usbDevice;
        this.model = model;
        this.serialNumber = serialNumber;
        this.width = width;
        this.height = height;
    }

    /**
     * Attaches a scanner with one bulk IN and one bulk OUT endpoint on interface 0.
     */
    public static synchronized ScannerStandIn attach(String model, String serialNumber, int width, int height, boolean permission) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[] { usbInterface });
        String name = String.format("/dev/bus/usb/001/%03d", ++lastAddress);
        UsbDevice usbDevice = new UsbDevice.Builder(name, VENDOR_ID, 0x0420, 0, 0, 0, "Scanner stand-in", model, "1.0",
                new UsbConfiguration[] { configuration }, serialNumber, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serialNumber;
                    }
                });
        ScannerStandIn scanner = new ScannerStandIn(usbDevice, model, serialNumber, width, height);
        attached.put(name, scanner);
        shadowOf(usbManager()).addOrUpdateUsbDevice(usbDevice, permission);
        return scanner;
    }

    private static UsbManager usbManager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    static ScannerStandIn of(UsbDevice usbDevice) {
        return attached.get(usbDevice.getDeviceName());
    }

    /** Returns the USB device as Android lists it. */
    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    /**
     * Pulls the scanner out: its transfers fail, it leaves the USB manager's list, and the
     * system's detach broadcast is sent and delivered.
     */
    public void detach() {
        unplugged = true;
        shadowOf(usbManager()).removeUsbDevice(usbDevice);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbDevice));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Places or lifts the finger; frames show it from the next one on. */
    public void setFingerOn(boolean value) {
        fingerOn = value;
    }

    /** Unplugs the scanner (its transfers fail) or plugs it back in. */
    public void setUnplugged(boolean value) {
        unplugged = value;
    }

    /** Stalls the image packets (commands are still answered) or lets them flow again. */
    public void setImageStalled(boolean value) {
        imageStalled = value;
    }

    /** Tells whether a USB connection to the scanner is open. */
    public boolean isConnectionOpen() {
        return connectionOpen;
    }

    void setConnectionOpen(boolean value) {
        connectionOpen = value;
    }

    /** Takes a 64-byte command from the bulk OUT endpoint and prepares its answer. */
    synchronized int bulkOut(byte[] buffer, int length) {
        // Commands shorter than 64 bytes fail here, though Android's bulkTransfer sends any
        // length.
        if (unplugged || length < PACKET_SIZE) {
            return -1;
        }
        ByteBuffer command = ByteBuffer.wrap(buffer);
        int type = command.get(1);
        int code = command.get(2);
        int subcommand = command.getShort(3) & 0xFFFF;
        ByteBuffer answer = ByteBuffer.allocate(PACKET_SIZE);
        answer.put(buffer, 0, 5);
        if (type == CommandType.PAC_GET.value() && code == Subcommand.CVT_MODEL_NAME.value()) {
            answer.position(18);
            answer.put(model.getBytes(StandardCharsets.US_ASCII));
        } else if (type == CommandType.PAC_GET.value() && code == Subcommand.CVT_MODULE_SN.value()) {
            answer.position(18);
            answer.put(serialNumber.getBytes(StandardCharsets.US_ASCII));
        } else if (type == CommandType.PAC_GET.value() && code == Subcommand.CVT_RAW_SIZE.value()) {
            answer.putInt(10, width).putInt(14, height);
        } else if (type == CommandType.PAC_DATA_IN.value() && code == Subcommand.DBI_RAW_BULK_IMAGE.value()
                && (subcommand == Subcommand2.CCT_SINGLE.value() || subcommand == Subcommand2.CCT_LOOP.value())) {
            boolean finger = fingerOn;
            answer.putInt(6, width * height).putInt(10, width).putInt(14, height);
            answer.putShort(20, (short) ++seqNo);
            answer.put(32, (byte) (finger ? 1 : 0));
            queueImage(finger);
        } else {
            answer.put(5, (byte) 1);
        }
        answers.add(answer.array());
        return length;
    }

    /** Gives the next answer to the bulk IN endpoint, or -1 as a timeout when none waits. */
    synchronized int bulkIn(byte[] buffer, int length) {
        byte[] answer = unplugged ? null : answers.poll();
        // With no answer waiting this fails at once, whereas Android's bulkTransfer first waits
        // out its timeout.
        if (answer == null) {
            return -1;
        }
        int count = Math.min(length, answer.length);
        System.arraycopy(answer, 0, buffer, 0, count);
        return count;
    }

    /** Fills a queued IN request with the next image packet. */
    synchronized boolean queue(UsbRequest request, ByteBuffer buffer, int length) {
        byte[] packet = unplugged || imageStalled ? null : imagePackets.poll();
        // With no packet waiting this returns false, whereas Android's UsbRequest.queue succeeds
        // and the request completes once data arrives.
        if (packet == null) {
            return false;
        }
        buffer.put(packet, 0, Math.min(length, packet.length));
        completed = request;
        return true;
    }

    /** Returns the request that has completed, or null when none has. */
    synchronized UsbRequest takeCompleted() {
        // Gives null when nothing has completed, whereas Android's requestWait blocks until a
        // request does.
        UsbRequest request = completed;
        completed = null;
        return request;
    }

    /** Returns the gray value of a finger's ridge pattern at a pixel. */
    public int pixelAt(int x, int y) {
        double radius = Math.hypot(x - width / 2.0, (y - height / 2.0) * 0.8);
        return (int) (128 + 100 * Math.sin(radius / 2.5));
    }

    private void queueImage(boolean finger) {
        byte[] pixels = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = (byte) (finger ? pixelAt(x, y) : 0xFF);
            }
        }
        imagePackets.clear();
        int payload = IMAGE_PACKET_SIZE - IMAGE_HEADER_SIZE;
        for (int offset = 0; offset < pixels.length; offset += payload) {
            byte[] packet = new byte[IMAGE_PACKET_SIZE];
            int count = Math.min(payload, pixels.length - offset);
            System.arraycopy(pixels, offset, packet, IMAGE_HEADER_SIZE, count);
            if (offset + count == pixels.length) {
                packet[3] = 0x40;
            }
            imagePackets.add(packet);
        }
    }
}
