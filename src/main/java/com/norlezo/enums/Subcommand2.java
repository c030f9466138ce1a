package com.norlezo.enums;

/**
 * Sub command 2<br/>
 *     - CCT_*(Command - CDIS cause trigger)<br/>
 *     - CST(Configuration - CID set template)<br/>
 *     - CSI(Configuration - CID get image)<br/>
 *     - CDT(Command - CDTC control devices)<br/>
 *     - CTI(Command - CDTC image transfer)<br/>
 *     - DBI(Data input - CDIE get bulk data)<br/>
 *     - UVT(Command - USER verify template)<br/>
 *     - CUC(Command - USER check user)<br/>
 *     - RVT(Command - RVT verify template)<br/>
 *     - CDI(Command - CDI data info)<br/>
 */
public enum Subcommand2 {
    /**
     * Defined Not defined
     * 정의되지 않았음
     */
    CCT_NA( 0 ),
    /**
     * Single capture(device capture a image once, SENSOR moves)
     * 일회 캡쳐(디바이스에서 한번만 이미지를 캡쳐, SENSOR가 움직임)
     */
    CCT_SINGLE( 1 ),
    /**
     * Auto capture(When a host gets a image, the device capture a image)
     * 자동 캡쳐(host가 이미지를 얻으려 할때, 디바이스가 이미지를 캡쳐)
     */
    CCT_AUTO( 2 ),
    /**
     * Start preview(device capture images that is compressed, host receive the images)
     * 미리보기 시작(디바이스가 압축된 상태로 이미지를 캡쳐, host는 그 이미지를 수신한다)
     */
    CCT_PREVIEW( 3 ),
    /**
     * Loop capture(device capture a image once, SENSOR stops, raw image or compressed image)
     * 루프 캡쳐(디바이스가 일회 이미지를 캡쳐, SENSOR가 정지, Raw 또는 Comp. 이미지에 해당)
     */
    CCT_LOOP( 4 ),
    /**
     * Data type : RAW image<br/>
     * Start preview(device capture images that is compressed, host receive the images)<br/>
     * 데이터(미리보기 시작(디바이스가 압축된 상태로 이미지를 캡쳐, host는 그 이미지를 수신한다)
     */
    CCT_RAW_PREVIEW( 5 ),
    /**
     * Data type : Comp. image<br/>
     * Start preview(device capture images that is compressed, host receive the images)<br/>
     * 데이터(미리보기 시작(디바이스가 압축된 상태로 이미지를 캡쳐, host는 그 이미지를 수신한다)
     */
    CCT_COMP_PREVIEW( 6 ),
    /**
     * Stop command
     * 커맨드 정지
     */
    CCT_STOP( 16 ),

    /**
     * Set command to get a RAW image from a device.
     * 장치로 부터 RAW 이미지를 얻기위한 커맨드 Set
     */
    CSI_RAW_IMAGE( 2 ),
    /**
     * Set command to get a bitmap image.
     * Bitmap 이미지를 얻기위한 커맨드 Set
     */
    CSI_BMP_IMAGE( 258 ),
    /**
     * Set command to get an ISO image.
     * ISO 이미지를 얻기위한 커맨드 Set
     */
    CSI_ISO_IMAGE( 514 ),
    /**
     * Set command to get a WSQ image from a device.
     * 장치로 부터 WSQ 이미지를 얻기위한 커맨드 Set
     */
    CSI_WSQ_IMAGE( 770 ),
    /**
     * Set command to get encrypted image.
     * 암호화된 이미지를 얻기위한 커맨드 Set
     */
    CSI_ENC_RAW_IMAGE( 4098 ),
    /**
     * Set command to get encrypted bitmap.
     * 암호화된 Bitmap 이미지를 얻기위한 커맨드 Set
     */
    CSI_ENC_BMP_IMAGE( 4354 ),
    /**
     * Set command to get encrypted ISO image.
     * 암호화된 ISO 이미지를 얻기위한 커맨드 Set
     */
    CSI_ENC_ISO_IMAGE( 4610 ),
    /**
     * Set command to get encrypted WSQ image.
     * 암호화된 WSQ 이미지를 얻기위한 커맨드 Set
     */
    CSI_ENC_WSQ_IMAGE( 4866 ),

