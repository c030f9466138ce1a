package com.norlezo;

import android.graphics.Bitmap;
import android.util.Log;

/**
 * Receives the frames and errors of a capture.
 */
public abstract class CaptureResponder {
    private static final String TAG = "CaptureResponder";

    /**
     * Called with each captured frame.
     * @param opaque not used, null
     * @param bitmap the frame as a gray ARGB_8888 bitmap
     * @param template not extracted by this driver, null
     * @param fingerState whether a finger lies on the sensor
     * @return false to end a streaming capture
     */
    public abstract boolean onCaptureEx(Object opaque, Bitmap bitmap, IBioMiniDevice.TemplateData template, IBioMiniDevice.FingerState fingerState);

    /**
     * Called once when a capture ends with an error; logs it.
     * @param opaque not used, null
     * @param errorCode the value of the error code
     * @param error the error's name
     */
    public void onCaptureError(Object opaque, int errorCode, String error) {
        // For an asynchronous capture this runs on the capture's thread, as does onCaptureEx.
        Log.e(TAG, "Capture error " + errorCode + ": " + error);
    }
}
