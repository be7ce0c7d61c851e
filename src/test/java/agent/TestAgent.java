package agent;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agent stand-in for tests, in this JVM or in its own network namespace (stubs/netns.sh), with
 * the lines it prints collected for the test to wait on.
 */
public class TestAgent implements Closeable {

    private final List<String> lines = new ArrayList<>();
    private Agent agent;
    private Process process;

    private TestAgent(String... args) {
        agent = new Agent(args, new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                add(line);
            }
        });
    }

    /** The agent in this JVM, on TCP (and UDP too, with udp) 13894 of the given address. */
    public static TestAgent inProcess(InetAddress bind, boolean udp, String... args) throws IOException {
        TestAgent test = new TestAgent(args);
        try {
            test.agent.listenTcp(bind);
            if (udp)
                test.agent.listenUdp(bind);
        } catch (IOException e) {
            test.close();
            throw e;
        }
        return test;
    }

    /** The agent's serving code on a stream pair, such as a Bluetooth socket's. */
    public static TestAgent serving(InputStream in, OutputStream out) throws IOException {
        TestAgent test = new TestAgent();
        Thread server = new Thread(() -> {
            try {
                test.agent.serve(in, out, null);
            } catch (IOException e) {
                test.add("ended: " + e);
            }
        });
        server.setDaemon(true);
        server.start();
        return test;
    }

    /** The agent as its own program in the network namespace that stubs/netns.sh made. */
    public static TestAgent inNamespace(String... args) throws IOException {
        TestAgent test = new TestAgent();
        List<String> command = new ArrayList<>();
        command.add("stubs/netns.sh");
        command.add("run");
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.add("-cp");
        command.add("target/classes");
        command.add(Agent.class.getName());
        for (String arg : args)
            command.add(arg);
        test.process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(test.process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; )
                    test.add(line);
            } catch (IOException e) {
                // the process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        test.awaitLine("agent ");
        return test;
    }

    /** Brings up the private network of stubs/netns.sh and gives this side's lease to the app's Wi-Fi. */
    public static void leaseThePrivateNetwork() throws Exception {
        String[] lease = run("stubs/netns.sh", "up").split(" ");
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = littleEndian(lease[0]);
        dhcp.netmask = littleEndian(lease[1]);
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(dhcp);
    }

    /** DhcpInfo keeps the first byte of an address lowest. */
    private static int littleEndian(String address) throws IOException {
        byte[] b = InetAddress.getByName(address).getAddress();
        return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
    }

    /** Runs a command to its end and returns what it printed. */
    public static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = process.getInputStream().read(buffer)) > 0; )
            out.write(buffer, 0, n);
        Assert.assertEquals(out.toString(), 0, process.waitFor());
        return out.toString().trim();
    }

    private synchronized void add(String line) {
        System.out.println("agent: " + line);
        lines.add(line);
    }

    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** Waits for a line that starts with the given text, running the main looper meanwhile. */
    public String awaitLine(String start) {
        String[] found = new String[1];
        pumpUntil(() -> {
            for (String line : lines())
                if (line.startsWith(start))
                    return (found[0] = line) != null;
            return false;
        }, () -> "agent line \"" + start + "\" in " + lines());
        return found[0];
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    public static void pumpUntil(BooleanSupplier condition, Supplier<String> what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                Assert.fail("timed out waiting for " + what.get());
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        if (agent != null)
            agent.close();
        if (process != null)
            process.destroy();
    }
}
