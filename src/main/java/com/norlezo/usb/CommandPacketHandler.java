package com.norlezo.usb;

/**
 * Command packet handling class<br/>
 *     - The communication between the client and the device that is controlled by norlezo controller, use the packet that is defined by Norlezo(64 bytes).<br/>
 *     - Command packet structure(64 bytes):[report id(1byte)] + [command type(1byte)] + [command(1byte)] + [sub command(2byte)] + [reserved(13byte)] + [real data(0~48byte)]<br/>
 *
 * 커맨드 패킷 핸들링 클래스<br/>
 *     - NorlezoController에 의해 제어되는 단말기와 클라이언트 통신은, Suprema에 의해 정의된 패킷을 사용한다.(64바이트)<br/>
 *     - 커맨드 패킷 구조(64바이트) : [Report ID(1바이트)] + [커맨드 타입(1바이트)] + [Command(1byte)] + [Sub Command(2byte)] + Reserved(13byte) + [실 데이터(0~48byte)]<br/>
 */
public class CommandPacketHandler {
    /**
     * Report ID
     */
    public int reportID = 0;

    /**
     * Type of Command packet
     */
    public int commandType = 0;

    /**
     * Main command
     */
    public int command = 0;

    /**
     * Sub command
     */
    public int subcommand = 0;

    /**
     * Error, ref: CsResult
     */
    public int error = 0;

    /**
     * Frame info
     */
    public FrameInfo frameInfo;

    /**
     * frameInfo is created here so that readByteArray can fill its fields without a null check.
     */
    public CommandPacketHandler() {
        frameInfo = new FrameInfo();
    }

    /**
     * Frame structure start <br/>
     * 디바이스 정보 구조체 시작
     */
    public class FrameDevInfo  {
        /**
         * 시작 2 byte ReturnDataSize이후 데이터 블록 마커.
         * 마커가 기대한 값이면 frame_dev_info 이하의 값들을 데이터를 해석할 수 있다.
         */
        public byte marker[];

        /**
         * 캡처된 이미지의 순서번호
         */
        public int seqNo;

        /**
         * 라즈베리파이 부팅시 지정된 값으로부터 이미지가 캡처될 때까지의 시간(mSec)
         */
        public long timeStamp;

        /**
         * Reserved~
         */
        public int frameType;

        /**
         * 이미지 캡처 시 노출(Exposure)값
         */
        public int exposure;

        /**
         * 이미지 캡처 시 이득(Gain)값
         */
        public int gain;

        /**
         * 이미지캡처 시 전류가 센서에 연결 되었는지 여부
         * 0 : 안되었음, 1: 센서에 연결되었음
         */
        public int touchOn;

        /**
         * 이미지 캡처 시 FP센서에 손가락 유무
         * 0 : 안 놓았음, 1: 손가락이 놓여있음
         */
        public int fingerOn;

        /**
         * Reserved(byte accesss 위해 더미 추가)
         */
        public int reserved;

        /**
         * The marker always holds exactly 2 bytes, because readByteArray writes into indexes 0 and
         * 1.
         */
        public FrameDevInfo() {
            marker = new byte[2];
        }
    }
    
    /**
     * Frame structure end<br/>
     * 프레임 구조체 끝
     */

    public class FrameInfo {

        /**
         * Length of bulk data.<br/>
     * 벌크 데이터 길이
         */
        public int dataSize;

        /**
         * Width of bulk data.
     * 벌크 데이터 넓이
         */
        public int width;

        /**
         * Height of bulk data.
     * 벌크 데이터 높이
         */
        public int height;

        /**
         * Device Info Structure
         */
        public FrameDevInfo frameDevInfo;

        /**
         * frame_dev_info 시작 후 frame_dev_info_len 까지의 길이(#byte) 
         * variant 바이트들에 대한 검색을 위해 가변적으로 값이 변경될 수 있다.
         */
        public int frameInfoLen;

        /**
         * frameDevInfo is created eagerly, since readByteArray writes into it directly.
         */
        public FrameInfo() {
            frameDevInfo = new FrameDevInfo();
            dataSize = width = height = 0;
        }
    }

