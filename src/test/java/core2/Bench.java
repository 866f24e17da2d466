/*
 * Builds a ProxyServer for tests with its UDP sender and serial port replaced by capturing
 * subclasses that queue every outgoing datagram and serial write as a hex string. proxy must run
 * first in each test: it resets the static server state and the queues, and creates the serial
 * reader and the records file that fromExchange and records then use. fromExchange hands bytes to
 * the reader as an RXCHAR event, and with echo on each serial write is fed back the same way.
 * answer waits on its own thread for a modal dialog and clicks a button in it.
 */
package core2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jssc.SerialPort;
import jssc.SerialPortEvent;

/**
 * Test bench: a ProxyServer whose UDP datagrams and serial port are captured, the exchange side
 * of the serial port, the call-record buffer, and a hand for modal dialogs.
 */
class Bench {

    /**
     * Hex of each datagram sent, in send order; serial holds each serial write the same way.
     */
    static final BlockingQueue<String> udp = new LinkedBlockingQueue<String>();
    static final BlockingQueue<String> serial = new LinkedBlockingQueue<String>();
    static boolean echo = false;      // a looped serial port
    /**
     * With echoChunk 100, a 250-byte write comes back as reads of 100, 100 and 50 bytes.
     */
    static int echoChunk = 256;       // the echo arrives in reads of at most this many bytes
    /**
     * Returned by readBytes whatever count is asked, so fromExchange sets it just before raising
     * the event.
     */
    static byte[] incoming;
    static ProxySerialInterface.SerialPortReader reader;
    static File records;

    /**
     * Uppercase, two digits per byte: {0x0A, 0xFF} with n 2 gives "0AFF".
     */
    static String hex(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    /** A 256-byte buffer, as the listener thread hands it on. */
    static byte[] datagram(String hex) {
        // Bytes past the decoded hex stay zero.
        byte[] buf = new byte[256];
        byte[] b = ProxyServer.hexStringToByteArray(hex);
        System.arraycopy(b, 0, buf, 0, b.length);
        return buf;
    }

    static ProxyServer proxy(boolean virtual) throws Exception {
        udp.clear();
        serial.clear();
        echo = false;
        echoChunk = 256;
        ProxyServer svr = new ProxyServer();
        ProxyServer.hostinfo = svr.new hostInfo();
        ProxyServer.hostinfo.serialPort = "/dev/ptmx";   // opens (a new pseudo-terminal); replaced below
        ProxyServer.pbx_virtual = virtual;
        ProxyServer.lastReceivedCmd = 0;
        ProxyServer.lastRepeatStatus = false;
        ProxyServer.validHardLock = false;
        ProxyServer.ws_exclusive = false;
        if (ProxyServer.appTray == null)
            ProxyServer.appTray = new NexoAppTray(ProxyServer.appName, ProxyServer.appInfo);
        ProxyServer.senderThread = new ProxyServerSenderThread("bench") {
            public void send(byte[] bbuf, int i) {
                udp.add(hex(bbuf, i));
            }
        };
        ProxyServer.serialInterface = new ProxySerialInterface(svr);
        // The port opened on /dev/ptmx is closed before the field is replaced by the capturing
        // port.
        ProxySerialInterface.serialPort.closePort();
        ProxySerialInterface.lowBR = false;
        ProxySerialInterface.upFormat = false;
        ProxySerialInterface.serialPort = new SerialPort("bench") {
            public boolean writeBytes(byte[] b) {
                serial.add(hex(b, b.length));
                // Each chunk is a separate serial event, so the reader sees the write in pieces.
                for (int i = 0; echo && i < b.length; i += echoChunk)
                    fromExchange(Arrays.copyOfRange(b, i, Math.min(b.length, i + echoChunk)));
                return true;
            }
            public byte[] readBytes(int n) {
                return incoming;
            }
        };
        reader = new ProxySerialInterface.SerialPortReader();
        // A new records file per call; the buffer file name points at it so records reads what was
        // written there.
        records = File.createTempFile("records", ".txt");
        records.deleteOnExit();
        nexoepbuffer.Main.bufferFileName = records.getPath();
        return svr;
    }

    /** The exchange sends bytes down the serial port. */
    static void fromExchange(byte[] b) {
        incoming = b;
        reader.serialEvent(new SerialPortEvent(ProxySerialInterface.serialPort, SerialPortEvent.RXCHAR, b.length));
    }

    static List<String> records() throws Exception {
        return Files.readAllLines(records.toPath());
    }

    static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            // A non-null text is read through AbstractButton.getText, so it only fits button
            // types; the first match depth-first wins.
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
                return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Waits for the next modal dialog, presses the named button (null: its first), gives its message. */
    static FutureTask<String> answer(final String button) {
        FutureTask<String> task = new FutureTask<String>(() -> {
            // 200 tries 50 ms apart: about ten seconds, then null.
            for (int i = 0; i < 200; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
                        AbstractButton b = find((JDialog) w, AbstractButton.class, button);
                        // The click is queued on the event thread and the message returned at
                        // once, without waiting for the dialog to close.
                        SwingUtilities.invokeLater(() -> b.doClick());
                        return String.valueOf(pane.getMessage());
                    }
                }
                Thread.sleep(50);
            }
            return null;
        });
        // Runs on its own thread so the test thread can open the blocking dialog and read the
        // future afterwards.
        new Thread(task).start();
        return task;
    }
}
