/*
 * Drives the console's tray window and icon. Some tests build ConsoleTrayIcon on its own; the
 * others start a full ConsoleManager against the simulated exchange from ConsoleManagerTest and
 * feed it frames. Tests that need a system tray are skipped by assumeTrue when none is supported.
 * Because the console rewrites the preference, parameter and extension files under resources/user,
 * their bytes are saved once before the class runs and written back after it, and the two history
 * files are deleted. The exchange is torn down after every test through the shared pbx field.
 */
package core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jeans.trayicon.SwingTrayPopup;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.WindowsTrayIcon;

/**
 * The tray of the console (needs a display, e.g. Xvfb): the messaging window alone, the tray menu,
 * message frames into the window and a balloon, caller IDs into the call history, voice mail; then
 * the rules: balloon task/icon to flags, closing hides or exits, the call-register line. The
 * exchange is played as in ConsoleManagerTest; the user files the console writes are put back.
 */
public class ConsoleTrayIconTest {

	/**
	 * The three files are resolved under /resources/user on the classpath, and shipped maps each
	 * one to its original bytes.
	 */
	static final String[] USER_FILES = { "preferences.props", "parameters.props", "internos.props" };
	static final Map<File, byte[]> shipped = new HashMap<File, byte[]>();
	/**
	 * JUnit creates a new instance for each test, so every test gets its own exchange, which
	 * tearDown closes.
	 */
	final ConsoleManagerTest pbx = new ConsoleManagerTest();

	@BeforeClass
	public static void keepUserFiles() throws Exception {
		for (String name : USER_FILES) {
			// getResource(...).toURI() gives the file in the build output, so resources are
			// expected as plain files; a missing one makes getResource return null and the call
			// throw.
			File f = new File(ConsoleTrayIconTest.class.getResource("/resources/user/" + name).toURI());
			shipped.put(f, Files.readAllBytes(f.toPath()));
		}
	}

	@AfterClass
	public static void putUserFilesBack() throws Exception {
		for (Map.Entry<File, byte[]> e : shipped.entrySet())
			Files.write(e.getKey().toPath(), e.getValue());
		// All three files share one folder, so its parent is taken from any saved entry. The
		// history files the console writes there are removed.
		File user = shipped.keySet().iterator().next().getParentFile();
		new File(user, "callhistory.txt").delete();
		new File(user, "missedcalls.txt").delete();
	}

	@After
	public void tearDown() {
		pbx.tearDown();
	}

	/**
	 * Plays a fixed start sequence in order: each request takes the console's frame carrying that
	 * command before the matching answer is fed back.
	 */
	ConsoleManager licensedConsole() throws Exception {
		ConsoleManager cm = pbx.start();
		pbx.request(0x99);
		pbx.answer("FB06996400020001");
		pbx.request(0x20);
		pbx.answer("FB1981000101010201030104010501060107010801090110011101");
		// Returns only once the console's own extension base reads 100, so callers start from a
		// known extension.
		ConsoleManagerTest.waitFor(() -> cm.consoleCore.miInternoBase == 100);
		return cm;
	}

	@Test
	public void aloneLeftClickShowsAndHidesTheWindow() throws Exception {
		assumeTrue("needs a tray", SystemTray.isSupported());
		// The tray library is initialised with the application name before ConsoleTrayIcon is
		// created.
		WindowsTrayIcon.initTrayIcon("ConsoleTray");
		final ConsoleTrayIcon tray = new ConsoleTrayIcon();
		try {
			ActionListener left = null;
			// The left-click listener is picked by its class's simple name from every tray icon.
			// If none matches, l stays null and the call below throws.
			for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
				for (ActionListener l : icon.getActionListeners())
					if (l.getClass().getSimpleName().equals("RestoreListener"))
						left = l;
			final ActionEvent click = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Left");
			final ActionListener l = left;
			// Each call runs on the event thread; two calls in a row toggle the window on and then
			// off.
			SwingUtilities.invokeAndWait(() -> l.actionPerformed(click));
			assertTrue(tray.isVisible());
			SwingUtilities.invokeAndWait(() -> l.actionPerformed(click));
			assertFalse(tray.isVisible());
			/* closing hides while the icon is shown */
			tray.setVisible(true);
			tray.doHide(true);
			assertFalse(tray.isVisible());
		} finally {
			// Hides the icon so it does not stay in the system tray for later tests.
			tray.getIcon(0).setVisible(false);
			tray.dispose();
		}
	}

