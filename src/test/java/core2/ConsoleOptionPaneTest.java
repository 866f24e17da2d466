/*
 * Runs one ConsoleManager for the whole class against an exchange thread that answers on a port of
 * its own, and works the options pane through Swing. Clicks go through invokeLater or
 * invokeAndWait. Dialogs are found by polling the open windows for a showing JOptionPane whose
 * message holds a text, and are answered with press(). The exchange answers from the shared pairs
 * table and records every programming frame in programmed, so tests can assert the exact bytes
 * sent. Two volatile flags steer it: storeProgrammed and failRead. Tests share this static state,
 * so any test that programs forwarding calls resetPairs first.
 */
package core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The options pane as the user works it (needs a display, e.g. Xvfb): in the running console, whose
 * exchange this test plays on a port of its own (licence, base flexibles 100..111, DND/forwarding
 * pairs), and in "Config off-line"; then the rules: parameter index and flag, the files read back,
 * what the exchange model and the licence allow, the lsb/msb pair and its echo, the number and
 * address checks. The user files the console writes are put back at the end.
 */
public class ConsoleOptionPaneTest {

	/**
	 * These are the files the console writes under resources/user. Their contents are kept before
	 * the tests and written back, or deleted, afterwards.
	 */
	static final String[] USER_FILES = { "preferences.props", "parameters.props", "internos.props",
			"callhistory.txt", "missedcalls.txt" };
	/**
	 * A file absent at the start has no key here, so putUserFilesBack deletes it at the end.
	 */
	static final Map<String, byte[]> kept = new HashMap<>();
	static Path user;
	static ConsoleManager cm;
	static ConsoleOptionPane pane;
	static DatagramSocket pbx;
	static int port;
	/** DND/forwarding pair (lsb, msb) of bases 100..111; base 103 forwards on busy to 105. */
	static final int[][] pairs = new int[12][2];
	/**
	 * When false, the exchange records a 0x25 frame without storing it, so the next read still
	 * returns the old pair.
	 */
	static volatile boolean storeProgrammed = true;
	static volatile boolean failRead = false; /* the forwarding read fails, as a failed send sets error 17 */
	/**
	 * The list is synchronized because the exchange thread adds to it while the test thread reads
	 * it.
	 */
	static final List<byte[]> programmed = Collections.synchronizedList(new ArrayList<>());

	@BeforeClass
	public static void startConsoleWithExchange() throws Exception {
		// Without a display the assumption fails, and the tests are reported as ignored rather
		// than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// This is the directory the console writes its user files to, and the one that read() and
		// the restore use.
		user = Paths.get(ConsoleOptionPaneTest.class.getResource("/resources/user/").toURI());
		for (String f : USER_FILES)
			if (Files.exists(user.resolve(f)))
				kept.put(f, Files.readAllBytes(user.resolve(f)));
		pbx = ConsoleManagerTest.openExchange();
		port = pbx.getLocalPort();
		resetPairs();
		// The thread is a daemon so that its blocking receive loop cannot keep the JVM alive. It
		// ends when the socket is closed.
		Thread exchange = new Thread(ConsoleOptionPaneTest::exchange, "exchange");
		exchange.setDaemon(true);
		exchange.start();
		// As in ConsoleManagerTest, the port is set before construction so that the console uses
		// it.
		ConsoleCore.ConsoleSocketPort = port;
		cm = new ConsoleManager(null);
		pane = (ConsoleOptionPane) cm.demo2;
		// Own base 100 is set only after the licence and flexibles exchange completes. The wait
		// lasts up to about 10 s.
		for (int i = 0; i < 100 && cm.consoleCore.miInternoBase != 100; i++)
			Thread.sleep(100);
		assertEquals(100, cm.consoleCore.miInternoBase);
	}

	@AfterClass
	public static void putUserFilesBack() throws Exception {
		ConsoleCore.ConsoleSocketPort = 1919;
		if (pbx != null)
			pbx.close();
		// user stays null when the display assumption stopped setup, so no file was touched.
		if (user == null)
			return;
		for (String f : USER_FILES)
			if (kept.containsKey(f))
				Files.write(user.resolve(f), kept.get(f));
			else
				Files.deleteIfExists(user.resolve(f));
	}

