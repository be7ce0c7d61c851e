/*
 * Tests the Wi-Fi tab against a real UDP search on the leased private network. With no agent
 * answering, the error panel shows the failure title. Once an agent starts, the panel's retry
 * lists it, and clicking its row opens the mouse screen with that host. The other test disables
 * Wi-Fi and expects the same panel to send the user to system settings. wifiFragment and
 * awaitDiscoveryEnd are shared by both tests. tearDown closes any agent and runs the network stub
 * with "down".
 */
package com.caldelix.ucontrol.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.viewpager.widget.ViewPager;

import com.caldelix.ucontrol.MouseActivity;
import com.caldelix.ucontrol.TitleActivityNew;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import agent.TestAgent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi tab of the title screen finds agents with one UDP broadcast. */
@RunWith(RobolectricTestRunner.class)
public class NetHostListFragmentTest {

    private TestAgent agent;

    @After
    public void tearDown() throws Exception {
        // agent is set only by the discovery test; the stub script runs in every case.
        if (agent != null)
            agent.close();
        TestAgent.run("stubs/netns.sh", "down");
    }

    @Test
    public void noReplyShowsThePanelAndRetryListsTheAgentThatAnswers() throws Exception {
        // The DHCP lease of this side of the private network is what points discovery at it.
        TestAgent.leaseThePrivateNetwork();

        TitleActivityNew activity = Robolectric.buildActivity(TitleActivityNew.class).setup().get();
        NetHostListFragment fragment = wifiFragment(activity);
        // The first search runs before any agent exists, so it has to end in the error panel with
        // the no-host title.
        awaitDiscoveryEnd(fragment);
        View root = fragment.getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.error_panel).getVisibility());
        assertEquals(activity.getString(R.string.net_host_list_fail_title),
                ((TextView) root.findViewById(R.id.error_title)).getText().toString());

        // The agent is started first and the panel's button pressed second, so the retry finds it.
        // Its name and version come from the arguments given here.
        agent = TestAgent.inNamespace("--name", "Desk", "--version", "4");
        root.findViewById(R.id.error_button).performClick();
        awaitDiscoveryEnd(fragment);
        ListView list = root.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        NetHostAddress address = (NetHostAddress) list.getAdapter().getItem(0);
        assertEquals("Desk", address.getName());
        assertEquals(4, address.getVersion());
        assertEquals("10.138.94.2", address.getAddress().getHostAddress());

        // Builds the first row through the adapter to check its text1 label. Clicking that row
        // must start MouseActivity with the same host as a serializable extra.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MouseActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Desk", ((NetHostAddress) started.getSerializableExtra(MouseActivity.EXTRA_NET_HOST_ADDRESS)).getName());
    }

    @Test
    public void wifiOffShowsThePanelWithTheSettingsButton() {
        wifi().setWifiEnabled(false);
        TitleActivityNew activity = Robolectric.buildActivity(TitleActivityNew.class).setup().get();
        NetHostListFragment fragment = wifiFragment(activity);
        awaitDiscoveryEnd(fragment);

        View root = fragment.getView();
        assertEquals(activity.getString(R.string.enable_wifi_title),
                ((TextView) root.findViewById(R.id.error_title)).getText().toString());
        Button button = root.findViewById(R.id.error_button);
        button.performClick();
        // The expected string is the value of Settings.ACTION_WIFI_SETTINGS.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static NetHostListFragment wifiFragment(TitleActivityNew activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Assumes the pager's adapter is a FragmentPagerAdapter; position 0 is the Wi-Fi page.
        return (NetHostListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    private static void awaitDiscoveryEnd(NetHostListFragment fragment) {
        // The second supplier names what was awaited, for the failure message if the condition
        // never holds.
        TestAgent.pumpUntil(() -> !fragment.isDiscoveryOngoing(), () -> "the end of discovery");
    }
}
