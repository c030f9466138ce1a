package com.norlezo.hid;

/**
 * The interface for Capture's callback methods.<br/>
 * Capture의 콜백 메소드들을 위한 인터페이스
 */
public interface ICaptureCallback {
    /**
     * To receive the events when an image is started to capture or captured.<br/>
     * when last=false: event when an image capturing is started<br/>
     * when last=true: event when an image capturing is ended.<br/>
     * instead of weak reference of static inner class. this class would be used.

     * 이미지가 캡쳐 되기 시작하거나 캡쳐된 이벤트를 받기 위해서 사용.<br/>
     *     - last=false: 이미지 캡쳐가 시작될 때 발생하는 이벤트<br/>
     *     - last=true: 이미지 캡쳐가 끝날때 발생하는 이벤트<br/>
     *         static inner class의 weak reference에 대신해서 사용.
     * 
     * @param image Captued an image callbacked as raw data.
     *              콜백으로된 raw 데이터로 부터 캡쳐된 이미지
     * @param width Captured an image's width
     *              캡쳐된 이미지의 넓이
     * @param height Captured an image's height
     *              캡쳐된 이미지의 높이
     * @param bpp bpp(8,16,24)
     * @param last when an image capturing is started, last is false. when an image capturing is finished, last equal true.
     *             이미지 캡쳐가 시작될 때 last는 false. 이미지 캡쳐가 완료될 때, last는 true.
     */
    void onCapture(byte[] image, int width, int height, int bpp, boolean last);

    /**
     * Capture error callback
     * @param msg error message
     */
    void onError(String msg);
}
