/*
 * Exercises MouseActivity over a network address on loopback against an in-process TestAgent that
 * records the lines it receives, and provides the helpers the other test classes import.
 * openAndCloseWelcome builds and sets up the activity and presses the positive button of the
 * latest dialog, which must be the welcome. touch and moveRight feed motion events to the
 * activity, and idle advances the main looper's clock by a fixed time so that delayed work runs.
 * The tests wait on agent lines rather than on a fixed time, and tearDown ends the activity before
 * it closes the agent.
 */
package com.caldelix.ucontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ucontrol.view.InputView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.Socket;
import java.time.Duration;

import agent.TestAgent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The touch pad over Wi-Fi, against the agent stand-in on this machine's loopback. */
@RunWith(RobolectricTestRunner.class)
public class MouseActivityTest {

    /**
     * Stays null in the failed-connection test, which starts no agent; tearDown checks for that
     * before closing.
     */
    private TestAgent agent;
    private ActivityController<MouseActivity> controller;

    @After
    public void tearDown() throws Exception {
        if (controller != null)
            controller.pause().stop().destroy();
        if (agent != null)
            agent.close();
    }

    /**
     * Fills a NetHostAddress with a name, the loopback address and the given version; the tests
     * pass 4, and 3 for the UDP handshake path in PasswordLoginTest.
     */
    static ActivityController<MouseActivity> openAndCloseWelcome(int version) {
        NetHostAddress address = new NetHostAddress();
        address.setName("Desk");
        address.setAddress(InetAddress.getLoopbackAddress());
        address.setVersion(version);
        return openAndCloseWelcome(new Intent(RuntimeEnvironment.getApplication(), MouseActivity.class)
                .putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address));
    }

    static ActivityController<MouseActivity> openAndCloseWelcome(Intent intent) {
        // setup() runs create through resume, so the welcome dialog exists when its button is
        // clicked; if the latest dialog is not an AlertDialog the cast fails.
        ActivityController<MouseActivity> controller = Robolectric.buildActivity(MouseActivity.class, intent).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return controller;
    }

    static void touch(MouseActivity activity, int action, float x, float y) {
        // Down time and event time are both now; the event is recycled after dispatch because
        // MotionEvent.obtain takes it from a pool.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** One finger drawn right and down over the pad for 200 ms. */
    static void moveRight(MouseActivity activity) {
        touch(activity, MotionEvent.ACTION_DOWN, 100, 200);
        // Ten moves of 8 px right and 4 px down, 20 ms apart, end at (180, 240), where the finger
        // lifts: 80 px right and 40 px down over 200 ms.
        for (int i = 1; i <= 10; i++) {
            idle(20);
            touch(activity, MotionEvent.ACTION_MOVE, 100 + 8 * i, 200 + 4 * i);
        }
        touch(activity, MotionEvent.ACTION_UP, 180, 240);
    }

    /** The first view of the given type in a view tree, such as a dialog's. */
    static <T extends View> T findView(View view, Class<T> type) {
        // Searches depth-first, checking the view itself before its children in order, and returns
        // null when nothing in the tree matches.
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs what falls due, so posted
        // delays expire without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void moveTapAndTypingReachTheAgent() throws Exception {
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false);
        controller = openAndCloseWelcome(4);
        MouseActivity activity = controller.get();
        agent.awaitLine("connected");

        moveRight(activity);
        // The line is split on spaces, so fields 1 and 2 are the x and y offsets; both must be
        // positive for a move right and down.
        String move = agent.awaitLine("move ");
        String[] offsets = move.split(" ");
        assertTrue(move, Integer.parseInt(offsets[1]) > 0 && Integer.parseInt(offsets[2]) > 0);
        idle(1000);

        // A 40 ms press at one spot, then 300 ms of looper time so delayed work from the tap can
        // run before the down and up are awaited.
        touch(activity, MotionEvent.ACTION_DOWN, 150, 250);
        idle(40);
        touch(activity, MotionEvent.ACTION_UP, 150, 250);
        idle(300);
        agent.awaitLine("button left down");
        agent.awaitLine("button left up");

        ((InputView) activity.findViewById(R.id.viewInput)).append("hi\n");
        agent.awaitLine("type h");
        agent.awaitLine("type i");
        agent.awaitLine("key 13 tap");

        // A letter from a hardware keyboard is typed too.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        agent.awaitLine("type a");
    }

    /** After a rotation, a connection lost while the screen is away is made again on return. */
    @Test
    public void aConnectionLostInTheBackgroundIsMadeAgainOnReturn() throws Exception {
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false);
        controller = openAndCloseWelcome(4);
        agent.awaitLine("connected");
        // recreate() makes a new activity, which is paused and stopped before the socket is
        // closed, so the connection is lost while the screen is away.
        controller.recreate().pause().stop();
        // Read from the recreated activity, so the socket closed is the one in use after the
        // rotation.
        Object sender = ReflectionHelpers.getField(controller.get(), "mSender");
        ((Socket) ReflectionHelpers.getField(sender, "mSocket")).close();
        ((Thread) ReflectionHelpers.getField(sender, "thread")).join(2000);

        // Returning to the foreground must lead to two connected lines in total, counting the one
        // from before the rotation.
        controller.start().resume();
        TestAgent.pumpUntil(() -> agent.lines().stream().filter("connected"::equals).count() == 2,
                () -> "a second connection in " + agent.lines());
    }

    @Test
    public void noAgentShowsTheConnectionFailedDialog() {
        // No agent is started, so the connection to loopback fails.
        controller = openAndCloseWelcome(4);
        MouseActivity activity = controller.get();
        // Waits until the latest alert dialog has the connection-failed title, since the welcome,
        // also an AlertDialog, can be the latest one before that.
        TestAgent.pumpUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                        && activity.getString(R.string.connection_fail_title).equals(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()),
                () -> "the connection-failed dialog");
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.retry),
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
