/*
 * Checks the tabbed title screen: its starting pager, mode label and indicator, and that after a
 * recreate both refresh controls search on the Wi-Fi page that is attached. The network test
 * leases the private network, starts a TestAgent in a namespace, and pumps the looper until
 * discovery and the progress bar reach the awaited state. The agent field is shared with tearDown,
 * which closes the agent after each test.
 */
package com.caldelix.ucontrol;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.caldelix.ucontrol.fragment.NetHostListFragment;
import com.caldelix.ucontrol.library.R;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import agent.TestAgent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleActivityNewTest {

    private TestAgent agent;

    @After
    public void tearDown() throws Exception {
        // agent stays null in a test that starts none. The network stub script is run with "down"
        // either way, so the next test does not inherit the network.
        if (agent != null)
            agent.close();
        TestAgent.run("stubs/netns.sh", "down");
    }

    @Test
    public void startsWithTheWifiAndBluetoothTabs() {
        TitleActivityNew activity = Robolectric.buildActivity(TitleActivityNew.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager);
        // Two pages, with the first at index 0 showing and holding the list view.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View wifiPage = pager.getChildAt(0);
        assertNotNull(wifiPage.findViewById(R.id.listView));
        // No gyroscope here, so the mode stays touch.
        assertEquals(activity.getString(R.string.mode_touch),
                ((Button) activity.findViewById(R.id.spinnerButton)).getText().toString());
        // The indicator is expected to be visible straight after setup.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
    }

    /** After a rotation, the refresh button and the menu's Refresh search on the Wi-Fi page on screen. */
    @Test
    public void afterARecreateRefreshSearchesTheWifiPageOnScreen() throws Exception {
        TestAgent.leaseThePrivateNetwork();
        ActivityController<TitleActivityNew> controller = Robolectric.buildActivity(TitleActivityNew.class).setup();
        controller.recreate();
        TitleActivityNew activity = controller.get();
        // Finds the Wi-Fi page by type among the fragments the manager holds after recreate.
        // findFirst().get() throws if no such fragment is attached.
        NetHostListFragment page = (NetHostListFragment) activity.getSupportFragmentManager().getFragments()
                .stream().filter(fragment -> fragment instanceof NetHostListFragment).findFirst().get();
        View progressBar = activity.findViewById(R.id.progressBar);
        // Waits out the search started on resume while no agent is running yet. "Desk" can then
        // only come from the refresh below.
        TestAgent.pumpUntil(() -> !page.isDiscoveryOngoing(), () -> "the search on resume");
        agent = TestAgent.inNamespace("--name", "Desk", "--version", "4");

        long start = System.currentTimeMillis();
        activity.findViewById(R.id.refresh).performClick();
        // The click must return within a second, so the search is not run to completion inside the
        // click.
        assertTrue(System.currentTimeMillis() - start < 1000);
        // Seeing the progress bar appear and then disappear shows that a new search both started
        // and finished.
        TestAgent.pumpUntil(() -> progressBar.getVisibility() == View.VISIBLE, () -> "the progress bar");
        TestAgent.pumpUntil(() -> progressBar.getVisibility() != View.VISIBLE, () -> "the end of the search");
        ListView list = page.getView().findViewById(R.id.listView);
        assertEquals("Desk", ((NetHostAddress) list.getAdapter().getItem(0)).getName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_refresh));
        TestAgent.pumpUntil(() -> progressBar.getVisibility() == View.VISIBLE, () -> "the progress bar for the menu");
        TestAgent.pumpUntil(() -> progressBar.getVisibility() != View.VISIBLE, () -> "the end of the menu's search");
        // The menu's search still lists a single entry, since only one agent answers.
        assertEquals(1, list.getAdapter().getCount());
    }
}
