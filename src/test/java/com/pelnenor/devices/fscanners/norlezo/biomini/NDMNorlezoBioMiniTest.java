/*
 * Tests the plug-in module through the host's NDMInterfaceV1 under Robolectric, with scanners
 * attached through ScannerStandIn: plugging, listing and describing devices, refreshing,
 * capturing, cancelling, errors and USB permission. Each test gets a fresh module, sets a created
 * Activity as NCore's context in setUp and unplugs in tearDown. The capture helper records the
 * status of each frame the module reports into frames and can place the finger once four frames
 * have arrived. Captures that must be cancelled, detached or granted permission run on another
 * thread while the test thread polls frames.
 */
package com.pelnenor.devices.fscanners.norlezo.biomini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import standin.ScannerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NDMNorlezoBioMiniTest {

	private final NModule module = NDMNorlezoBioMini.moduleOf();
	private final NDMInterfaceV1 ndm = module.getInterface();
	/**
	 * A copy-on-write list, because the callback adds from the capture thread while the test
	 * thread reads its size.
	 */
	private final List<NBiometricStatus> frames = new CopyOnWriteArrayList<>();
	private ScannerStandIn placeFingerAfterThreeFrames;

	@Before
	public void setUp() {
		NCore.setContext(Robolectric.buildActivity(Activity.class).setup().get());
	}

	@After
	public void tearDown() {
		module.unplug();
	}

	private NBiometricStatus capture(Pointer device, NImage[] image, boolean automatic) {
		return ndm.captureFScanner(device, new NObject(), NFImpressionType.LIVE_SCAN_PLAIN, NFPosition.UNKNOWN, new NFPosition[0], automatic, 0,
				new NFAttributes[1], image, 1, (frameDevice, captureInfo, frame, status, param) -> {
					frames.add(status);
					// Four frames are the first NONE frame and three without a finger, as the
					// streaming test expects.
					if (placeFingerAfterThreeFrames != null && frames.size() == 4) {
						placeFingerAfterThreeFrames.setFingerOn(true);
					}
					// Returning the status unchanged lets the capture go on.
					return status;
				}, null);
	}

	/**
	 * Runs on the common pool, so the test thread is free to cancel, detach or answer meanwhile.
	 */
	private CompletableFuture<NBiometricStatus> captureAsync(Pointer device, NImage[] image) {
		return CompletableFuture.supplyAsync(() -> capture(device, image, true));
	}

	@Test
	public void plugInIsRefusedWithoutAnActivityOrOnAnEkemp() {
		NCore.setContext(null);
		// No context gives NullPointerException, the application context IllegalArgumentException,
		// and an Activity with manufacturer "alps" and model "M8" IllegalStateException.
		assertThrows(NullPointerException.class, () -> module.plug(""));
		NCore.setContext(RuntimeEnvironment.getApplication());
		assertThrows(IllegalArgumentException.class, () -> module.plug(""));
		NCore.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		ShadowBuild.setManufacturer("alps");
		ShadowBuild.setModel("M8");
		assertThrows(IllegalStateException.class, () -> module.plug(""));
	}

	@Test
	public void pluggedModuleDescribesItselfAndListsOnlyItsScanners() {
		// A USB device of another vendor id is attached so the test can check that only the
		// scanner is listed.
		UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/002/001", 1234, 1, 0, 0, 0, null, null, "1", new UsbConfiguration[0], "X", false, false, false,
				false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "X";
					}
				});
		shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(other, true);
		ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true);
		module.plug("");
		Pointer device = module.getDevices().get(0);

		assertEquals(1, module.getDevices().size());
		assertEquals("NdmNorlezoBioMini 12.3.0.0 2014-2022 NorlezoBioMini Fingerprint Scanner",
				String.join(" ", module.getName(), module.getVersion(), module.getCopyrightYears(), module.getPluginName(), module.getCategory()));
		assertTrue(ndm.getDeviceId(device).matches("NorlezoBioMini #[1-9][0-9]*"));
		// The serial number is empty before any capture; after one it is the scanner's, as the
		// streaming test shows.
		assertEquals("", ndm.getDeviceSerialNumber(device));
		assertEquals("Norlezo BioMini NorlezoBioMini NorlezoBioMini", ndm.getDeviceModel(device) + " " + ndm.getDeviceMake(device) + " " + ndm.getDeviceDisplayName(device));
		assertEquals(EnumSet.of(NDeviceType.FINGER_SCANNER), ndm.getDeviceType(device));
		assertEquals(EnumSet.of(NBiometricType.FINGER), ndm.getBiometricDeviceBiometricType(device));
		assertArrayEquals(new NFImpressionType[] { NFImpressionType.LIVE_SCAN_PLAIN }, ndm.getFScannerSupportedImpressionTypes(device));
	}

	@Test
	public void refreshKeepsAttachedScannersAndFreesThoseThatLeft() throws Exception {
		ScannerStandIn first = ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true);
		module.plug("");
		Pointer firstDevice = module.getDevices().get(0);
		// A scanner attached after plug appears on the next getDevices, and the first keeps its
		// handle.
		ScannerStandIn.attach("BioMini Plus 2", "SN-2", 120, 100, true);
		List<Pointer> both = module.getDevices();
		assertEquals(2, both.size());
		assertTrue(both.contains(firstDevice));

		CompletableFuture<NBiometricStatus> result = captureAsync(firstDevice, new NImage[1]);
		// Waiting for two frames makes sure the capture is running when the device is removed.
		while (frames.size() < 2 && !result.isDone()) {
			Thread.sleep(10);
		}
		// Removing the device from the USB manager makes the next getDevices drop it and ends the
		// running capture as CANCELED.
		shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).removeUsbDevice(first.getUsbDevice());
		List<Pointer> rest = module.getDevices();
		assertEquals(1, rest.size());
		assertFalse(rest.contains(firstDevice));
		assertEquals(NBiometricStatus.CANCELED, result.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void streamingCaptureGoesOnUntilTheFingerIsPlaced() {
		placeFingerAfterThreeFrames = ScannerStandIn.attach("BioMini Plus 2", "SN-0042", 315, 354, true);
		module.plug("");
		Pointer device = module.getDevices().get(0);
		NImage[] image = new NImage[1];

		// The frames are NONE first, then OBJECT_NOT_FOUND for each frame without a finger, then
		// OK once the callback places it.
		assertEquals(NBiometricStatus.OK, capture(device, image, true));
		assertEquals(NBiometricStatus.NONE, frames.get(0));
		assertEquals(List.of(NBiometricStatus.OBJECT_NOT_FOUND, NBiometricStatus.OBJECT_NOT_FOUND, NBiometricStatus.OBJECT_NOT_FOUND), frames.subList(1, 4));
		assertEquals(NBiometricStatus.OK, frames.get(frames.size() - 1));
		// The image has the scanner's size at 500 dpi in both directions, and the capture fills in
		// the serial number.
		assertEquals("315 x 354 at 500.0 x 500.0", image[0].getWidth() + " x " + image[0].getHeight() + " at " + image[0].getHorzResolution() + " x "
				+ image[0].getVertResolution());
		assertEquals("SN-0042", ndm.getDeviceSerialNumber(device));
	}

	@Test
	public void singleCaptureOnSlim3WaitsForTheFingerWithoutPreview() throws Exception {
		// On this model, frames without a finger are not reported: only NONE and the final OK
		// reach the callback.
		ScannerStandIn scanner = ScannerStandIn.attach("BioMiniSlim3", "SN-3", 120, 100, true);
		module.plug("");
		NImage[] image = new NImage[1];

		CompletableFuture<NBiometricStatus> result = captureAsync(module.getDevices().get(0), image);
		// The pause keeps the capture waiting without a finger before it is placed.
		Thread.sleep(200);
		scanner.setFingerOn(true);
		assertEquals(NBiometricStatus.OK, result.get(5, TimeUnit.SECONDS));
		// 120 x 100 gives 12000 pixels.
		assertEquals(120 * 100, image[0].getPixels().length);
		assertEquals(List.of(NBiometricStatus.NONE, NBiometricStatus.OK), frames);
	}

	@Test
	public void captureIsRefusedWhenNotAutomaticOrAlreadyRunning() throws Exception {
		ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true);
		module.plug("");
		Pointer device = module.getDevices().get(0);
		// A non-automatic capture throws UnsupportedOperationException before reading anything.
		assertThrows(UnsupportedOperationException.class, () -> capture(device, new NImage[1], false));

		CompletableFuture<NBiometricStatus> first = captureAsync(device, new NImage[1]);
		while (frames.size() < 2 && !first.isDone()) {
			Thread.sleep(10);
		}
		// A second capture on a device that is capturing throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> capture(device, new NImage[1], true));
		ndm.cancelBiometricDevice(device, null);
		assertEquals(NBiometricStatus.CANCELED, first.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void errorDuringCaptureReachesTheHost() {
		ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true).setFingerOn(true);
		module.plug("");
		Pointer device = module.getDevices().get(0);
		NImage[] image = new NImage[1];

		// An exception from the callback leaves captureFScanner unchanged, no image is stored, and
		// the device captures normally afterwards.
		assertThrows(IllegalStateException.class, () -> ndm.captureFScanner(device, new NObject(), NFImpressionType.LIVE_SCAN_PLAIN, NFPosition.UNKNOWN,
				new NFPosition[0], true, 0, new NFAttributes[1], image, 1, (frameDevice, captureInfo, frame, status, param) -> {
					throw new IllegalStateException("preview failed");
				}, null));
		assertNull(image[0]);
		assertEquals(NBiometricStatus.OK, capture(device, image, true));
	}

	@Test
	public void cancelledCaptureReturnsCanceledWithoutImage() throws Exception {
		// Cancelling works the same on both models.
		for (String model : new String[] { "BioMini Plus 2", "BioMini Slim 2S" }) {
			ScannerStandIn scanner = ScannerStandIn.attach(model, "SN-1", 120, 100, true);
			module.plug("");
			Pointer device = module.getDevices().get(0);
			NImage[] image = new NImage[1];
			frames.clear();

			CompletableFuture<NBiometricStatus> result = captureAsync(device, image);
			while (frames.isEmpty() && !result.isDone()) {
				Thread.sleep(10);
			}
			// The extra pause lets the cancel arrive while frames are being read rather than at
			// the start.
			Thread.sleep(100);
			ndm.cancelBiometricDevice(device, null);
			assertEquals(model, NBiometricStatus.CANCELED, result.get(5, TimeUnit.SECONDS));
			assertNull(image[0]);
			// Unplugging and detaching make the next round's index 0 its own new scanner.
			module.unplug();
			scanner.detach();
		}
	}

	@Test
	public void failingScannerEndsCaptureWithObjectNotFound() {
		ScannerStandIn scanner = ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true);
		// A scanner unplugged before plug makes the capture end with OBJECT_NOT_FOUND and no
		// image.
		scanner.setUnplugged(true);
		module.plug("");
		NImage[] image = new NImage[1];

		assertEquals(NBiometricStatus.OBJECT_NOT_FOUND, capture(module.getDevices().get(0), image, true));
		assertNull(image[0]);
	}

	@Test
	public void unplugClosesTheScannersConnections() {
		ScannerStandIn scanner = ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, true);
		scanner.setFingerOn(true);
		module.plug("");
		assertEquals(NBiometricStatus.OK, capture(module.getDevices().get(0), new NImage[1], true));
		assertTrue(scanner.isConnectionOpen());

		// Unplugging closes the connection opened by the capture.
		module.unplug();
		assertFalse(scanner.isConnectionOpen());
	}

	@Test
	public void scannerPulledOutAndPluggedBackInCapturesUnderItsNewId() {
		ScannerStandIn scanner = ScannerStandIn.attach("BioMini Plus 2", "SN-1", 80, 60, true);
		scanner.setFingerOn(true);
		module.plug("");
		String oldId = ndm.getDeviceId(module.getDevices().get(0));
		assertEquals(NBiometricStatus.OK, capture(module.getDevices().get(0), new NImage[1], true));

		// The scanner attached again with the same serial number gets a new id and captures, while
		// the old connection stays closed.
		scanner.detach();
		ScannerStandIn.attach("BioMini Plus 2", "SN-1", 80, 60, true).setFingerOn(true);
		List<Pointer> replugged = module.getDevices();
		assertEquals(1, replugged.size());
		assertFalse(oldId.equals(ndm.getDeviceId(replugged.get(0))));
		assertEquals(NBiometricStatus.OK, capture(replugged.get(0), new NImage[1], true));
		assertFalse(scanner.isConnectionOpen());
	}

	@Test
	public void captureWaitsForUsbPermission() throws Exception {
		// Attached with false, the scanner has no USB permission, so the capture must wait for it.
		ScannerStandIn.attach("BioMini Plus 2", "SN-1", 120, 100, false).setFingerOn(true);
		module.plug("");
		Pointer device = module.getDevices().get(0);
		UsbDevice usbDevice = ((UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).getDeviceList().values().iterator().next();
		Intent answer = new Intent("com.pelnenor.devices.fscanners.norlezo.biomini.USB_PERMISSION").setPackage(RuntimeEnvironment.getApplication().getPackageName());
		NImage[] image = new NImage[1];

		CompletableFuture<NBiometricStatus> result = captureAsync(device, image);
		// The permission receiver being registered shows that the capture is blocked waiting for
		// an answer.
		while (!shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(answer) && !result.isDone()) {
			Thread.sleep(10);
		}
		assertFalse(result.isDone());
		// Permission is granted first, then the answer is broadcast from another thread; its
		// receiver runs on its own handler thread and releases the waiting capture.
		shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbDevice, true);
		CompletableFuture.runAsync(() -> RuntimeEnvironment.getApplication().sendBroadcast(answer)).get();
		assertEquals(NBiometricStatus.OK, result.get(5, TimeUnit.SECONDS));
	}
}
