/*
 * Tests password-protected sessions: the agent is started with a named password, the app shows a
 * PasswordDialog, and after a correct entry moves reach the agent while the password is stored as
 * a name with a SHA-1 hash in SecurityPreferenceActivity's keys. A stored key is reused on a later
 * start with no prompt, including for a version 3 agent. awaitPasswordDialog waits on
 * Robolectric's list of shown dialogs by count, so each call passes how many dialogs must have
 * been shown by then, with the welcome counted first.
 */
package com.caldelix.ucontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.utils.CryptographicUtils;
import com.caldelix.ucontrol.view.PasswordDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import agent.TestAgent;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static com.caldelix.ucontrol.MouseActivityTest.openAndCloseWelcome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Password login, encrypted sessions, stored passwords and the old agents. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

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
     * shown counts every dialog shown so far: 2 is the welcome plus the first prompt, 3 the prompt
     * after a refusal, so an earlier prompt cannot end the wait. Returns the latest dialog, so the
     * prompt must be the most recent one shown.
     */
    private static PasswordDialog awaitPasswordDialog(int shown) {
        TestAgent.pumpUntil(() -> ShadowDialog.getShownDialogs().stream()
                        .filter(d -> d instanceof PasswordDialog && d.isShowing()).count() > 0
                        && ShadowDialog.getShownDialogs().size() >= shown,
                () -> "the password dialog");
        return (PasswordDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(PasswordDialog dialog, String password) {
        // Fills the first EditText found depth-first in the dialog's window.
        MouseActivityTest.findView(dialog.getWindow().getDecorView(), EditText.class).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, such as a toast or the login.
        idle(0);
    }

    private void moveReachesTheAgent() {
        MouseActivityTest.moveRight(controller.get());
        agent.awaitLine("move ");
    }

    @Test
    public void theDialogAsksThenTheSessionGoesOnEncrypted() throws Exception {
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false,
                "--password-name", "home", "--password", "secret");
        controller = openAndCloseWelcome(4);
        PasswordDialog dialog = awaitPasswordDialog(2);

        // An empty entry gives the empty-password toast and leaves the dialog showing.
        enter(dialog, "");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_password_message),
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        enter(dialog, "secret");

        agent.awaitLine("login accepted for home");
        agent.awaitLine("connected");
        moveReachesTheAgent();
        // Exactly one key is stored, named after the agent's password name and holding the SHA-1
        // of the password's UTF-8 bytes.
        List<KeyPass> stored = SecurityPreferenceActivity.getSecurityKeys(controller.get());
        assertEquals(1, stored.size());
        assertEquals("home", stored.get(0).getKey());
        assertArrayEquals(CryptographicUtils.hashSHA1("secret".getBytes(StandardCharsets.UTF_8)),
                stored.get(0).getPass());
    }

    @Test
    public void aWrongPasswordAsksAgainAndTheCorrectedOneIsUsedNextTime() throws Exception {
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false,
                "--password-name", "home", "--password", "secret");
        controller = openAndCloseWelcome(4);
        enter(awaitPasswordDialog(2), "wrong");
        agent.awaitLine("login refused for home");
        // The prompt that follows the refusal is the third dialog shown.
        enter(awaitPasswordDialog(3), "secret");
        agent.awaitLine("login accepted for home");
        // After one refusal and one acceptance, exactly one key is stored.
        assertEquals(1, SecurityPreferenceActivity.getSecurityKeys(controller.get()).size());
        controller.pause().stop().destroy();

        // Counted before the second start so the check below can expect exactly one more dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        controller = openAndCloseWelcome(4);
        // The stored key logs in with no prompt, so the agent sees a second acceptance.
        TestAgent.pumpUntil(() -> agent.lines().stream().filter("login accepted for home"::equals).count() == 2,
                () -> "a second login in " + agent.lines());
        moveReachesTheAgent();
        // Only the welcome dialog was shown on the second start.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /**
     * A rotation while the dialog asks. Robolectric keeps shown dialogs in its own map, so the
     * framework's managed-dialog restore is done here by hand, in the framework's order.
     */
    @Test
    public void aPasswordEnteredAfterARotationLogsIn() throws Exception {
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false,
                "--password-name", "home", "--password", "secret");
        controller = openAndCloseWelcome(4);
        // The prompt's state is saved before recreate, as it would be on a rotation.
        Bundle saved = awaitPasswordDialog(2).onSaveInstanceState();
        controller.recreate();
        MouseActivity activity = controller.get();
        // The same id is passed to create and prepare, so the new activity builds and then fills
        // the same dialog.
        Dialog restored = activity.onCreateDialog(4);
        ReflectionHelpers.callInstanceMethod(Dialog.class, restored, "dispatchOnCreate",
                ReflectionHelpers.ClassParameter.from(Bundle.class, saved));
        activity.onPrepareDialog(4, restored);
        // Applied after prepare, so the saved state is what the dialog finally holds.
        restored.onRestoreInstanceState(saved);

        enter((PasswordDialog) restored, "secret");
        agent.awaitLine("login accepted for home");
        moveReachesTheAgent();
    }

    @Test
    public void anOldAgentIsReachedThroughTheUdpHandshakeWithTheStoredPassword() throws Exception {
        // Stored before the activity starts, so this start can log in with no password dialog.
        SecurityPreferenceActivity.setSecurityKeys(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new KeyPass("home", CryptographicUtils.hashSHA1("secret".getBytes(StandardCharsets.UTF_8)))));
        // Version 3 here matches the version put in the address below.
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), true, "--version", "3",
                "--password-name", "home", "--password", "secret");
        controller = openAndCloseWelcome(3);
        agent.awaitLine("login accepted for home");
        moveReachesTheAgent();
    }
}
