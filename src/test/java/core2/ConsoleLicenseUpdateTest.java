package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The licence dialog (what ConsoleManager.requestLicense shows), the management tool's gate and
 * the tool past it, and the software update (update.txt, update.zip). The licensed state uses a
 * private key the test sets; the update server is the test's own on 127.0.0.1, reached through
 * the JVM's http.proxyHost/http.proxyPort (the code names the update host).
 */
public class ConsoleLicenseUpdateTest {

	/**
	 * The path the update server answers under. The code names the update host, and the proxy
	 * properties route that request here.
	 */
	static final String UPDATE = "/soporte/cnx/update/";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Proxy properties left set would send later tests' HTTP through this test's server, so they
	 * are cleared along with the static licence and version state.
	 */
	@After
	public void resetLicense() {
		ConsoleLicenseManager.passValidation = false;
		new ConsoleCryptoManagerTest().resetLicense();
		ConsoleCore.Version.RemoteVersion = null;
		ConsoleCore.Version.RemoteBuild = null;
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The licence dialog as requestLicense opens it; the latch drops when it has returned. */
	static CountDownLatch openLicenseDialog() {
		final CountDownLatch closed = new CountDownLatch(1);
		// The dialog is modal, so the constructor blocks on the event thread until the dialog
		// closes; the latch drops only then. Using invokeLater keeps the test thread free to find
		// and answer the dialog.
		SwingUtilities.invokeLater(() -> {
			new ConsoleLicenseManager();
			closed.countDown();
		});
		return closed;
	}

	static JOptionPane findPane(Component c) {
		if (c instanceof JOptionPane)
			return (JOptionPane) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JOptionPane p = findPane(child);
				if (p != null)
					return p;
			}
		return null;
	}

