/*
 * Checks that ByteArrayHandler writes and reads 4-byte and 2-byte values at given offsets, least
 * significant byte first.
 */
package com.norlezo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteArrayHandlerTest {

    @Test
    public void valuesAreWrittenAndReadLittleEndian() {
        byte[] buf = new byte[7];
        ByteArrayHandler.writeLongToBufferAsInt(buf, 1, 0xFEDCBA98L);
        ByteArrayHandler.writeIntToBufferAsWord(buf, 5, 0xBEEF);

        // Offset 0 stays untouched; the int fills offsets 1 to 4 and the word 5 to 6, lowest byte
        // first.
        assertArrayEquals(new byte[] { 0, (byte) 0x98, (byte) 0xBA, (byte) 0xDC, (byte) 0xFE, (byte) 0xEF, (byte) 0xBE }, buf);
        assertEquals(0xFEDCBA98L, ByteArrayHandler.read4BytesAsLong(buf, 1));
        assertEquals(0xBEEF, ByteArrayHandler.read2BytesAsInt(buf, 5));
    }
}
