package core2;

import static org.junit.Assert.*;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * The proxy's answers to the consoles (virtual and real exchange) and its tray-menu jobs.
 */
public class ProxyServerTest {

    /**
     * Answer to FC0120 in virtual mode; the exchange is not asked.
     */
    static final String FLEXIBLES = "FB1981000101010201030104010501060107010801090110011101";

    /** Virtual exchange: two MACs granted, a granted MAC again, a third refused. */
    @Test
    public void licenceCount() throws Exception {
        ProxyServer svr = Bench.proxy(true);
        // Rule shown by the cases: the first two MACs (A1, A2) are granted and A1 again stays
        // granted. A third MAC, A3, is refused, with FF in place of the request's fourth byte and
        // a final 00.
        String[][] cases = {
            {"FC0899050000000000A1", "FB06990500020001"},
            {"FC0899060000000000A2", "FB06990600020001"},
            {"FC0899070000000000A1", "FB06990700020001"},
            {"FC0899080000000000A3", "FB0699FF00020000"},
        };
        for (String[] c : cases) {
            // a command byte repeating the one before is dropped once, so the request goes twice
            svr.processReceivedData(Bench.datagram(c[0]));
            svr.processReceivedData(Bench.datagram(c[0]));
            assertEquals(c[1], Bench.udp.poll());
        }
        // Each pair of sends gives exactly one answer.
        assertNull(Bench.udp.poll());
    }

    /** processReceivedData: what goes to the exchange, what is answered, what is dropped. */
    @Test
    public void requestRouting() throws Exception {
        ProxyServer svr = Bench.proxy(true);
        svr.processReceivedData(Bench.datagram("FC0120"));
        assertEquals(FLEXIBLES, Bench.udp.poll());
        svr.processReceivedData(Bench.datagram("FC0126"));   // no forwarding table in virtual mode
        svr.processReceivedData(Bench.datagram("FCFF20"));   // length out of range
        ProxyServer.serialInterface = null;                   // as virtual mode starts: no port
        svr.processReceivedData(Bench.datagram("FC020165"));  // call an extension: nowhere to go
        // None of the four requests above may produce an answer.
        assertNull(Bench.udp.poll());

        svr = Bench.proxy(false);
        svr.processReceivedData(Bench.datagram("FC0120"));
        svr.processReceivedData(Bench.datagram("FC0120"));   // repeated: dropped
        svr.processReceivedData(Bench.datagram("FC0126"));
        svr.processReceivedData(Bench.datagram("FE03A14142"));
        svr.processReceivedData(Bench.datagram("FC0899050000000000A1"));
        assertEquals("FC0120", Bench.serial.poll());
        assertEquals("FC0126", Bench.serial.poll());
        // The console's licence request goes on with bytes 99 05 replaced by 2E 01; the MAC byte
        // A1 is kept.
        assertEquals("FC082E010000000000A1", Bench.serial.poll());
        // FE03A14142 is not forwarded to the exchange.
        assertNull(Bench.serial.poll());
        assertNull(Bench.udp.poll());
        // the exchange's licence answer goes to the console that asked
        Bench.fromExchange(ProxyServer.hexStringToByteArray("FB06980000030001"));
        // The exchange's 98 00 comes back as 99 05, the pair from the console's request.
        assertEquals("FB06990500030001", Bench.udp.poll());
    }

    /**
     * Tray "Test LoopBack": a looped port passes, also when the echo comes back two bytes a read,
     * an open one fails, and so does virtual mode with no serial interface; the result goes to the tray.
     */
    @Test
    public void loopBack() throws Exception {
        Bench.proxy(false);
        Bench.echo = true;
        ProxyServer.testSerialLoopBack();
        assertTrue(ProxyServer.appTray.appTaskMessage.contains("responde correctamente"));
        // Cleared, so the next assertion cannot pass on the previous message. The same is done
        // before the last run.
        ProxyServer.appTray.appTaskMessage = "";
        // The echo comes back in 2-byte reads, so the loopback check must gather the bytes across
        // reads.
        Bench.echoChunk = 2;
        ProxyServer.testSerialLoopBack();
        assertTrue(ProxyServer.appTray.appTaskMessage.contains("responde correctamente"));
        Bench.echo = false;
        ProxyServer.testSerialLoopBack();
        assertTrue(ProxyServer.appTray.appTaskMessage.contains("no responde"));
        Bench.proxy(true);
        ProxyServer.serialInterface = null;
        ProxyServer.appTray.appTaskMessage = "";
        ProxyServer.testSerialLoopBack();
        assertTrue(ProxyServer.appTray.appTaskMessage.contains("no responde"));
    }

    /** Tray "Test WebService": disabled says so; with a valid lock (set here) the record is stored. */
    @Test
    public void webService() throws Exception {
        Bench.proxy(false);
        FutureTask<String> dialog = Bench.answer(null);
        ProxyServer.testBridgeToWebService();
        assertTrue(dialog.get(10, TimeUnit.SECONDS).contains("deshabilitada por configuración"));

        ProxyServer.hostinfo.isWSClient = true;
        // Set by hand because the hardkey stub never finds a device, so validateHardLock would
        // report no licence.
        ProxyServer.validHardLock = true;
        ProxyServer.testBridgeToWebService();
        assertEquals("testeado, responde", ProxyServer.getWebServiceStatus());
        assertEquals(1, Bench.records().size());
    }

    /** Tray "Estado" after a call record and tray "Actualizar". */
    @Test
    public void statusAndUpdate() throws Exception {
        Bench.proxy(false);
        ProxyServer.hostinfo.isWSClient = true;
        ProxyServer.validHardLock = true;
        Bench.fromExchange(("\u00f8\u00f8E 999 01 DO01/01/12 01:01  00:01 4400000         ").getBytes("ISO-8859-1"));
        FutureTask<String> dialog = Bench.answer(null);
        ProxyServer.showProxyServerParameters();
        String status = dialog.get(10, TimeUnit.SECONDS);
        assertTrue(status, status.contains("activo, smdr C4") && status.contains("activo, responde")
                && status.contains("NPS HardLock: <font color='green'>detectado"));

        dialog = Bench.answer(null);
        ProxyServer.showProxyServerUpdateService();
        assertTrue(dialog.get(10, TimeUnit.SECONDS).contains("No existe actualización disponible"));
    }
}
