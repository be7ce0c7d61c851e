package com.caldelix.ucontrol.utils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public class ByteUtils {

    private static final String CHARS_ENCODING = "UTF-8";

    /**
     * Insert a boolean in a byte array
     * @param b The boolean value to use
     * @param target The bytes to be modified
     * @param offset The index to insert the flag
     * @param flagIndex The flag to set (0-7). Ex. 2 for the 3rd bit (0, 1, b10, b100...)
     */
    public static void Insert(boolean b, byte[] target, int offset, int flagIndex) {
        target[offset] = BitFlagUtils.SetFlag(target[offset], flagIndex, b);
    }

    /**
     * Insert a byte array into other byte array
     * @param b The array to insert
     * @param target The array to modify
     * @param offset The index to insert the bytes
     */
    public static void Insert(byte[] b, byte[] target, int offset) {
        for (int i=0; i < b.length; i++) {
            target[offset+i] = b[i];
        }
    }

    /**
     * Insert a short in a byte array
     * @param s The short value
     * @param target The byte array to use
     * @param offset The index to insert the short
     */
    public static void Insert(short s, byte[] target, int offset) {
        // true number = first * 256 + second;
        target[offset + 1] = (byte) s;
        target[offset] = (byte) (s >> 8);
    }

    /**
     * Insert an int in a byte array
     * @param i The integer value to use
     * @param target The byte array to use
     * @param offset The index to insert the bytes
     */
    public static void Insert(int i, byte[] target, int offset) {
        // Big-endian order: the most significant byte goes to offset and the least significant to
        // offset+3.
        target[offset+3] = (byte) i;
        target[offset+2] = (byte) (i >> 8);
        target[offset+1] = (byte) (i >> 16);
        target[offset+0] = (byte) (i >> 24);
    }

    /**
     * Insert a long in a byte array
     * @param i The long value to use
     * @param target The byte array to use
     * @param offset The index to insert the bytes
     */
    public static void Insert(long i, byte[] target, int offset) {
        target[offset+7] = (byte) i;
        target[offset+6] = (byte) (i >> 8);
        target[offset+5] = (byte) (i >> 16);
        target[offset+4] = (byte) (i >> 24);
        target[offset+3] = (byte) (i >> 32);
        target[offset+2] = (byte) (i >> 40);
        target[offset+1] = (byte) (i >> 48);
        target[offset+0] = (byte) (i >> 56);
    }

    /**
     * Insert a String in a byte array
     * @param s The string value to use
     * @param target The bytes where to insert the string content
     * @param offset The index where to insert the text
     * @param end The maximum index where the text should be contained in the byte array
     */
    public static void Insert(String s, byte[] target, int offset, int end) {
        // Writes the UTF-8 bytes into [offset, end). The text is cut at end if it is longer.
        byte[] textBytes;
        try {
            textBytes = s.getBytes(CHARS_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // If the encoding is unavailable, only the terminator is written.
            textBytes = new byte[0];
        }
        int tp = offset;
        while (tp < end) {
            // A 0x0A terminator is written right after the text, but only if it stops before end.
            // Text that fills the range has no terminator.
            if (tp >= textBytes.length + offset) {
                target[tp] = (byte) 0x0A;
                break;
            } else {
                target[tp] = textBytes[tp-offset];
            }
            tp++;
        }
    }

    public static boolean FetchBoolean(byte[] b, int offset, int flagIndex) {
        return BitFlagUtils.IsFlagSet(b[offset], flagIndex);
    }

    public static byte[] FetchByteArray(byte[] b, int offset, int length) {
        byte[] content = new byte[length];

        for (int i=0; i < length; i++) {
            content[i] = b[offset+i];
        }

        return content;
    }

    public static short FetchShort(byte[] b, int offset) {
        short number = 0;
        // Masking with 0xFF stops a negative byte from sign-extending over the high bits.
        number |= b[offset] & 0xFF;
        number <<= 8;
        number |= b[offset+1] & 0xFF;
        return number;
    }

    public static int FetchInt(byte[] b, int offset) {
        int number = 0;
        // The shift follows each of the first three bytes, so byte 0 ends in bits 24-31. For
        // example, [0, 0, 1, 2] gives 258.
        for (int i = 0; i < 3; i++) {
            number |= b[offset + i] & 0xFF;
            number <<= 8;
        }
        number |= b[offset + 3] & 0xFF;

        return number;
   }

    public static long FetchLong(byte[] b, int offset) {
        long number = 0;
        for (int i = 0; i < 7; i++) {
            number |= b[offset + i] & 0xFF;
            number <<= 8;
        }
        number |= b[offset + 7] & 0xFF;

        return number;
   }

    public static String FetchString(byte[] b, int offset, int end) {
        // Reads up to end inclusive, stopping at the first 0x0A, and decodes the bytes as UTF-8,
        // the encoding that Insert writes.
        int index = 0;
        for (int i=0; i < end-offset+1; i++) {
            byte currentByte = b[offset+i];
            if (currentByte == 0x0A) {
                break;
            } else {
                index++;
            }
        }
        return new String(b, offset, index, Charset.forName(CHARS_ENCODING));
    }

    /**
     * Round-trip self-check using each type's maximum value. The 8-byte buffer is sized for the
     * long.
     */
    public static final void main(String[] args) {
        byte[] b = new byte[8];
        Insert(Short.MAX_VALUE, b, 0);
        if (FetchShort(b, 0) != Short.MAX_VALUE) {
            System.out.println("FAIL");
            return;
        }
        Insert(Integer.MAX_VALUE, b, 0);
        if (FetchInt(b, 0) != Integer.MAX_VALUE) {
            System.out.println("FAIL");
            return;
        }
        Insert(Long.MAX_VALUE, b, 0);
        if (FetchLong(b, 0) != Long.MAX_VALUE) {
            System.out.println("FAIL");
            return;
        }

        System.out.println("SUCCESS");
    }
}
