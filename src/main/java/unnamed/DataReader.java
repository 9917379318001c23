/*
 * Reads primitives from a DataInputStream without ever throwing. Any exception, including end of
 * stream, yields the default value: zero or false. Multi-byte values are read little-endian and
 * assembled through the big-endian packers.
 */
package unnamed;

import java.io.DataInputStream;

public class DataReader {
    /**
     * Puts b1 in the most significant position. For example, 0x12, 0x34, 0x56, 0x78 gives
     * 0x12345678.
     */
    public final static int packInt(final byte b1, final byte b2,
                                     final byte b3, final byte b4)
    {
        // Mask each byte to avoid sign extension when widening to int.
        final int b1i = b1 & 0xFF;
        final int b2i = b2 & 0xFF;
        final int b3i = b3 & 0xFF;
        final int b4i = b4 & 0xFF;
        // Big endian
        return ((((((0 << 8) | b1i) << 8) | b2i) << 8) | b3i) << 8 | b4i;
    }
    public final static short packShort(final byte b1, final byte b2){
        int b1i = b1 & 0xFF;
        int b2i = b2 & 0xFF;
        // For example, 0x01 and 0xFF give 0x01FF = 511. A b1 of 0x80 or more gives a negative
        // short.
        return (short) (((short)(((short)0<<8)|b1i)<<8)|b2i); 
    }
    public DataReader() {
    }
    
    public  byte readSafeByte(DataInputStream in) {
        byte b = 0;

        try {
            // A 0 from this method cannot be told apart from a real zero byte.
            b = in.readByte();
        } catch (Exception e) {
        }

        return b;
    }

    
    public   long skipSafe(long n, DataInputStream in) {
        long bytesSkipped = 0L;

        try {
            // Skip may cover fewer than n bytes, so callers should check the returned count.
            bytesSkipped = in.skip(n);
        } catch (Exception e) {
        }

        return bytesSkipped;
    }

    public   boolean readSafeBoolean(DataInputStream in) {
        boolean b = false;

        try {
            b = in.readBoolean();
        } catch (Exception e) {
        }

        return b;
    }

   
    // Reads a little-endian short.
    public   short readSafeShort(DataInputStream in) {
        short s = 0;

        try {
            byte lsb = in.readByte();
            byte msb = in.readByte();
            // Bytes 0x34 then 0x12 give 0x1234. If the second read fails, the first byte has
            // already been consumed and 0 is returned.
            s = packShort(msb, lsb);
        } catch (Exception e) {
        }

        return s;
    }

   
    // Reads a little-endian int.
    public    int readSafeInt(DataInputStream in) {
        int i = 0;

        try {
            byte lsb = in.readByte();
            byte second = in.readByte();
            byte third = in.readByte();
            byte msb = in.readByte();
            // Bytes 0x78, 0x56, 0x34, 0x12 from the stream give 0x12345678.
            i = packInt(msb, third, second, lsb);
        } catch (Exception e) {
        }

        return i;
    }
    
}
