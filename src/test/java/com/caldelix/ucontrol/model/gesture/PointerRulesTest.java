/*
 * Robolectric tests drive pointer and one-finger movement gestures with synthetic sensor readings
 * and touches, and compare an ordered log of what comes out. pointerGesture registers a gyroscope
 * and a gravity sensor, builds the gesture with a dead zone and a logging delegate, and starts its
 * engine, so the tests stop the engine themselves. drag feeds a finger path to a one-finger
 * gesture driven by a DpadAction, and recorder logs that action's key messages into the same list.
 */
package com.caldelix.ucontrol.model.gesture;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.caldelix.ucontrol.model.MessageSender;
import com.caldelix.ucontrol.model.action.DpadAction;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules under pointer mode: the gyro dead zone, the "none" action, the direction keys. */
@RunWith(RobolectricTestRunner.class)
public class PointerRulesTest {

    /**
     * Ordered log shared by the delegate in pointerGesture and by recorder; JUnit builds a new
     * instance per test, so it starts empty each time.
     */
    private final List<String> calls = new ArrayList<>();

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    private final SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);

    /**
     * Offsets are logged through float-to-string conversion, so a negated zero prints as -0.0,
     * which the expected strings have to match.
     */
    private PointerMovementGesture pointerGesture(float deadZone) {
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(gravity);
        PointerMovementGesture gesture = new PointerMovementGesture(sensors);
        gesture.setDeadZone(deadZone);
        gesture.setDelegate(new MovementGesture.MovementGestureDelegate() {
            public void onMovementStart(MovementGesture.MovementGestureEvent e) { calls.add("start"); }
            public void onMovementOffset(MovementGesture.MovementGestureEvent e) {
                calls.add("offset " + e.getOffsetX() + " " + e.getOffsetY());
            }
            public void onMovementStop(MovementGesture.MovementGestureEvent e) { calls.add("stop"); }
        });
        gesture.startEngine();
        return gesture;
    }

    private void send(Sensor sensor, long timestamp, float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(values).setTimestamp(timestamp).build(), sensor);
    }

    @Test
    public void gyroOffsetsFlowOnlyPastTheDeadZoneAndWhileTheFingerIsDown() {
        PointerMovementGesture gesture = pointerGesture(1f);
        // Flat on a table: gravity along z alone must still give a usable rotation.
        send(gravity, 1, 0, 0, SensorManager.GRAVITY_EARTH);

        // Five readings after the press, one nanosecond apart: the three z rates of 0.4 add to
        // 1.2, which crosses the dead zone of 1 and is absorbed; the z rate of 0.5 then comes out
        // as x offset -0.5, and the x rate of 0.25 as y offset -0.25.
        float[][] readings = {{0, 0, 0.4f}, {0, 0, 0.4f}, {0, 0, 0.4f}, {0, 0, 0.5f}, {0.25f, 0, 0}};
        // A fast rate before the finger is down must leave no trace: the log begins with start.
        send(gyroscope, 2, 0, 0, 5f);
        gesture.processGesture(event(MotionEvent.ACTION_DOWN, 0, 0));
        long timestamp = 3;
        for (float[] reading : readings)
            send(gyroscope, timestamp++, reading);
        gesture.processGesture(event(MotionEvent.ACTION_UP, 0, 0));
        send(gyroscope, timestamp, 0, 0, 5f);
        gesture.stopEngine();

        // 0.4 + 0.4 + 0.4 passes the dead zone of 1 and is not sent; the readings after it are.
        assertEquals(Arrays.asList("start", "offset -0.5 -0.0", "offset -0.0 -0.25", "stop"), calls);
    }

    /** A left turn (a positive rate about z) moves the pointer left face up, right face down. */
    @Test
    public void aTurnMovesThePointerTheSameWayLyingExactlyFlatAsSlightlyTilted() {
        // Exactly face up, slightly tilted face up, exactly face down, slightly tilted face down;
        // the tilted vectors keep a length of about 9.80, since 0.5 squared plus 9.79 squared is
        // about 96.09.
        float[][] gravities = {{0, 0, SensorManager.GRAVITY_EARTH}, {0, 0.5f, 9.79f},
                {0, 0, -SensorManager.GRAVITY_EARTH}, {0, 0.5f, -9.79f}};
        for (float[] reading : gravities) {
            // A fresh gesture per reading; calls is never cleared, so only its last entry is read.
            PointerMovementGesture gesture = pointerGesture(0);
            send(gravity, 1, reading);
            gesture.processGesture(event(MotionEvent.ACTION_DOWN, 0, 0));
            // With a dead zone of 0 the first reading is still held back, so the second one yields
            // the checked offset.
            send(gyroscope, 2, 0, 0, 1f);
            send(gyroscope, 3, 0, 0, 1f);
            gesture.stopEngine();
            float offsetX = Float.parseFloat(calls.get(calls.size() - 1).split(" ")[1]);
            // A z rate of 1 must give x -1 with gravity along positive z and +1 along negative z,
            // within 0.01 for the tilt.
            assertEquals(reading[2] > 0 ? -1f : 1f, offsetX, 0.01f);
        }
    }

    /** Readings 20 ms apart are 20 ms apart to the delegate. */
    @Test
    public void theTimeBetweenReadingsIsCountedInMilliseconds() {
        PointerMovementGesture gesture = pointerGesture(0);
        List<Float> elapsed = new ArrayList<>();
        gesture.setDelegate(new MovementGesture.MovementGestureDelegate() {
            public void onMovementStart(MovementGesture.MovementGestureEvent e) {}
            public void onMovementOffset(MovementGesture.MovementGestureEvent e) { elapsed.add(e.getElapsedMillis()); }
            public void onMovementStop(MovementGesture.MovementGestureEvent e) {}
        });
        send(gravity, 1, 0, 0, SensorManager.GRAVITY_EARTH);
        gesture.processGesture(event(MotionEvent.ACTION_DOWN, 0, 0));
        // Four readings, at 5.00, 5.02, 5.04 and 5.06 seconds in nanoseconds; the first is held
        // back, and each of the other three reports 20 ms since the one before.
        for (long timestamp = 5000000000L; timestamp <= 5060000000L; timestamp += 20000000L)
            send(gyroscope, timestamp, 0, 0, 1f);
        gesture.stopEngine();
        // The first reading leaves the dead zone unsent; the others are sent.
        assertEquals(Arrays.asList(20f, 20f, 20f), elapsed);
    }

    @Test
    public void aFingerGestureWithTheNoneActionDoesNothing() {
        // The test has no assertion: it passes if down, move and up complete without throwing
        // while the delegate is null.
        OneFingerMovementGesture gesture = new OneFingerMovementGesture(1f);
        gesture.setDelegate(null);
        gesture.processGesture(event(MotionEvent.ACTION_DOWN, 10, 10));
        gesture.processGesture(event(MotionEvent.ACTION_MOVE, 60, 10));
        gesture.processGesture(event(MotionEvent.ACTION_UP, 60, 10));
    }

    /**
     * A sender with empty hooks whose enqueueMessage logs instead of queueing; any message that is
     * not a CharInputMessage is cast to KeyInputMessage, and input type 2 logs as down, every
     * other type as up.
     */
    private MessageSender recorder() {
        return new MessageSender(null) {
            protected void stablishConnection() {}
            protected void cleanUp() {}
            @Override public void enqueueMessage(Message message) {
                String value = message instanceof CharInputMessage
                        ? String.valueOf(((CharInputMessage) message).getCharacter())
                        : String.valueOf(((KeyInputMessage) message).getKeyCode());
                calls.add(value + (((InputMessage) message).getInputType() == 2 ? " down" : " up"));
            }
        };
    }

    /**
     * Presses at (100, 100), moves once on the spot, then moves to each (dx, dy) pair of offsets
     * 10 ms apart and lifts at the start; offsets must come in pairs or the loop reads past the
     * array.
     */
    private void drag(DpadAction action, float... offsets) {
        OneFingerMovementGesture gesture = new OneFingerMovementGesture(1f);
        gesture.setDeadZone(0);
        gesture.setDelegate(action);
        gesture.processGesture(event(MotionEvent.ACTION_DOWN, 100, 100));
        gesture.processGesture(event(MotionEvent.ACTION_MOVE, 100, 100));
        for (int i = 0; i < offsets.length; i += 2) {
            SystemClock.sleep(10);
            gesture.processGesture(event(MotionEvent.ACTION_MOVE, 100 + offsets[i], 100 + offsets[i + 1]));
        }
        gesture.processGesture(event(MotionEvent.ACTION_UP, 100, 100));
    }

    @Test
    public void directionKeysPressPastTheDeadZoneAndReleaseOnLift() {
        MessageSender sender = recorder();
        // Up and left past 50, then back inside on x: left is released while up stays held.
        drag(new DpadAction(() -> sender, DpadAction.DIRECTION_KEYS_WASD, 50), -1, -1, -60, -60, -20, -60);
        assertEquals(Arrays.asList("w down", "a down", "a up", "w up"), calls);

        calls.clear();
        drag(new DpadAction(() -> sender, DpadAction.DIRECTION_KEYS_ZQSD, 50), 1, 1, 70, 70);
        assertEquals(Arrays.asList("s down", "d down", "s up", "d up"), calls);

        calls.clear();
        // Only -80 passes the threshold of 50; -1 and -30 stay inside it, so one key is pressed
        // and released on the lift.
        drag(new DpadAction(() -> sender, DpadAction.DIRECTION_KEYS_ARROWS, 50), -1, 0, -30, 0, -80, 0);
        assertEquals(Arrays.asList("16777219 down", "16777219 up"), calls);
    }
}
