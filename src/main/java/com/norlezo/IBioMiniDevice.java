package com.norlezo;

/**
 * A scanner opened by {@link BioMiniFactory}.
 */
public interface IBioMiniDevice {
    /**
     * Frame rate of a capture.
     */
    enum FrameRate {
        /**
         * Super high
         */
        SHIGH
    }

    /**
     * Parameters set through {@link #setParameter(Parameter)}.
     */
    enum ParameterType {
        /**
         * Time limit of a single capture in ms, 0 for none
         */
        TIMEOUT
    }

    /**
     * Result codes of this driver.
     */
    enum ErrorCode {
        /**
         * Success
         */
        OK( 0 ),

        /**
         * A capture is already running
         */
        ERR_CAPTURE_RUNNING( 2 ),

        /**
         * A USB transfer failed or its answer was short or reported an error
         */
        ERR_TRANSFER_FAILED( 10 );

        /**
         * This code is what the driver's calls return and what onCaptureError receives. The values
         * are not consecutive, so the ordinal cannot stand in for them.
         */
        private int _value;
        private ErrorCode( int value ) {
            _value = value;
        }
        /**
         * Returns the code that the driver's calls return.
         */
        public int value() {
            // For example, ERR_TRANSFER_FAILED gives 10, which the responder gets together with
            // the name "ERR_TRANSFER_FAILED".
            return _value;
        }
    }

    /**
     * Options of a capture.
     */
    class CaptureOption {
        /**
         * Frame rate
         */
        public FrameRate frameRate;

        /**
         * Whether frames are captured as images
         */
        public boolean captureImage;

        /**
         * Time limit of a streaming capture in ms, 0 for none
         */
        public int captureTimeout;
    }

    /**
     * What the scanner tells of itself when it is opened.
     */
    class DeviceInfo {
        /**
         * Model name
         */
        public String deviceName = "";

        /**
         * Serial number
         */
        public String deviceSN = "";
    }

    /**
     * Template of a frame; this driver extracts none.
     */
    class TemplateData {
    }

    /**
     * Finger state of a frame.
     */
    class FingerState {
        /**
         * Whether a finger lies on the sensor
         */
        public boolean isFingerExist;

        /**
         * @param fingerExist whether a finger lies on the sensor
         */
        public FingerState(boolean fingerExist) {
            // The driver sets this from the frame's finger flag, true only when that flag is 1.
            isFingerExist = fingerExist;
        }
    }

    /**
     * A parameter and its value.
     */
    class Parameter {
        /**
         * Which parameter
         */
        public ParameterType type;

        /**
         * Its value
         */
        public long value;

        /**
         * @param type which parameter
         * @param value its value
         */
        public Parameter(ParameterType type, long value) {
            // Only TIMEOUT is read; captureSingle takes its value as milliseconds, with 0 or less
            // meaning no limit.
            this.type = type;
            this.value = value;
        }
    }

    /**
     * @return the model name and serial number read when the device was opened
     */
    DeviceInfo getDeviceInfo();

    /**
     * @return image width in pixels
     */
    int getImageWidth();

    /**
     * @return image height in pixels
     */
    int getImageHeight();

    /**
     * Starts a streaming capture on its own thread; each frame goes to the responder until
     * {@link #abortCapturing()}, until it returns false or until the option's time limit.
     * @return 0, or the code of the error when a capture is already running
     */
    int startCapturing(CaptureOption option, CaptureResponder responder);

    /**
     * Captures frames until one shows a finger, until the TIMEOUT parameter's time limit or until
     * {@link #abortCapturing()}, and hands the last one to the responder unless aborted.
     * @param async whether the capture runs on its own thread
     * @return 0, or the code of the error when a capture is already running
     */
    int captureSingle(CaptureOption option, CaptureResponder responder, boolean async);

    /**
     * Sets a parameter.
     */
    void setParameter(Parameter parameter);

    /**
     * Stops a running capture and waits for its thread.
     * @return 0
     */
    int abortCapturing();

    /**
     * @return whether a capture runs
     */
    boolean isCapturing();

    /**
     * @return the error of the last call or capture that failed, OK before any
     */
    ErrorCode getLastError();
}
