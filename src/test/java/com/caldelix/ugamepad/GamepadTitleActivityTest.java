package com.caldelix.ugamepad;

import android.app.Dialog;
import android.view.View;

import com.caldelix.ucontrol.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GamepadTitleActivityTest {

    @Test
    public void startsWithHostButtonsAndWelcomeAndNoModeSwitch() {
        GamepadTitleActivity activity = Robolectric.buildActivity(GamepadTitleActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.modeViewGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonWifi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageButtonBluetooth).getVisibility());
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
    }
}