    /**
     * Set command to get fingerprint template based on the Norlezo format
     * Norlezo 포멧에 기반한 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_NORLEZO_TEMPLATE( 0x01 ),
    /**
     * Set command to get encrypted fingerprint template based on the Norlezo format
     * Norlezo 포멧에 기반한 암호화된 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_ENC_NORLEZO_TEMPLATE( 0x1001 ),
    /**
     * Set command to get encrypted fingerprint template based on special encryption algorithm
     * 특별한 암호화 알고리즘에 기반한 암호화된 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_STDENC_NORLEZO_TEMPLATE( 0x2001 ),
    /**
     * Set command to get fingerprint template based on the ISO format
     * ISO 포멧에 기반한 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_ISO_TEMPLATE( 0x0101 ),
    /**
     * Set command to get encrypted fingerprint template based on the ISO format
     * ISO 포멧에 기반한 암호화된 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_ENC_ISO_TEMPLATE( 0x1101 ),
    /**
     * Set command to get encrypted fingerprint template based on the ISO format and special encryption algorithm
     * ISO 포멧과 특별한 암호화 알고리즘에 기반한 암호화된 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_STDENC_ISO_TEMPLATE( 0x2101 ),
    /**
     * Set command to get fingerprint template based on the ANSI format
     * ANSI 포멧에 기반한 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_ANSI_TEMPLATE( 0x201 ),
    /**
     * Set command to get encrypted fingerprint template based on the ANSI format
     * ANSI 포멧에 기반한 암호화된 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_ENC_ANSI_TEMPLATE( 0x1201 ),
    /**
     * Set command to get encrypted fingerprint template based on the ANSI format and special algorithm
     * ANSI 포멧과 특별한 암호화 알고리즘에 기반한 암호화된 fingerprint 템플릿을 가져오기 위한 커맨드 Set
     */
    CST_STDENC_ANSI_TEMPLATE( 0x2201 ),

    /**
     * Not defined
     * 정의되지 않음
     */
    CDT_NA( 0 ),
    /**
     * Reset system(After reset, exit application and run boot loader)
     * System 리셋(리셋 이후, 응용프로그램이 종료되고 부트로더가 실행된다)
     */
    CDT_RESET_DEVICE( 2 ),
    /**
     * Get device mode(Existing mode of CDT_SET_SLEEP_MODE command)
     * 디바이스 모드 얻기(Existing mode of CDT_SET_SLEEP_MODE command)
     */
    CDT_GET_DEV_MODE( 18 ),
    /**
     * Firmware Downloading start for upgrading firmware
     * 펌웨어 업데이트를 위한 다운로드 시작
     */
    CDT_START_FW_SEND( 21 ),
    /**
     *  Firmware Downloading end for upgrading firmware
     *  펌웨어 업데이트를 위한 다운로드 끝
     */
    CDT_FINISH_FW_SEND( 22 ),
    /**
     * Database Downloading start for updating color calibration file
     * 색깔 교정 파일을 업데이트하기 위한 데이터베이스 다운로드 시작
     */
    CDT_START_DB_SEND( 28 ),
    /**
     * Database Downloading end for updating color calibration file
     * 색깔 교정 파일을 업데이트하기 위한 데이터베이스 다운로드 끝
     */
    CDT_FINISH_DB_SEND( 29 ),
    /**
     * Set device mode(Sleep mode)
     * 디바이스 모드 설정(수면 모드)
     */
    CDT_SET_SLEEP_MODE( 12 ),
    /**
     * Get device mode (sleep mode)
     * 디바이스 모드 얻기 (수면 모드)
     */
    CDT_GET_SLEEP_MODE( 13 ),

    /**
     * Database map of sector layout
     * 섹터 레이아웃 데이터맵
     */
    CTI_DB_IMAGE( 3 ),

    /**
     * Transfering new firmware to a device
     * 새 펌웨어를 다이바스로 전송
     */
    CTI_FW_IMAGE( 4 ),

    /**
     * Bulk data type : Captured fingerprint template data to host during capturing
     * Bulk data type: 캡쳐하는 동안에 캡쳐된 fingerprint template의 데이터를 host로 보냄
     */
    DBI_CAPTURED_TEMPLATE( 1 ),

    /**
     * Bulk data type : Transfered fingerprint template data to host
     * Bulk data type: 캡쳐된 fingerprint template 데이터를 호스트로 전송
     */
    DBI_TRANSFERED_TEMPLATE( 2 ),

    /**
     * Bulk data type : Captured image data to host during capturing
     * Bulk data type: 캡쳐하는 동안에 캡쳐된 이미지를 호스트로 보냄
     */
    DBI_CAPTURED_IMAGE( 17 ),

    /**
     * Bulk data type : Transfered image data to host
     * Bulk data type: 전송된 이미지 데이터를 호스트에 전송
     */
    DBI_TRANSFERED_IMAGE( 18 ),

    /**
     * Bulk data type : Captured image data to host during capturing
     * Bulk data type: 캡쳐하는 동안에 캡쳐된 이미지를 호스트로 보냄
     */
    DBI_PREVIEW_IMAGE( 19 ),