	/** The tray program's icon: a right click shows its Swing popup; "Mensaje emergente" opens the box that shows a balloon. */
	@Test
	public void aloneRightClickPopupOpensTheBalloonBox() throws Exception {
		assumeTrue("needs a tray", SystemTray.isSupported());
		ConsoleTrayIcon.main(null);
		MouseListener popupClick = null;
		for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons())
			for (MouseListener l : icon.getMouseListeners())
				if (l.getClass().getEnclosingClass() == SwingTrayPopup.class)
					popupClick = l;
		// Right-button press at (10,10) with popupTrigger true; its source is a throwaway JLabel.
		final MouseEvent right = new MouseEvent(new JLabel(), MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 10, 10, 1, true,
				MouseEvent.BUTTON3);
		final MouseListener l = popupClick;
		SwingUtilities.invokeAndWait(() -> l.mousePressed(right));
		// When a popup opens, Swing puts it first in the menu selection path, which is where it is
		// read from here.
		JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		JMenuItem balloon = null;
		for (java.awt.Component c : popup.getComponents())
			if (c instanceof JMenuItem && "Mensaje emergente".equals(((JMenuItem) c).getText()))
				balloon = (JMenuItem) c;
		SwingUtilities.invokeAndWait(balloon::doClick);
		ConsoleBalloonBox box = null;
		for (Window w : Window.getWindows())
			if (w instanceof ConsoleBalloonBox && w.isShowing())
				box = (ConsoleBalloonBox) w;
		final int[] mask = { 0 };
		box.m_Parent.getIcon(0).addBalloonListener(e -> mask[0] = e.getMask());
		// The show button is reached by position: content-pane child 1, then its child 1, then its
		// child 0. Changing the box's layout breaks this lookup.
		JButton show = (JButton) ((java.awt.Container) ((java.awt.Container) box.getContentPane().getComponent(1))
				.getComponent(1)).getComponent(0);
		SwingUtilities.invokeAndWait(show::doClick);
		assertEquals("shown", 1, mask[0]);
		popup.setVisible(false);
		box.m_Parent.getIcon(0).setVisible(false);
		box.m_Parent.dispose();
		box.dispose();
	}

	@Test
	public void trayMenuFollowsGuiCore() throws Exception {
		ConsoleManager cm = licensedConsole();
		ConsoleTrayIcon tray = ConsoleTrayIcon.consoleTrayIcon;
		// makePopup builds a fresh popup; "-" labels are separators.
		TrayIconPopup popup = tray.makePopup();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < popup.getItemCount(); i++)
			labels.add(popup.getItem(i).getLabel());
		assertArrayEquals(new String[] { "Dispositivos", "-", "LLamadas perdidas", "Historial", "-", "Voice Mail", "-",
				"Salir" }, labels.toArray());
		assertFalse(tray.item[1].isEnabled());
		assertTrue(tray.item[2].isEnabled());
		// The flags are set directly on guiCore, and doUpdateTrayMenu reads them again: item[1]
		// follows missed calls and item[3] follows voice mail.
		cm.guiCore.enableMissedCalls = true;
		cm.guiCore.enableVoiceMail = false;
		tray.doUpdateTrayMenu();
		assertTrue(tray.item[1].isEnabled());
		assertFalse(tray.item[3].isEnabled());
	}

	@Test
	public void messageShowsInTheWindowAndAsBalloon() throws Exception {
		ConsoleManager cm = licensedConsole();
		final ConsoleTrayIcon tray = ConsoleTrayIcon.consoleTrayIcon;
		pbx.answer("FE07A105486F6C61F3"); /* from base 5: "Hola\u00f3" in Latin-1 */
		ConsoleManagerTest.waitFor(() -> "Hola\u00f3".equals(tray.BalloonMessage)
				&& "Hola\u00f3".equals(ConsoleTrayIcon.deviceLabel[1].getText()));
		// The window label marks the number in bold HTML, while the balloon title carries the same
		// words as plain text.
		assertEquals("<html>Mensaje de <b>105</b></html>", ConsoleTrayIcon.deviceLabel[0].getText());
		assertEquals("Mensaje de 105", tray.BalloonTitle);

		/* parameter 9 shows and hides the window */
		ConsoleCore.ui_behaviour.showNotificationWindow = true;
		// setShowNotificationWindow reads the static ui_behaviour flag, so the flag is set before
		// each call.
		cm.setShowNotificationWindow();
		assertTrue(tray.isVisible());
		ConsoleCore.ui_behaviour.showNotificationWindow = false;
		cm.setShowNotificationWindow();
		assertFalse(tray.isVisible());
	}

	@Test
	public void callerIdGoesToTheHistoryList() throws Exception {
		final ConsoleManager cm = licensedConsole();
		// The history is cleared first so that only this test's calls are counted.
		cm.clearCallHistory();
		final File history = new File(ConsoleManager.resURL + ConsoleCore.CALLHISTORY_PATHNAME);
		pbx.answer("FB03820005"); /* 105 calls this console's 100 */
		pbx.answer("FB03820300"); /* a call to 103: not this console's */
		pbx.answer("FB0790003431353530"); /* an outside line calls 100: 41550 */
		// The wait is for exactly two lines, because the call to 103 must not be recorded.
		ConsoleManagerTest.waitFor(() -> history.length() > 0 && lines(history).size() == 2);
		List<String> lines = lines(history);
		// call_register is an inner class, so it is created through the consoleCore instance.
		ConsoleCore.call_register register = cm.consoleCore.new call_register();
		register.setRegister(lines.get(0));
		assertEquals("105", register.getNumber());
		assertTrue(lines.get(0).endsWith(",105," + ConsoleCore.Elementos[5].labelText));
		register.setRegister(lines.get(1));
		assertEquals("41550", register.getNumber());
		// The line starts with a date and a time as digits; the field order within the date is not
		// checked.
		assertTrue(lines.get(0).matches("\\d\\d/\\d\\d/\\d{4},\\d\\d:\\d\\d:\\d\\d,.*"));

		// invokeLater rather than invokeAndWait, because viewRecentCalls ends in a dialog that
		// could block the calling thread.
		SwingUtilities.invokeLater(() -> cm.viewRecentCalls());
		ConsoleManagerTest.waitFor(() -> dialog("Historial") != null);
		JOptionPane pane = (JOptionPane) dialog("Historial").getContentPane().getComponent(0);
		String text = ((JTextArea) ((JScrollPane) pane.getMessage()).getViewport().getView()).getText();
		dialog("Historial").dispose();
		// Each line, the last included, is followed by a newline.
		assertEquals(lines.get(0) + "\n" + lines.get(1) + "\n", text);
	}

	@Test
	public void voiceMailCallsTheBoxThroughTheExchange() throws Exception {
		ConsoleManager cm = licensedConsole();
		pbx.answer("FB15800000000000000000030000000000000000000000"); /* 100 off hook */
		// Waits for a non-zero status of the own extension before voice mail is invoked.
		ConsoleManagerTest.waitFor(() -> cm.getMiInternoStatus() != 0);
		SwingUtilities.invokeLater(() -> cm.invokeVoiceMail());
		byte[] req = pbx.request(0x29);
		// From index 4 onward the frame carries VoiceMail.vmBox as text, and byte 3 must be zero.
		assertEquals("FC len 29 base-100 box", ConsoleCore.VoiceMail.vmBox, new String(req, 4, req.length - 4));
		assertEquals(0, req[3]);
		ConsoleManagerTest.waitFor(() -> dialog(ConsoleCore.AppInfo.appName) != null);
		dialog(ConsoleCore.AppInfo.appName).dispose();
	}

	/** Balloon task picks the icon (one icon here: the others fall to it), balloon icon the type; without sound 0x10 is added. */
	@Test
	public void balloonTaskAndIconGiveIconAndFlags() throws Exception {
		// shown holds the icon index asked for, then the flags and timeout passed to showBalloon;
		// the spy and the overridden getIcon fill it.
		final int[] shown = new int[3];
		final WindowsTrayIcon spy = new WindowsTrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), 16, 16) {
			@Override
			public void showBalloon(String message, String title, int timeout, int flags) {
				shown[1] = flags;
				shown[2] = timeout;
			}
		};
		// getIcon is overridden so the requested index is recorded and every index returns the
		// same spy.
		ConsoleTrayIcon tray = new ConsoleTrayIcon() {
			private static final long serialVersionUID = 1L;

			@Override
			public WindowsTrayIcon getIcon(int i) {
				shown[0] = i;
				return spy;
			}
		};
		// Row one, for example: task 0, icon 2 and no sound give index 0, flags 0x12 (0x02 plus
		// 0x10 for no sound) and 10000 ms. With sound and the marker, icon 3 gives flags 3 and
		// 60000 ms. Icon 9 ends as 0x01, shown as 0x11.
		int[][] cases = { /* task, icon, sound(1), timeout marker(1) -> icon, flags, timeout */
				{ 0, 2, 0, 0, 0, 0x12, 10000 }, { 4, 3, 1, 1, 0, 3, 60000 }, { 7, 9, 0, 0, 0, 0x11, 10000 } };
		for (int[] c : cases) {
			tray.BalloonSound = (c[2] == 1);
			// The timeout marker goes in as "1" or as null in the fifth argument.
			tray.setBalloonParameters(c[0], c[1], "t", "m", c[3] == 1 ? "1" : null);
			tray.showBalloonBox();
			assertArrayEquals(new int[] { c[4], c[5], c[6] }, shown);
		}

		/* the box: Error without sound, a time that is no number keeps 10 s; only task1 has an icon */
		ConsoleBalloonBox box = new ConsoleBalloonBox(tray);
		box.updateButtons();
		assertFalse(box.m_task2.isEnabled() || box.m_task3.isEnabled() || box.m_task4.isEnabled());
		box.m_Error.setSelected(true);
		box.m_Sound.setSelected(false);
		box.m_Time.setText("x");
		JButton show = (JButton) ((java.awt.Container) ((java.awt.Container) box.getContentPane().getComponent(1))
				.getComponent(1)).getComponent(0);
		show.doClick();
		// Error without sound gives 0x03 plus 0x10, that is 0x13. The text "x" does not parse, so
		// the timeout stays 10000.
		assertArrayEquals(new int[] { 0, 0x13, 10000 }, shown);
		box.dispose();
		tray.dispose();
	}

	/** Closing with no icon in the tray saves through performBeforeExit and exits. */
	@Test
	public void closingWithNoIconShownExits() throws Exception {
		licensedConsole();
		final ConsoleTrayIcon tray = ConsoleTrayIcon.consoleTrayIcon;
		tray.m_Icon[0].selectIcon(false);
		tray.setVisible(true);
		tray.doHide(false); /* the icon's left click: stays shown */
		assertTrue(tray.isVisible());

		// A marker value that the save run before exit is expected to overwrite, which the check
		// at the end looks for.
		ConsoleCore.ui_preferences.widthTablePane = "1";
		final int[] status = { -99 };
		SecurityManager old = System.getSecurityManager();
		// This security manager turns System.exit into a SecurityException and keeps the status.
		// checkPermission is left empty so every other check passes; this relies on a JVM that
		// still allows installing one.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit");
			}
		});
		try {
			tray.doHide(true);
		} catch (SecurityException e) {
			/* System.exit */
		} finally {
			// Restored in finally so later tests can exit and set permissions normally.
			System.setSecurityManager(old);
		}
		// status starts at -99, so reading 0 means an exit with status 0 was requested.
		assertEquals(0, status[0]);
		assertNotEquals("1", ConsoleCore.ui_preferences.widthTablePane);
		tray.setVisible(false);
	}

	/**
	 * Any failure to read, such as a file not yet created, gives an empty list, so waitFor simply
	 * polls again.
	 */
	static List<String> lines(File f) {
		try {
			return Files.readAllLines(f.toPath());
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * First showing JDialog whose title matches exactly, or null.
	 */
	static JDialog dialog(String title) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}
}
