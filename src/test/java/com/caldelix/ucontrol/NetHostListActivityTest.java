/*
 * Runs the Wi-Fi host search end to end: an agent that reports version 2 is started in a network
 * namespace, found by NetHostListActivity, chosen after the update warning and passed back to
 * TitleActivity, which then starts MouseActivity for it. The list's result is handed to the title
 * by hand with receiveResult. tearDown closes the agent and then takes the namespace down through
 * a script.
 */
package com.caldelix.ucontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import agent.TestAgent;

import static com.caldelix.ucontrol.MouseActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An agent older than version 3, found by the classic host list, is chosen after a warning. */
@RunWith(RobolectricTestRunner.class)
public class NetHostListActivityTest {

    /**
     * tearDown runs the namespace script whether or not the agent was started.
     */
    private TestAgent agent;

    @After
    public void tearDown() throws Exception {
        if (agent != null)
            agent.close();
        TestAgent.run("stubs/netns.sh", "down");
    }

    @Test
    public void anOldAgentIsChosenAfterTheUpdateWarning() throws Exception {
        // Called before inNamespace starts the agent.
        TestAgent.leaseThePrivateNetwork();
        agent = TestAgent.inNamespace("--name", "Old", "--version", "2");
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class).setup().get();
        title.findViewById(R.id.imageButtonWifi).performClick();
        // The Wi-Fi button starts the host list for a result; its intent is reused to build the
        // list activity and again to hand the result back.
        ShadowActivity.IntentForResult request = shadowOf(title).getNextStartedActivityForResult();
        assertEquals(NetHostListActivity.class.getName(), request.intent.getComponent().getClassName());

        NetHostListActivity list = Robolectric.buildActivity(NetHostListActivity.class, request.intent).setup().get();
        ListView listView = list.findViewById(R.id.listView);
        // The search runs in the background, so the test waits for the first row rather than
        // checking at once.
        TestAgent.pumpUntil(() -> listView.getAdapter().getCount() > 0, () -> "the agent in the list");
        listView.performItemClick(null, 0, 0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.net_host_list_update_title), shadowOf(warning).getTitle().toString());

        // Declining the warning keeps the list open; a second click on the same row asks again,
        // and accepting finishes the list with RESULT_OK.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(list.isFinishing());
        listView.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(list.isFinishing());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // Returned with the original request intent so the title can match the result to its
        // request.
        shadowOf(title).receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent control = shadowOf(title).getNextStartedActivity();
        assertEquals(MouseActivity.class.getName(), control.getComponent().getClassName());
        // Read as a Serializable extra; the name and version come from the arguments the agent was
        // started with.
        NetHostAddress address = (NetHostAddress) control.getSerializableExtra(MouseActivity.EXTRA_NET_HOST_ADDRESS);
        assertEquals("Old", address.getName());
        assertEquals(2, address.getVersion());
        // The search holds UDP port 13894 until it ends.
        TestAgent.pumpUntil(() -> list.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE,
                () -> "the end of the search");
    }
}
