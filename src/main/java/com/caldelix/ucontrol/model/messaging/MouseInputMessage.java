package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.utils.ByteUtils;

/**
 * Wire layout: bytes 0 and 1 hold CODE, byte 2 holds the flag bits, and bytes 4-7, 8-11 and 12-15
 * hold X, Y and the wheel offset as big-endian ints.
 */
public class MouseInputMessage extends Message {

    public static final byte CODE = (byte)0x10;

    /**
     * Percentages are stored as ints scaled by this factor. For example, 0.5 is stored as 50000,
     * and 0.123456 is stored as 12345 and reads back as 0.12345.
     */
    private static final float PERCENTAGE_COORD_PRECISION = 100000f;

    /**
     * Wraps the given array without copying it. Bytes 0 and 1 of the caller's array are
     * overwritten with CODE.
     */
    MouseInputMessage(byte[] bytes) {
        this.bytes = bytes;
        this.bytes[0] = CODE;
        this.bytes[1] = CODE;
    }

    MouseInputMessage(boolean button1,
                      boolean button2,
                      boolean button3,
                      int coordX,
                      int coordY,
                      int wheelOffset,
                      boolean wheelPixelPrecision) {

        this.bytes[0] = CODE;
        this.bytes[1] = CODE;

        // The coordinate type bits are left as they already are, so the type is whatever the flag
        // byte already holds.
        setButton1(button1);
        setButton2(button2);
        setButton3(button3);
        setCoordinateX(coordX);
        setCoordinateY(coordY);
        setWheelOffset(wheelOffset);
        setWheelPixelPrecision(wheelPixelPrecision);
    }

    MouseInputMessage(boolean button1,
                      boolean button2,
                      boolean button3,
                      float percCoordX,
                      float percCoordY,
                      int wheelOffset,
                      boolean wheelPixelPrecision) {

        this.bytes[0] = CODE;
        this.bytes[1] = CODE;

        setButton1(button1);
        setButton2(button2);
        setButton3(button3);
        // Sets the absolute and percentage bits together, so later reads of X and Y are meant to
        // be scaled percentages.
        setCoordinateType(COORDINATE_TYPE_PERCENTAGE);
        setPercentageCoordX(percCoordX);
        setPercentageCoordY(percCoordY);
        setWheelOffset(wheelOffset);
        setWheelPixelPrecision(wheelPixelPrecision);
    }

 /* Ints with the mouse coordinates and the wheel offset */
    protected static final int INDEX_COORD_X = 4;
    protected static final int INDEX_COORD_Y = 8;
    protected static final int INDEX_WHEEL = 12;

// 1 byte containing the boolean flags
    protected static final int INDEX_FLAGS = 2;

        /* bit 0 */
        protected static final int FLAG_BUTTON_1 = 0;
        /* bit 1 */
        protected static final int FLAG_BUTTON_2 = 1;
        /* bit 2 */
        protected static final int FLAG_BUTTON_3 = 2;

        /* bit 5 */
        protected static final int FLAG_WHEEL_PIXEL_PRECISION = 5;

        /* bit 6 */
        protected static final int FLAG_PERCENTAGE = 6;
        /* bit 7 */
        protected static final int FLAG_ABSOLUTE = 7;

