/*
 * Writes and reads little-endian integer fields in byte arrays, lowest byte at startIndex; writers
 * keep only the low bytes and readers return unsigned values.
 */
package com.norlezo.util;

public class ByteArrayHandler{
	
	/**
	 * value의 하위 4 byte를 buf의 startIndex부터 4byte에 little-endian으로 assign
	 */
	public static void writeLongToBufferAsInt(byte[] buf, int startIndex, long value){
		for( int i=0; i<4; i++){
			buf[startIndex+i] = (byte)( ((value >> (i*8)) & 0xff));
		}
	}
	
	/**
	 * Keeps only the low 16 bits: 0x12345 writes 0x45 then 0x23.
	 */
	public static void writeLongToBufferAsWord(byte[] buf, int startIndex, long value){
		for( int i=0; i<2; i++){
			buf[startIndex+i] = (byte)( ((value >> (i*8)) & 0xff));
		}
	}
	
	public static void writeIntToBufferAsWord(byte[] buf, int startIndex, int value){
		for( int i=0; i<2; i++){
			buf[startIndex+i] = (byte)( ((value >> (i*8)) & 0xff));
		}
	}
	
	public static void writeIntToBufferAsByte(byte[] buf, int startIndex, int value){
		buf[startIndex] = (byte)value;
	}
	
	public static void writeByteToBuffer(byte[] buf, int startIndex, byte value){
		buf[startIndex] = value;
	}

	public static long read4BytesAsLong(byte[] buf, int startIndex){
		long result=0;
	
		for( int i=0; i<4; i++){
			// Masking each byte with 0xff before shifting stops sign extension, so bytes FF FF FF
			// FF give 4294967295, not -1.
			result|=(((long)((buf[startIndex+i]) & 0xff)) << (i*8));
		}

		return result;
	}

	public static int read2BytesAsInt(byte[] buf, int startIndex) {
		int result=0;
	
		for( int i=0; i<2; i++){
			result|=(((buf[startIndex+i]) & 0xff) << (i*8));
		}

		return result;
	}
}
