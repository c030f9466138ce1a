package com.norlezo.enums;

/**
 * Command
 */
public enum Subcommand {
    /**
     * Reset the image capturing device.
     * 이미지 캡쳐 디바이스를 리셋시킨다
     */
    CDT_RESET_CAMERA( 1 ),

    /**
     * Start the network driver.
     * 네트워크 드라이버를 시작시킨다.
     */
    CDT_START_NETWORK( 5 ),

    /**
     * Stop the network driver.
     * 네트워크 드라이버를 종료시킨다.
     */
    CDT_STOP_NETWORK( 6 ),

    /**
     * Start the WebAPI.
     * WebAPI 드라이버를 시작시킨다.
     */
    CDT_START_WEBAPI( 7 ),

    /**
     * Stop the WebAPI.
     * WebAPI 드라이버를 종료시킨다.
     */
    CDT_STOP_WEBAPI( 8 ),

    /**
     * Run I2C command.
     * I2C 명령을 실행시킨다.
     */
    CDT_I2C_CMD( 9 ),

    /**
     * Run telnet server.
     * 텔넷 서버를 실행시킨다.
     */
    CDT_RUN_TELNET( 10 ),

    /**
     * Set the touch LED's brightness value.
     * 터치(FDU) LED의 밝기 값을 설정한다.
     */
    CDT_TOUCH_LED( 14 ),

    /**
     * Set the booting mode as a cloner.
     * 클로너 모드로 부팅 시킨다.
     */
    CDT_CLONER_BOOT( 15 ),

    /**
     * Start factory mode.
     * 팩터리 모드로 시작한다.
     */
    CDT_START_FACTORY_MODE( 16 ),

    /**
     * Stop factory mode.
     * 팩터리 모드를 종료한다.
     */
    CDT_STOP_FACTORY_MODE( 17 ),

    /**
     * Turn on CIS's TP mode.
     * CIS의 TP mode를 시작한다.
     */
    CDT_CIS_TP_ON( 19 ),

    /**
     * Reset touch sensor circuit.
     * 터치 센서를 Reset 시킨다.
     */
    CDT_TOUCH_RESET( 20 ),

    /**
     * Reset configuration.
     * Reset 설정을 초기화시킨다.
     */
    CDT_CONFIG_RESET( 23 ),

    /**
     * Back up configuration.
     * Reset 설정을 백업한다.
     */
    CDT_CONFIG_BACKUP( 27 ),

    /**
     * Mount(true) and unmount(false) mass storage.
     * Mass 스토리지를 마운트(true), 언마운트(false) 시킨다.
     */
    CDT_SET_MASS_STORAGE( 24 ),

    /**
     * Turn on CIS's reverse mode.
     * CIS의 역 모드를 킨다.
     */
    CDT_CIS_REVERSE_ON( 25 ),

    /**
     * Check current of peripherals.(LED, Touch LED, Buzzer, Sensor, Touch, CIS)
     * 주변 장치(LED, Touch LED, Buzzer, Sensor, Touch, CIS)의 전류를 확인한다.
     */
    CDT_FULL_CURRENT_CHECK( 26 ),

    /**
     * Start VSerial
     * VSerial 시작
     */
    CDT_START_VSERIAL( 30 ),

    /**
     * Stop VSerial
     * VSerial 종료
     */
    CDT_STOP_VSERIAL( 31 ),

    /**
     * Find optimum exposure value, CVT_TOUCH_THRES_VAL, CVT_LFD_HIST_RATIO command can be used after executing this command.
     * 최적 노출값을 찾는다. 이 커맨드를 실행 후, CVT_TOUCH_THRES_VAL, CVT_LFD_HIST_RATIO 커맨드를 이용하여 그 값을 얻을 수 있다
     */
    CDT_FIND_SAT_EXPOSURE( 32 ),

    /**
     * Check DPI
     * DPI를 확인한다
     */
    CDT_AUTO_DPI_CHECK( 33 ),

    /**
     * Check center position, before execute this commnad, you have to place a finger on the sensor.
     * 중점 위치를 확인한다. 이 커맨드를 실행시키기 전에 반드시 사용자는 센서에 손가락을 놓고 있어야 한다.
     */
    CDT_AUTO_CENTER_CHECK( 34 ),

    /**
     * Stop auto test.
     * Auto 테스트를 강제로 종료한다.
     */
    CDT_ABORT_AUTO_TEST( 35 ),

    /**
     * This command makes device transfer default private data.
     * 이 명령은 device에 저장되어 있는 default private data를 host에게 전송한다.
     */
    CSP_DEFAULT_PRIVATE_DATA( 5 ),

    /**
     * Capture position
     * 캡쳐 위치
     */
    CVT_CAPT_POS( 0 ),

    /**
     * Crop position
     * crop 위치
     */
    CVT_CROP_POS( 1 ),

    /**
     * Configuration of CK010
     * CK010 설정값
     */
    CVT_CONFIG_EXPO( 2 ),

    /**
     * Register(Exposure, Gain, etc.)
     * 레지스터(노출, 개인 등등)
     */
    CVT_REG( 3 ),

    /**
     * Hardware version
     * 하드웨어 버전
     */
    CVT_HW_VER( 4 ),

    /**
     * Board Serial Number
     * 보드 시스템 번호
     */
    CVT_BSN( 5 ),

    /**
     * Module system number
     * 스캐너 시스템 번호
     */
    CVT_SN( 6 ),

    /**
     * Module system number
     * 스캐너 시스템 번호
     */
    CVT_MODULE_SN( 7 ),

    /**
     * Factory information
     * 제조사 정보
     */
    CVT_FAC_INFO( 8 ),

    /**
     * Manufacture ID
     * 제조사 ID
     */
    CVT_CID( 9 ),

