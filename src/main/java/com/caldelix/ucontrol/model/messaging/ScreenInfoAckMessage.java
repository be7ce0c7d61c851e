/*
 * Carries a screen width and height as two big-endian ints after the two-byte code header. Both
 * constructors stamp the code into bytes 0 and 1; the array constructor writes it into the array
 * it is given.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

public class ScreenInfoAckMessage extends Message {

    public static final byte CODE = (byte)0x23;

    ScreenInfoAckMessage(byte[] bytes) {
        this.bytes = bytes;
        this.bytes[0] = CODE;
        this.bytes[1] = CODE;
    }

    ScreenInfoAckMessage(int width, int height) {
        this.bytes[0] = CODE;
        this.bytes[1] = CODE;

        setWidth(width);
        setHeight(height);
    }

    /**
     * Each field spans four bytes, so width fills bytes 4-7 and height bytes 8-11.
     */
    protected static final int INDEX_WIDTH = 4;
    protected static final int INDEX_HEIGHT = 8;

    public int getWidth() {
        return ByteUtils.FetchInt(bytes, INDEX_WIDTH);
    }

    public void setWidth(int width) {
        ByteUtils.Insert(width, bytes, INDEX_WIDTH);
    }

    public int getHeight() {
        return ByteUtils.FetchInt(bytes, INDEX_HEIGHT);
    }

    public void setHeight(int height) {
        ByteUtils.Insert(height, bytes, INDEX_HEIGHT);
    }

}
