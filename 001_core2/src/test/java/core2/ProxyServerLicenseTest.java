package core2;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Virtual exchange: licence requests reach ProxyServer through its listener thread on UDP 1919;
 * two MACs are granted, a granted MAC again, a third refused.
 */
public class ProxyServerLicenseTest {

    static final BlockingQueue<String> sent = new LinkedBlockingQueue<String>();

    static String hex(byte[] b, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(String.format("%02X", b[i]));
        return s.toString();
    }

    @Test
    public void licenceCountThroughListener() throws Exception {
        ProxyServer svr = new ProxyServer();
        ProxyServer.pbx_virtual = true;
        ProxyServer.senderThread = new ProxyServerSenderThread("test") {
            public void send(byte[] bbuf, int i) {
                sent.add(hex(bbuf, i));
            }
        };
        ProxyServerListenerThread listener = new ProxyServerListenerThread(svr);
        listener.setDaemon(true);
        listener.start();

        DatagramSocket console = new DatagramSocket();
        String[][] cases = {
            {"FC0899050000000000A1", "FB06990500020001"},
            {"FC0899060000000000A2", "FB06990600020001"},
            {"FC0899070000000000A1", "FB06990700020001"},   // already granted
            {"FC0899080000000000A3", "FB0699FF00020000"},   // third MAC refused
        };
        for (String[] c : cases) {
            byte[] req = ProxyServer.hexStringToByteArray(c[0]);
            // a command byte repeating the one before is dropped once, so the request goes twice
            for (int k = 0; k < 2; k++)
                console.send(new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), 1919));
            assertEquals(c[1], sent.poll(5, TimeUnit.SECONDS));
        }
        Thread.sleep(200);
        assertNull(sent.poll());
        console.close();
    }
}
