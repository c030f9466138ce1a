/*
 * Drives one USB scanner by sending 64-byte command packets and reading the answers over bulk
 * endpoints. The constructor queries the model name, serial number and raw image size once;
 * captures then request frames, turn each frame's 8-bit gray pixels into a bitmap with a finger
 * flag and hand it to a CaptureResponder. Every capture goes through start, which allows one at a
 * time by checking and setting _capturing under the object's lock. abortCapturing sets _abort and
 * joins the capture thread, and close calls it before closing the USB handler; the flags, thread
 * and last error are volatile because caller and capture thread share them.
 */
package com.norlezo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.norlezo.enums.CommandType;
import com.norlezo.enums.Subcommand;
import com.norlezo.enums.Subcommand2;
import com.norlezo.usb.CommandPacketHandler;
import com.norlezo.usb.UsbHandlerAndroidSlim3;

import java.nio.charset.StandardCharsets;

/**
 * A scanner driven through 64-byte command packets over its bulk endpoints.
 */
class BioMiniDevice implements IBioMiniDevice {
    /**
     * Every command and every answer is exactly this many bytes; request treats a shorter write or
     * answer as a failed transfer.
     */
    private static final int PACKET_SIZE = 64;
    /**
     * Time limit in ms of each bulk transfer.
     */
    private static final int TRANSFER_TIMEOUT = 1000;
    private static final int NAME_OFFSET = 18;

    private final UsbDevice _usbDevice;
    private final UsbHandlerAndroidSlim3 _usbHandler;
    private final DeviceInfo _deviceInfo = new DeviceInfo();
    /**
     * Stay 0 when the size query fails while the device is opened.
     */
    private int _imageWidth = 0, _imageHeight = 0;
    /**
     * Time limit of captureSingle in ms, set through the TIMEOUT parameter; 0 means none (see
     * deadline).
     */
    private long _timeout = 0;
    private volatile ErrorCode _lastError = ErrorCode.OK;
    private volatile boolean _capturing = false, _abort = false;
    /**
     * Set only for asynchronous captures, null for synchronous ones; abortCapturing joins it.
     */
    private volatile Thread _captureThread = null;

    /**
     * A frame as the responder gets it.
     */
    private static class Frame {
        Bitmap bitmap;
        FingerState fingerState;
    }

    /**
     * Opens the device and reads its model name, serial number and image size; what a failed
     * transfer leaves unread stays empty.
     */
    BioMiniDevice(UsbManager usbManager, UsbDevice usbDevice) {
        _usbDevice = usbDevice;
        _usbHandler = new UsbHandlerAndroidSlim3(usbManager, usbDevice);

        // request parses each answer back into the packet it sent, so the size query's frameInfo
        // is read from that same packet below.
        CommandPacketHandler packet = command(CommandType.PAC_GET, Subcommand.CVT_MODEL_NAME.value(), 0);
        _deviceInfo.deviceName = readName(request(packet));
        packet = command(CommandType.PAC_GET, Subcommand.CVT_MODULE_SN.value(), 0);
        _deviceInfo.deviceSN = readName(request(packet));
        packet = command(CommandType.PAC_GET, Subcommand.CVT_RAW_SIZE.value(), 0);
        // On failure the size stays 0 x 0 and _lastError is left at ERR_TRANSFER_FAILED from the
        // start.
        if (request(packet) != null) {
            _imageWidth = packet.frameInfo.width;
            _imageHeight = packet.frameInfo.height;
        }
    }

    UsbDevice getUsbDevice() {
        return _usbDevice;
    }

    /**
     * Stops a running capture and closes the USB connection.
     */
    void close() {
        // Aborting first waits out a running capture thread, so it is not reading through the
        // handler when the connection closes.
        abortCapturing();
        _usbHandler.close();
    }

    private static CommandPacketHandler command(CommandType type, int command, int subcommand) {
        CommandPacketHandler packet = new CommandPacketHandler();
        packet.commandType = type.value();
        packet.command = command;
        packet.subcommand = subcommand;
        return packet;
    }

    /**
     * Sends the packet's command and parses the answer into it.
     * @return the raw answer, or null when the transfer failed
     */
    private byte[] request(CommandPacketHandler packet) {
        byte[] answer = null;
        // The answer is read only when the whole packet went out; otherwise answer stays null and
        // the call fails below.
        if (_usbHandler.bulkOut(packet.toByteArray(PACKET_SIZE), PACKET_SIZE, TRANSFER_TIMEOUT) == PACKET_SIZE) {
            answer = _usbHandler.bulkInOnce(PACKET_SIZE);
        }
        // A failed read, an answer shorter than a packet and a nonzero error field all end as
        // ERR_TRANSFER_FAILED with null.
        if (answer != null && answer.length >= PACKET_SIZE) {
            packet.readByteArray(answer);
            if (packet.error == 0) {
                return answer;
            }
        }
        _lastError = ErrorCode.ERR_TRANSFER_FAILED;
        return null;
    }

    /**
     * Reads the ASCII text that an answer holds from offset 18 up to a NUL.
     */
    private static String readName(byte[] answer) {
        // A failed query leaves the DeviceInfo field empty rather than null.
        if (answer == null) {
            return "";
        }
        int end = NAME_OFFSET;
        // A non-null answer here comes from request and has at least 64 bytes, so offset 18 lies
        // inside it; with no NUL, a 64-byte answer yields 46 characters.
        while (end < answer.length && answer[end] != 0) {
            end++;
        }
        return new String(answer, NAME_OFFSET, end - NAME_OFFSET, StandardCharsets.US_ASCII);
    }

