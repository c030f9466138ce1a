/*
 * Finds BioMini fingerprint scanners attached over USB by vendor id and captures live-scan plain
 * fingerprint images through the BioMini SDK factory, exposing them to the NDM device framework.
 * plugInternal must run first, because it creates the permission manager and the static factory
 * that capture relies on. During captureFScanner the calling thread blocks on the shared mSig
 * while SDK callbacks store frames and a status on the device object and pass them to the preview
 * callback. The callbacks or cancel then open mSig to wake it. The module-wide mIsCapturing flag
 * and each device's captureEvent lock order capture against cancel.
 */
package com.pelnenor.devices.fscanners.norlezo.biomini;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.ConditionVariable;
import android.util.Log;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMDevice;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.devices.impl.NDMModuleV1Impl;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NPixelFormat;
import com.pelnenor.lang.ExternalException;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NError;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.sun.jna.Pointer;
import com.norlezo.BioMiniFactory;
import com.norlezo.CaptureResponder;
import com.norlezo.IBioMiniDevice;
import com.norlezo.IUsbEventHandler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Module singleton: moduleOf builds one instance, and every device it lists is an
 * NDMNorlezoBioMiniDevice wrapping one UsbDevice.
 */
public class NDMNorlezoBioMini extends NDMModuleV1Impl {

	private static final String TAG = NDMNorlezoBioMini.class.getSimpleName();

	private static final boolean DEBUG = false;
	/**
	 * Per-device capture state; status and image are written on SDK callback threads and read by
	 * the capturing thread once mSig is opened.
	 */
	protected final class NDMNorlezoBioMiniDevice extends NDMDevice {

		public NDMNorlezoBioMiniDevice(UsbDevice device) {
			super();
			// Lock held by captureFScanner for a whole capture; cancel also locks it, so cancel
			// cannot finish before the capture thread leaves its block.
			captureEvent = new Object();
			usbDevice = device;
			captureOption = new IBioMiniDevice.CaptureOption();
			captureOption.frameRate = IBioMiniDevice.FrameRate.SHIGH;
			captureOption.captureImage = true;
			captureOption.captureTimeout = 0;
		}

		/**
		 * Reset to NONE at the start of each capture; the streaming callback stops handling frames
		 * once it becomes OK.
		 */
		private NBiometricStatus status = NBiometricStatus.NONE;

		private NImage image = null;

		public NImage getImage() {
			return image;
		}

		public void setImage(NImage image) {
			this.image = image;
		}

		private Pointer pCaptureParam;

		private IBioMiniDevice.CaptureOption captureOption = null;

		public IBioMiniDevice.CaptureOption getCaptureOption() {
			return captureOption;
		}

		private UsbDevice usbDevice = null;

		public UsbDevice getUsbDevice() {
			return usbDevice;
		}

		/**
		 * Stays empty until a capture reads the serial number from the opened device's info.
		 */
		private String serialNumber = "";

		public String getSerialNumber() {
			return serialNumber;
		}

		public void setSerialNumber(String number) {
			serialNumber = number;
		}

		/**
		 * Set by cancel and read by the capture thread after mSig.block() to turn the result into
		 * CANCELED; cancel clears it only after taking captureEvent, so the capture thread has
		 * already read it.
		 */
		private boolean cancelCapturing;

		private Object captureEvent;

		private IBioMiniDevice capturingDevice = null;

		public IBioMiniDevice getCapturingDevice() {
			return capturingDevice;
		}

		public void setCapturingDevice(IBioMiniDevice cd) {
			capturingDevice = cd;
		}
	}

	private static final int COMPONENT_VERSION_MAJOR = 12;
	private static final int COMPONENT_VERSION_MINOR = 3;
	private static final String DEVICE_MODEL = "Norlezo BioMini";

	private static final String MODULE_COPYRIGHT_YEARS = "2014-2022";
	private static final String MODULE_NAME = "NdmNorlezoBioMini";

	private static final int MODULE_VERSION_BUILD = 0;
	private static final int MODULE_VERSION_REVISION = 0;

	private static final String NDM_NORLEZO_BIO_MINI_MAKE = "NorlezoBioMini";
	private static final String PLUGIN_COMPONENT_CATEGORY = "Fingerprint Scanner";
	private static final String PLUGIN_NAME = "NorlezoBioMini";

	private static final int NORLEZO_BIOMINI_DEFAULT_DPI = 500;
	private static final String BIOMINI_SLIM_2S = "BioMini Slim 2S";

