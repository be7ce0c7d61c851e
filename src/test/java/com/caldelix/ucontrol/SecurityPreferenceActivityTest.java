/*
 * Exercises the security screen end to end: it seeds two stored name and password pairs, edits one
 * through a long click, adds one through the menu, and reads the stored pairs back once the
 * activity is destroyed. A second activity then clears everything through the remove-all menu
 * item. Passwords are never compared as text, only as SHA-1 digests of their UTF-8 bytes made by
 * hash. accept confirms whichever password dialog is showing, so each user action is followed by
 * one accept call.
 */
package com.caldelix.ucontrol;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.utils.CryptographicUtils;
import com.caldelix.ucontrol.view.PasswordDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Security screen: the stored name and password pairs. */
@RunWith(RobolectricTestRunner.class)
public class SecurityPreferenceActivityTest {

    /**
     * Produces the digest form the stored pairs hold, so the assertions can compare bytes with the
     * saved getPass values.
     */
    private static byte[] hash(String password) {
        return CryptographicUtils.hashSHA1(password.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Requires the latest shown dialog to be a PasswordDialog, or the cast throws. It types into
     * the first EditText found under the dialog's window and presses the positive button. Idling
     * the looper afterwards lets the dialog's result reach the list before the next step reads it.
     */
    private static void accept(String password) {
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        EditText field = MouseActivityTest.findView(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void listsEditsAddsAndRemovesThePairsAndSavesThemOnClose() {
        SecurityPreferenceActivity.setSecurityKeys(RuntimeEnvironment.getApplication(),
                Arrays.asList(new KeyPass("home", hash("a")), new KeyPass("office", hash("b"))));
        ActivityController<SecurityPreferenceActivity> controller =
                Robolectric.buildActivity(SecurityPreferenceActivity.class).setup();
        SecurityPreferenceActivity activity = controller.get();
        ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("home", list.getAdapter().getItem(0).toString());

        // Long-clicking position 1, the "office" pair, opens the password dialog for that entry.
        // After accept, its digest is that of "changed", while "home" keeps the digest of "a".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        accept("changed");
        // The new-key menu item adds a third entry. The saved list later shows it under the name
        // "New", holding the digest of "new one".
        shadowOf(activity).clickMenuItem(R.id.itemNewKey);
        accept("new one");
        assertEquals(3, list.getAdapter().getCount());
        // Reading the store only after pause, stop and destroy checks that the pairs are written
        // when the screen closes.
        controller.pause().stop().destroy();

        List<KeyPass> saved = SecurityPreferenceActivity.getSecurityKeys(RuntimeEnvironment.getApplication());
        assertEquals(3, saved.size());
        assertArrayEquals(hash("a"), saved.get(0).getPass());
        assertArrayEquals(hash("changed"), saved.get(1).getPass());
        assertEquals("New", saved.get(2).getKey());
        assertArrayEquals(hash("new one"), saved.get(2).getPass());

        // A fresh activity starts over the three saved pairs. Remove-all followed by close must
        // leave an empty stored list, not the earlier three.
        controller = Robolectric.buildActivity(SecurityPreferenceActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.itemRemoveAll);
        controller.pause().stop().destroy();
        assertEquals(0, SecurityPreferenceActivity.getSecurityKeys(RuntimeEnvironment.getApplication()).size());
    }
}