    /**
     * Requests one frame and reads its pixels.
     * @return the frame, or null when a transfer failed
     */
    private Frame readFrame(Subcommand2 captureType) {
        CommandPacketHandler packet = command(CommandType.PAC_DATA_IN, Subcommand.DBI_RAW_BULK_IMAGE.value(), captureType.value());
        if (request(packet) == null) {
            return null;
        }
        CommandPacketHandler.FrameInfo info = packet.frameInfo;
        // The pixels come in a separate bulk transfer after the answer packet, sized by the
        // frame's dataSize.
        byte[] pixels = _usbHandler.bulkInImage(info.dataSize, TRANSFER_TIMEOUT);
        if (pixels == null) {
            _lastError = ErrorCode.ERR_TRANSFER_FAILED;
            return null;
        }
        // One gray byte per pixel, row by row: a 130 x 97 frame fills 12610 entries, and & 0xFF
        // turns each signed byte into 0 to 255.
        int[] colors = new int[info.width * info.height];
        for (int i = 0; i < colors.length; i++) {
            int gray = pixels[i] & 0xFF;
            colors[i] = Color.rgb(gray, gray, gray);
        }
        Frame frame = new Frame();
        frame.bitmap = Bitmap.createBitmap(colors, info.width, info.height, Bitmap.Config.ARGB_8888);
        // Only a fingerOn value of exactly 1 counts as a finger.
        frame.fingerState = new FingerState(info.frameDevInfo.fingerOn == 1);
        return frame;
    }

    private void fail(CaptureResponder responder) {
        // Reports the code and name of the last error, for example 10 and "ERR_TRANSFER_FAILED".
        responder.onCaptureError(null, _lastError.value(), _lastError.name());
    }

    private static long deadline(long timeout) {
        // A timeout of 0 or less gives Long.MAX_VALUE, so the capture loops end only by abort,
        // responder or finger.
        return timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
    }

    /**
     * Runs a capture, on its own thread when async, unless one is running already.
     */
    private int start(Runnable capture, boolean async) {
        // The finally clears _capturing however the capture ends, even on an exception, so a later
        // start is not refused.
        Runnable run = () -> {
            try {
                capture.run();
            } finally {
                _capturing = false;
            }
        };
        // Checking and setting the flag under one lock stops two callers from both starting;
        // _abort is reset so an earlier abort cannot end the new capture at once.
        synchronized (this) {
            if (_capturing) {
                _lastError = ErrorCode.ERR_CAPTURE_RUNNING;
                return _lastError.value();
            }
            _capturing = true;
            _abort = false;
            _lastError = ErrorCode.OK;
            // The thread is stored before it is started, so abortCapturing can join it from then
            // on.
            _captureThread = async ? new Thread(run, "BioMiniCapture") : null;
        }
        if (async) {
            _captureThread.start();
        } else {
            // A synchronous capture runs on the caller's thread and has ended when this returns;
            // the return is still OK when the capture failed, whose error goes to the responder
            // and to getLastError.
            run.run();
        }
        return ErrorCode.OK.value();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return _deviceInfo;
    }

    @Override
    public int getImageWidth() {
        return _imageWidth;
    }

    @Override
    public int getImageHeight() {
        return _imageHeight;
    }

    @Override
    public int startCapturing(CaptureOption option, CaptureResponder responder) {
        return start(() -> {
            // A streaming capture is limited by the option's captureTimeout, not by the TIMEOUT
            // parameter.
            long deadline = deadline(option.captureTimeout);
            // Abort and deadline are checked only between frames, so a frame being read is
            // finished first.
            while (!_abort && System.currentTimeMillis() < deadline) {
                Frame frame = readFrame(Subcommand2.CCT_LOOP);
                // A failed frame reports the error once and ends the capture.
                if (frame == null) {
                    fail(responder);
                    return;
                }
                // The responder ends the stream by returning false.
                if (!responder.onCaptureEx(null, frame.bitmap, null, frame.fingerState)) {
                    return;
                }
            }
        }, true);
    }

    @Override
    public int captureSingle(CaptureOption option, CaptureResponder responder, boolean async) {
        return start(() -> {
            // A single capture is limited by the TIMEOUT parameter, not by the option.
            long deadline = deadline(_timeout);
            Frame frame;
            // The do-while reads at least one frame, so frame is never null after the loop; when
            // time runs out without a finger, that last frame is still handed over with
            // isFingerExist false, and only an abort withholds it.
            do {
                frame = readFrame(Subcommand2.CCT_SINGLE);
                if (frame == null) {
                    fail(responder);
                    return;
                }
            } while (!frame.fingerState.isFingerExist && !_abort && System.currentTimeMillis() < deadline);
            if (!_abort) {
                responder.onCaptureEx(null, frame.bitmap, null, frame.fingerState);
            }
        }, async);
    }

    @Override
    public void setParameter(Parameter parameter) {
        // Parameters of any other type are ignored.
        if (parameter.type == ParameterType.TIMEOUT) {
            _timeout = parameter.value;
        }
    }

    @Override
    public int abortCapturing() {
        // The flag is set before joining, so the loop sees it at its next check; the join can last
        // until the current frame's transfers finish, each bounded by TRANSFER_TIMEOUT.
        _abort = true;
        Thread thread = _captureThread;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // An interrupted wait restores the interrupt status and returns without waiting
                // longer.
                Thread.currentThread().interrupt();
            }
        }
        return ErrorCode.OK.value();
    }

    @Override
    public boolean isCapturing() {
        return _capturing;
    }

    @Override
    public ErrorCode getLastError() {
        return _lastError;
    }
}
