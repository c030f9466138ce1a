// The host's part, as the host SDK's device manager plays it: loads the plug-in, lists the
// scanners and captures on the scanner stand-in. Run with: mvn -q test -Dtest=CaptureExample
import android.app.Activity;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.fscanners.norlezo.biomini.NDMNorlezoBioMini;
import com.pelnenor.devices.impl.NDMInterfaceV1;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NModule;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;

import standin.ScannerStandIn;

/**
 * Robolectric runs the Android classes on the JVM, so the example runs as a JUnit test.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureExample {

	@Test
	public void run() throws Exception {
		// The plug-in needs an Activity as its context: the tests show that plug throws
		// NullPointerException with no context and IllegalArgumentException with the application
		// context.
		NCore.setContext(Robolectric.buildActivity(Activity.class).setup().get());
		// The final true attaches the scanner with USB permission already granted; attached with
		// false, a capture first blocks until a permission answer arrives, as
		// captureWaitsForUsbPermission shows.
		ScannerStandIn scanner = ScannerStandIn.attach("BioMini Plus 2", "SN-PLUS2-0001", 315, 354, true);
		// The finger is placed before capturing, so the first capture can end with OK.
		scanner.setFingerOn(true);

		NModule module = NDMNorlezoBioMini.moduleOf();
		module.plug("");
		System.out.println("Module " + module.getName() + " " + module.getVersion());
		NDMInterfaceV1 ndm = module.getInterface();
		Pointer device = null;
		// The loop keeps the last handle it sees; with one scanner attached, that is the one
		// captured on.
		for (Pointer handle : module.getDevices()) {
			device = handle;
			System.out.println("Device " + ndm.getDeviceId(handle) + ": " + ndm.getDeviceModel(handle) + " by " + ndm.getDeviceMake(handle) + ", shown as "
					+ ndm.getDeviceDisplayName(handle));
		}

		// A one-element array works as an out-parameter that the capture fills with the image.
		NImage[] image = new NImage[1];
		NBiometricStatus status = capture(ndm, device, image);
		System.out.println("Capture: " + status + ", image " + image[0].getWidth() + " x " + image[0].getHeight() + " at " + image[0].getHorzResolution()
				+ " x " + image[0].getVertResolution() + " dpi, serial number " + ndm.getDeviceSerialNumber(device));

		scanner.setFingerOn(false);
		Pointer handle = device;
		// With no finger, this capture keeps reading frames, so it runs on another thread while
		// this one waits 500 ms and then cancels it; the tests show it then returns CANCELED.
		CompletableFuture<NBiometricStatus> second = CompletableFuture.supplyAsync(() -> capture(ndm, handle, new NImage[1]));
		Thread.sleep(500);
		ndm.cancelBiometricDevice(device, null);
		System.out.println("Capture without a finger, cancelled: " + second.get());

		// Unplugging also closes the open USB connections of the scanners.
		module.unplug();
		System.out.println("Unplugged");
	}

	/**
	 * Automatic mode is required (false throws UnsupportedOperationException); the callback
	 * returns each frame's status unchanged so the capture goes on, and an exception thrown from
	 * it leaves captureFScanner.
	 */
	private static NBiometricStatus capture(NDMInterfaceV1 ndm, Pointer device, NImage[] image) {
		return ndm.captureFScanner(device, new NObject(), NFImpressionType.LIVE_SCAN_PLAIN, NFPosition.UNKNOWN, new NFPosition[0], true, 0,
				new NFAttributes[1], image, 1, (frameDevice, captureInfo, frame, frameStatus, param) -> {
					System.out.println("  frame: " + frameStatus);
					return frameStatus;
				}, null);
	}
}
