/*
 * Wraps one Android USB device and moves bytes over its bulk endpoints. The constructor opens the
 * device, claims interface 0, finds the bulk IN and OUT endpoints and binds a UsbRequest to each,
 * so every transfer method relies on that setup having run. Writes are single synchronous
 * transfers; reads either loop until the device stops sending, collect an exact byte count, read
 * once, or gather header-prefixed image packets through the queued IN request. All public methods
 * except the constructor are synchronized on the handler, so transfers and close on one object run
 * one at a time.
 */
package com.norlezo.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Build;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * USB device handling class for Android Slim3
 */
public class UsbHandlerAndroidSlim3 {

    private UsbManager _usbManager;
    private UsbDevice  _usbDevice;
    private UsbDeviceConnection _usbConnection = null;
    /**
     * Filled by init from bulk endpoints only; if the interface has several bulk endpoints of one
     * direction, the last one found is kept, and a field stays null when none exists.
     */
    private UsbEndpoint _epIn = null, _epOut = null;
    private UsbRequest  _requestIn = null, _requestOut = null;
    private UsbInterface _usbIf;
    

    public UsbHandlerAndroidSlim3(UsbManager usbManager, UsbDevice device ) {
        this._usbManager = usbManager;
        this._usbDevice  = device;
        init();
    }

    private void init() {
         int i = 0;

        _usbConnection = _usbManager.openDevice(_usbDevice);

        _usbIf = _usbDevice.getInterface( 0 );

        // The force flag makes Android detach any kernel driver holding the interface before
        // claiming it.
        _usbConnection.claimInterface( _usbIf, true );
        for( i = 0; i < _usbIf.getEndpointCount(); i++ ) {
            if ( _usbIf.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK ) {
                if( _usbIf.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN)
                    _epIn = _usbIf.getEndpoint(i);
                else
                    _epOut = _usbIf.getEndpoint(i);
            }
        }

        // Both requests are always created but only initialized when the matching endpoint was
        // found; bulkInImage queues on _requestIn.
        _requestIn = new UsbRequest();
        _requestOut   = new UsbRequest();

        if ( _epIn != null ) {
            _requestIn.initialize( _usbConnection, _epIn );
        }

        if ( _epOut != null ) {
            _requestOut.initialize( _usbConnection, _epOut );
        }
    }

    public synchronized void close() {
        if (_requestIn != null) {
            // Cancelling first aborts a read that may still be queued from bulkInImage before the
            // request is closed.
            _requestIn.cancel();
            _requestIn.close();
            _requestIn = null;
        }

        if (_requestOut != null) {
            _requestOut.close();
            _requestOut = null;
        }

        if (_usbConnection != null) {
            _usbConnection.releaseInterface(_usbIf);
            _usbConnection.close();
            _epIn = null;
            _epOut = null;
            _usbConnection = null;
        }
    }

    public synchronized int bulkOut(byte[] buf, int len, int timeout) {
        // Returns the byte count sent, or a negative value on failure or timeout.
        return _usbConnection.bulkTransfer(_epOut, buf, len, timeout );
    }


    public synchronized byte[] bulkIn(int bufSize) {
         int readCount = 0;
         int timeout = 5000;

        byte[] buf = new byte[bufSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The loop ends only when a transfer returns 0 or a negative value, such as the 5 s
        // timeout, so the call waits for the device to go quiet and can return an empty array.
        while( (readCount = _usbConnection.bulkTransfer( _epIn, buf, bufSize, timeout )) > 0 ) {
            baos.write(buf, 0, readCount);
        }

        return baos.toByteArray();
    }

    /**
     * Returns exactly recvSize bytes and drops any extra bytes from the final transfer, or null when
     * a transfer returns 0 or a negative value, such as a 5 s timeout, before they all arrive.
     */
    public synchronized byte[] bulkIn(int bufSize, int recvSize) {
         int readCount = 0;
         int timeout = 5000;

        byte[] buf = new byte[bufSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        while( baos.size() < recvSize ) {
            readCount = _usbConnection.bulkTransfer( _epIn, buf, bufSize, timeout );
            if (readCount > 0) {
                int availSize = baos.size() + readCount;
                if (availSize > recvSize) {
                    baos.write(buf, 0, recvSize - baos.size()); 
                } else {
                    baos.write(buf, 0, readCount);
                }
            } else {
                return null;
            }
        }

        return baos.toByteArray();
    }

    public synchronized byte[] bulkInOnce(int bufSize) {
         int readCount = 0;
         int timeout = 500;

        byte[] buf = new byte[bufSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        readCount = _usbConnection.bulkTransfer( _epIn, buf, bufSize, timeout );
        // A zero-length read gives an empty array, while a negative result, such as the 500 ms
        // timeout, gives null.
        if (readCount >= 0) {
            baos.write(buf, 0, readCount);
        } else {
            return null;
        }

        return baos.toByteArray();
    }

    // Each packet carries a 6-byte header; bit 0x40 of byte 3 marks the last packet. Returns null
    // when a packet does not arrive.
    public synchronized byte[] bulkInImage(int size, int nBulkTimeout) {
         // Each 8192-byte packet carries 8186 payload bytes after its header.
         int nPacketSize = 0x2000;
         int nOffset = 0; 
         byte[] resultBuffer = new byte[size];        

        while (size > nOffset) {
            byte[] pbyPacket = new byte[nPacketSize];
            _requestIn.setClientData(this);
            _requestIn.queue(ByteBuffer.wrap(pbyPacket), nPacketSize);

            UsbRequest completed = null;
            if ( _usbConnection != null) {
                try {
                    // A bounded wait exists only from API 26; older versions block until a request
                    // completes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        completed = _usbConnection.requestWait(nBulkTimeout);
                    } else {
                        completed = _usbConnection.requestWait();
                    }
                    SystemClock.sleep(1);

                } catch (TimeoutException e) {
                    e.printStackTrace();
                }
            }

            // A packet that did not arrive (timeout or error) ends the read: its request is
            // cancelled and nothing is returned.
            if (completed == null) {
                _requestIn.cancel();
                return null;
            }

            int nLastFlag =  pbyPacket[3] & 0x40;
            if (nLastFlag ==  0x40)
            {
                // The last packet fills only the remainder; for size 20000, two full packets give
                // 16372 bytes and the last copies 3628.
                System.arraycopy(pbyPacket, 6, resultBuffer, nOffset, size - nOffset);
                nOffset += size - nOffset;
            } else {
                System.arraycopy(pbyPacket, 6, resultBuffer, nOffset, nPacketSize - 6);
                nOffset += nPacketSize - 6;
            }
        }
        // Cancels the IN request once the full image has been read, before the buffer is returned.
        _requestIn.cancel();

        return resultBuffer;
    }
    
}
