/*
 * Identifies one of sixteen gamepad buttons by a numeric code and the group it belongs to, and
 * supplies the action a button triggers when the user has set none. Instances come only from the
 * static factories, each of which pairs a code with one fixed group. Equality and hashing use the
 * code alone, so two instances from the same factory are interchangeable as map keys.
 */
package com.caldelix.ugamepad.model;

import java.io.Serializable;

public class ButtonType implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Group ids run from 0 to 3, and getGroup returns one of these for every factory-built
     * instance.
     */
    public static final int GROUP_DIRECTION = 0;
    public static final int GROUP_ROUND = 1;
    public static final int GROUP_SHOULDER = 2;
    public static final int GROUP_CENTER = 3;
    
    // Direction Keypad
    public static final int BUTTON_UP = 1;
    public static final int BUTTON_DOWN = 2;
    public static final int BUTTON_LEFT = 3;
    public static final int BUTTON_RIGHT = 4;
    
    // Round Keypad
    public static final int BUTTON_A = 16;
    public static final int BUTTON_B = 17;
    public static final int BUTTON_C = 18;
    public static final int BUTTON_X = 19;
    public static final int BUTTON_Y = 20;
    public static final int BUTTON_Z = 21;
    
    // Center Keypad
    public static final int BUTTON_START = 32;
    public static final int BUTTON_SELECT = 33;
    
    // L/R
    public static final int BUTTON_L1 = 48;
    public static final int BUTTON_L2 = 49;
    public static final int BUTTON_R1 = 50;
    public static final int BUTTON_R2 = 51;

    /**
     * Button code from the BUTTON_ constants, with each group using its own band: 1–4, 16–21,
     * 32–33 and 48–51. This code alone decides equality, hashing and the default action.
     */
    private int mCode;
    private int mGroup;
    
    /**
     * Each factory returns a new instance on every call. Because the constructor is private, these
     * sixteen methods are the only source of instances.
     */
    public static ButtonType buttonUp() {
        return new ButtonType(BUTTON_UP, GROUP_DIRECTION);
    }
    
    public static ButtonType buttonDown() {
        return new ButtonType(BUTTON_DOWN, GROUP_DIRECTION);
    }
    
    public static ButtonType buttonLeft() {
        return new ButtonType(BUTTON_LEFT, GROUP_DIRECTION);
    }
    
    public static ButtonType buttonRight() {
        return new ButtonType(BUTTON_RIGHT, GROUP_DIRECTION);
    }
    
    public static ButtonType buttonA() {
        return new ButtonType(BUTTON_A, GROUP_ROUND);
    }
    
    public static ButtonType buttonB() {
        return new ButtonType(BUTTON_B, GROUP_ROUND);
    }
    
    public static ButtonType buttonC() {
        return new ButtonType(BUTTON_C, GROUP_ROUND);
    }
    
    public static ButtonType buttonX() {
        return new ButtonType(BUTTON_X, GROUP_ROUND);
    }
    
    public static ButtonType buttonY() {
        return new ButtonType(BUTTON_Y, GROUP_ROUND);
    }
    
    public static ButtonType buttonZ() {
        return new ButtonType(BUTTON_Z, GROUP_ROUND);
    }
    
    public static ButtonType buttonStart() {
        return new ButtonType(BUTTON_START, GROUP_CENTER);
    }
    
    public static ButtonType buttonSelect() {
        return new ButtonType(BUTTON_SELECT, GROUP_CENTER);
    }
    
    public static ButtonType buttonL1() {
        return new ButtonType(BUTTON_L1, GROUP_SHOULDER);
    }
    
    public static ButtonType buttonL2() {
        return new ButtonType(BUTTON_L2, GROUP_SHOULDER);
    }
    
    public static ButtonType buttonR1() {
        return new ButtonType(BUTTON_R1, GROUP_SHOULDER);
    }
    
    public static ButtonType buttonR2() {
        return new ButtonType(BUTTON_R2, GROUP_SHOULDER);
    }
    
    // Constructor
    
    private ButtonType(int code, int group) {
        mCode = code;
        mGroup = group;
    }
    
    public int getCode() {
        return mCode;
    }
    
    public int getGroup() {
        return mGroup;
    }
    
    /**
     * Returns a new action on every call: a key action for the four directions and a character
     * action for every other button. The switch covers all sixteen codes the factories produce, so
     * the trailing null is reached only for an instance carrying some other code.
     */
    public IButtonAction getDefaultAction() {
        switch (mCode) {
            // For example, buttonA() has code 16, which selects a character action for 'j'.
            case BUTTON_A: return new CharButtonAction('j');
            case BUTTON_B: return new CharButtonAction('k');
            case BUTTON_C: return new CharButtonAction('l');
            case BUTTON_X: return new CharButtonAction('u');
            case BUTTON_Y: return new CharButtonAction('i');
            case BUTTON_Z: return new CharButtonAction('o');
            // Arrow key codes: up, down, left, right
            case BUTTON_UP: return new KeyButtonAction(16777217);
            case BUTTON_DOWN: return new KeyButtonAction(16777218);
            case BUTTON_LEFT: return new KeyButtonAction(16777219);
            case BUTTON_RIGHT: return new KeyButtonAction(16777220);
            case BUTTON_L1: return new CharButtonAction('g');
            case BUTTON_R1: return new CharButtonAction('h');
            case BUTTON_L2: return new CharButtonAction('t');
            case BUTTON_R2: return new CharButtonAction('y');
            case BUTTON_START: return new CharButtonAction('n');
            case BUTTON_SELECT: return new CharButtonAction('m');
        }
        return null;
    }
    
    @Override
    public boolean equals (Object o) {
        // super.equals is Object identity, so the same instance returns true at once. Otherwise
        // any ButtonType with the same code is equal, whatever its group.
        if (super.equals(o)) {
            return true;
        }
        if (!(o instanceof ButtonType)) {
            return false;
        }
        return mCode == ((ButtonType)o).mCode;
    }

    /** Equal buttons share a code, so the code is their hash. */
    @Override
    public int hashCode() {
        return mCode;
    }
}
