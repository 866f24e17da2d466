package core2;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Real exchange on the serial port: frames to the consoles, call records (SMDR) in their three
 * layouts to the web service behind the hard lock.
 */
public class SerialReaderTest {

    static void exchange(String text) throws Exception {
        Bench.fromExchange(text.getBytes("ISO-8859-1"));
    }

    /** Exchange frames go out to the consoles once each, whatever follows them in the read. */
    @Test
    public void framesToConsoles() throws Exception {
        Bench.proxy(false);
        Bench.fromExchange(ProxyServer.hexStringToByteArray("FB03820500FB0281"));
        Bench.fromExchange(ProxyServer.hexStringToByteArray("0741424344"));
        assertEquals("FB03820500", Bench.udp.poll());
        assertEquals("FB028107", Bench.udp.poll());
        assertNull(Bench.udp.poll());
        // a call record is not a frame, and without the hard lock it is not stored
        exchange("\u00f8\u00f8E 999 01 DO01/01/12 01:01  00:01 4400000         ");
        assertNull(Bench.udp.poll());
        assertEquals(0, Bench.records().size());
        // after the record, a single 0xF8 inside a frame opens no record: both frames go out
        Bench.fromExchange(ProxyServer.hexStringToByteArray("FB0382F800"));
        Bench.fromExchange(ProxyServer.hexStringToByteArray("FB03820900"));
        assertEquals("FB0382F800", Bench.udp.poll());
        assertEquals("FB03820900", Bench.udp.poll());
    }

    @Test
    public void smdrLayouts() throws Exception {
        Bench.proxy(false);
        ProxyServer.hostinfo.isWSClient = true;
        ProxyServer.validHardLock = true;
        // F8 F8 header, 49 characters, split over two reads
        exchange("\u00f8\u00f8E 999 01 DO01/01/12 ");
        exchange("01:01  00:01 4400000         ");
        assertEquals(ProxyServer.SMDR_DATA_AVIU_0412, ProxyServer.hostinfo.smdr_data_type);

        // each layout has its own reader, as each configuration has
        Bench.reader = new ProxySerialInterface.SerialPortReader();
        // 300 bps: 0x00 header, 40 characters, rebuilt; 'A' or 'N' at the end is an incoming call
        ProxySerialInterface.lowBR = true;
        exchange("\u000012  3  0101121 10:25  00:35 44001234    ");
        exchange("\u000012  3  0101121 10:25  00:35            A");
        exchange("\u000012  3  0101121 10:25  00:35            N");
        assertEquals(ProxyServer.SMDR_DATA_SELENIA_0412, ProxyServer.hostinfo.smdr_data_type);
        ProxySerialInterface.lowBR = false;

        Bench.reader = new ProxySerialInterface.SerialPortReader();
        // letter header (E, S, C) kept in the record, 46 characters
        ProxyServer.ws_exclusive = true;
        ProxySerialInterface.upFormat = true;
        exchange("S 101 01 01/01/12 10:25 00:35 44001234        ");
        assertEquals(ProxyServer.SMDR_DATA_TEKNA_1296, ProxyServer.hostinfo.smdr_data_type);

        assertArrayEquals(new String[] {
            "2012|0|E 999 01 DO01/01/12 01:01  00:01 4400000         ",
            "2012|0|S 12 3 0101121 10:25  00:35 44001234        ",
            "2012|0|E 12 3 0101121 10:25  00:35                 ",
            "2012|0|E 12 3 0101121 10:25  00:00                 ",
            "2012|0|S 101 01 01/01/12 10:25 00:35 44001234        ",
        }, Bench.records().toArray());
    }
}
