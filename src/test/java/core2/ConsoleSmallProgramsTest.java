/*
 * Starts several small console programs through their main methods or constructors and checks what
 * they show or leave behind. It then checks a few derived values: the hardware key built from a
 * MAC, the menu bar switching back and forth, and the trusted code base taken from a URL. Window
 * tests are skipped by assumeFalse on a headless JVM. They find windows by exact title through
 * shownWindow and components through find, and poll with waitFor because several programs show
 * their windows from other threads. Most window tests dispose what they opened so that later title
 * lookups do not match leftovers.
 */
package core2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The small part-002 programs as their mains start them (camera view, network interface, restart
 * from the jar, uncaught-exception dialog, module frame, snippet and menu windows, modality), then
 * the rules they rest on: the hardware key from a MAC, the menu switching, the trusted code base.
 * The window tests need a display (e.g. Xvfb).
 */
public class ConsoleSmallProgramsTest {

	/**
	 * JUnit gives each test a fresh directory and deletes it afterwards; only the restart test
	 * uses it, as both the jar location and the working directory of the child JVM.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Polls every 100 ms for at most 200 rounds, about 20 seconds. It then asserts the condition
	 * once more, so a condition that never became true fails the test instead of returning
	 * quietly.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Returns the first showing Frame or Dialog whose title equals the given one exactly, or null.
	 * Hidden or disposed windows are skipped, so a window closed by an earlier step is not found
	 * again.
	 */
	static Window shownWindow(String title) {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof Frame && title.equals(((Frame) w).getTitle()))
				return w;
			if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle()))
				return w;
		}
		return null;
	}

	/**
	 * Depth-first over the component tree, checking a parent before its children. With text null,
	 * any component of the type matches. Otherwise only an AbstractButton whose getText equals
	 * text matches, so a non-button type given a text never matches.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null
					|| (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/* ---------------------------------------------------------------- jobs */

	@Test
	public void cameraViewLoadsTheGivenPage() throws Exception {
		// assumeFalse marks the test as skipped rather than failed when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless());
		final List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back through getAddress() when
		// the URL is built.
		HttpServer camera = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		camera.createContext("/", exchange -> {
			// The handler runs on the server's own thread, which is why the request list is a
			// CopyOnWriteArrayList.
			requests.add(exchange.getRequestURI().getPath());
			byte[] page = "<html><body>camara</body></html>".getBytes("UTF-8");
			// The length sent is the byte count of the UTF-8 body, not its character count.
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		camera.start();
		try {
			ConsoleWebViewStage.main(new String[] { "http://127.0.0.1:" + camera.getAddress().getPort() + "/main.htm" });
			waitFor(() -> requests.contains("/main.htm"));
			waitFor(() -> shownWindow("Cámara de video - Nexo ConsolaVirtual") != null);
			new ConsoleWebViewStage(null).getFrame().dispose();
		} finally {
			// stop(0) closes the server at once without waiting for open exchanges.
			camera.stop(0);
		}
	}

	@Test
	public void networkInterfaceGivesTheLicenceMac() {
		// An instance is built before the static License fields are read, because the assertions
		// below expect those fields to be filled from the local MAC.
		new ConsoleNetworkInterface();

		byte[] mac = ConsoleNetworkInterface.getLocalMACAddress();
		// When no MAC is found, the expected value is six 0xFF bytes (-1 as a Java byte), and
		// License.MAC must then hold exactly that.
		if (mac == null)
			mac = new byte[] { -1, -1, -1, -1, -1, -1 };
		assertArrayEquals(mac, ConsoleCore.License.MAC);
		// %02X pads each byte to two upper-case digits and formats a negative byte by its unsigned
		// value, so the bytes AA BB CC DD EE FF give "AABBCCDDEEFF".
		assertEquals(String.format("%02X%02X%02X%02X%02X%02X", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]),
				ConsoleCore.License.LicenseMACaddress);
		// The key is seven characters whatever the MAC; hardwareKeyFromMac shows which characters
		// they are.
		assertEquals(7, ConsoleCore.License.HardwareKey.length());
	}

	/** The program of the jar made in restartFromAJarStartsItAgainAndEnds: leaves a mark. */
	public static class Restarted {
		/**
		 * Writes an empty file named "restarted" in the current working directory. The child JVM
		 * runs in the temporary folder, so the mark lands there.
		 */
		public static void main(String[] args) throws Exception {
			Files.write(Paths.get("restarted"), new byte[0]);
		}
	}

	@Test
	public void restartFromAJarStartsItAgainAndEnds() throws Exception {
		File dir = tmp.getRoot();
		File jar = new File(dir, "console.jar");
		// Main-Class points at Restarted, so anything that launches this jar as a jar runs
		// Restarted rather than ConsoleCmdExec.
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Restarted.class.getName());
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest)) {
			// Only these two project classes are copied, each read from the test classpath by its
			// resource name, so the child JVM sees nothing else of the project.
			for (Class<?> c : new Class<?>[] { ConsoleCmdExec.class, Restarted.class }) {
				String name = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(name));
				try (InputStream in = c.getResourceAsStream("/" + name)) {
					in.transferTo(out);
				}
			}
		}

		// Uses the java binary of the JVM running the tests, found through java.home, rather than
		// whatever is on the PATH.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// ConsoleCmdExec is started by name from the classpath, not through the manifest. Stderr
		// is merged into stdout so the assertion messages show all output.
		Process p = new ProcessBuilder(java, "-cp", jar.getPath(), "core2.ConsoleCmdExec")
				.directory(dir).redirectErrorStream(true).start();
		// All output is read before waitFor, which keeps the child from blocking on a full pipe;
		// readAllBytes returns only at end of stream.
		String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(out, 0, p.exitValue());
		assertTrue(out, out.contains("JAR: " + jar.getPath()));
		// The mark comes from a second process that may finish after ConsoleCmdExec has exited,
		// hence the polling.
		waitFor(() -> new File(dir, "restarted").exists());
	}

	@Test
	public void uncaughtExceptionShowsItsDialog() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// The JVM-wide default handler is saved so that whatever the program installs does not
		// leak into later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// main runs on its own thread so the test thread can poll for the dialog and press OK.
		// That thread is expected to end only after the click.
		Thread program = new Thread(() -> ConsoleExceptionManagerSupport.main(null));
		try {
			program.start();
			waitFor(() -> shownWindow("ConsoleExceptionManager") != null);
			Window dialog = shownWindow("ConsoleExceptionManager");
			String text = find(dialog, JTextArea.class, null).getText();
			assertTrue(text, text.startsWith("Se ha detectado una excepción durante la ejecución: \nThread: "));
			assertTrue(text, text.contains("StringIndexOutOfBoundsException"));
			assertTrue(text, text.contains("ConsoleExceptionManagerSupport.main"));

			// The click is made on the event thread as Swing requires; invokeAndWait returns after
			// the button's listeners have run.
			SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "OK").doClick());
			// The join is bounded at 10 s, so a program that hangs fails on isAlive instead of
			// stalling the suite.
			program.join(10000);
			assertFalse(program.isAlive());
			// isDisplayable is false only after dispose, so this tells a closed dialog from a
			// merely hidden one.
			assertFalse(dialog.isDisplayable());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void moduleMainShowsItsFrame() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// invokeAndWait returns after main has run on the event thread, so the frame can be looked
		// up right away.
		SwingUtilities.invokeAndWait(() -> ConsoleModule.main(null));
		Window frame = shownWindow("Módulo");
		assertNotNull(frame);
		frame.dispose();
		// with no manager an icon that is not there is an empty one
		assertEquals(-1, new ConsoleModule(null).createImageIcon("tray/none.gif", "none").getIconWidth());
	}

	@Test
	public void snippetItemsDisable() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final ConsoleSnippet[] snippet = new ConsoleSnippet[1];
		// The snippet is built on the event thread and handed out through a one-element array,
		// because a lambda can only capture effectively final locals.
		SwingUtilities.invokeAndWait(() -> snippet[0] = new ConsoleSnippet());
		ConsoleSnippet s = snippet[0];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// the disableItemText item starts disabled
				for (int i = 0; i < 4; i++)
					assertEquals(i != 2, s.menuItem[i].isEnabled());
				s.menuItem[0].doClick();
				// The "<control>" button is found by its text anywhere in the window that holds
				// the menu bar.
				find(SwingUtilities.getWindowAncestor(s.menuBar), AbstractButton.class, "<control>").doClick();
				// updateMenu refreshes the first menu after the clicks; the assertions below then
				// read the refreshed states from the test thread.
				s.updateMenu(s.menuBar.getMenu(0));
			});
			assertFalse(s.menuItem[0].isEnabled()); // used once
			assertTrue(s.menuItem[1].isEnabled());
			assertFalse(s.menuItem[2].isEnabled()); // the disableItemText item
			assertFalse(s.menuItem[3].isEnabled()); // <control>
		} finally {
			// The window is reached through the menu bar, because the test keeps no other
			// reference to it.
			SwingUtilities.getWindowAncestor(s.menuBar).dispose();
		}
	}

	@Test
	public void modalityMenuShowsAndHidesTheModelessDialog() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ConsoleModalityManager.main(null);
		Frame parent = (Frame) shownWindow("Parent Frame");
		try {
			// These are AWT MenuItems, which have no doClick, so an ActionEvent is dispatched to
			// each one directly and its listeners run.
			MenuItem show = parent.getMenuBar().getMenu(0).getItem(0);
			MenuItem hide = parent.getMenuBar().getMenu(0).getItem(1);

			show.dispatchEvent(new ActionEvent(show, ActionEvent.ACTION_PERFORMED, show.getLabel()));
			waitFor(() -> shownWindow("Modeless Dialog") != null);
			hide.dispatchEvent(new ActionEvent(hide, ActionEvent.ACTION_PERFORMED, hide.getLabel()));
			waitFor(() -> shownWindow("Modeless Dialog") == null);
		} finally {
			parent.dispose();
		}
	}

	/* ---------------------------------------------------------------- rules */

	@Test
	public void hardwareKeyFromMac() {
		ConsoleNetworkInterface nic = new ConsoleNetworkInterface();
		// The static mac is replaced after construction, so setInternalCode works from this fixed
		// value and not from the machine's.
		ConsoleNetworkInterface.mac = new byte[] { (byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE,
				(byte) 0xFF };
		nic.setInternalCode();

		// last byte, bytes end-2 and end-3, high nibble of end-1
		assertEquals("FFDDCCE", ConsoleNetworkInterface.internalCode);
		// With AA BB CC DD EE FF the key is FF, then DD and CC, then E from EE: seven characters.
		// The same call also fills License.HardwareKey and the hex MAC in LicenseMACaddress.
		assertEquals("FFDDCCE", ConsoleCore.License.HardwareKey);
		assertEquals("AABBCCDDEEFF", ConsoleCore.License.LicenseMACaddress);
	}

	/**
	 * Text of the last item in the last menu, which the switching test uses to tell which bar is
	 * installed.
	 */
	static String changeMenuItem(JMenuBar bar) {
		return bar.getMenu(bar.getMenuCount() - 1).getItem(bar.getMenu(bar.getMenuCount() - 1).getItemCount() - 1).getText();
	}

	@Test
	public void changeMenuSwitchesBothWays() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		final ConsoleChangeMenu[] demo = new ConsoleChangeMenu[1];
		// Built, packed and shown on the event thread, and handed out through a one-element array.
		SwingUtilities.invokeAndWait(() -> {
			demo[0] = new ConsoleChangeMenu();
			demo[0].pack();
			demo[0].setVisible(true);
		});
		ConsoleChangeMenu frame = demo[0];
		try {
			SwingUtilities.invokeAndWait(() -> {
				// the second menu (Edit, Options) is shown first
				assertEquals("Go to menu 1", changeMenuItem(frame.getMenu()));
				// Item 0 of the second menu switches bars. getMenu() is called again after each
				// click because the frame then holds another bar.
				frame.getMenu().getMenu(1).getItem(0).doClick();
				assertEquals("Go to menu 2", changeMenuItem(frame.getMenu()));
				// the new bar is laid out, so it can be used at once
				assertTrue(frame.getMenu().getWidth() > 0);
				// In the other bar the switch item is the second item of the first menu.
				frame.getMenu().getMenu(0).getItem(1).doClick();
				assertEquals("Go to menu 1", changeMenuItem(frame.getMenu()));
				assertTrue(frame.getMenu().getWidth() > 0);
			});
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void trustedCodeBaseFromUrl() {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ConsoleManagerApplet applet = new ConsoleManagerApplet();

		// Observed mapping: "file:/C:/app" loses the scheme and the slash before the drive and
		// gains a trailing slash; "file:/opt/console/" also loses its leading slash; a plain
		// "/opt/console" keeps it.
		assertEquals("C:/app/", applet.getTrustedCodeBase("file:/C:/app"));
		assertEquals("opt/console/", applet.getTrustedCodeBase("file:/opt/console/"));
		assertEquals("/opt/console/", applet.getTrustedCodeBase("/opt/console"));
		// an empty entry (the cancelled prompt) gives "/"
		assertEquals("/", applet.getTrustedCodeBase(""));
	}
}
