package com.pelnenor.devices.fscanners.norlezo.biomini;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Asks Android for permission to use a USB device and waits for the answer.
 */
public class UsbDevicePermissionManager {

	/**
	 * The permission request and the receiver's filter must use this same action to match.
	 */
	private static final String ACTION_USB_PERMISSION = "com.pelnenor.devices.fscanners.norlezo.biomini.USB_PERMISSION";

	private final Context context;
	private final UsbManager usbManager;

	/**
	 * Uses the context's USB manager and receives the answers through the context.
	 */
	public UsbDevicePermissionManager(Context context) {
		this.context = context;
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Finds the attached USB device with this vendor and product id and, where the app has no
	 * permission for it, asks for it and waits until the answer arrives, granted or refused.
	 */
	public void requestPermision(int vendorId, int productId) {
		// Only the first device with these ids is handled; any others with the same ids are not
		// asked.
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (device.getVendorId() == vendorId && device.getProductId() == productId) {
				// Where permission is already held, the method returns without asking.
				if (!usbManager.hasPermission(device)) {
					requestPermission(device);
				}
				return;
			}
		}
	}

	private void requestPermission(UsbDevice device) {
		// Any answer opens this, granted or refused; the receiver never reads the answer.
		final ConditionVariable answered = new ConditionVariable();
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				answered.open();
			}
		};
		// The answer is received on a thread of its own, so that a caller on the main thread can
		// wait for it.
		HandlerThread thread = new HandlerThread(ACTION_USB_PERMISSION);
		thread.start();
		Handler handler = new Handler(thread.getLooper());
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, null, handler);
		}
		try {
			Intent intent = new Intent(ACTION_USB_PERMISSION);
			// From API 34 a mutable PendingIntent may not wrap an implicit intent, so this app's
			// package is named.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				intent.setPackage(context.getPackageName());
			}
			// The system fills in the device and the answer, so from API 31 the intent is mutable.
			int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
			usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
			// Blocks with no time limit until an answer broadcast arrives.
			answered.block();
		} finally {
			// Runs even when the request throws, so neither the receiver nor the thread is left
			// behind.
			context.unregisterReceiver(receiver);
			thread.quitSafely();
		}
	}
}
