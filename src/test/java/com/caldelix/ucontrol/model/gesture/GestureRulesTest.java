/*
 * Tests the rules beneath the touch pad by feeding synthetic MotionEvents to the gestures and
 * recording each delegate callback as a string in calls. idle advances the Robolectric main
 * looper's clock. That changes SystemClock.uptimeMillis, which event stamps on each event, and it
 * also runs the clicker's delayed callbacks. The last test checks the mapping by which
 * ClickerAction turns gesture buttons into the sender's button indexes.
 */
package com.caldelix.ucontrol.model.gesture;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.action.ClickerAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules under the touch pad: dead zones, click timing and button numbers. */
@RunWith(RobolectricTestRunner.class)
public class GestureRulesTest {

    /**
     * Every delegate appends here in callback order. clickTiming clears it between cases, so each
     * assertion sees only its own case.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Both timestamps are the current uptime, so the durations a gesture measures are the idle
     * time between calls. The event is recycled once the gesture has processed it.
     */
    private void event(Gesture gesture, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        gesture.processGesture(event);
        event.recycle();
    }

    /**
     * Runs every main-looper task due within the given span, including the delayed tap or
     * long-click callbacks.
     */
    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void movementStartsOnlyOutsideTheDeadZone() {
        // The 2 is the density that scales the dead zone, so the 10 set below covers 20 pixels, as
        // the comment after the moves relies on.
        OneFingerMovementGesture gesture = new OneFingerMovementGesture(2f);
        gesture.setDeadZone(10);
        gesture.setDelegate(new MovementGesture.MovementGestureDelegate() {
            public void onMovementStart(MovementGesture.MovementGestureEvent e) { calls.add("start"); }
            public void onMovementOffset(MovementGesture.MovementGestureEvent e) { calls.add("offset " + e.getOffsetX()); }
            public void onMovementStop(MovementGesture.MovementGestureEvent e) { calls.add("stop"); }
        });
        event(gesture, MotionEvent.ACTION_DOWN, 0, 0);
        for (float x : new float[]{4, 12, 20, 26, 30}) {
            idle(10);
            event(gesture, MotionEvent.ACTION_MOVE, x, 0);
        }
        event(gesture, MotionEvent.ACTION_UP, 30, 0);
        // 4 is skipped after the touch, 12 and 20 lie within 10 * density 2, 26 leaves the zone.
        assertEquals(Arrays.asList("start", "offset 2.0", "stop"), calls);
    }

    /**
     * Density 1, taps up to 150 ms, long click at 500 ms.
     */
    private SingleHandClickerGesture clicker() {
        SingleHandClickerGesture gesture = new SingleHandClickerGesture(1f);
        gesture.setClickMaxMillis(150);
        gesture.setLongClickMillis(500);
        gesture.setDelegate(new ClickerGesture.ClickerGestureDelegate() {
            public void onButtonDown(int button) { calls.add("down " + button); }
            public void onButtonTap(int button) { calls.add("tap " + button); }
            public void onButtonUp(int button) { calls.add("up " + button); }
        });
        return gesture;
    }

    @Test
    public void clickTiming() {
        SingleHandClickerGesture gesture = clicker();
        // A short press taps the left button once the wait for a second press is over.
        event(gesture, MotionEvent.ACTION_DOWN, 50, 50);
        // Trace: a 100 ms press is under the 150 ms tap limit. Nothing is reported 100 ms after
        // release, and the left tap appears by 200 ms.
        idle(100);
        event(gesture, MotionEvent.ACTION_UP, 50, 50);
        idle(100);
        assertEquals(Arrays.asList(), calls);
        idle(100);
        assertEquals(Arrays.asList("tap 0"), calls);

        // A second press within the wait holds the left button until it is lifted.
        calls.clear();
        event(gesture, MotionEvent.ACTION_DOWN, 50, 50);
        idle(50);
        event(gesture, MotionEvent.ACTION_UP, 50, 50);
        idle(50);
        // The second press comes 50 ms after the first release, inside the wait, and is held 300
        // ms. The result is a left button held down, then released, rather than any tap.
        event(gesture, MotionEvent.ACTION_DOWN, 50, 50);
        idle(300);
        event(gesture, MotionEvent.ACTION_UP, 50, 50);
        idle(1000);
        assertEquals(Arrays.asList("down 0", "up 0"), calls);

        // A press held still past the long-click time is a right click; one that is longer than a
        // tap but shorter than that is nothing.
        calls.clear();
        // Held 600 ms, past the 500 ms long click, this gives button 1. The 300 ms press that
        // follows is over 150 and under 500, so it adds nothing.
        event(gesture, MotionEvent.ACTION_DOWN, 50, 50);
        idle(600);
        event(gesture, MotionEvent.ACTION_UP, 50, 50);
        event(gesture, MotionEvent.ACTION_DOWN, 50, 50);
        idle(300);
        event(gesture, MotionEvent.ACTION_UP, 50, 50);
        idle(1000);
        assertEquals(Arrays.asList("tap 1"), calls);

        // Moving out of the dead zone cancels the long click.
        calls.clear();
        event(gesture, MotionEvent.ACTION_DOWN, 50, 50);
        idle(100);
        // A 30-pixel move 100 ms in is meant to leave the dead zone before the long-click time, so
        // the 600 ms hold reports no button.
        event(gesture, MotionEvent.ACTION_MOVE, 80, 50);
        idle(600);
        event(gesture, MotionEvent.ACTION_UP, 80, 50);
        idle(1000);
        assertEquals(Arrays.asList(), calls);
    }

    @Test
    public void clickerButtonsBecomeTheSendersButtonIndexes() {
        // A sender with empty connection hooks, so no network is used. Only clicks and press
        // changes are recorded.
        MessageSender sender = new MessageSender(null) {
            protected void stablishConnection() {}
            protected void cleanUp() {}
            @Override public void performClick(int button) { calls.add("click " + button); }
            @Override public void setButtonPressed(int button, boolean pressed) { calls.add("pressed " + button + " " + pressed); }
        };
        ClickerAction action = new ClickerAction(() -> sender);
        action.onButtonTap(ClickerGesture.BUTTON_LEFT);
        action.onButtonTap(ClickerGesture.BUTTON_RIGHT);
        action.onButtonTap(ClickerGesture.BUTTON_MIDDLE);
        action.onButtonDown(ClickerGesture.BUTTON_RIGHT);
        action.onButtonUp(ClickerGesture.BUTTON_MIDDLE);
        // Left, right and middle map to 0, 2 and 1. Down becomes pressed true and up becomes
        // pressed false.
        assertEquals(Arrays.asList("click 0", "click 2", "click 1", "pressed 2 true", "pressed 1 false"), calls);
    }
}
