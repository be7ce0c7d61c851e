/*
 * Carries one typed character, which sits at byte 4 after the two-byte code header that both
 * constructors write.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class TypeCharMessage extends Message {

    public static final byte CODE = (byte) 0x12;

    TypeCharMessage(byte[] rawBytes) {
        this.bytes = rawBytes;
        this.bytes[0] = CODE;
        this.bytes[1] = CODE;
    }

    TypeCharMessage(char character) {
        this.bytes[0] = CODE;
        this.bytes[1] = CODE;

        setCharacter(character);
    }

    /**
     * The four-byte read is cast back to char, keeping only the low 16 bits, which is where
     * setCharacter's widened int puts the character.
     */
    public char getCharacter() {
        return (char) ByteUtils.FetchInt(bytes, INDEX_CHARACTER);
    }

    public void setCharacter(char c) {
        // Stored as an int
        ByteUtils.Insert(c, bytes, INDEX_CHARACTER);
    }

    protected static final int INDEX_CHARACTER = 4;

}
