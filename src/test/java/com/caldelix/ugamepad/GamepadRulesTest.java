/*
 * Robolectric tests of the gamepad's pieces without an activity or a network: touches go straight
 * to a component's onGamepadToutch with a sender that logs each key, character and mouse-button
 * event as a string in sent. They cover the D-pad's direction keys, the round button's hit circle
 * scaled by the action area, how PreferenceUtils stores and reads back a mapping per button, and
 * the labels UIStringUtils gives to actions and buttons.
 */
package com.caldelix.ugamepad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.model.CharButtonAction;
import com.caldelix.ugamepad.model.KeyButtonAction;
import com.caldelix.ugamepad.model.MouseButtonAction;
import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.utis.UIStringUtils;
import com.caldelix.ugamepad.view.Dpad;
import com.caldelix.ugamepad.view.IGamepadComponent;
import com.caldelix.ugamepad.view.RoundGamepadButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules under the gamepad: D-pad directions, round hit areas, stored mappings and labels. */
@RunWith(RobolectricTestRunner.class)
public class GamepadRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> sent = new ArrayList<>();
    /**
     * Key and char messages log their code or character with down or up, and mouse buttons arrive
     * through setButtonPressed, so both kinds land in one ordered list.
     */
    private final MessageSender sender = new MessageSender(null) {
        protected void stablishConnection() {}
        protected void cleanUp() {}
        @Override public void enqueueMessage(Message message) {
            String value = message instanceof KeyInputMessage ? String.valueOf(((KeyInputMessage) message).getKeyCode())
                    : String.valueOf(((CharInputMessage) message).getCharacter());
            sent.add(value + (((InputMessage) message).getInputType() == InputMessage.INPUT_TYPE_DOWN ? " down" : " up"));
        }
        @Override public void setButtonPressed(int button, boolean pressed) {
            sent.add("mouse " + button + (pressed ? " down" : " up"));
        }
    };

    private void touch(IGamepadComponent component, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        component.onGamepadToutch(MotionEvent.obtain(now, now, action, x, y, 0), sender);
    }

    @Test
    public void dpadDirectionsDiagonalsAndTheDeadSquare() {
        Dpad dpad = new Dpad(context);
        // A 160 by 160 pad centred on (80, 80): (85, 75) is 5 from the centre on each axis, inside
        // the dead square.
        dpad.layout(0, 0, 160, 160);
        // Dead square (half side 10) and outside the pad: nothing.
        touch(dpad, MotionEvent.ACTION_DOWN, 85, 75);
        touch(dpad, MotionEvent.ACTION_MOVE, 0, 0);
        assertEquals(Arrays.asList(), sent);
        // Up, then up and right (45 degrees), then right (under 22.5 degrees): presses before releases.
        touch(dpad, MotionEvent.ACTION_MOVE, 82, 10);
        touch(dpad, MotionEvent.ACTION_MOVE, 130, 30);
        touch(dpad, MotionEvent.ACTION_MOVE, 150, 65);
        touch(dpad, MotionEvent.ACTION_UP, 150, 65);
        assertEquals(Arrays.asList("16777217 down", "16777220 down", "16777217 up", "16777220 up"), sent);

        sent.clear();
        // (30, 130) is 50 left and 50 down, so two keys go down at once, and a cancel releases
        // both as a lift would.
        touch(dpad, MotionEvent.ACTION_DOWN, 30, 130);
        touch(dpad, MotionEvent.ACTION_CANCEL, 30, 130);
        assertEquals(Arrays.asList("16777218 down", "16777219 down", "16777218 up", "16777219 up"), sent);
    }

    @Test
    public void roundButtonsHitInsideTheScaledCircleOnly() {
        RoundGamepadButton button = new RoundGamepadButton(context);
        button.setButtonType(ButtonType.buttonA());
        button.setButtonAction(new MouseButtonAction(MouseButtonAction.BUTTON_RIGHT), button.getButtonType());
        // A 100 by 100 button has a circle of radius 50 at (50, 50); (90, 90) lies about 56.6 from
        // the centre and misses, while (95, 50) lies 45 away, so the press comes on the move.
        button.layout(0, 0, 100, 100);
        touch(button, MotionEvent.ACTION_DOWN, 90, 90);   // in the square, outside the circle of 50
        touch(button, MotionEvent.ACTION_MOVE, 95, 50);   // inside
        touch(button, MotionEvent.ACTION_UP, 95, 50);
        // Action area 0.5 shrinks the radius to 25, so (80, 50) at 30 misses; 1.5 widens it to 75,
        // so the corner (100, 100) at about 70.7 hits on the move.
        button.setActionArea(0.5f);
        touch(button, MotionEvent.ACTION_DOWN, 80, 50);   // outside the circle of 25
        button.setActionArea(1.5f);
        touch(button, MotionEvent.ACTION_MOVE, 100, 100); // inside the circle of 75
        assertEquals(Arrays.asList("mouse 2 down", "mouse 2 up", "mouse 2 down"), sent);
    }

    @Test
    public void mappingsAreStoredAndReadBackByType() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        ButtonType a = ButtonType.buttonA();
        // Button A reads as the character j before anything is saved; a saved Q reads back lower
        // case.
        assertEquals('j', ((CharButtonAction) PreferenceUtils.getActionForButton(a, pref)).getChar());
        PreferenceUtils.saveActionForButton(new CharButtonAction('Q'), a, pref);
        assertEquals('q', ((CharButtonAction) PreferenceUtils.getActionForButton(a, pref)).getChar());
        PreferenceUtils.saveActionForButton(new KeyButtonAction(16777226), a, pref);
        assertEquals(16777226, ((KeyButtonAction) PreferenceUtils.getActionForButton(a, pref)).getKeyCode());
        PreferenceUtils.saveActionForButton(new MouseButtonAction(MouseButtonAction.BUTTON_CENTER), a, pref);
        // A saved centre button reads back as 1; each save replaces the previous action kind for
        // the same button.
        assertEquals(1, ((MouseButtonAction) PreferenceUtils.getActionForButton(a, pref)).getButton());
        // Mappings are kept per button code.
        assertEquals(16777217, ((KeyButtonAction) PreferenceUtils.getActionForButton(ButtonType.buttonUp(), pref)).getKeyCode());
        // An action type no kind uses, written under the key the stored type is read from, makes
        // the read return null.
        pref.edit().putInt("ActionType." + ButtonType.BUTTON_A, 9).commit();
        assertNull(PreferenceUtils.getActionForButton(a, pref));
    }

    @Test
    public void labelsOfButtonsAndActions() {
        Resources res = context.getResources();
        // Characters show upper case and named keys by name, while a code with no label, like key
        // 5 or mouse button 3, gives an empty string.
        assertEquals("J", UIStringUtils.actionStringRepresentation(new CharButtonAction('j'), res));
        assertEquals("Enter", UIStringUtils.actionStringRepresentation(new KeyButtonAction(13), res));
        assertEquals("F20", UIStringUtils.actionStringRepresentation(new KeyButtonAction(16777245), res));
        assertEquals("", UIStringUtils.actionStringRepresentation(new KeyButtonAction(5), res));
        assertEquals("Right mouse button", UIStringUtils.actionStringRepresentation(new MouseButtonAction(2), res));
        assertEquals("", UIStringUtils.mouseButtonStringRepresentation(3, res));
        assertEquals("L2", UIStringUtils.buttonTypeStringRepresentation(ButtonType.buttonL2(), res));
        assertEquals("Select", UIStringUtils.buttonTypeStringRepresentation(ButtonType.buttonSelect(), res));
    }
}
