// Stand-in for the computer-side agent program, which is not part of this project: it speaks the
// app's protocol through the app's own model.messaging classes and utils.Crypto, and prints one
// line for each thing it would do to the computer instead of doing it.
package agent;

import com.caldelix.ucontrol.model.messaging.AgentInfoMessage;
import com.caldelix.ucontrol.model.messaging.AuthenticationMessage;
import com.caldelix.ucontrol.model.messaging.CharInputMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionAckMessage;
import com.caldelix.ucontrol.model.messaging.ConnectionMessage;
import com.caldelix.ucontrol.model.messaging.DiscoveryMessage;
import com.caldelix.ucontrol.model.messaging.InputMessage;
import com.caldelix.ucontrol.model.messaging.KeyInputMessage;
import com.caldelix.ucontrol.model.messaging.MediaActionMessage;
import com.caldelix.ucontrol.model.messaging.Message;
import com.caldelix.ucontrol.model.messaging.MessageManager;
import com.caldelix.ucontrol.model.messaging.MouseInputMessage;
import com.caldelix.ucontrol.model.messaging.ScreenInfoMessage;
import com.caldelix.ucontrol.model.messaging.TypeCharMessage;
import com.caldelix.ucontrol.utils.Crypto;
import com.caldelix.ucontrol.utils.CryptographicUtils;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * java -cp target/classes agent.Agent [--name N] [--version V] [--platform P]
 *     [--password-name N --password P] [--screen WIDTHxHEIGHT]
 * Answers discovery on UDP 13894, the old UDP connection handshake, and direct connections on
 * TCP 13894; serve() runs a session over any stream pair (a Bluetooth socket's, say).
 */
public class Agent implements Closeable {

    public static final int PORT = 13894;
    private static final String[] BUTTONS = {"left", "middle", "right"};
    private static final String[] INPUT_TYPES = {"tap", "up", "down"};
    private static final String[] MEDIA_ACTIONS = {"volume-up", "volume-down", "volume-mute"};

    private String name = "Agent";
    private byte version = 4;
    private byte platform = 1;
    private String passwordName;
    private byte[] passwordHash; // SHA-1 of the password, as the app stores it
    private int screenWidth = 1920;
    private int screenHeight = 1080;

    private final PrintStream out;
    private final List<Closeable> sockets = new ArrayList<>();

    public Agent(String[] args, PrintStream out) {
        this.out = out;
        for (int i = 0; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "--name": name = value; break;
                case "--version": version = Byte.parseByte(value); break;
                case "--platform": platform = Byte.parseByte(value); break;
                case "--password-name": passwordName = value; break;
                case "--password":
                    passwordHash = CryptographicUtils.hashSHA1(value.getBytes(StandardCharsets.UTF_8));
                    break;
                case "--screen":
                    String[] size = value.split("x");
                    screenWidth = Integer.parseInt(size[0]);
                    screenHeight = Integer.parseInt(size[1]);
                    break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Agent agent = new Agent(args, System.out);
        agent.listenUdp(null);
        agent.listenTcp(null);
        System.out.println("agent " + agent.name + " listening on port " + PORT);
        Thread.currentThread().join();
    }

    private boolean passwordRequired() {
        return passwordName != null && passwordHash != null;
    }

    /** Answers discovery and the old connection handshake on UDP 13894 (bind null: every address). */
    public void listenUdp(InetAddress bind) throws IOException {
        final DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(bind, PORT));
        sockets.add(socket);
        start(() -> {
            while (!socket.isClosed()) {
                DatagramPacket packet = new DatagramPacket(new byte[32], 32);
                socket.receive(packet);
                Message message = MessageManager.parse(packet.getData());
                Message answer = null;
                if (message instanceof DiscoveryMessage) {
                    answer = MessageManager.getDiscoveryAckMessage(name, version, platform, passwordRequired());
                } else if (message instanceof ConnectionMessage) {
                    ServerSocket server = new ServerSocket(0, 1, bind);
                    sockets.add(server);
                    answer = connectionAck(server.getLocalPort());
                    acceptOne(server, (ConnectionAckMessage) answer);
                }
                if (answer != null)
                    socket.send(new DatagramPacket(answer.getBytes(), 32, packet.getSocketAddress()));
            }
        });
    }

    /** Takes direct connections on TCP 13894 (bind null: every address). */
    public void listenTcp(InetAddress bind) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(bind, PORT));
        sockets.add(server);
        start(() -> {
            while (!server.isClosed()) {
                final Socket socket = server.accept();
                start(() -> {
                    try (Socket s = socket) {
                        ConnectionAckMessage ack = connectionAck(PORT);
                        s.getOutputStream().write(ack.getBytes());
                        session(s.getInputStream(), s.getOutputStream(), ack);
                    }
                });
            }
        });
    }

    /** A session of the old handshake: one connection on the port that the ack names. */
    private void acceptOne(final ServerSocket server, final ConnectionAckMessage ack) {
        start(() -> {
            try (ServerSocket closing = server; Socket s = server.accept()) {
                session(s.getInputStream(), s.getOutputStream(), ack);
            }
        });
    }

    private ConnectionAckMessage connectionAck(int port) {
        ConnectionAckMessage ack = MessageManager.getConnectionAckMessage(port);
        if (passwordRequired()) {
            ack.setAuthenticationRequired(true);
            ack.setAuthenticationName(passwordName);
            ack.generatePublicKey();
        }
        return ack;
    }

    /** Checks the login that the ack asked for, then serves the session. */
    private void session(InputStream in, OutputStream outStream, ConnectionAckMessage ack) throws IOException {
        Crypto crypto = null;
        if (ack.getAuthenticationRequired()) {
            byte[] buffer = new byte[32];
            new DataInputStream(in).readFully(buffer);
            Message message = MessageManager.parse(buffer);
            byte[] publicKey = ack.getPublicKey();
            boolean passed = message instanceof AuthenticationMessage && Arrays.equals(
                    ((AuthenticationMessage) message).getKeyHash(),
                    CryptographicUtils.hashSHA1(passwordHash, publicKey));
            outStream.write(MessageManager.getAuthenticationAckMessage(passed).getBytes());
            outStream.flush();
            out.println("login " + (passed ? "accepted" : "refused") + " for " + passwordName);
            if (!passed)
                return;
            if (((AuthenticationMessage) message).getContentEncrypted())
                crypto = new Crypto(Arrays.copyOf(passwordHash, 16),
                        Arrays.copyOf(CryptographicUtils.hashSHA1(publicKey), 16));
        }
        serve(in, outStream, crypto);
    }

    /** Serves one session over a stream pair until it ends: plain 32-byte messages, or 48-byte
     * encrypted ones when crypto is given. */
    public void serve(InputStream in, OutputStream outStream, Crypto crypto) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] buffer = new byte[crypto == null ? 32 : 48];
        boolean[] buttons = new boolean[3];
        out.println("connected");
        try {
            while (true) {
                data.readFully(buffer);
                byte[] plain = buffer;
                if (crypto != null) {
                    try {
                        plain = crypto.decrypt(buffer);
                    } catch (Exception e) {
                        throw new IOException("message not decrypted", e);
                    }
                }
                Message answer = handle(MessageManager.parse(plain), buttons);
                if (answer != null) {
                    outStream.write(crypto == null ? answer.getBytes() : crypto.encrypt(answer.getBytes()));
                    outStream.flush();
                }
            }
        } catch (EOFException e) {
            out.println("disconnected");
        }
    }

    /** Prints what the message asks the computer to do; returns the answer it needs, if any. */
    private Message handle(Message message, boolean[] buttons) {
        if (message instanceof AgentInfoMessage)
            return MessageManager.getAgentInfoAckMessage(version, platform);
        if (message instanceof ScreenInfoMessage)
            return MessageManager.getScreenInfoAckMessage(screenWidth, screenHeight);
        if (message instanceof MouseInputMessage) {
            MouseInputMessage mouse = (MouseInputMessage) message;
            int type = mouse.getCoordinateType();
            if (type == MouseInputMessage.COORDINATE_TYPE_PERCENTAGE)
                out.println("move to " + mouse.getPercentageCoordX() + "% " + mouse.getPercentageCoordY() + "%");
            else if (type == MouseInputMessage.COORDINATE_TYPE_ABSOLUTE)
                out.println("move to " + mouse.getCoordinateX() + " " + mouse.getCoordinateY());
            else if (mouse.getCoordinateX() != 0 || mouse.getCoordinateY() != 0)
                out.println("move " + mouse.getCoordinateX() + " " + mouse.getCoordinateY());
            if (mouse.getWheelOffset() != 0)
                out.println("wheel " + mouse.getWheelOffset() + (mouse.getWheelPixelPrecision() ? " pixels" : " steps"));
            boolean[] pressed = {mouse.getButton1(), mouse.getButton2(), mouse.getButton3()};
            for (int i = 0; i < 3; i++) {
                if (pressed[i] != buttons[i])
                    out.println("button " + BUTTONS[i] + (pressed[i] ? " down" : " up"));
                buttons[i] = pressed[i];
            }
        } else if (message instanceof KeyInputMessage) {
            KeyInputMessage key = (KeyInputMessage) message;
            out.println("key " + key.getKeyCode() + " " + INPUT_TYPES[key.getInputType()] + modifiers(key));
        } else if (message instanceof CharInputMessage) {
            CharInputMessage character = (CharInputMessage) message;
            out.println("char " + character.getCharacter() + " " + INPUT_TYPES[character.getInputType()] + modifiers(character));
        } else if (message instanceof TypeCharMessage) {
            out.println("type " + ((TypeCharMessage) message).getCharacter());
        } else if (message instanceof MediaActionMessage) {
            out.println("media " + MEDIA_ACTIONS[((MediaActionMessage) message).getAction()]);
        }
        return null;
    }

    private static String modifiers(InputMessage message) {
        return (message.getControlPressed() ? " +control" : "") + (message.getShiftPressed() ? " +shift" : "")
                + (message.getAltPressed() ? " +alt" : "") + (message.getCommandPressed() ? " +command" : "");
    }

    private interface Task {
        void run() throws IOException;
    }

    private void start(final Task task) {
        Thread thread = new Thread(() -> {
            try {
                task.run();
            } catch (IOException e) {
                // The socket was closed, or the app went away.
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void close() throws IOException {
        for (Closeable socket : sockets)
            socket.close();
    }
}