	/**
	 * Every base gets the pair 00 08. Index 3 (base 103) gets 85 09, which is read back as a base
	 * that already forwards.
	 */
	static void resetPairs() {
		for (int[] p : pairs) {
			p[0] = 0x00;
			p[1] = 0x08;
		}
		pairs[3] = new int[] { 0x85, 0x09 };
		// Clearing the list lets each test index programmed from 0.
		programmed.clear();
		storeProgrammed = true;
	}

	/** The exchange: licence, base flexibles, DND/forwarding read (26) and programming (25). */
	static void exchange() {
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(new byte[256], 256);
				pbx.receive(p);
				byte[] b = Arrays.copyOf(p.getData(), p.getLength());
				// This skips every frame not sent by the console, including the exchange's own
				// looped-back answers.
				if ((b[0] & 0xFF) != 0xFC || b.length < 3)
					continue;
				switch (b[2] & 0xFF) {
				case 0x99:
					answer("FB06996400020001");
					break;
				case 0x20:
					answer("FB1981000101010201030104010501060107010801090110011101");
					break;
				case 0x26:
					// No answer is sent. Setting error 17 imitates a failed send.
					if (failRead) {
						ConsoleCore.errorCode = 17;
						break;
					}
					// The 0x89 answer lists the twelve pairs in base order, each as two bytes: lsb
					// then msb.
					String s = "FB1989";
					for (int[] pair : pairs)
						s += String.format("%02X%02X", pair[0], pair[1]);
					answer(s);
					break;
				case 0x25:
					// Every 0x25 frame is recorded whether or not it is stored. Byte 3 is the base
					// index, and bytes 4 and 5 are the new lsb and msb.
					programmed.add(b);
					if (storeProgrammed)
						pairs[b[3]] = new int[] { b[4] & 0xFF, b[5] & 0xFF };
					break;
				}
			}
		} catch (Exception e) {
			/* socket closed at the end */
		}
	}

	static void answer(String hex) throws Exception {
		byte[] b = ProxyServer.hexStringToByteArray(hex);
		// The console gets this broadcast and so does this socket. The exchange loop drops it
		// because it starts with FB.
		pbx.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.255.255.255"), port));
	}

	/**
	 * The file is loaded fresh on each call, so asserts see what the console last wrote.
	 */
	static Properties read(String file) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(user.resolve(file).toFile())) {
			p.load(in);
		}
		return p;
	}

	static String param(int i) throws Exception {
		return read("parameters.props").getProperty("ConsoleConfig.Parameter." + i + ".Value");
	}

	static String pref(int i) throws Exception {
		return read("preferences.props").getProperty("ConsoleConfig.Preference." + i + ".Value");
	}

	/**
	 * invokeAndWait returns only after r has run on the event thread, so the next assert sees its
	 * effects.
	 */
	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
				return (T) k;
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static String text(Object m) {
		// Flattens an Object[] message into one line per element, taking JLabels by their text and
		// anything else through String.valueOf.
		if (m instanceof Object[]) {
			String s = "";
			for (Object o : (Object[]) m)
				s += text(o) + "\n";
			return s;
		}
		return (m instanceof JLabel) ? ((JLabel) m).getText() : String.valueOf(m);
	}

	/** A showing option pane this test looks for, or null. */
	static JOptionPane showing(Predicate<JOptionPane> wanted) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) {
				JOptionPane p = find((JDialog) w, JOptionPane.class, null);
				if (p != null && wanted.test(p))
					return p;
			}
		return null;
	}

	/** The showing option pane whose message holds this text (waits up to 20 s). */
	static JOptionPane dialog(String part) throws Exception {
		// The wait is 200 polls at 100 ms intervals, about 20 s. The sleep sits in the update
		// part, so the first check runs at once.
		for (int i = 0; i < 200; i++, Thread.sleep(100)) {
			JOptionPane p = showing(k -> text(k.getMessage()).contains(part));
			if (p != null)
				return p;
		}
		throw new AssertionError("no dialog with: " + part);
	}

	/** Types into the dialog's field (if given) and presses its button (null: the first one). */
	static void press(JOptionPane p, String entry, String button) throws Exception {
		// The field is filled first. When button is null or no button has that text, the first
		// JButton found is pressed.
		edt(() -> {
			if (entry != null)
				find(p, JTextField.class, null).setText(entry);
			AbstractButton b = find(p, javax.swing.JButton.class, button);
			if (b == null)
				b = find(p, javax.swing.JButton.class, null);
			b.doClick();
		});
		edt(() -> {}); /* what the dialog's caller does next is done */
	}

	/** Clicks a pane button later (it opens dialogs) and answers the first one. */
	static JOptionPane click(ConsoleOptionPane p, String button, String expect) throws Exception {
		// invokeLater is used because the click opens a modal dialog. invokeAndWait would block
		// until the dialog closes, and only this thread can answer it.
		AbstractButton b = find(p.getDemoPanel(), AbstractButton.class, button);
		SwingUtilities.invokeLater(b::doClick);
		return dialog(expect);
	}

	static void tick(Container c, String text, boolean on) throws Exception {
		AbstractButton b = find(c, AbstractButton.class, text);
		edt(() -> {
			// The button is clicked only when its state differs. Its listeners run as for a user,
			// and a second call changes nothing.
			if (b.isSelected() != on)
				b.doClick();
		});
	}

	/** Opens "Cambiar Desvíos", sets it as asked (destination null: forwarding off) and accepts. */
	static JOptionPane programme(Integer destination, String mode, boolean dnd, boolean tone, boolean disa,
			String expect) throws Exception {
		SwingUtilities.invokeLater(find(pane.getDemoPanel(), AbstractButton.class, "Cambiar Desvíos")::doClick);
		JOptionPane p = null;
		for (int i = 0; i < 100 && p == null; i++, Thread.sleep(100))
			p = showing(k -> find(k, JComboBox.class, null) != null);
		assertNotNull(p);
		assertEquals("one destination per extension", 12, find(p, JComboBox.class, null).getItemCount());
		tick(p, "Habilitar desvío", destination != null);
		if (destination != null) {
			@SuppressWarnings("unchecked")
			JComboBox<Integer> combo = find(p, JComboBox.class, null);
			edt(() -> {
				// Selecting another item first makes the final selection a real change, even when
				// destination was already selected.
				combo.setSelectedItem(destination == 100 ? 101 : 100);
				combo.setSelectedItem(destination);
			});
			tick(p, mode, true);
		}
		tick(p, "No molestar", dnd);
		tick(p, "Con tono de aviso", tone);
		tick(p, "Acepta DISA", disa);
		press(p, null, "Aceptar");
		return dialog(expect);
	}

	// ---- jobs --------------------------------------------------------------------------------

	@Test
	public void optionChangesTheRunningConsoleAndIsStored() throws Exception {
		// Parameter 5 hides the filter area at once and stores "0". Tab index 1 puts the tabs at
		// the bottom and stores parameter 8 as "1". The second half undoes both changes so that
		// later tests start from the same state.
		ConsoleTablePane table = (ConsoleTablePane) cm.demo0;
		JTabbedPane tabs = find(cm, JTabbedPane.class, null);
		assertTrue(table.filterArea.isVisible());
		edt(() -> pane.cbConfigParameter[5].doClick());
		assertFalse(table.filterArea.isVisible());
		assertEquals("0", param(5));
		edt(() -> pane.cmTabPlacement.setSelectedIndex(1));
		assertEquals(JTabbedPane.BOTTOM, tabs.getTabPlacement());
		assertEquals("1", param(8));

		edt(() -> pane.cbConfigParameter[5].doClick());
		edt(() -> pane.cmTabPlacement.setSelectedIndex(0));
		assertTrue(table.filterArea.isVisible());
		assertEquals(JTabbedPane.TOP, tabs.getTabPlacement());
		assertEquals("0", param(8));
	}

	@Test
	public void buttonsProgramForwardingAndKeepHistory() throws Exception {
		resetPairs();
		JOptionPane p = programme(111, "Inmediato", false, false, true, "Nueva configuración aceptada");
		// Base 100 is index 0. Forwarding at once to 111 with DISA gives lsb 0x8B and msb 00, so
		// 111 shows in the lsb as 0x80 plus 11.
		assertArrayEquals(new byte[] { (byte) 0xFC, 4, 0x25, 0, (byte) 0x8B, 0 }, programmed.get(0));
		press(p, null, null);

		Files.write(user.resolve("callhistory.txt"), "12/12/2025,10:00,5551234\n".getBytes());
		press(click(pane, "Backup Historial", "Confirma el backup"), null, "Aceptar");
		p = dialog("respaldado en");
		// The second line of the message is the path of the backup copy.
		Path copy = Paths.get(text(p.getMessage()).split("\n")[1]);
		assertEquals("12/12/2025,10:00,5551234\n", new String(Files.readAllBytes(copy)));
		press(p, null, null);
		// The backup is deleted so that repeated runs leave no copies behind.
		Files.delete(copy);
		press(click(pane, "Borrar Historial", "Confirma el borrado"), null, "Aceptar");
		press(dialog("ha sido borrado"), null, null);
		// Clearing the history leaves an empty file rather than removing it.
		assertEquals(0, Files.size(user.resolve("callhistory.txt")));
	}

	/** The showing "Config off-line" frame (waits up to 10 s). */
	static JFrame offLineFrame() throws Exception {
		for (int i = 0; i < 100; i++, Thread.sleep(100))
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && w.isShowing() && "Config off-line".equals(((JFrame) w).getTitle()))
					return (JFrame) w;
		throw new AssertionError("no Config off-line frame");
	}

	@Test
	public void configOffLineOpensThePaneOnTheStoredValues() throws Exception {
		JFrame frame = null;
		try {
			// invokeLater is used because showConfigDialog opens a modal dialog that press() must
			// answer.
			SwingUtilities.invokeLater(() -> ConsoleCore.showConfigDialog(false));
			press(dialog("config off-line"), null, "Configurar");
			frame = offLineFrame();
			AbstractButton toolBar = find(frame, AbstractButton.class, "Mostrar barra de herramientas");
			assertEquals("0", param(7));
			assertFalse(toolBar.isSelected());
			edt(toolBar::doClick);
			assertEquals("1", param(7));
			// Inside the off-line frame, its own "Config off-line" button is disabled.
			assertFalse(find(frame, AbstractButton.class, "Config off-line").isEnabled());
			SwingUtilities.invokeLater(find(frame, AbstractButton.class, "Backup Historial")::doClick);
			press(dialog("[ErrorCode:45]"), null, null);

			// The flag is cleared and reloaded from the files to prove that the click was saved.
			ConsoleCore.ui_behaviour.showToolBar = false;
			ConsoleCore.getConsoleCoreEnvironment(); /* what the next start reads */
			assertTrue(ConsoleCore.ui_behaviour.showToolBar);
			// A second click puts parameter 7 back to "0".
			edt(toolBar::doClick);
		} finally {
			// These statics are reset so that later tests run with the socket layer on and config
			// mode off.
			ConsoleCore.configMode = false;
			ConsoleCore.enableSocketLayer = true;
			ConsoleCore.DEBUG_CONFIG = false;
			if (frame != null)
				frame.dispose();
		}
	}

	/** Its main started alone, as at a new start: the stored values show, a change is saved and read back. */
	@Test
	public void offLinePaneAloneShowsAndSavesTheStoredValues() throws Exception {
		JFrame frame = null;
		int platform = ConsoleCore.ConsolePlatform;
		try {
			for (boolean stored : new boolean[] { false, true }) {
				ConsoleCore.ConsolePlatform = ConsoleCore.Platform.UNSUPPORTED;
				ConsoleCore.configMode = false;
				ConsoleCore.paramCore[7].valueText = stored ? "0" : "1"; /* memory is not what is stored */
				SwingUtilities.invokeLater(() -> ConsoleOptionPane.main(null));
				frame = offLineFrame();
				AbstractButton toolBar = find(frame, AbstractButton.class, "Mostrar barra de herramientas");
				// The checkbox shows the file, not memory. In the first pass the file holds "0"
				// while memory holds "1". The click stores "1", which the second pass then reads
				// as checked and sets back to "0".
				assertEquals(stored, toolBar.isSelected());
				edt(toolBar::doClick);
				assertEquals(stored ? "0" : "1", param(7));
				frame.dispose();
			}
		} finally { /* an error dialog left open would hold the next test */
			for (JOptionPane error; (error = showing(k -> text(k.getMessage()).contains("[ErrorCode:"))) != null;)
				press(error, null, null);
			ConsoleCore.ConsolePlatform = platform;
			ConsoleCore.configMode = false;
			if (frame != null)
				frame.dispose();
		}
	}

	// ---- rules -------------------------------------------------------------------------------

	/** setParameterModifiedValues' index -> ui_behaviour flag. */
	static final Object[][] FLAGS = { { 1, "showMenuBar" }, { 2, "showLineBar" }, { 3, "showStatusBar" },
			{ 4, "showToolTips" }, { 5, "showFilterArea" }, { 6, "showSplashScreen" }, { 7, "showToolBar" },
			{ 8, "showTabPlacement" }, { 9, "showNotificationWindow" }, { 10, "frameAlwaysOnTop" },
			{ 11, "showAllRegisters" }, { 12, "showUnnamedRegisters" }, { 13, "showControlColumn" },
			{ 14, "showAreaColumn" }, { 15, "showColumnNames" }, { 16, "showMinRowHeight" },
			{ 17, "showVerticalLines" }, { 18, "showHorizontalLines" }, { 19, "showTextColorOnly" },
			{ 22, "setHotelOperationMode" }, { 23, "setTransparentMask" }, { 24, "setVoiceMailAutoDetection" },
			{ 25, "setGetUpOnAnswer" }, { 26, "setDragAndDropAgenda" }, { 27, "setExceptionManager" },
			{ 28, "setProxyServerOnStartup" }, { 29, "setGetUpOnPickUp" }, { 30, "setConnectionInfo" },
			{ 31, "setCameraView" }, { 32, "showCameraOnDoorRing" }, { 33, "showCameraOnRing" },
			{ 34, "closeCameraOnScreen" }, { 35, "showCameraOnTake" }, { 36, "setProcessViewer" } };

	/**
	 * Reflection finds the public static field named in the row, and it is read and written with a
	 * null target.
	 */
	static Field flag(Object[] row) throws Exception {
		return ConsoleCore.ui_behaviour.class.getField((String) row[1]);
	}

	@Test
	public void parameterIndexFlagAndFilesReadBack() throws Exception {
		ConsoleOptionPane offLine = new ConsoleOptionPane(null);
		final Exception[] failed = { null };
		final boolean[] done = { false };
		// The loop runs on the event thread, where a failed assert would not fail the test. Errors
		// are therefore handed over through failed, and the test thread rethrows them.
		SwingUtilities.invokeLater(() -> {
			try {
				for (Object[] row : FLAGS) {
					int i = (Integer) row[0];
					// Each index is set to true, checked, cleared, and reloaded to prove the
					// reverse mapping. It is then left true for even indexes and false for odd
					// ones: index 8 ends as "1", index 7 as "0".
					offLine.setParameterModifiedValues(i, true);
					assertTrue(row[1].toString(), flag(row).getBoolean(null));
					assertEquals("1", ConsoleCore.paramCore[i].valueText);
					flag(row).setBoolean(null, false);
					ConsoleManager.updateConfigFromParameters();
					assertTrue("index " + i + " reads back into " + row[1], flag(row).getBoolean(null));
					offLine.setParameterModifiedValues(i, i % 2 == 0);
				}
			} catch (Exception | AssertionError e) {
				failed[0] = new Exception(e);
			}
			done[0] = true;
		});
		while (!done[0]) { /* parameter 26 asks for a restart each time it is set */
			JOptionPane restart = showing(k -> text(k.getMessage()).contains("requiere reiniciar"));
			if (restart != null)
				press(restart, null, null);
			Thread.sleep(50);
		}
		if (failed[0] != null)
			throw failed[0];

		// Each stored value matches its index's parity. The flags are then set the other way, so
		// the reload below must change every one.
		for (Object[] row : FLAGS) {
			assertEquals(row[1].toString(), (Integer) row[0] % 2 == 0 ? "1" : "0", param((Integer) row[0]));
			flag(row).setBoolean(null, (Integer) row[0] % 2 != 0);
		}
		// Parameters 27 and 28 are also kept as preferences 14 and 15, holding "0" and "1" by
		// parity.
		assertEquals("0", pref(14)); /* 27 */
		assertEquals("1", pref(15)); /* 28 */
		ConsoleCore.getUserPreferences();
		assertEquals(true, ConsoleCore.ui_behaviour.setProcessViewer); /* 36, preference 17 */
		assertEquals(false, ConsoleCore.ui_behaviour.setExceptionManager); /* 27, preference 14 */
		ConsoleCore.getConsoleCoreEnvironment();
		for (Object[] row : FLAGS)
			assertEquals(row[1].toString(), (Integer) row[0] % 2 == 0, flag(row).getBoolean(null));
		// Writing the kept files back and reloading restores the starting configuration for later
		// tests.
		Files.write(user.resolve("parameters.props"), kept.get("parameters.props"));
		Files.write(user.resolve("preferences.props"), kept.get("preferences.props"));
		ConsoleCore.getConsoleCoreEnvironment();
	}

	@Test
	public void modelAndLicenceDisableOptions() throws Exception {
		try {
			// Parameter 28 is set first, so the TEKNA model has to clear it.
			new ConsoleOptionPane(null).setParameterModifiedValues(28, true);
			// Under this model a new pane shows 28 unchecked and disabled. Parameter 28,
			// preference 15 and the flag are all cleared.
			ConsoleManager.setCoreParameters(ConsoleCore.TEKNA_PBX);
			ConsoleOptionPane tekna = new ConsoleOptionPane(null);
			assertFalse(tekna.cbConfigParameter[28].isSelected());
			assertFalse(tekna.cbConfigParameter[28].isEnabled());
			assertEquals("0", param(28));
			assertEquals("0", pref(15));
			assertFalse(ConsoleCore.ui_behaviour.setProxyServerOnStartup);

			ConsoleManager.setCoreParameters(ConsoleCore.NEXO412_PBX);
			ConsoleOptionPane nexo = new ConsoleOptionPane(null);
			assertTrue(nexo.cbConfigParameter[28].isEnabled());
			assertFalse("hotel needs its licence", nexo.rbHotelero.isEnabled());
			// Only the new pane reflects the licence flag. The pane built just before it showed
			// the hotel option disabled.
			ConsoleCore.License.EnableHotelOperation = true;
			assertTrue(new ConsoleOptionPane(null).rbHotelero.isEnabled());
		} finally {
			ConsoleCore.License.EnableHotelOperation = false;
			// The NEXO412 model is put back for the rest of the class.
			ConsoleManager.setCoreParameters(ConsoleCore.NEXO412_PBX);
		}
	}

	/** An error while the forwarding dialog opens is shown, and the console is usable again. */
	@Test
	public void forwardingReadErrorLeavesTheConsoleUsable() throws Exception {
		// The exchange then sets error 17 and sends no answer.
		failRead = true;
		try {
			SwingUtilities.invokeLater(find(pane.getDemoPanel(), AbstractButton.class, "Cambiar Desvíos")::doClick);
			press(dialog("[ErrorCode:17]"), null, null);
		} finally {
			failRead = false;
		}
		// A hidden glass pane means that input reaches the console again.
		assertFalse(cm.getRootPane().getGlassPane().isVisible());
	}

	/** A preference with no value (a key the file did not hold) is left out; the rest is saved. */
	@Test
	public void preferencesSaveWithAnEmptySlot() throws Exception {
		String order = ConsoleCore.ui_preferences.tablePaneColumnOrder;
		// The null order is the empty slot. Saving runs on a thread of its own so that an error
		// dialog cannot block this thread, and the join waits at most 5 s.
		ConsoleCore.ui_preferences.tablePaneColumnOrder = null;
		ConsoleCore.errorCode = 0;
		try {
			Thread save = new Thread(ConsoleCore::setUserPreferences);
			save.start();
			save.join(5000);
			// An error 28 dialog is dismissed so it cannot hold later tests. The errorCode assert
			// below still fails the test.
			JOptionPane error = showing(k -> text(k.getMessage()).contains("[ErrorCode:28]"));
			if (error != null)
				press(error, null, null);
			assertEquals(0, ConsoleCore.errorCode);
			assertEquals(null, pref(6));
			// Preference 18 holds the licence server address, the loopback broadcast.
			assertEquals("127.255.255.255", pref(18));
		} finally {
			ConsoleCore.ui_preferences.tablePaneColumnOrder = order;
			ConsoleCore.setUserPreferences();
		}
	}

	@Test
	public void pairPackingAndEchoCheck() throws Exception {
		resetPairs();
		storeProgrammed = false; /* the exchange does not take it: the read-back differs */
		// 106 on busy with tone is sent as lsb 0x86, msb 0x0D. The read-back still shows the
		// default pair, so the change is not validated.
		press(programme(106, "En ocupado", false, true, false, "no validada"), null, null);
		assertArrayEquals(new byte[] { (byte) 0xFC, 4, 0x25, 0, (byte) 0x86, 0x0D }, programmed.get(0));

		storeProgrammed = true;
		// Forwarding off with do-not-disturb is sent as 80 0A.
		press(programme(null, null, true, false, false, "aceptada"), null, null);
		assertArrayEquals(new byte[] { (byte) 0xFC, 4, 0x25, 0, (byte) 0x80, 0x0A }, programmed.get(1));

		// Base 103 already forwards (pair 85 09), so no frame is sent. After the pause the count
		// is still 2.
		press(programme(103, "Inmediato", false, false, false, "tiene desvíos programados"), null, null);
		Thread.sleep(500);
		assertEquals("a destination that forwards is refused", 2, programmed.size());
	}

	@Test
	public void numberAndAddressChecks() throws Exception {
		// The 0x80 frame carries 4 bytes and 4 lines of zeros, then 04 for extensions 100 and 101,
		// then ten zeros for the rest. Status 4 renders as Programación.
		answer("FB1580" + "00".repeat(8) + "0404" + "00".repeat(10)); /* 100 and 101 in programming mode */
		for (int i = 0; i < 50 && cm.consoleCore.estado_int[1] != 4; i++)
			Thread.sleep(100);
		// "10" is refused as a number, and "102" because it is not in programming mode. "101" is
		// accepted and stored, and "100" then puts the own number back.
		press(click(pane, "Cambiar Número", "marque 9#3"), "10", null);
		press(dialog("Número no válido"), null, null);
		press(click(pane, "Cambiar Número", "marque 9#3"), "102", null);
		press(dialog("no está en modo configuración"), null, null);
		press(click(pane, "Cambiar Número", "marque 9#3"), "101", null);
		press(dialog("Número flexible: 101"), null, null);
		assertEquals("101", read("internos.props").getProperty("MiInterno.Numero"));
		press(click(pane, "Cambiar Número", "marque 9#3"), "100", null);
		press(dialog("Número flexible: 100"), null, null);

		// The off-line pane has a different prompt and does not ask the exchange: "12" is refused
		// and "123" is accepted.
		ConsoleOptionPane offLine = new ConsoleOptionPane(null);
		try {
			press(click(offLine, "Cambiar Número", "responde la consola"), "12", null);
			press(dialog("Número no válido"), null, null);
			press(click(offLine, "Cambiar Número", "responde la consola"), "123", null);
			press(dialog("Número flexible: 123"), null, null);
			assertEquals("123", read("internos.props").getProperty("MiInterno.Numero"));
		} finally {
			// Own number 100 is restored and internos.props rewritten.
			ConsoleCore.MyInternoFlexible = 100;
			ConsoleCore.setConfigInternos();
		}

		// Five characters are refused and six accepted. The password is stored encrypted in
		// preference 12 and decrypts back with the voice-mail key.
		press(click(offLine, "Cambiar Password", "password"), "12345", null);
		press(dialog("no es válido"), null, null);
		press(click(offLine, "Cambiar Password", "password"), "123456", null);
		press(dialog("password aceptado"), null, null);
		assertNotEquals("123456", pref(12));
		assertEquals("123456", ConsoleCryptoManager.decryptUsingPass(pref(12), ConsoleCore.VoiceMail.vmPrivateKey));

		// Each row holds the button, a refused entry, an accepted entry and the preference index
		// where the accepted entry is stored.
		String[][] hosts = { { "Cambiar Host IP", "127.0.0.2", "127.000.000.001", "13" },
				{ "Cambiar Host URL", "file:/x", "file:/tmp/camara.htm", "16" },
				{ "Cambiar IP del servidor NEP|NPS", "1.2", "", "18" } };
		try {
			for (String[] h : hosts) {
				press(click(offLine, h[0], "pulse Aceptar"), h[1], null);
				press(dialog("no es válida"), null, null);
				press(click(offLine, h[0], "pulse Aceptar"), h[2], null);
				press(dialog("Nueva configuración aceptada"), null, null);
				assertEquals(h[0], h[2], pref(Integer.parseInt(h[3])));
			}
		} finally {
			// The last row overwrote preference 18, the licence server address, so the address is
			// restored and saved.
			ConsoleCore.License.LicenseServerAddress = "127.255.255.255";
			ConsoleCore.setUserPreferences();
		}
	}
}