	/** The option pane of the showing window whose message holds this text. */
	static JOptionPane pane(String text) throws InterruptedException {
		// Polls up to 150 times at 100 ms, about 15 s, before failing.
		for (int i = 0; i < 150; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane p = w.isShowing() ? findPane(w) : null;
				// The message is wrapped so that deepToString also spells out a message given as
				// an array of labels and fields.
				if (p != null && Arrays.deepToString(new Object[] { p.getMessage() }).contains(text))
					return p;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog with: " + text);
	}

	/**
	 * A button press on the pane (its value), as the user's click gives it. A pane just shown
	 * resets its value when its window's shown event comes, so the press waits for that.
	 */
	static void answer(final JOptionPane p, final Object value) {
		// A one-shot Timer fires once on the event thread, 200 ms after start.
		Timer press = new Timer(200, e -> p.setValue(value));
		press.setRepeats(false);
		press.start();
	}

	/** Types into the licence dialog's authorization field and presses Aceptar. */
	static void enter(final JOptionPane licence, final String code) {
		SwingUtilities.invokeLater(() -> {
			((JTextField) ((Object[]) licence.getMessage())[3]).setText(code);
			licence.setValue("Aceptar");
		});
	}

	@Test
	public void licenceDialogRefusesAWrongCodeAndCancelChangesNothing() throws Exception {
		ConsoleCore.License.PrivateKey = "clave de prueba";
		CountDownLatch closed = openLicenseDialog();
		JOptionPane licence = pane("Su código de licencia es:");

		enter(licence, "12345678");
		answer(pane("no es válido"), JOptionPane.OK_OPTION);
		// After the error is answered the licence dialog stays open, so the latch must not drop
		// within 500 ms.
		assertFalse(closed.await(500, TimeUnit.MILLISECONDS));
		answer(licence, "Cancelar");

		assertTrue(closed.await(10, TimeUnit.SECONDS));
		assertFalse(ConsoleLicenseManager.passValidation);
		assertNull(ConsoleCore.License.AuthorizationKey);
		assertNull(ConsoleCore.License.PublicKey);
		assertNull(ConsoleCore.License.LicenseCode);
	}

	@Test
	public void keyToolAnswerToTheShownLicenceCodeIsAcceptedAndVerifies() throws Exception {
		ConsoleCore.License.PrivateKey = "clave de prueba";
		CountDownLatch closed = openLicenseDialog();
		JOptionPane licence = pane("Su código de licencia es:");
		// The licence code the dialog shows, which the tool below turns into an authorization key.
		String code = ((JTextField) ((Object[]) licence.getMessage())[1]).getText();

		// the management tool past its gate (main's key check is not passed here)
		SwingUtilities.invokeLater(ConsoleLicenseManager::authDialog);
		final JOptionPane tool = pane("Ingrese el código de licencia:");
		SwingUtilities.invokeLater(() -> {
			tool.setInputValue(code);
			tool.setValue(JOptionPane.OK_OPTION);
		});
		JOptionPane shown = pane("El código de autorización es:");
		// The second line of the message is the authorization key.
		String authorization = shown.getMessage().toString().split("\n")[1];
		answer(shown, JOptionPane.OK_OPTION);

		enter(licence, authorization);
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		assertTrue(ConsoleLicenseManager.passValidation);
		assertEquals(authorization, ConsoleCore.License.AuthorizationKey);
		assertEquals(code, ConsoleCore.License.LicenseCode);
		// what the saved preferences give back at the next start
		assertEquals(code, ConsoleLicenseManager.verifyAuthorizationKey());
		assertTrue(ConsoleCore.License.Verified);
	}

	File log;

	/** A program in a JVM of its own, its output kept in a file. */
	Process java(File dir, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>();
		// Uses the same Java installation as the test's own JVM.
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(Arrays.asList(args));
		// Each child gets a new log file; output() reads the last one.
		log = folder.newFile();
		// Error output is merged into the log, so the child never blocks on an unread pipe.
		return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
	}

	String output() throws Exception {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void keyToolWithoutTheManagementKeyRefusesAndEnds() throws Exception {
		String cp = System.getProperty("java.class.path");
		// Both no argument and a wrong key must be refused.
		for (String key : new String[] { null, "12345678" }) {
			Process p = key == null ? java(null, "-cp", cp, "core2.ConsoleLicenseManager")
					: java(null, "-cp", cp, "core2.ConsoleLicenseManager", key);
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			assertTrue(output(), output().contains("Acceso no autorizado"));
		}
	}

	@Test
	public void failedConnectionShowsError24() throws Exception {
		// A free port is found and closed again, so nothing listens on it and the proxied
		// connection is refused.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));

		FutureTask<ConsoleAuthorizationManager> look = new FutureTask<ConsoleAuthorizationManager>(
				() -> new ConsoleAuthorizationManager(null));
		new Thread(look).start();
		// The error dialog is answered from this thread while the constructor blocks in the other.
		answer(pane("[ErrorCode:24]"), JOptionPane.OK_OPTION);

		ConsoleAuthorizationManager cam = look.get(10, TimeUnit.SECONDS);
		assertEquals(24, cam.errorCode);
		assertFalse(cam.remoteInfoAvailable);
	}

	HttpServer server;

	/** The update server (update.txt: version and build lines; update.zip: one file). */
	void startUpdateServer() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(zip);
		z.putNextEntry(new ZipEntry("resources/user/novedades.txt"));
		z.write("versión 2.6.2".getBytes(StandardCharsets.UTF_8));
		z.close();
		// Port 0 lets the system pick a free port; proxyPort() and the tests read it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve("update.txt", "2.6.2\n20260315\n".getBytes(StandardCharsets.UTF_8));
		serve("update.zip", zip.toByteArray());
		server.start();
	}

	void serve(String name, final byte[] body) {
		server.createContext(UPDATE + name, x -> {
			x.getResponseHeaders().set("Content-Type", name.endsWith(".txt") ? "text/plain" : "application/zip");
			// The body length is given up front, so the response carries a fixed Content-Length.
			x.sendResponseHeaders(200, body.length);
			try (OutputStream o = x.getResponseBody()) {
				o.write(body);
			}
		});
	}

	@After
	public void stopUpdateServer() {
		if (server != null)
			server.stop(0);
	}

	String proxyPort() {
		return "-Dhttp.proxyPort=" + server.getAddress().getPort();
	}

	@Test
	public void lookForUpdateFindsItAndEnds() throws Exception {
		startUpdateServer();
		Process p = java(null, "-Dhttp.proxyHost=127.0.0.1", proxyPort(),
				"-cp", System.getProperty("java.class.path"), "core2.ConsoleAuthorizationManager");
		boolean ended = p.waitFor(30, TimeUnit.SECONDS);
		// Stops a child that did not end in time; whether it ended is asserted afterwards, with
		// its log as the message.
		p.destroy();
		assertTrue(output(), ended);
		assertTrue(output(), output().contains("remoteInfoAvailable:true"));
	}

	@Test
	public void updateTextGivesVersionAndBuild() throws Exception {
		startUpdateServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		ConsoleAuthorizationManager cam = new ConsoleAuthorizationManager(null);

		assertTrue(cam.remoteInfoAvailable);
		assertEquals("2.6.2", cam.remoteVersion);
		assertEquals("20260315", cam.remoteBuild);
		// what the worker then saves as the version
		assertEquals("2.6.2", ConsoleCore.Version.RemoteVersion);
		assertEquals("20260315", ConsoleCore.Version.RemoteBuild);
	}

	/** "No" to the downloaded update: nothing applied, and the cancel watch ends with the download. */
	@Test
	public void updateRefusedLeavesNoWatchRunning() throws Exception {
		startUpdateServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		ConsoleWorker.exitOnClose = false;
		try {
			ConsoleWorker worker = new ConsoleWorker();
			answer(pane("Desea aplicar la actualización"), JOptionPane.NO_OPTION);
			assertNull(worker.get(30, TimeUnit.SECONDS));
			// Gives the cancel watch half a second to end after the download.
			Thread.sleep(500);
			for (Thread t : Thread.getAllStackTraces().keySet())
				assertFalse(t.getClass().getName().startsWith(ConsoleWorker.class.getName() + "$"));
		} finally {
			new File(ConsoleCore.UPDATE_LOCALPATHNAME).delete(); /* downloaded into the working folder */
		}
	}

	/**
	 * ConsoleWorker's main in a folder of its own: update.zip is unpacked there, the version and
	 * build of update.txt are saved in the preferences with no error 28, then exit 9.
	 */
	@Test
	public void updateIsDownloadedAppliedAndEndsWith9() throws Exception {
		startUpdateServer();
		File app = folder.newFolder("app");
		// The child writes this preferences file on the class path, so its bytes are kept here and
		// written back in finally.
		File prefs = new File(ConsoleLicenseUpdateTest.class.getResource("/resources/user/preferences.props").toURI());
		byte[] kept = Files.readAllBytes(prefs.toPath());
		try {
			// The child runs this class's main with app as its working folder, so update.zip is
			// unpacked there.
			Process p = java(app, "-Dhttp.proxyHost=127.0.0.1", proxyPort(),
					"-cp", System.getProperty("java.class.path"), ConsoleLicenseUpdateTest.class.getName());
			boolean ended = p.waitFor(60, TimeUnit.SECONDS);
			p.destroy();
			assertTrue(output(), ended);
			assertEquals(output(), 9, p.exitValue());
			assertFalse(output(), output().contains(NexoPluginCore.getErrorText(28)));
			// Read as ISO-8859-1, the encoding Properties files are written in.
			String saved = new String(Files.readAllBytes(prefs.toPath()), StandardCharsets.ISO_8859_1);
			assertTrue(saved, saved.contains("Preference.4.Value=2.6.2") && saved.contains("Preference.5.Value=20260315"));
		} finally {
			Files.write(prefs.toPath(), kept);
		}
		assertEquals("versión 2.6.2", new String(Files.readAllBytes(
				new File(app, "resources/user/novedades.txt").toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * The child of updateIsDownloadedAppliedAndEndsWith9: ConsoleWorker's main, every question
	 * answered with its first choice (Yes / OK), as the user accepting the update.
	 */
	public static void main(String[] args) throws Exception {
		// Sees every window event of the child. Only WINDOW_OPENED on a pane with default options
		// gets answered, so every question gets its first choice.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			final JOptionPane p = findPane((Component) e.getSource());
			// the progress monitor's pane has its own options (Cancel): left alone
			if (e.getID() == WindowEvent.WINDOW_OPENED && p != null && p.getOptions() == null)
				answer(p, JOptionPane.YES_OPTION);
		}, AWTEvent.WINDOW_EVENT_MASK);
		ConsoleWorker.main(args);
	}
}