    /**
     * MAC address
     * MAC 주소
     */
    CVT_MAC( 10 ),

    /**
     * LED
     * LED
     */
    CVT_LED( 11 ),

    /**
     * Manufacture date
     * 제조일
     */
    CVT_MANUFACT_DATE( 12 ),

    /**
     * Config value of DPI
     * DPI의 Config 값
     */
    CVT_CFG_SCALE_FACTOR( 13 ),

    /**
     * DPI
     * DPI
     */
    CVT_SCALE_FACTOR( 14 ),

    /**
     * Idle touch value
     * 터치 Idle 값
     */
    CVT_IDLE_TOUCH_VAL( 16 ),

    /**
     * Touch value
     * 터치 값
     */
    CVT_TOUCH_VAL( 17 ),

    /**
     * Firmware version
     * 펌웨어 버전
     */
    CVT_FW_VER( 18 ),

    /**
     * CIS's exposure
     * CIS의 노출값
     */
    CVT_CIS_EXPO( 19 ),

    /**
     * CIS position
     * CIS 위치
     */
    CVT_CIS_POS( 20 ),

    /**
     * CIS version
     * CIS 버전
     */
    CVT_CIS_ID( 21 ),

    /**
     * Touch sensor version
     * 터치 센서 버전
     */
    CVT_TOUCH_ID( 22 ),

    /**
     * Touch mode
     * 터치 모드
     */
    CVT_TOUCH_MODE( 23 ),

    /**
     * Raw image size
     * Raw 이미지 사이즈
     */
    CVT_RAW_SIZE( 24 ),

    /**
     * Compressed image size
     * 압축 이미지 사이즈
     */
    CVT_COMP_SIZE( 25 ),

    /**
     * RTOS name(FVRH_XXXXX)
     * RTOS 이름(FVRH_XXXXX)
     */
    CVT_MODEL_NAME( 32 ),

    /**
     * Memory size
     * 메모리 크기
     */
    CVT_MEMORY_SIZE( 33 ),

    /**
     * Kernel version
     * 커널 버전
     */
    CVT_KERNEL_VERSION( 34 ),

    /**
     * Optimum touch threshold
     * 최적의 터치 값
     */
    CVT_TOUCH_THRES_VAL( 35 ),

    /**
     * Log level
     * Log 출력 레벨
     */
    CVT_LOG_LEVEL( 36 ),

    /**
     * Histogram ratio
     * Histogram 비율
     */
    CVT_LFD_HIST_RATIO( 37 ),

    /**
     * SoC ID
     * SoC ID
     */
    CVT_SOC_ID( 38 ),

    /**
     * Bootloader version
     * Bootloader 버전
     */
    CVT_BOOT_VER( 39 ),

    /**
     * Norflash ID
     * Norflash ID
     */
    CVT_NORFLASH_ID( 40 ),

    /**
     * Raw preview(use command CCT_RAW_PREVIEW)
     * Raw 미리보기(CCT_RAW_PREVIEW 커맨드 사용)
     */
    DBI_RAW_PREVIEW_IMAGE( 20 ),

    /**
     * Comp. preview(use command CCT_COMP_PREVIEW)
     * 압축한 미리보기(CCT_COMP_PREVIEW 커맨드 사용)
     */
    DBI_COMP_PREVIEW_IMAGE( 21 ),

    /**
     * Comp. frame(Cvt supports this format)
     * 압축한 프레임(Cvt가 지원하는 포맷)
     */
    DBI_COMP_BULK_IMAGE( 29 ),

    /**
     * Raw frame(Cvt supports this format)
     * Raw 프레임(Cvt가 지원하는 포맷)
     */
    DBI_RAW_BULK_IMAGE( 30 ),

    /**
     * MDR frame(Cvt doesn't support this format. if you use MDR, you should need Norlezo SDK)
     * MDR 프레임(Cvt가 지원하지 않는 포맷. 만약 이 포맷을 사용하려면, Norlezo SDK를 사용해야 함)
     */
    DBI_MDR_BULK_IMAGE( 31 ),

    /**
     * Raw format
     * Raw 포맷
     */
    MDR_FRAME_TYPE_NONE( 0 ),

    /**
     * Comp. format
     * 압축 포맷
     */
    MDR_FRAME_TYPE_COMP( 1 ),

    /**
     * Raw
     * Raw 포맷
     */
    MDR_FRAME_TYPE_B( 2 ),

    /**
     * Frame with Samp. ID
     * 샘플 번호 프레임
     */
    MDR_FRAME_TYPE_N( 3 ),

    /**
     * Frame with Samp. ID
     * 샘플 번호 프레임
     */
    MDR_FRAME_TYPE_A( 4 ),

    /**
     * Used to get or set transmit packet time.
     */
    CTT_TRANSMIT_TIME( 1 ),

    /**
     * Used to get or set receive packet time.
     */
    CTT_RECEIVE_TIME( 2 );

    /**
     * Codes are not unique across groups: CDT_START_NETWORK and CSP_DEFAULT_PRIVATE_DATA are both
     * 5, CVT_CAPT_POS and MDR_FRAME_TYPE_NONE are both 0, and CTT_TRANSMIT_TIME is 1 like several
     * others.
     */
    private int _value;

    /**
     * Constants from different prefix groups share one enum, so the prefix says which command a
     * value belongs to.
     */
    private Subcommand( int value ) {
        _value = value;
    }

    /**
     * A reverse lookup from an integer to a constant is ambiguous because of shared codes; the
     * caller has to know which group applies. Compare with value() rather than ordinal(), since
     * CDT_CONFIG_BACKUP (27) is declared before CDT_SET_MASS_STORAGE (24) and ordinal order is not
     * code order.
     */
    public int value() {
        return _value;
    }
} // end of enum
