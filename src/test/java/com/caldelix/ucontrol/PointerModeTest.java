/*
 * Checks pointer mode on a device given a gyroscope and a gravity sensor through the shadow
 * SensorManager. The title screen must offer it, and a MouseActivity opened with the pointer-mode
 * extra shows the pointer welcome and locks portrait. Gyroscope readings then become moves while a
 * finger is down and none once it lifts, and with the one-finger action set to direction keys, an
 * upward drag presses and releases a key. PointerCapabilityChecker's cached answer is cleared
 * before and after each test so a new activity checks the sensors again.
 */
package com.caldelix.ucontrol;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.utils.PointerCapabilityChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

import agent.TestAgent;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static com.caldelix.ucontrol.MouseActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With a gyroscope and a gravity sensor, turning the device moves the pointer. */
@RunWith(RobolectricTestRunner.class)
public class PointerModeTest {

    private SensorManager sensors;
    private Sensor gyroscope;
    private Sensor gravity;
    /**
     * Sensor time in nanoseconds, advanced by 20 ms per event so each reading comes after the
     * last.
     */
    private long timestamp;

    @Before
    public void addSensors() {
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Created through the shadow and added to the manager before any activity asks for
        // sensors.
        gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors).addSensor(gyroscope);
        shadowOf(sensors).addSensor(gravity);
        // Also cleared before the test, in case a test in another class left the checker
        // initialized.
        forgetPointerSupport();
    }

    /** The checker keeps its first answer; each test's device starts anew. */
    @After
    public void forgetPointerSupport() {
        // Clearing the static flag by reflection makes the checker look at the sensors again on
        // its next use.
        ReflectionHelpers.setStaticField(PointerCapabilityChecker.class, "initialized", false);
    }

    private void send(Sensor sensor, float x, float y, float z) {
        timestamp += 20000000L;
        // Delivered only to listeners registered for that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                .setValues(new float[]{x, y, z}).setTimestamp(timestamp).build(), sensor);
    }

    @Test
    public void theTitleScreenOffersPointerMode() {
        TitleActivityNew title = Robolectric.buildActivity(TitleActivityNew.class).setup().get();
        // With both sensors present, the mode button reads pointer mode.
        assertEquals(title.getString(R.string.mode_pointer),
                ((Button) title.findViewById(R.id.spinnerButton)).getText().toString());
    }

    @Test
    public void turningTheDeviceWhileTouchingMovesThePointerAndTheFingerPressesKeys() throws Exception {
        // Committed before the activity starts, so the one-finger drag presses direction keys.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_one_finger_action_key),
                        "direction_keys").commit();
        NetHostAddress address = new NetHostAddress();
        address.setAddress(InetAddress.getLoopbackAddress());
        address.setVersion(4);
        try (TestAgent agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false)) {
            ActivityController<MouseActivity> controller = MouseActivityTest.openAndCloseWelcome(
                    new Intent(RuntimeEnvironment.getApplication(), MouseActivity.class)
                            .putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address)
                            .putExtra(MouseActivity.EXTRA_POINTER_MODE, true));
            MouseActivity activity = controller.get();
            // The welcome closed by openAndCloseWelcome is still the latest dialog, and its title
            // is the pointer-mode one.
            assertEquals(activity.getString(R.string.welcome_pointer_title),
                    shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
            agent.awaitLine("connected");

            // Lying flat on a table.
            send(gravity, 0, 0, SensorManager.GRAVITY_EARTH);
            touch(activity, MotionEvent.ACTION_DOWN, 150, 300);
            for (int i = 0; i < 6; i++) {
                send(gyroscope, 0, 0, 2f);
                idle(20);
            }
            agent.awaitLine("move ");

            // Ten moves from y 290 to 200, 10 px every 20 ms, drag the finger 100 px up from where
            // it went down at 300, which presses w.
            for (int y = 290; y >= 200; y -= 10) {
                idle(20);
                touch(activity, MotionEvent.ACTION_MOVE, 150, y);
            }
            agent.awaitLine("char w down");
            touch(activity, MotionEvent.ACTION_UP, 150, 200);
            agent.awaitLine("char w up");

            // A real sleep, not looper time, gives lines already sent time to reach the agent
            // before they are counted.
            Thread.sleep(300);
            long moves = agent.lines().stream().filter(line -> line.startsWith("move ")).count();
            // The same turn with no finger down must add no move lines.
            for (int i = 0; i < 6; i++) {
                send(gyroscope, 0, 0, 2f);
                idle(20);
            }
            Thread.sleep(300);
            assertEquals(moves, agent.lines().stream().filter(line -> line.startsWith("move ")).count());
            // Ended inside the try, so the activity stops before the agent is closed.
            controller.pause().stop().destroy();
        }
    }
}