    /**
     * Parsing Comand Packet .<br/>
     * 커맨드 패킷을 파싱한다.<br/>
     *     - report id(byte, 1), command type(byte, 1), command(byte, 1), sub command(word, 2), error(byte, 1)
     * @param packetBufRaw raw packet; ignored when null or shorter than 36 bytes
     */
    public void readByteArray(byte packetBufRaw[]) {
         // The offsets follow the layout in the class comment: 6 header bytes, then 12 frame-size
         // bytes, then the device info starting at offset 18.
         int i = 0;

        // The last field read ends at offset 36 (the 2-byte field at 34). A shorter or null buffer
        // leaves all fields unchanged instead of throwing.
        if (packetBufRaw == null || packetBufRaw.length < 36) {
            return;
        }

        // Single bytes are sign-extended, so a wire byte of 0xFF reads as -1 in this field and in
        // the other 1-byte fields.
        reportID = packetBufRaw[i];
        i++;
        commandType = packetBufRaw[i];
        i++;
        command = packetBufRaw[i];
        i++;
        // Sub command is big-endian and unsigned, so the bytes 0x01 0x02 give 258.
        subcommand = CommandPacketHandler.read2BytesAsInt(packetBufRaw, i);
        i += 2;
        error = packetBufRaw[i];
        i++;

        //frameInfo
        frameInfo.dataSize = CommandPacketHandler.read4BytesAsInt( packetBufRaw, i);
        i += 4;
        frameInfo.width = CommandPacketHandler.read4BytesAsInt(packetBufRaw,i);
        i += 4;
        frameInfo.height = CommandPacketHandler.read4BytesAsInt(packetBufRaw,i);
        i += 4;

        /**
         * Frame Device Info Start; offset=18
         */
        frameInfo.frameDevInfo.marker[0] = packetBufRaw[i];
        i ++;
        frameInfo.frameDevInfo.marker[1] = packetBufRaw[i];
        i ++;
        frameInfo.frameDevInfo.seqNo = CommandPacketHandler.read2BytesAsInt(packetBufRaw, i);
        i += 2;
        // Read as an int, then widened to long, so a timestamp at or above 2^31 becomes negative.
        // read4BytesAsLong would keep it unsigned.
        frameInfo.frameDevInfo.timeStamp = CommandPacketHandler.read4BytesAsInt( packetBufRaw, i);
        i += 4;
        frameInfo.frameDevInfo.frameType = CommandPacketHandler.read2BytesAsInt( packetBufRaw, i);
        i += 2;
        frameInfo.frameDevInfo.exposure = CommandPacketHandler.read2BytesAsInt( packetBufRaw, i);
        i += 2;
        frameInfo.frameDevInfo.gain = packetBufRaw[i];
        i ++;
        frameInfo.frameDevInfo.touchOn = packetBufRaw[i];
        i ++;
        frameInfo.frameDevInfo.fingerOn = packetBufRaw[i];
        i ++;
        frameInfo.frameDevInfo.reserved = packetBufRaw[i];
        i ++;
        frameInfo.frameInfoLen = CommandPacketHandler.read2BytesAsInt( packetBufRaw, i);
        i += 2;

        /**
         * Frame Device Info End
         */
    }

    /**
     * Make Comand Packet .<br/>
     * 커맨드 패킷을 만든다. <br/>
     *     - real data size must be more than 0 byte, so size has to be reportID(byte, 1) + commandType(byte, 1) + command(byte, 1) + subCommand(word, 2) + reserved(byte, 1) = 6byte, more than 6bytes.
     * @param size packet buffer's maximum size. packet buffer 최대 크기
     * @return packetbuf<br/>
     *     - report id(byte,1)<br/>
     *     - command type(byte,1)<br/>
     *     - command(byte,1)<br/>
     *     - sub command(word,2)<br/>
     *     - reserved(byte,9)<br/>
     *     - real data(size - 14, byte)<br/>
     */
    public byte[] toByteArray(int size) {
         // The header occupies bytes 0 to 4; every byte after that stays zero because Java
         // zero-fills new arrays.
         int i = 0;

        // size must be at least 5, or the writes below throw ArrayIndexOutOfBoundsException.
        byte packetBufRaw[] = new byte[size];

        CommandPacketHandler.writeIntToBufferAsByte(packetBufRaw,i,this.reportID);
        i++;
        CommandPacketHandler.writeIntToBufferAsByte(packetBufRaw,i,this.commandType);
        i++;
        CommandPacketHandler.writeIntToBufferAsByte(packetBufRaw,i,this.command);
        i++;
        // Big-endian, so subcommand 0x2201 is written as the bytes 0x22 and 0x01.
        CommandPacketHandler.writeIntToBufferAsWord(packetBufRaw,i,this.subcommand);
        i+=2;

        return packetBufRaw;
    }

    /**
     * Write integer array to byte array as word<br/>
     * integer <br/>
     * ITEM 단 하나를 startIndex로 찾은 위치로부터 word(2byte) 길이만큼으로 변환. endianness 따라야 함(default: big)<br/>
     * @param startIndex Position of starting to write integer array in byte array.
     * @param item integer
     */
    public static void writeIntToBufferAsWord(byte packetBuf[], int startIndex, int item){
         int i = 0;

        for (i=0; i < 2; i++) {
            // With i = 0 this stores the high byte and with i = 1 the low byte, so 258 becomes
            // 0x01 0x02. Bits above 16 are dropped.
            packetBuf[startIndex+i] = (byte)( (item>> 8*(1-i)) & 0x00FF );
        }
    }