	private static NDMNorlezoBioMini instance;
	private static final int NORLEZO_VENDOR_ID = 5841;
	private static final String BIOMINI_SLIM_3 = "BioMiniSlim3";

	/**
	 * True only for vendor id 5841; any other vendor is ignored when devices are listed.
	 */
	protected static boolean isNorlezoDevice(int vendorId) {
		if (vendorId == NORLEZO_VENDOR_ID)
			return true;
		else
			return false;
	}

	/**
	 * Synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized NModule moduleOf() {
		if (instance == null) {
			instance = new NDMNorlezoBioMini();
		}
		return instance.getModule();
	}

	/**
	 * Static and shared; set by plugInternal and nulled by unplugInternal, so capture needs the
	 * module to be plugged.
	 */
	protected static BioMiniFactory mBioMiniFactory = null;
	private List<NDMDevice> devices = null;
	/**
	 * One flag for the whole module rather than per device, so only one capture runs at a time
	 * across all scanners.
	 */
	private boolean mIsCapturing;

	/**
	 * Opened by a capture callback on a final status, by the error callback, or by cancel; the
	 * capture thread blocks on it.
	 */
	final ConditionVariable mSig = new ConditionVariable();
	protected UsbDevicePermissionManager norlezoUsbHost;

	protected NDMNorlezoBioMini() {

	}

	/**
	 * The factory is given this USB device and the device that it opened for it is used.
	 */
	private IBioMiniDevice getCapturingDevice(NDMNorlezoBioMiniDevice device) {
		// The device is registered with the factory on every capture, and then the factory's
		// device object for it is returned.
		mBioMiniFactory.addDevice(device.getUsbDevice());
		return mBioMiniFactory.getDevice(device.getUsbDevice());
	}

	// Maps a BioMini result code to an exception and raises it through NError
	private void check(IBioMiniDevice capturingDevice, int error) {
		Throwable throwable = null;
		// The last-error name is read even for code 0, and it is used as the message of whatever
		// exception is raised.
		String lastErrorString = capturingDevice.getLastError().name();
		// For example, 0 raises nothing, 4 becomes IllegalArgumentException, 14 becomes Error, and
		// an unlisted code such as 99 becomes ExternalException carrying the code.
		switch (error) {
		case 0:
			break;
		case 1:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 13:
		case 10:
		case 11:
		case 12:
			throwable = new Exception(lastErrorString);
			break;

		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 2:
			throwable = new IllegalStateException(lastErrorString);
			break;
		case 3:
			throwable = new UnsupportedOperationException(lastErrorString);
			break;
		case 4:
			throwable = new IllegalArgumentException(lastErrorString);
			break;

		case 14:
		case 15:
			throwable = new Error(lastErrorString);
			break;

		default:
			throwable = new ExternalException(error, lastErrorString);
		}
		if (throwable != null) {
			NResult.check(NError.setLast(throwable));
		}
	}

	private void cancel(NDMNorlezoBioMiniDevice device, Pointer pParam) {
		// Does nothing when no capture is running, so cancelling an idle scanner is harmless.
		if (mIsCapturing) {
			device.cancelCapturing = true;

			if (device.getCapturingDevice() != null) {
				device.getCapturingDevice().abortCapturing();
			}

			// Without this open, a capture thread waiting for a finger would stay blocked in
			// mSig.block().
			mSig.open();

			// This waits for the capture thread to release captureEvent; only then is the flag
			// cleared for the next capture.
			synchronized (device.captureEvent) {
				device.cancelCapturing = false;
			}

		}
	}

	@Override
	protected void plugInternal(String parameters) {
		// The preconditions are checked in order: context set, API level 19 or higher, context is
		// an Activity, device not the excluded model.
		if (NCore.getContext() == null) {
			throw new NullPointerException("Android context is not set. Use NCore.setContext()");
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			throw new UnsupportedOperationException("Android API Level is lower than minimum required API 19");
		}
		if (!(NCore.getContext() instanceof Activity)) {
			throw new IllegalArgumentException("NDMNorlezoBioMini requres activity instance. Use NCore.setContext() to set activity for plugin");
		}

		// if norlezo scanner is used on Ekemp M8 device
		if (Build.MANUFACTURER.toLowerCase().equals("alps") && Build.MODEL.toLowerCase().equals("m8")) {
			throw new IllegalStateException("Module is not loaded on Ekemp devices. Ekemp scanner module is used instead.");
		}

		// Created before the factory; captureFScanner uses it to request USB permission before
		// opening a scanner.
		norlezoUsbHost = new UsbDevicePermissionManager(NCore.getContext());

		// Device-change events are ignored here; the scanner list changes only through
		// updateDeviceList.
		mBioMiniFactory = new BioMiniFactory(NCore.getContext(), (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE)) {
			@Override
			public void onDeviceChange(IUsbEventHandler.DeviceChangeEvent event, Object dev) {
			}
		};
		updateDeviceList();
	}

