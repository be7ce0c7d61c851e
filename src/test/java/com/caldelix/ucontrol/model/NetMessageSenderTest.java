/*
 * Checks that NetMessageSender's media, absolute-move, modifier and info calls reach an in-process
 * agent on loopback as the decoded lines the agent records. The sender and agent are fields, so
 * tearDown can stop the sender and then close the agent even after a failed assertion. The agent's
 * version, platform and screen arguments are what the info assertions read back.
 */
package com.caldelix.ucontrol.model;

import com.caldelix.ucontrol.model.messaging.AgentInfoAckMessage;
import com.caldelix.ucontrol.nethost.NetHostAddress;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

import agent.TestAgent;

import static org.junit.Assert.assertEquals;

/** The sender's calls that the screens do not make reach the agent decoded. */
@RunWith(RobolectricTestRunner.class)
public class NetMessageSenderTest {

    private TestAgent agent;
    private MessageSender sender;

    @After
    public void tearDown() throws Exception {
        if (sender != null)
            sender.stop();
        if (agent != null)
            agent.close();
    }

    @Test
    public void mediaAbsoluteModifiedAndInfoCallsReachTheAgent() throws Exception {
        // The agent reports version 5, platform 2 and a 2560x1440 screen, and getAgentInfo and
        // screenInfoTest must return these.
        agent = TestAgent.inProcess(InetAddress.getLoopbackAddress(), false, "--version", "5", "--platform", "2",
                "--screen", "2560x1440");
        NetHostAddress address = new NetHostAddress();
        address.setAddress(InetAddress.getLoopbackAddress());
        // No periodic ping, so that the calls below read the only answers on the stream.
        sender = new NetMessageSender(null, address) {
            {
                // The instance initializer runs after NetMessageSender's constructor and before
                // start, so pinging is already off when the connection begins.
                mPingEnabled = false;
            }
        };
        sender.start();
        sender.volumeUp();
        sender.volumeDown();
        sender.volumeMuteToggle();
        agent.awaitLine("media volume-up");
        agent.awaitLine("media volume-down");
        agent.awaitLine("media volume-mute");

        // Pixel positions arrive as plain numbers. The fractional call arrives with a percent sign
        // on each value.
        sender.moveMouseAbsolute(640, 480);
        agent.awaitLine("move to 640 480");
        sender.moveMousePercentage(0.5f, 0.25f);
        agent.awaitLine("move to 0.5% 0.25%");
        // Modifiers stay set until cleared. Key 65 goes out with control and shift. After shift is
        // cleared and command set, 'q' goes out with control and command.
        sender.setControlPressed(true);
        sender.setShiftPressed(true);
        sender.keyPress(65);
        agent.awaitLine("key 65 tap +control +shift");
        sender.setShiftPressed(false);
        sender.setCommandPressed(true);
        sender.charPress('q');
        agent.awaitLine("char q tap +control +command");

        AgentInfoAckMessage info = sender.getAgentInfo();
        assertEquals(5, info.getVersionCode());
        assertEquals(2, info.getPlatformCode());
        sender.screenInfoTest(RuntimeEnvironment.getApplication());
        // The toast joins the agent's screen width and height.
        assertEquals("- Screen Info -2560 - 1440", ShadowToast.getTextOfLatestToast());
    }
}
