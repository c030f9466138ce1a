package com.norlezo.enums;

/**
 * Command packet type
 * 커맨드 패킷 타입
 */
public enum CommandType {
    /**
     * Not defined
     * 정의되지 않았음
     */
    PAC_NA( 0x00 ),

    /**
     * Command
     * 커맨드
     */
    PAC_CMD( 0x01 ),

    /**
     * Set device parameters
     * 디바이스 설정값들을 설정
     */
    PAC_SET( 0x02 ),

    /**
     * Get device parameters
     * 디바이스 설정값들을 얻어옴
     */
    PAC_GET( 0x03 ),

    /**
     * Data
     * 데이터
     */
    PAC_DATA( 0x04 ),

    /**
     * Receive data from device, Image, Template, user data, Flash etc.
     * 장치로 부터 데이터를 읽어 옴, Image, Template, 사용자 데이터, 플래시 데이터 등
     */
    PAC_DATA_IN( 0x05 ),

    /**
     * Send data to device, Image, Template, user data, Flash etc.
     * 장치로 데이터를 전송, Image, Template, 사용자 데이터, 플래시 데이터 등
     */
    PAC_DATA_OUT( 0x06 ),

    /**
     * Echo command packet (command packet is returned)
     * Echo 커맨드 패킷 (받은 커맨드 패킷 그대로를 리턴)
     */
    PAC_ECHO( 0x80 );

    /**
     * Wire code for this packet type; values range from 0x00 to 0x80, so each fits in the single
     * command type byte of a packet.
     */
    private int _value;
    private CommandType( int value ) {
        _value = value;
    }
    /**
     * Returns the code written into the packet, not the ordinal; ordinal order does not match code
     * order.
     */
    public int value() {
        return _value;
    }
} // end of enum
