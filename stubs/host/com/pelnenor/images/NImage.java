// Stand-in for the host biometric SDK, which cannot be had here: only what the plug-in and its host part use.
package com.pelnenor.images;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelnenor.lang.NObject;

import java.nio.ByteBuffer;

/**
 * An 8-bit gray image.
 */
public class NImage extends NObject {
	private final int width;
	private final int height;
	private final byte[] pixels;
	private float horzResolution;
	private float vertResolution;

	private NImage(int width, int height, byte[] pixels) {
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	/**
	 * Copies a GRAYSCALE_8U image from rows of srcStride bytes each into rows of width bytes (the
	 * stride of an 8-bit gray image).
	 */
	public static NImage fromData(NPixelFormat pixelFormat, int width, int height, int stride, int srcStride, ByteBuffer srcPixels) {
		byte[] pixels = new byte[width * height];
		for (int y = 0; y < height; y++) {
			srcPixels.position(y * srcStride);
			srcPixels.get(pixels, y * width, width);
		}
		return new NImage(width, height, pixels);
	}

	/**
	 * Turns a bitmap into an 8-bit gray image.
	 */
	public static NImage fromBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] colors = new int[width * height];
		bitmap.getPixels(colors, 0, width, 0, 0, width, height);
		byte[] pixels = new byte[colors.length];
		for (int i = 0; i < colors.length; i++) {
			int c = colors[i];
			pixels[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
		}
		return new NImage(width, height, pixels);
	}

	/** Returns the width in pixels. */
	public int getWidth() {
		return width;
	}

	/** Returns the height in pixels. */
	public int getHeight() {
		return height;
	}

	/** Returns a copy of the pixels, one byte each, row after row. */
	public byte[] getPixels() {
		return pixels.clone();
	}

	/** Returns the horizontal resolution in dots per inch. */
	public float getHorzResolution() {
		return horzResolution;
	}

	/** Sets the horizontal resolution in dots per inch. */
	public void setHorzResolution(float value) {
		horzResolution = value;
	}

	/** Returns the vertical resolution in dots per inch. */
	public float getVertResolution() {
		return vertResolution;
	}

	/** Sets the vertical resolution in dots per inch. */
	public void setVertResolution(float value) {
		vertResolution = value;
	}
}
