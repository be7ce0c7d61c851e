/*
 * End-to-end Robolectric tests of the gamepad app: openGamepad starts GamepadActivity aimed at the
 * loopback address, an in-process TestAgent accepts its connection, and tests wait on lines the
 * agent reports to see which keys and characters arrived. Touches are dispatched through the
 * activity at fractions of a view's size in window coordinates, and press holds each one for 100
 * ms. chooseInMenu stands in for the menu screen by answering the gamepad's request for a result;
 * other tests drive the menu, the button list with its action choice, and the configuration screen
 * directly. tearDown destroys any activity and closes any agent a test left open.
 */
package com.caldelix.ugamepad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldelix.ucontrol.ControlActivity;
import com.caldelix.ucontrol.nethost.NetHostAddress;
import com.caldelix.ugamepad.model.ButtonType;
import com.caldelix.ugamepad.utis.PreferenceUtils;
import com.caldelix.ugamepad.view.MenuItemView;
import com.caldelix.ugamepad.view.RoundGamepadButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import agent.TestAgent;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gamepad, its menu, the button mapping and the configuration. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

    /**
     * Set by the tests that need them and released in tearDown; either may stay null.
     */
    private TestAgent agent;
    private ActivityController<GamepadActivity> controller;

    @Before
    public void supplyTheSounds() {
        // The host's media info for the raw sounds, which Robolectric's media player needs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
    }

    @After
    public void tearDown() throws Exception {
        // The activity goes through pause, stop and destroy before the agent is closed.
        if (controller != null)
            controller.pause().stop().destroy();
        if (agent != null)
            agent.close();
    }

    private GamepadActivity openGamepad() {
        // The address travels in the intent extra the activity is started with; setup runs the
        // activity through create, start and resume.
        NetHostAddress address = new NetHostAddress();
        address.setAddress(InetAddress.getLoopbackAddress());
        address.setVersion(4);
        controller = Robolectric.buildActivity(GamepadActivity.class, new Intent()
                .putExtra(ControlActivity.EXTRA_NET_HOST_ADDRESS, address)).setup();
        return controller.get();
    }

    /** A touch at the given fractions of a view's width and height, in window coordinates. */
    static void touch(Activity activity, int action, View view, float fx, float fy) {
        // getLocationInWindow gives the view's top-left corner in the window, so fx and fy of 0.5
        // hit its centre; the event is recycled once dispatched.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + fx * view.getWidth(), at[1] + fy * view.getHeight(), 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A press held long enough for the sender to send it before the release. */
    private static void press(Activity activity, int id) throws InterruptedException {
        touch(activity, MotionEvent.ACTION_DOWN, activity.findViewById(id), 0.5f, 0.5f);
        Thread.sleep(100);
        touch(activity, MotionEvent.ACTION_UP, activity.findViewById(id), 0.5f, 0.5f);
    }

    private static Intent chooseInMenu(GamepadActivity gamepad, int resultCode, Intent data) {
        // Clicking home starts the menu for a result; the result is handed back as if the menu had
        // closed, and the method returns whatever the gamepad started next in response.
        gamepad.findViewById(R.id.button_home).performClick();
        shadowOf(gamepad).receiveResult(shadowOf(gamepad).getNextStartedActivityForResult().intent, resultCode, data);
        return shadowOf(gamepad).getNextStartedActivity();
    }

    @Test
    public void theDpadAndTheButtonsPressAndReleaseOnTheAgentWithFeedback() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Sound on and a 20 ms vibration are stored before the activity opens, and the assertions
        // below expect exactly these values.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("PREFERENCE_BUTTON_SOUND_ON", true).putInt("PREFERENCE_VIBRATION_MILLIS", 20).commit();
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false);
        GamepadActivity gamepad = openGamepad();
        // Touches start only after the agent has reported the connection.
        agent.awaitLine("connected");
        // The window lies in the lower half of a split screen.
        ReflectionHelpers.setField(ReflectionHelpers.getField(gamepad.getWindow().getDecorView(), "mAttachInfo"),
                "mWindowTop", 400);

        View dpad = gamepad.findViewById(R.id.dpad);
        // At 0.8 and 0.2 of the pad the touch is 0.3 of the width right of and 0.3 of the height
        // above the centre, and two keys go down.
        touch(gamepad, MotionEvent.ACTION_DOWN, dpad, 0.8f, 0.2f);
        agent.awaitLine("key 16777217 down");
        agent.awaitLine("key 16777220 down");
        // The press gives feedback: the vibrator has run for the stored 20 ms and the press sound
        // is playing.
        assertEquals(20, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(gamepad, "mMediaPlayerPress")).isPlaying());
        touch(gamepad, MotionEvent.ACTION_UP, dpad, 0.8f, 0.2f);
        agent.awaitLine("key 16777217 up");
        agent.awaitLine("key 16777220 up");

        press(gamepad, R.id.buttonA);
        press(gamepad, R.id.buttonL2);
        press(gamepad, R.id.button_start);
        // A, L2 and Start send the characters j, t and n in that order, each down before up.
        for (char c : new char[]{'j', 't', 'n'}) {
            agent.awaitLine("char " + c + " down");
            agent.awaitLine("char " + c + " up");
        }

        gamepad.findViewById(R.id.button_home).performClick();
        assertEquals(GamepadMenuActivity.class.getName(),
                shadowOf(gamepad).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void theMenuTogglesFullScreenInPlaceAndLeadsToTheOtherScreens() {
        GamepadActivity gamepad = openGamepad();
        ActivityController<GamepadMenuActivity> menuController = Robolectric.buildActivity(GamepadMenuActivity.class).setup();
        GamepadMenuActivity menu = menuController.get();
        ListView list = menu.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        MenuItemView fullscreen = (MenuItemView) list.getChildAt(GamepadMenuActivity.MENU_ITEM_FULLSCREEN);
        // Clicking the full-screen item checks its box and stores the setting at once.
        list.performItemClick(fullscreen, GamepadMenuActivity.MENU_ITEM_FULLSCREEN, 0);
        assertTrue(fullscreen.isCheckBoxChecked());
        assertTrue(PreferenceUtils.getFullscreen(PreferenceManager.getDefaultSharedPreferences(menu)));
        // Even a cancelled menu leaves the gamepad with the full-screen flag set, so the stored
        // setting is applied on return.
        chooseInMenu(gamepad, Activity.RESULT_CANCELED, null);
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                gamepad.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int[] items = {GamepadMenuActivity.MENU_ITEM_BUTTONS, GamepadMenuActivity.MENU_ITEM_CONFIG};
        String[] screens = {ButtonConfigActivity.class.getName(), ConfigurationActivity.class.getName()};
        // Each menu choice returned with RESULT_OK opens its screen; the button screen receives 14
        // button types.
        for (int i = 0; i < items.length; i++) {
            Intent started = chooseInMenu(gamepad, Activity.RESULT_OK,
                    new Intent().putExtra(GamepadMenuActivity.EXTRA_SELECTED_MENU_ITEM, items[i]));
            assertEquals(screens[i], started.getComponent().getClassName());
            if (i == 0)
                assertEquals(14, ((List<?>) started.getSerializableExtra(ButtonConfigActivity.EXTRA_BUTTON_LIST)).size());
        }
        // Quit finishes the gamepad itself.
        chooseInMenu(gamepad, Activity.RESULT_OK,
                new Intent().putExtra(GamepadMenuActivity.EXTRA_SELECTED_MENU_ITEM, GamepadMenuActivity.MENU_ITEM_QUIT));
        assertTrue(gamepad.isFinishing());
    }

    @Test
    public void aChosenMappingIsListedAndSentOnTheNextStart() throws Exception {
        ActivityController<ButtonConfigActivity> configController = Robolectric.buildActivity(ButtonConfigActivity.class,
                new Intent().putExtra(ButtonConfigActivity.EXTRA_BUTTON_LIST, new ArrayList<>(Arrays.asList(
                        ButtonType.buttonUp(), ButtonType.buttonA())))).setup();
        ButtonConfigActivity config = configController.get();
        ListView list = config.findViewById(R.id.listView);
        MenuItemView row = (MenuItemView) list.getChildAt(1);
        // Child 1 of a row shows the button's name and child 3 its current action.
        assertEquals("A", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("J", ((TextView) row.getChildAt(3)).getText().toString());
        assertEquals("Arrow up", ((TextView) ((MenuItemView) list.getChildAt(0)).getChildAt(3)).getText().toString());

        // Choosing row 1 opens the action selection for a result; its request is kept to answer
        // later.
        list.performItemClick(row, 1, 1);
        ShadowActivity.IntentForResult request = shadowOf(config).getNextStartedActivityForResult();
        // The screen turns while the choice is open.
        config = configController.recreate().get();
        // The recreated activity has a new view tree, so the list is looked up again.
        list = config.findViewById(R.id.listView);
        ActionSelectionActivity selection = Robolectric.buildActivity(ActionSelectionActivity.class, request.intent).setup().get();
        // The choices list is the first child of the content view; item 3 is Enter.
        ListView choices = (ListView) ((ViewGroup) selection.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Enter", choices.getAdapter().getItem(3));
        choices.performItemClick(null, 3, 3);
        assertTrue(selection.isFinishing());
        // The result goes to the recreated activity and carries no data; idling the main looper
        // lets any posted updates run before the labels are read.
        shadowOf(config).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals("Enter", ((TextView) ((MenuItemView) list.getChildAt(1)).getChildAt(3)).getText().toString());
        // Only row 1 changed; the up button keeps its own mapping.
        assertEquals("Arrow up", ((TextView) ((MenuItemView) list.getChildAt(0)).getChildAt(3)).getText().toString());

        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false);
        GamepadActivity gamepad = openGamepad();
        agent.awaitLine("connected");
        // A fresh gamepad now sends key 13 for button A instead of a character.
        press(gamepad, R.id.buttonA);
        agent.awaitLine("key 13 down");
        agent.awaitLine("key 13 up");
    }

    @Test
    public void theConfigurationIsStoredAtOnce() {
        ConfigurationActivity configuration = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
        CheckBox sound = configuration.findViewById(R.id.checkBoxSoundOn);
        SeekBar vibration = configuration.findViewById(R.id.seekBarVibration);
        SeekBar area = configuration.findViewById(R.id.seekBarActionArea);
        // Defaults: vibration position 3 and action area position 50.
        assertEquals(3, vibration.getProgress());
        assertEquals(50, area.getProgress());

        sound.setChecked(true);
        vibration.setProgress(5);
        // setProgress alone does not call onStopTrackingTouch, so the test calls it as a finished
        // drag would.
        shadowOf(vibration).getOnSeekBarChangeListener().onStopTrackingTouch(vibration);
        area.setProgress(75);
        shadowOf(area).getOnSeekBarChangeListener().onStopTrackingTouch(area);
        // Position 75 gives an action area of 1.5, applied at once to the screen's own button A.
        assertEquals(1.5f, ((RoundGamepadButton) configuration.findViewById(R.id.buttonA))
                .getActionArea(), 0);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(configuration);
        assertTrue(PreferenceUtils.getButtonSoundOn(pref));
        // Position 5 is stored as 40 ms, and the vibrator has already run for 40 ms.
        assertEquals(40, PreferenceUtils.getVibrationMillis(pref));
        assertEquals(1.5f, PreferenceUtils.getActionArea(pref), 0);
        assertEquals(40, shadowOf((Vibrator) configuration.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
