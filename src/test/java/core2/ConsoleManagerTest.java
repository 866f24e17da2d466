/*
 * Tests start a ConsoleManager against an exchange that the test plays on a UDP socket of its own.
 * start() points ConsoleCore.ConsoleSocketPort at that socket's port before it builds the manager.
 * request() then reads the console's frames, and answer() broadcasts hex frames back on the same
 * port. The console handles the answers on its own threads, so waitFor polls for their effects.
 * tearDown puts port 1919 back and closes the socket so that the next test starts fresh.
 */
package core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * The console as it starts: licence request with the MAC, the answer, base flexibles and status
 * frames into the extensions table, and the refused licence. Each test plays the exchange on a
 * port of its own; the shipped resources give extension 100 (Aviu 4.12) and the loopback broadcast
 * as licence server.
 */
public class ConsoleManagerTest {

	DatagramSocket pbx;
	int port;

	/** The exchange's side: a broadcast socket on a free port of its own. */
	static DatagramSocket openExchange() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket is closed straight away so
		// that the exchange socket can bind the same number.
		DatagramSocket free = new DatagramSocket(0);
		int port = free.getLocalPort();
		free.close();
		// The socket is created unbound so that address reuse and broadcast are set before bind()
		// takes effect.
		DatagramSocket pbx = new DatagramSocket(null);
		pbx.setReuseAddress(true);
		pbx.setBroadcast(true);
		pbx.bind(new InetSocketAddress(port));
		return pbx;
	}

	ConsoleManager start() throws Exception {
		pbx = openExchange();
		// With a 10 s timeout, a request that never arrives fails the test with a
		// SocketTimeoutException instead of hanging it.
		pbx.setSoTimeout(10000);
		port = pbx.getLocalPort();
		// This must be set before the constructor so that the console built there uses the test's
		// port.
		ConsoleCore.ConsoleSocketPort = port;
		return new ConsoleManager(null);
	}

	@After
	public void tearDown() {
		// The field is static, so later tests would see the test's port if it were not restored.
		ConsoleCore.ConsoleSocketPort = 1919;
		if (pbx != null)
			pbx.close();
	}

	/** Next console request with this command byte (the exchange's own answers are skipped). */
	byte[] request(int cmd) throws Exception {
		// The loop drops every packet that is not a console frame (0xFC in byte 0) carrying the
		// wanted command in byte 2. The exchange's own FB answers loop back to this socket and are
		// dropped here.
		while (true) {
			DatagramPacket p = new DatagramPacket(new byte[256], 256);
			pbx.receive(p);
			// The copy trims the 256-byte buffer to the received length, so length asserts see the
			// real frame size.
			byte[] b = Arrays.copyOf(p.getData(), p.getLength());
			if ((b[0] & 0xFF) == 0xFC && (b[2] & 0xFF) == cmd)
				return b;
		}
	}

	void answer(String hex) throws Exception {
		byte[] b = ProxyServer.hexStringToByteArray(hex);
		// The loopback broadcast on the shared port reaches the console, and it also comes back to
		// the exchange socket.
		pbx.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.255.255.255"), port));
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// The condition is polled up to 100 times at 100 ms intervals, about 10 s, and then
		// asserted once more, so a timeout fails on the false condition.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void startThroughLicenceAnswer() throws Exception {
		ConsoleManager cm = start();
		byte[] req = request(0x99);
		// The length byte counts what follows it: the command, the extension and 6 MAC bytes make
		// 8, giving 10 bytes in all.
		assertEquals("FC 08 99 who mac", 10, req.length);
		assertEquals(8, req[1]);
		assertEquals(100, req[3] & 0xFF);
		assertArrayEquals(ConsoleCore.License.MAC, Arrays.copyOfRange(req, 4, 10));
		assertTrue(ConsoleCore.consoleStatus < ConsoleCore.STATUS_PARSERTHRESHOLD);

		// Byte 0x64 here is 100, the extension that the request carried in byte 3.
		answer("FB06996400020001");
		// Waiting for the 0x20 request proves that the licence answer was handled before the
		// asserts that follow.
		request(0x20); /* base flexibles, asked once the licence is granted */
		assertTrue(ConsoleCore.validLicenseInfo);
		assertEquals(ConsoleCore.PROCESS_COMPLETED, cm.consoleCore.processLicenseInfoStatus);
	}

	@Test
	public void framesIntoTable() throws Exception {
		final ConsoleManager cm = start();
		request(0x99);
		answer("FB06996400020001");
		request(0x20);
		/* 100..111, base 105 disabled (999) */
		answer("FB1981000101010201030104019909060107010801090110011101");
		final JTable table = ((ConsoleTablePane) cm.demo0).table;
		waitFor(() -> table.getRowCount() == 11);
		assertEquals(100, table.getModel().getValueAt(0, ConsoleCore.TABLEVIEW_NUMBER_COLUMN_INDEX));
		// The view shows 11 rows, yet model row 11 still holds 111, so the disabled base is only
		// filtered out of the view.
		assertEquals(111, table.getModel().getValueAt(11, ConsoleCore.TABLEVIEW_NUMBER_COLUMN_INDEX));
		assertEquals(100, cm.consoleCore.miInternoBase);

		/* 4 bytes, 4 lines, 12 extensions by base */
		answer("FB15800000000000020000030600030200090400070001");
		// The frame is handled asynchronously, so the test waits on the last slot it fills.
		waitFor(() -> cm.consoleCore.estado_int[11] == 1);
		assertArrayEquals(new int[] { 3, 6, 0, 3, 2, 0, 9, 4, 0, 7, 0, 1 },
				Arrays.copyOf(cm.consoleCore.estado_int, 12));
		assertArrayEquals(new int[] { 0, 2, 0, 0 }, Arrays.copyOf(cm.consoleCore.estado_ext, 4));
		// Own extension 100 is slot 0, whose value is 3.
		assertEquals(3, cm.getMiInternoStatus());
		String[] texts = new String[3];
		int[] rows = { 0, 2, 7 };
		for (int k = 0; k < 3; k++) {
			// Model indexes are converted to view indexes because sorting, filtering and column
			// moves can make them differ. Rows 0, 2 and 7 hold estado_int values 3, 0 and 4.
			int c = table.convertColumnIndexToView(ConsoleCore.TABLEVIEW_STATUS_COLUMN_INDEX);
			int r = table.convertRowIndexToView(rows[k]);
			// prepareRenderer runs the renderer as painting does, so the label text is what the
			// user would see.
			texts[k] = ((JLabel) table.prepareRenderer(table.getCellRenderer(r, c), r, c)).getText();
		}
		assertArrayEquals(new String[] { "Ocupado", "Libre", "Programación" }, texts);
	}

	@Test
	public void refusedLicenceEndsWithError36() throws Exception {
		final ConsoleManager cm = start();
		request(0x99);
		ConsoleCore.bStartupAsApplet = true; /* the error dialog returns instead of exiting */
		try {
			// This answer differs from the granted one in bytes 3 and 7 (FF and 00 instead of 64
			// and 01).
			answer("FB0699FF00020000");
			waitFor(() -> errorDialog() != null);
			JOptionPane pane = (JOptionPane) errorDialog().getContentPane().getComponent(0);
			assertTrue(pane.getMessage().toString().contains("[ErrorCode:36]"));
			assertEquals(36, ConsoleCore.errorCode);
			assertFalse(ConsoleCore.validLicenseInfo);

			/* nothing but a licence answer gets through */
			answer("FB1981000101010201030104010501060107010801090110011101");
			Thread.sleep(500);
			assertEquals(ConsoleCore.FLEXIBLE_DISABLED, cm.nro_internos[0].getFlexible());
			assertEquals(0, ((ConsoleTablePane) cm.demo0).table.getRowCount());

			// Closing the dialog lets the licence thread go on. Joining it for up to 5 s keeps it
			// from running into the next test.
			errorDialog().dispose();
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getName().equals("ConsoleLicenseInfo"))
					t.join(5000);
		} finally {
			ConsoleCore.bStartupAsApplet = false;
		}
	}

	/**
	 * Returns the first showing JDialog whose content pane starts with a JOptionPane, or null
	 * while none is up.
	 */
	static JDialog errorDialog() {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				return (JDialog) w;
		return null;
	}
}