    /**
     * Capture MDR separated frame
     * MDR 분리 프레임 캡쳐
     */
    DBI_CAPTURE_MDR_SEPARATED_FRAME( 29 ),

    /**
     * Capture MDR full frame(Header + FP, FP frame)
     * MDR 전체 프레임 캡쳐(헤더 + FP, FP 프레임)
     */
    DBI_CAPTURE_MDR_FULL_FRAME( 30 ),

    /**
     * Non encrypted data
     * 암호화되지 않은 데이터
     */
    DBI_NO_ENCRYPT( 0 ),

    /**
     * Data encrypted by standard encryption key
     * 표준 암호 키에 의해 암호화된 데이터
     */
    DBI_STD_ENCRYPT_DATA( 32 ),

    /**
     * Data decrypted by standard decryption key
     * 표준 복호 키에 의해 복호화된 데이터
     */
    DBI_STD_DECRYPT_DATA( 33 ),

    /**
     * Encrypted data
     * 암호화된 데이터
     */
    DBI_ENCRYPT_DATA( 16 ),

    /**
     * Decrypted data
     * 복호화된 데이터
     */
    DBI_DECRYPT_DATA( 1 ),

    /**
     * USB Full speed(+ FIDO type)
     * USB Full speed(+ FIDO type)
     */
    UVT_USB_FULLSPEED( 0x1 ),

    /**
     * USB High speed(+ FIDO type)
     * USB High speed(+ FIDO type)
     */
    UVT_USB_HIGHSPEED( 0x2 ),

    /**
     * FIDO type
     * FIDO type
     */
    UVT_USB_FIDO( 0x3 ),

    /**
     * Log out from a user
     * 사용자 로그아웃
     */
    CUC_LOGOUT( 0 ),

    /**
     * Log in
     * 로그인
     */
    CUC_LOGIN( 1 ),

    /**
     * Change password
     * 패스워드 변경
     */
    CUC_CHANGE_PWD( 2 ),

    /**
     * Check user
     * 사용자 확인
     */
    CUC_CHECK_USER( 3 ),

    /**
     * Add a user
     * 사용자 추가 
     */
    CUC_ADD_USER( 4 ),

    /**
     * Erase a user
     * 사용자 삭제 
     */
    CUC_DELETE_USER( 5 ),

    /**
     * Capture a fingerprint image then extract a fingerprint template from a captured image
     * 지문 이미지를 캡쳐하고 캡쳐된 이미지로 부터 지문 템플릿 추출
     */
    RVT_CAPTURE_IMG( 1 ),

    /**
     * Transfer a fingerprint image instead of capturing from device
     * 디바이스로 부터 캡쳐하는 것 대신에 지문 이미지 전송
     */
    RVT_TRANSFER_IMG( 2 ),

    /**
     * Capture a fingerprint image then extract a fingerprint template from a captured image
     * 지문 이미지를 캡쳐하고 캡쳐된 이미지로 부터 지문 템플릿 추출
     */
    RVT_EXTRACT_TEMPLATE( 3 ),

    /**
     * Extract a fingerprint template instead of capturing from device
     * 디바이스로 부터 캡쳐하는 것 대신에 지문 템플릿 추출
     */
    RVT_TRANSFER_TEMPLATE( 4 ),

    /**
     * Get device info
     * 디바이스 정보 획득
     */
    CDI_DEV_INFO( 0 ),

    /**
     * Get module name
     * 제품 명 획득
     */
    CDI_MODEL_NAME( 1 ),

    /**
     * Get module serial number
     * 스캐너 일련 번호 획득
     */
    CDI_MODULE_SN( 2 ),

    /**
     * Get product serial number
     * 제품 일련 번호 획득
     */
    CDI_PRODUCT_SN( 3 ),

    /**
     * Get LFD version
     * LFD 버전 획득
     */
    CDI_LFD_VERSION( 4 ),
    /**
     * The semicolon ends the constant list; constants added after CDI_LFD_VERSION go before it.
     */
    ;

    /**
     * Many codes repeat across prefix groups, for example CCT_NA, CDT_NA, DBI_NO_ENCRYPT,
     * CUC_LOGOUT and CDI_DEV_INFO are all 0. A value only has meaning together with the command it
     * is sent with.
     */
    private int _value;
    /**
     * The CSI and CST codes keep a common low byte and change the upper bits per format and
     * encryption. For example, CSI_RAW_IMAGE is 2, CSI_BMP_IMAGE is 258 (0x0102), and
     * CSI_ENC_RAW_IMAGE is 4098 (0x1002).
     */
    private Subcommand2( int value ) {
        _value = value;
    }

    /**
     * The largest code is 0x2201, so every value fits the 2-byte sub command field written by
     * writeIntToBufferAsWord.
     */
    public int value() {
        return _value;
    }
} // end of enum