	@Override
	protected void unplugInternal() {
		// The null check lets unplug run more than once without failing.
		if (mBioMiniFactory != null) {
			mBioMiniFactory.close();
			mBioMiniFactory = null;
		}
	}

	@Override
	protected void free(NDMDevice value) {
		if (value == null)
			throw new NullPointerException("device");

		NDMNorlezoBioMiniDevice device = (NDMNorlezoBioMiniDevice) value;
		// Freeing a device cancels any capture in progress on it first.
		cancel(device, device.pCaptureParam);
	}

	/**
	 * Rebuilds the list from currently attached USB devices with the Norlezo vendor id, reusing
	 * existing device objects whose USB device id matches so their state survives a refresh.
	 */
	@Override
	protected List<NDMDevice> updateDeviceListInternal() {
		if (devices == null) {
			devices = new ArrayList<>();
		}
		devices.clear();
		UsbManager usbManager = (UsbManager) NCore.getContext().getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice usbDevice = deviceIterator.next();
			boolean found = false;
			// Devices from any other vendor are never added to the list.
			if (isNorlezoDevice(usbDevice.getVendorId())) {
				for (NDMDevice device : getDevices()) {
					if (device instanceof NDMNorlezoBioMiniDevice) {
						// Existing device objects are matched by the Android USB device id, not by
						// serial number.
						if (((NDMNorlezoBioMiniDevice) device).getUsbDevice().getDeviceId() == usbDevice.getDeviceId()) {
							found = true;
							devices.add(device);
							break;
						}
					}
				}
				if (!found) {
					devices.add(new NDMNorlezoBioMiniDevice(usbDevice));
				}
			}
		}
		return devices;
	}

	@Override
	protected String getModuleName() {
		return MODULE_NAME;
	}

	@Override
	protected String getModuleCopyrightYears() {
		return MODULE_COPYRIGHT_YEARS;
	}

	@Override
	protected int getComponentVersionMajor() {
		return COMPONENT_VERSION_MAJOR;
	}

	@Override
	protected int getComponentVersionMinor() {
		return COMPONENT_VERSION_MINOR;
	}

	@Override
	protected int getModuleVersionBuild() {
		return MODULE_VERSION_BUILD;
	}

	@Override
	protected int getModuleVersionRevision() {
		return MODULE_VERSION_REVISION;
	}

	@Override
	protected String getPluginComponentCategory() {
		return PLUGIN_COMPONENT_CATEGORY;
	}

	@Override
	protected String getPluginName() {
		return PLUGIN_NAME;
	}

	@Override
	public EnumSet<NDeviceType> getSupportedDeviceTypes() {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public EnumSet<NDeviceType> getDeviceType(Pointer pHandle) {
		return EnumSet.of(NDeviceType.FINGER_SCANNER);
	}

	@Override
	public void cancelBiometricDevice(Pointer pContext, Pointer pParam) {
		NDMNorlezoBioMiniDevice device = NDMDevice.fromHandle(pContext, NDMNorlezoBioMiniDevice.class);
		cancel(device, pParam);
	}

	@Override
	public String getDeviceModel(Pointer pHandle) {
		return DEVICE_MODEL;
	}

	@Override
	public String getDeviceId(Pointer pHandle) {
		NDMNorlezoBioMiniDevice device = NDMNorlezoBioMiniDevice.fromHandle(pHandle, NDMNorlezoBioMiniDevice.class);
		// For example, a USB device id of 1002 gives "NorlezoBioMini #1002".
		return String.format("%s #%d", PLUGIN_NAME, device.getUsbDevice().getDeviceId());
	}

	@Override
	public String getDeviceSerialNumber(Pointer pHandle) {
		NDMNorlezoBioMiniDevice device = NDMNorlezoBioMiniDevice.fromHandle(pHandle, NDMNorlezoBioMiniDevice.class);
		// Empty until this device has been captured from at least once.
		return device.getSerialNumber();
	}

	@Override
	public String getDeviceDisplayName(Pointer pHandle) {
		return PLUGIN_NAME;
	}

	@Override
	public String getDeviceMake(Pointer pHandle) {
		return NDM_NORLEZO_BIO_MINI_MAKE;
	}

	@Override
	public EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer pHandle) {
		return EnumSet.of(NBiometricType.FINGER);
	}

	@Override
	public NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer pContext) {
		// Only plain live-scan impressions are offered, so no rolled or multi-finger capture is
		// available.
		return new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN };
	}

	@Override
	public NBiometricStatus captureFScanner(Pointer pContext, NObject hCaptureInfo, NFImpressionType impression, NFPosition position, NFPosition[] arMissingPositions,
			boolean automatic, int timeout, NFAttributes[] phNFObjectForDebug, NImage[] phImage, final int nImage, NDMInterfaceV1.FScannerPreview fScannerPreview, Pointer pParam) {
		// Flow: open the scanner and read its size, send a blank preview, start the SDK capture,
		// block on mSig, then set the result image only when the status is OK.
		final NDMNorlezoBioMiniDevice device = NDMNorlezoBioMiniDevice.fromHandle(pContext, NDMNorlezoBioMiniDevice.class);
		NImage image = null;
		NBiometricStatus status = NBiometricStatus.NONE;
		device.status = status;

		int width = 0;
		int height = 0;
		boolean checkFingerCleared = false;
		boolean captureStarted = false;
		final IBioMiniDevice capturingDevice;

		// Sets CheckDetectObjectsCleared to false on the capture info; nothing in this method
		// waits for the finger to be lifted.
		hCaptureInfo.setProperty("Fingers.CheckDetectObjectsCleared", checkFingerCleared);

		// Start preparation
		norlezoUsbHost.requestPermision(device.getUsbDevice().getVendorId(), device.getUsbDevice().getProductId());

		device.setCapturingDevice(getCapturingDevice(device));
		capturingDevice = device.getCapturingDevice();
		device.setSerialNumber(capturingDevice.getDeviceInfo().deviceSN);
		width = capturingDevice.getImageWidth();
		height = capturingDevice.getImageHeight();
		// One byte per GRAYSCALE_8U pixel, so the stride equals the width; for example, a 300 by
		// 400 sensor gives a 120000-byte buffer.
		byte[] buffer = new byte[width * height];
		for (int i = 0; i < buffer.length; ++i) {
			// 0xFF fills the placeholder with white, and it is what the first preview shows before
			// any frame arrives.
			buffer[i] = (byte) 0xFF;
		}

		image = NImage.fromData(NPixelFormat.GRAYSCALE_8U, width, height, width, width, ByteBuffer.wrap(buffer));
		image.setHorzResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
		image.setVertResolution(NORLEZO_BIOMINI_DEFAULT_DPI);

		// These checks run only after the device has been opened and its serial number stored.
		if (!automatic) {
			throw new UnsupportedOperationException("Module does not support non-automatic capturing");
		}
		if (mIsCapturing) {
			throw new IllegalStateException("Scanner is already capturing");
		}
		// Reset the shared signal before any callback can fire, so mSig.block() below waits only
		// for this capture's result or a cancel, not an open() left over from an earlier call. A
		// call refused above leaves it alone, so a running capture still gets its wake-up.
		mSig.close();

		// The lock is held until the result is set, which is what makes cancel wait before
		// clearing cancelCapturing.
		synchronized (device.captureEvent) {
			mIsCapturing = true;
			try {
				device.pCaptureParam = pParam;
				// The first preview gets the blank image with status NONE.
				status = fScannerPreview.preview(device, hCaptureInfo, image, status, pParam);
				// Devices named BioMini Slim 2S or BioMiniSlim3 use the single-capture branch;
				// every other model streams frames with startCapturing.
				if (!capturingDevice.getDeviceInfo().deviceName.equals(BIOMINI_SLIM_2S) && !capturingDevice.getDeviceInfo().deviceName.equals(BIOMINI_SLIM_3)) {
					check(capturingDevice, capturingDevice.startCapturing(device.getCaptureOption(), new CaptureResponder() {
						@Override
						public boolean onCaptureEx(Object opaque, Bitmap bitmap, IBioMiniDevice.TemplateData template, IBioMiniDevice.FingerState fingerState) {
							// Frames keep arriving while the capture runs; once status is OK,
							// later frames are skipped so the accepted image is kept.
							if (device != null && device.status != NBiometricStatus.OK) {
								NImage image = NImage.fromBitmap(bitmap);
								image.setVertResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
								image.setHorzResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
								device.setImage(image);
								if (fingerState.isFingerExist) {
									device.status = NBiometricStatus.OK;
								} else {
									device.status = NBiometricStatus.OBJECT_NOT_FOUND;
								}
								// The preview callback can replace the status; only a final status
								// wakes the waiting thread, so non-final frames keep the stream
								// going.
								device.status = fScannerPreview.preview(device, hCaptureInfo, device.getImage(), device.status, pParam);
								if (device.status.isFinal()) {
									mSig.open();
								}
							}
							return true;
						}

						@Override
						public void onCaptureError(Object opaque, int errorCode, String error) {
							super.onCaptureError(opaque, errorCode, error);
							// An SDK error ends the wait and reports the capture as not finding a
							// finger.
							device.status = NBiometricStatus.OBJECT_NOT_FOUND;
							mSig.open();
						}
					}));
					// Set only after check accepted the start code, so the finally block aborts
					// only a stream that really started.
					captureStarted = true;
					mSig.block();
					status = device.status;
					// A cancel reports CANCELED unless a finger had already been accepted as OK.
					if (device.cancelCapturing && device.status != NBiometricStatus.OK) {
						status = NBiometricStatus.CANCELED;
					}
				} else {
					capturingDevice.setParameter(new IBioMiniDevice.Parameter(IBioMiniDevice.ParameterType.TIMEOUT, 0L));
					// A single capture: its callback runs once and always opens mSig, whether or
					// not a finger was found.
					check(capturingDevice, capturingDevice.captureSingle(device.getCaptureOption(), new CaptureResponder() {
						@Override
						public boolean onCaptureEx(Object opaque, Bitmap bitmap, IBioMiniDevice.TemplateData template, IBioMiniDevice.FingerState fingerState) {
							NImage image = NImage.fromBitmap(bitmap);
							image.setVertResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
							image.setHorzResolution(NORLEZO_BIOMINI_DEFAULT_DPI);
							device.setImage(image);
							if (fingerState.isFingerExist) {
								device.status = NBiometricStatus.OK;
							} else {
								device.status = NBiometricStatus.OBJECT_NOT_FOUND;
							}
							mSig.open();
							return true;
						}

						@Override
						public void onCaptureError(Object opaque, int errorCode, String error) {
							super.onCaptureError(opaque, errorCode, error);
							device.status = NBiometricStatus.OBJECT_NOT_FOUND;
							mSig.open();
						}
					}, true));
					mSig.block();
					// Here cancel wins even over an OK frame; otherwise a last preview with the
					// stored image decides the status.
					if (device.cancelCapturing) {
						status = NBiometricStatus.CANCELED;
					} else {
						status = fScannerPreview.preview(device, hCaptureInfo, device.getImage(), device.status, pParam);
					}
				}

			} catch (Throwable th) {
				// The exception is logged and rethrown, and the finally block still resets the
				// capture state.
				Log.e(TAG, th.getMessage(), th);
				throw th;
			} finally {
				try {
					// The single-capture branch never sets captureStarted, so only the streaming
					// branch is aborted here.
					if (captureStarted) {
						if (capturingDevice != null && capturingDevice.isCapturing()) {
							// A failed abort is only logged, so the image and the capturing flag
							// below are still set.
							try {
								check(capturingDevice, capturingDevice.abortCapturing());
							} catch (Throwable th) {
								Log.e(TAG, th.toString(), th);
							}
						}
						captureStarted = false;
					}
					// The image is handed out only on OK; NObject.ref adds a reference for the
					// caller before it is stored in phImage[0].
					if (status != NBiometricStatus.OK) {
						phImage[0] = null;
					} else {
						NObject.ref(device.getImage().getHandle());
						phImage[0] = device.getImage();
					}
					// Cleared on every exit, including after exceptions, so the next capture is
					// not refused as already running.
					mIsCapturing = false;
				} catch (Throwable th) {
					Log.e(TAG, th.toString(), th);
				}
			}
		}

		// The value returned is the local status, which may differ from device.status after a
		// cancel or a final preview.
		return status;
	}
}
