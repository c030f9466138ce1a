// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.devices.impl;

import com.pelnenor.biometrics.NBiometricStatus;
import com.pelnenor.biometrics.NBiometricType;
import com.pelnenor.biometrics.NFAttributes;
import com.pelnenor.biometrics.NFImpressionType;
import com.pelnenor.biometrics.NFPosition;
import com.pelnenor.devices.NDeviceType;
import com.pelnenor.images.NImage;
import com.pelnenor.lang.NObject;
import com.sun.jna.Pointer;

import java.util.EnumSet;

/**
 * The calls that the host makes on a module, each with a device's handle.
 */
public interface NDMInterfaceV1 {
	/**
	 * Shows a frame of a running capture and returns the status to go on with.
	 */
	interface FScannerPreview {
		NBiometricStatus preview(NDMDevice device, NObject captureInfo, NImage image, NBiometricStatus status, Pointer param);
	}

	/** Returns the types of device that the module supports. */
	EnumSet<NDeviceType> getSupportedDeviceTypes();

	/** Returns a device's types. */
	EnumSet<NDeviceType> getDeviceType(Pointer hDevice);

	/** Cancels a device's running capture. */
	void cancelBiometricDevice(Pointer hDevice, Pointer param);

	/** Returns a device's model. */
	String getDeviceModel(Pointer hDevice);

	/** Returns a device's id. */
	String getDeviceId(Pointer hDevice);

	/** Returns a device's serial number. */
	String getDeviceSerialNumber(Pointer hDevice);

	/** Returns a device's display name. */
	String getDeviceDisplayName(Pointer hDevice);

	/** Returns a device's make. */
	String getDeviceMake(Pointer hDevice);

	/** Returns the biometric types that a device captures. */
	EnumSet<NBiometricType> getBiometricDeviceBiometricType(Pointer hDevice);

	/** Returns the impression types that a scanner captures. */
	NFImpressionType[] getFScannerSupportedImpressionTypes(Pointer hDevice);

	/**
	 * Captures a fingerprint; on OK the image is in image[0].
	 */
	NBiometricStatus captureFScanner(Pointer hDevice, NObject captureInfo, NFImpressionType impressionType, NFPosition position, NFPosition[] missingPositions,
			boolean automatic, int timeout, NFAttributes[] attributes, NImage[] image, int imageCount, FScannerPreview preview, Pointer param);
}