    /**
     * Write integer to byte array as 1 byte.<br/>
     * ITEM을 byte array package buffer의 startIndex로 찾은 위치로부터 1 byte 길이만큼으로 변환.<br/>
     * (endianness따라야 함) 단 하나만 변환 - 접근할 수 있어야 함.(default: big)
     * @param packetBuf package buffer to write integer as 1 byte and specified position. represent as byte.
     * @param startIndex Position of starting to write integer array in byte array.
     * @param item integer 
     */
    public static void writeIntToBufferAsByte(byte packetBuf[], int startIndex, int item) {
        // Only the low 8 bits are kept, so 0x1FF is stored as 0xFF.
        packetBuf[startIndex] = (byte)item; 
    }

    /**
     * Write byte array's item to byte array as 1 byte. <br/>
     * byte array ITEM 단 하나를 byte array PACKETBUFFER의 startindex로 찾은 위치로부터 1 byte 길이만큼으로 변환<br/>
     * (endianness 따라야 함) 단 하나만 변환- 접근 할 수 있어야 함(default : big)
     * @param packetBuf package buffer to write integer as 1 byte and specified position. represent as byte.
     * @param startIndex Position of starting to write integer array in byte array.
     * @param item byte 
     */
    public static void writeByteToBuffer(byte packetBuf[], int startIndex, byte item) {
        packetBuf[startIndex] = item; 
    }

    /**
     * Extract integer from byte array with 4 bytes.
     * @param buf byte array
     * @param startIndex buffer's starting poisition to read.
     * @return integer
     */
    public static int read4BytesAsInt(byte buf[], int startIndex) {
         int data = 0,i =0;

        for (i=0; i < 4; i++) {
            // Masking with 0xFF stops sign extension, so the bytes 00 00 01 00 give 256 and FF FF
            // FF FF gives -1.
            data |= (buf[startIndex+i] & 0xFF) << 8 * ((3-i));
        }

        return data;
    }

    /**
     *
     * Extract long from byte array with 4 bytes.
     * @param buf byte array
     * @param startIndex buffer's starting poisition to read
     * @return long
     */

    public static long read4BytesAsLong(byte buf[], int startIndex) {
         long data = 0;
         int i = 0;

        for (i=0; i < 4; i++) {
            // The cast to long happens before the shift, so the bytes FF FF FF FF give 4294967295
            // rather than -1.
            data |= (long)(buf[startIndex+i] & 0xFF) << 8 * ((3-i));
        }

        return data;
    }

    /**
     * Extract integer in byte array with 2byte. <br/>
     * BUF 의 슬롯 포인트를 STARTINDEX로 찾은 후 그 위치로부터 word(2byte) 만큼을 integer로 변환한다.<br/>
     * word는 2byte-long unsigned short이다.
     * @param buf byte array
     * @param startIndex buffer's starting poisition to read.
     * @return integer
     */
    public static int read2BytesAsInt(byte buf[], int startIndex) {
         int data = 0;

        int i = 0;
        for (i=0; i < 2; i++) {
            // The result is always between 0 and 65535; the bytes 0xFF 0xFE give 65534.
            data |= (buf[startIndex+i] & 0xFF) << 8 * ((1-i));
        }

        return data;
    }

    /**
     * Write long to byte array as word.<br/>
     * word <br/>
     * ITEM 단 하나를 startIndex로 찾은 위치로부터 word(2byte) 길이만큼으로 변환. endianness: little<br/>
     * @param startIndex Position of starting to write integer array in byte array.
     * @param item long
     */
    public static void writeLongToBufferAsWord(byte packetBuf[], int startIndex, long item){
        
        for (int i=0; i < 2; i++) {
            // Little-endian, the opposite order from writeIntToBufferAsWord: 258 becomes 0x02
            // 0x01.
            packetBuf[startIndex+i] = (byte)( (item>> 8*i) & 0xFF);
        }
    }

    /**
     * Write long to byte array as integer.<br/>
     * integer <br/>
     * ITEM 단 하나를 startIndex로 찾은 위치로부터 integer(4byte) 길이만큼으로 변환. endianness: little<br/>
     * @param startIndex Position of starting to write integer array in byte array.
     * @param item long
     */
    public static void writeLongToBufferAsInt(byte packetBuf[], int startIndex, long item) {
         int i = 0;

        for (i=0; i < 4; i++) {
            // Little-endian over 4 bytes: 0x01020304 becomes 04 03 02 01, and bits above 32 are
            // dropped.
            packetBuf[startIndex+i] = (byte)( (item>> 8*i) & 0xFF);
        }
    }
}
