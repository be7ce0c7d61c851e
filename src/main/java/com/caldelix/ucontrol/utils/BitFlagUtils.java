package com.caldelix.ucontrol.utils;

/** Some utils to insert and retrieve boolean values as single bits in a byte */
public class BitFlagUtils {

    public static boolean IsFlagSet(byte b, int flagIndex) {
        // flagValue becomes 2^flagIndex. For example, index 7 gives 128. An index of 8 or more
        // gives a mask outside the byte, so the result is always false.
        int flagValue = 1;
        for (int i = 0; i < flagIndex; i++) {
            flagValue *= 2;
        }

        // A byte with bit 7 set is negative, but ANDing with 128 still yields +128, so the > 0
        // test holds.
        return (b & flagValue) > 0;
    }

    /**
     * @param bits The byte where to set the flag
     * @param flagIndex The flag to set (0-7). Ex. 2 for the 3rd bit (0, 1, b10, b100...)
     * @param isSet Whether to set the flag to 1.
     * @return The modified byte
     */
    public static byte SetFlag(byte bits, int flagIndex, boolean isSet) {
        int flagValue = 1;
        for (int i = 0; i < flagIndex; i++) {
            flagValue *= 2;
        }

        if (isSet) {
            // The cast back to byte drops bits above 7. For example, SetFlag(1, 2, true) returns
            // 5.
            return (byte) (bits | flagValue);
        } else {
            return (byte) (bits & ~flagValue);
        }
    }

}
