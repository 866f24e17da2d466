/*
 * Runs the small programs over UDP broadcast on port 1919, in child JVMs, and through Swing
 * dialogs. The console helper opens a socket on that port for the test to play the console,
 * sending with send and waiting with expect. The proxy and serial-interface programs run as child
 * processes with the current Java and class path. The Swing tests open windows on the event thread
 * and use Bench to find components and answer dialogs.
 */
package core2;

import static org.junit.Assert.*;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import UI.Util;

import org.junit.Test;

/**
 * The small part-001 programs: NexoPlugin, ProxyClient, NexoParametersFrame, and the UI.Util dialogs.
 */
public class ProgramsTest {

    static DatagramSocket console() throws Exception {
        // The socket is made unbound because address reuse must be set before binding, letting it
        // share 1919 with the program under test.
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.setBroadcast(true);
        s.bind(new InetSocketAddress(1919));
        // A five-second timeout turns a missing answer into a SocketTimeoutException instead of a
        // hang.
        s.setSoTimeout(5000);
        return s;
    }

    static void send(DatagramSocket s, String hex) throws Exception {
        byte[] b = ProxyServer.hexStringToByteArray(hex);
        // The hex string is turned into bytes and broadcast to the same address the programs are
        // given, on the console port.
        s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.255.255.255"), 1919));
    }

    /** Waits for a datagram on 1919 with the given bytes. */
    static void expect(DatagramSocket s, String hex) throws Exception {
        byte[] buf = new byte[256];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        // Every datagram that does not match is skipped, including the test's own broadcasts
        // coming back, until a match arrives or the timeout ends the wait.
        do s.receive(p); while (!hex.equals(Bench.hex(buf, p.getLength())));
    }

    @Test
    public void pluginAsksBaseFlexiblesAfterTenPackets() throws Exception {
        DatagramSocket s = console();
        NexoPlugin.main(new String[] {"127.255.255.255"});
        // The pause gives the plugin time to start before the ten packets go out.
        Thread.sleep(300);
        for (int i = 0; i < 10; i++) send(s, "FB03820500");
        expect(s, "FC0120");
        s.close();
    }

    /** A host name that does not resolve: the send reports it and the receiving thread goes on. */
    @Test
    public void pluginSendToAnUnknownHostIsReported() throws Exception {
        NexoSocketClient client = new NexoSocketClient(null);
        client.setInetAddress("no.such.host.invalid");
        // There is no assertion: the test passes as long as send returns without throwing.
        client.send(new byte[] {(byte) 0xFC, 0x01, 0x20}, 3);
    }

    /** The proxy started in virtual mode, its config without extension, wsClient and hostPort, runs its on-line timer. */
    @Test
    public void proxyInVirtualModeRunsItsOnLineTimer() throws Exception {
        File dir = Files.createTempDirectory("proxy").toFile();
        Files.write(new File(dir, ProxyServer.configFileName).toPath(),
                "hostName=127.255.255.255\nhostPBX=4\nhostVirtual=1\n".getBytes());
        File log = new File(dir, "out.txt");
        // The child runs in the temporary directory so ProxyServer reads the config written there,
        // and its error output is merged into the log file.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "core2.ProxyServer").directory(dir).redirectErrorStream(true)
                .redirectOutput(log).start();
        try {
            String out = "";
            // Polls the log every 100 ms, up to about twenty seconds; ISO-8859-1 decodes any byte,
            // so odd output cannot break the read.
            for (int i = 0; i < 200 && !out.contains("p<nps_sync>"); i++, Thread.sleep(100))
                out = new String(Files.readAllBytes(log.toPath()), "ISO-8859-1");
            assertTrue(out, out.contains("p<nps_sync>"));
        } finally {
            p.destroy();
        }
    }

    @Test
    public void clientSendsAndAnswers() throws Exception {
        DatagramSocket s = console();
        Thread t = new Thread(() -> ProxyClient.main(new String[] {"127.255.255.255"}));
        // A daemon thread does not keep the test JVM alive if ProxyClient.main keeps running.
        t.setDaemon(true);
        t.start();
        // The first FC01FF is sent on start, before any packet arrives.
        expect(s, "FC01FF");
        // after three packets that are not sync frames it asks again
        for (int i = 0; i < 3; i++) send(s, "FE03A00000");
        expect(s, "FC01FF");
        s.close();
    }

    /** ProxySerialInterface alone, on a port that cannot be opened, ends with 17. */
    @Test
    public void serialInterfaceOnAMissingPortEndsWith17() throws Exception {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), "core2.ProxySerialInterface", "/dev/ttyNONE").inheritIO().start();
        // waitFor returns false if the child is still running after 30 seconds, which fails the
        // test.
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertEquals(17, p.exitValue());
    }

    @Test
    public void parametersFormChoosesLogPath() throws Exception {
        // The config is loaded only if no earlier test has loaded it; hostPath is set before the
        // frame is built so the frame picks it up.
        if (ProxyServer.hostinfo == null) ProxyServer.loadConfigSettings();
        ProxyServer.hostinfo.hostPath = System.getProperty("java.io.tmpdir");
        // A one-element array lets the lambda hand the frame back to the test thread.
        NexoParametersFrame[] f = new NexoParametersFrame[1];
        SwingUtilities.invokeAndWait(() -> { f[0] = new NexoParametersFrame(); f[0].setVisible(true); });
        assertEquals(ProxyServer.hostinfo.hostPath, f[0].hostPath);   // the configured log path
        // invokeLater, because the button opens a file chooser that holds the event thread until
        // closed.
        SwingUtilities.invokeLater(() -> Bench.find(f[0].getContentPane(), JButton.class, "...").doClick());
        File log = new File(System.getProperty("java.io.tmpdir"), "log.txt");
        JFileChooser fc = null;
        // Looks for up to five seconds for a showing dialog that holds the file chooser.
        for (int i = 0; i < 100 && fc == null; i++, Thread.sleep(50))
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) fc = Bench.find((JDialog) w, JFileChooser.class, null);
        JFileChooser chooser = fc;
        SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(log); chooser.approveSelection(); });
        // An empty task on the event thread lets the events queued by closing the chooser run
        // before hostPath is checked.
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(log.getAbsolutePath(), f[0].hostPath);
        SwingUtilities.invokeAndWait(() -> Bench.find(f[0].getContentPane(), JButton.class, "Aceptar").doClick());
        assertFalse(f[0].isDisplayable());
    }

    @Test
    public void utilDialogs() throws Exception {
        java.util.concurrent.FutureTask<String> d = Bench.answer("OK");
        // The OK answer makes the question return true, and the future yields the message text
        // shown.
        assertTrue(Util.ConfirmQuestionDialog("¿Seguro?", "t"));
        assertEquals("¿Seguro?", d.get(5, TimeUnit.SECONDS));
        Bench.answer("Cancelar");
        // The Cancelar answer makes the warning return false; its future is not checked.
        assertFalse(Util.ConfirmWarningDialog("¿Seguro?", "t"));
        d = Bench.answer(null);
        Util.showMessageDialog("Imposible leer", "t");
        assertEquals("Imposible leer", d.get(5, TimeUnit.SECONDS));
    }
}
