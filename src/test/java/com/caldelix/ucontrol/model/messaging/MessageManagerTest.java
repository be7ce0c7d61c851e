/*
 * Round-trip tests for the message protocol: each factory in MessageManager builds a message, its
 * bytes are padded to a 32-byte frame and parsed back, and the parsed object must be of the same
 * class and carry the same fields. A second test checks that parse returns null for frames it does
 * not recognise, and a third runs the self-checks of ByteUtils and KeyPass with standard output
 * captured and compares what they print.
 */
package com.caldelix.ucontrol.model.messaging;

import com.caldelix.ucontrol.model.KeyPass;
import com.caldelix.ucontrol.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The message protocol that the app and the agent speak, and the self-checks. */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    /**
     * Arrays.copyOf pads the bytes with zeros up to 32, or cuts them to 32 if longer; the class
     * check comes before the unchecked cast, so a wrong kind fails as an assertion here rather
     * than as a ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Message> T roundTrip(T message) {
        byte[] wire = Arrays.copyOf(message.getBytes(), 32);
        Message parsed = MessageManager.parse(wire);
        assertEquals(message.getClass(), parsed.getClass());
        return (T) parsed;
    }

    @Test
    public void everyMessageKindSurvivesParse() {
        // Messages without fields only need to come back as the right class.
        roundTrip(MessageManager.getDiscoveryMessage());
        roundTrip(MessageManager.getAgentInfoMessage());
        roundTrip(MessageManager.getScreenInfoMessage());

        DiscoveryAckMessage discoveryAck = roundTrip(
                MessageManager.getDiscoveryAckMessage("Desk", (byte) 4, (byte) 2, true));
        assertEquals("Desk", discoveryAck.getName());
        assertEquals(4, discoveryAck.getVersionCode());
        assertEquals(2, discoveryAck.getPlatformCode());
        assertTrue(discoveryAck.getAuthenticationRequired());
        // A name beyond ASCII comes back as it was sent.
        assertEquals("B\u00fcro", roundTrip(
                MessageManager.getDiscoveryAckMessage("B\u00fcro", (byte) 4, (byte) 2, true)).getName());

        // Built from a port alone, the connection message must report both passive mode and a
        // specified passive port.
        ConnectionMessage connection = roundTrip(MessageManager.getConnectionMessage(40000));
        assertTrue(connection.getPassiveMode() && connection.getPassivePortSpecified());
        assertEquals(40000, connection.getPort());

        // The flag and name are set after the factory call and the key is generated before the
        // bytes are taken, so all of them must be in the frame; the parsed key must be 8 bytes
        // long.
        ConnectionAckMessage connectionAck = MessageManager.getConnectionAckMessage(40001);
        connectionAck.setAuthenticationRequired(true);
        connectionAck.setAuthenticationName("home");
        connectionAck.generatePublicKey();
        ConnectionAckMessage parsedAck = roundTrip(connectionAck);
        assertEquals(40001, parsedAck.getPort());
        assertEquals("home", parsedAck.getAuthenticationName());
        assertArrayEquals(connectionAck.getPublicKey(), parsedAck.getPublicKey());
        assertEquals(8, parsedAck.getPublicKey().length);

        // A 20-byte hash filled with one value; its length and content must survive the frame.
        byte[] hash = new byte[20];
        Arrays.fill(hash, (byte) 0x5A);
        AuthenticationMessage authentication = MessageManager.getAuthenticationMessage(hash);
        authentication.setContentEncrypted(true);
        AuthenticationMessage parsedAuthentication = roundTrip(authentication);
        assertArrayEquals(hash, parsedAuthentication.getKeyHash());
        assertTrue(parsedAuthentication.getContentEncrypted());
        assertTrue(roundTrip(MessageManager.getAuthenticationAckMessage(true)).getAuthenticationPassed());
        assertFalse(roundTrip(MessageManager.getAuthenticationAckMessage(false)).getAuthenticationPassed());

        AgentInfoAckMessage info = roundTrip(MessageManager.getAgentInfoAckMessage((byte) 5, (byte) 3));
        assertEquals(5, info.getVersionCode());
        assertEquals(3, info.getPlatformCode());
        ScreenInfoAckMessage screen = roundTrip(MessageManager.getScreenInfoAckMessage(2560, 1440));
        assertEquals(2560, screen.getWidth());
        assertEquals(1440, screen.getHeight());

        // Negative x and wheel values and mixed button flags check that signed values and each
        // button bit come back as sent.
        MouseInputMessage relative = roundTrip(
                MessageManager.getMouseInputMessageRelative(true, false, true, -7, 12, -3, true));
        assertTrue(relative.getButton1() && !relative.getButton2() && relative.getButton3());
        assertEquals(MouseInputMessage.COORDINATE_TYPE_RELATIVE, relative.getCoordinateType());
        assertEquals(-7, relative.getCoordinateX());
        assertEquals(12, relative.getCoordinateY());
        assertEquals(-3, relative.getWheelOffset());
        assertTrue(relative.getWheelPixelPrecision());
        MouseInputMessage absolute = roundTrip(
                MessageManager.getMouseInputMessageAbsolute(false, false, false, 640, 480, 0));
        assertEquals(MouseInputMessage.COORDINATE_TYPE_ABSOLUTE, absolute.getCoordinateType());
        assertEquals(640, absolute.getCoordinateX());
        MouseInputMessage percentage = roundTrip(
                MessageManager.getMouseInputMessagePercentage(false, false, false, 0.5f, 0.25f, 0));
        // Fractional coordinates are compared with a tolerance of 0.00001 rather than exactly.
        assertEquals(MouseInputMessage.COORDINATE_TYPE_PERCENTAGE, percentage.getCoordinateType());
        assertEquals(0.25f, percentage.getPercentageCoordY(), 0.00001f);

        // The modifier flags are checked as one combination, so a flag landing in another's place
        // would fail.
        KeyInputMessage key = roundTrip(MessageManager.getKeyInputMessage(true, false, true, false, 16777217,
                InputMessage.INPUT_TYPE_DOWN));
        assertEquals(16777217, key.getKeyCode());
        assertEquals(InputMessage.INPUT_TYPE_DOWN, key.getInputType());
        assertTrue(key.getControlPressed() && key.getAltPressed() && !key.getShiftPressed());
        CharInputMessage character = roundTrip(MessageManager.getCharInputMessage(false, true, false, true, 'w',
                InputMessage.INPUT_TYPE_UP));
        assertEquals('w', character.getCharacter());
        assertEquals(InputMessage.INPUT_TYPE_UP, character.getInputType());
        assertTrue(character.getShiftPressed() && character.getCommandPressed());
        // A character beyond ASCII must come back unchanged through the type-char message.
        assertEquals('\u00e9', roundTrip(MessageManager.getTypeCharMessage('\u00e9')).getCharacter());
        assertEquals(MediaActionMessage.ACTION_VOLUME_MUTE_TOGGLE,
                roundTrip(MessageManager.getMediaActionMessage(MediaActionMessage.ACTION_VOLUME_MUTE_TOGGLE)).getAction());
    }

    @Test
    public void parseRejectsUnknownCodesAndMismatchedSecondByte() {
        byte[] unknown = new byte[32];
        // Both code bytes set to a value no message uses must yield null.
        unknown[0] = unknown[1] = 99;
        assertNull(MessageManager.parse(unknown));
        // A valid discovery frame with only its second byte changed is also rejected; the clone
        // leaves the message's own bytes untouched.
        byte[] mismatched = MessageManager.getDiscoveryMessage().getBytes().clone();
        mismatched[1] = 2;
        assertNull(MessageManager.parse(mismatched));
    }

    @Test
    public void selfChecksPass() {
        // Standard output is swapped for a buffer and restored in finally, so a failing self-check
        // cannot leave it redirected for later tests.
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ByteUtils.main(new String[0]);
            KeyPass.test();
        } finally {
            System.setOut(original);
        }
        // Each self-check must print its one line and nothing else; carriage returns are stripped
        // so Windows line endings compare equal.
        assertEquals("SUCCESS\nPASS\n", printed.toString().replace("\r", ""));
    }
}