    public boolean getButton1() {
        return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_BUTTON_1);
    }

    public void setButton1(boolean b) {
        ByteUtils.Insert(b, bytes, INDEX_FLAGS, FLAG_BUTTON_1);
    }

    public boolean getButton2() {
        return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_BUTTON_2);
    }

    public void setButton2(boolean b) {
        ByteUtils.Insert(b, bytes, INDEX_FLAGS, FLAG_BUTTON_2);
    }

    public boolean getButton3() {
        return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_BUTTON_3);
    }

    public void setButton3(boolean b) {
        ByteUtils.Insert(b, bytes, INDEX_FLAGS, FLAG_BUTTON_3);
    }

    /**
     * These values only select flag bits. On the wire they are encoded as the absolute and
     * percentage bits, not as this number.
     */
    public static final int COORDINATE_TYPE_RELATIVE = 0;
    public static final int COORDINATE_TYPE_ABSOLUTE = 1;
    public static final int COORDINATE_TYPE_PERCENTAGE = 2;

    /** @return One of COORDINATE_TYPE_RELATIVE, COORDINATE_TYPE_ABSOLUTE, COORDINATE_TYPE_PERCENTAGE */
    public int getCoordinateType() {
        // When the absolute bit is clear, the percentage bit is ignored, so a stale percentage bit
        // cannot make the result anything other than relative.
        if (!ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_ABSOLUTE)) {
            return COORDINATE_TYPE_RELATIVE;
        } else {
            if (ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_PERCENTAGE)) {
                return COORDINATE_TYPE_PERCENTAGE;
            } else {
                return COORDINATE_TYPE_ABSOLUTE;
            }
        }
    }

    /** @param type One of COORDINATE_TYPE_RELATIVE, COORDINATE_TYPE_ABSOLUTE, COORDINATE_TYPE_PERCENTAGE */
    public void setCoordinateType(int type) {
        // Relative clears only the absolute bit and leaves the percentage bit untouched. Absolute
        // explicitly clears the percentage bit.
        if (type == COORDINATE_TYPE_RELATIVE) {
            ByteUtils.Insert(false, bytes, INDEX_FLAGS, FLAG_ABSOLUTE);
        } else {
            ByteUtils.Insert(true, bytes, INDEX_FLAGS, FLAG_ABSOLUTE);
            ByteUtils.Insert(type == COORDINATE_TYPE_PERCENTAGE, bytes, INDEX_FLAGS, FLAG_PERCENTAGE);
        }
    }

    /** Returns the raw stored value; for percentage coordinates this is the scaled percentage */
    public int getCoordinateX() {
        return ByteUtils.FetchInt(bytes, INDEX_COORD_X);
    }

    /** Stores the raw value as it is */
    public void setCoordinateX(int coord) {
        ByteUtils.Insert(coord, bytes, INDEX_COORD_X);
    }

    /** Returns the raw stored value; for percentage coordinates this is the scaled percentage */
    public int getCoordinateY() {
        return ByteUtils.FetchInt(bytes, INDEX_COORD_Y);
    }

    /** Stores the raw value as it is */
    public void setCoordinateY(int coord) {
        ByteUtils.Insert(coord, bytes, INDEX_COORD_Y);
    }

    /** If the coordinate type is a percentage, this will return the used percentage as a float */
    public float getPercentageCoordX() {
        return (float)ByteUtils.FetchInt(bytes, INDEX_COORD_X) / PERCENTAGE_COORD_PRECISION;
    }

    /** If the coordinate type is a percentage, this will use the input as a percentage */
    public void setPercentageCoordX(float coord) {
        // The cast truncates toward zero, so precision finer than 1/100000 is dropped. Values
        // beyond about ±21474 overflow the int.
        ByteUtils.Insert((int)(coord * PERCENTAGE_COORD_PRECISION), bytes, INDEX_COORD_X);
    }

    /** If the coordinate type is a percentage, this will return the used percentage as a float */
    public float getPercentageCoordY() {
        return (float)ByteUtils.FetchInt(bytes, INDEX_COORD_Y) / PERCENTAGE_COORD_PRECISION;
    }

    /** If the coordinate type is a percentage, this will use the input as a percentage */
    public void setPercentageCoordY(float coord) {
        ByteUtils.Insert((int)(coord * PERCENTAGE_COORD_PRECISION), bytes, INDEX_COORD_Y);
    }

    public int getWheelOffset() {
        return ByteUtils.FetchInt(bytes, INDEX_WHEEL);
    }

    /** Scroll wheel offset. Positive or negative. 0 means no move. */
    public void setWheelOffset(int offset) {
        // The wheel offset is independent of the coordinate type and is always stored as a raw
        // int.
        ByteUtils.Insert(offset, bytes, INDEX_WHEEL);
    }

    public boolean getWheelPixelPrecision() {
        return ByteUtils.FetchBoolean(bytes, INDEX_FLAGS, FLAG_WHEEL_PIXEL_PRECISION);
    }

    /** Sets the wheel pixel precision flag. */
    public void setWheelPixelPrecision(boolean flag) {
        ByteUtils.Insert(flag, bytes, INDEX_FLAGS, FLAG_WHEEL_PIXEL_PRECISION);
    }

}
