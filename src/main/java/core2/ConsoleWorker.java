/*
 * Downloads the software update archive from a remote address to a local file on a SwingWorker
 * background thread. A progress monitor shows bytes received, and a polling thread exits the
 * program if the user cancels. After a complete download the user is asked to apply it. Yes
 * unpacks it, updates version data, saves preferences and exits with code 9. No exits with code 8
 * only when exitOnClose is set. Any exception closes the monitor, records an error code, shows an
 * error dialog and returns an error string as the worker's result.
 */
package core2;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

class ConsoleWorker extends SwingWorker<Object, Object> {

	String address = ConsoleCore.UPDATE_REMOTEADDRESS;
	String localFileName = ConsoleCore.UPDATE_LOCALPATHNAME;
	public int errorCode = NexoPluginCore.ERROR_UNSPECIFIED;
	public boolean remoteUpdateAvailable = false;
	/**
	 * Static: the boolean constructor sets it for every later worker, and the no-argument
	 * constructor leaves the last value in place.
	 */
	static boolean exitOnClose = false;

	public static void main(String[] args) throws Exception {
		if (System.getProperty("os.name").startsWith("Linux"))	// platform first: the preferences path is built from it
			ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
		ConsoleCore.getUserPreferences();
		// as in the console: update.txt gives the version and build saved on "Sí"
		if (new ConsoleAuthorizationManager(null).remoteInfoAvailable) {
			// the worker thread is a daemon: wait for it, or the program ends before the download
			new ConsoleWorker().get();
		}
	}

	/**
	 * The download starts before the constructor returns, so callers cannot change address or
	 * localFileName on the instance in time.
	 */
	public ConsoleWorker(boolean exit_on_close) {
		ConsoleWorker.exitOnClose = exit_on_close;
		this.execute();
	}

	public ConsoleWorker() {
		this.execute();
	}

	// Main task. Executed in background thread.
	@Override
	public Object doInBackground() {
		long startMsec = System.currentTimeMillis();
		double diffSec = 0.0;
		OutputStream out = null;
		URLConnection conn = null;
		InputStream in = null;
		// The bar wraps instead of showing a percentage, since the total size is not read: after
		// 25 chunks prog is 5.
		final int progmax = 20;
		int prog = 0;
		
		System.out.println("ConsoleWorker:doInBackground");

		final ProgressMonitor pm = new ProgressMonitor(null, null,
				"Descargando...", 0, progmax);
		// Polls the progress monitor and exits the application when the user cancels; it ends
		// with the download.
		Thread cancelThread = new Thread() {
			public void run() {
				try {
					while (!isDone()) {
						Thread.sleep(100);
						if (pm.isCanceled()) {
							System.out.println("Download cancelado por el usuario");
							System.out.println("exit_-1");
							System.exit(-1);
						}
					}
				} catch (Exception e) {
					System.out.println("Exception:cancelThread");
				}
			}
		};
		cancelThread.start();

		try {
			// A 1 ms delay makes the monitor appear almost at once.
			pm.setMillisToPopup(1);
			pm.setMillisToDecideToPopup(1);
			pm.setMaximum(progmax);
			pm.setNote("Conectando...");
			pm.setProgress(0);

			try {
				Thread.sleep(100);
			} catch (Exception e) {
				System.out.println("Exception:sleep");
			}
			pm.setProgress(1);

			URL url = new URL(this.address);
			// FileOutputStream truncates the local file before the connection is tried, so a
			// failed connection leaves it empty.
			out = new BufferedOutputStream(new FileOutputStream(
					this.localFileName));

			conn = url.openConnection();
			// Six-second limits for connecting and for each read; a timeout throws and goes to the
			// catch below.
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(6000);
			in = conn.getInputStream();

			byte[] buffer = new byte[1024];
			int numRead;
			long numWritten = 0;

			while ((numRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, numRead);
				numWritten += numRead;

				prog++;
				if (prog >= progmax)
					prog = 0;
				pm.setProgress(prog);
				// Integer division: 1500 bytes written shows as 1 KB.
				pm.setNote(String.valueOf(numWritten / 1024) + " KB descargados");
				try {
					Thread.sleep(1);
				} catch (Exception e) {
					System.out.println("Exception:onDownload");
				}
			}
			// Reached only after read returns -1, so the flag means the whole stream was stored.
			this.remoteUpdateAvailable = true;
			diffSec = (System.currentTimeMillis() - startMsec) / 1000.0;
			System.out.println("remoteUpdateAvailable:"
					+ this.remoteUpdateAvailable);
			System.out.println("File: " + localFileName + "\n" + "Size: "
					+ numWritten + "\n" + "Time: " + diffSec + " s");
			pm.close();
			out.close();
			in.close();
			int nOption = JOptionPane.showConfirmDialog(null,
					"Actualización recibida y disponible\n"
							+ "Desea aplicar la actualización\n"
							+ "de software ahora?\n"
							+ "(requiere reiniciar la consola)\n",
					"Actualización de software",
					JOptionPane.YES_NO_OPTION);
			if (nOption == JOptionPane.YES_OPTION) {
				// Applies the downloaded update, then records the new version and saves
				// preferences before exiting.
				ConsoleUnzipManager.main(null);
				ConsoleCore.Version.updateVersionInformation();
				ConsoleCore.setUserPreferences();
				JOptionPane.showMessageDialog(null, "Actualización aplicada,\n"
								+ "se procede a cerrar esta aplicación.\n\n"
								+ "Reinicie la consola\n"
								+ "para operar con la nueva versión.\n");
					System.out.println("exit_9");
					// Exit codes tell the launching process the outcome: 9 applied, 8 declined
					// with exitOnClose, -1 cancelled.
					System.exit(9);
					return null;
			} else {
				System.out.println("Update: no aplicado");
				if (exitOnClose) {
					System.out.println("exit_8");
					System.exit(8);
				}
			}
		} catch (Exception e) {
			pm.close();
			System.out.println("Exception:onProgress");
			this.errorCode = NexoPluginCore.ERROR_REMOTE_CONNECTION_ABORTED;
			System.err.println(NexoPluginCore.getErrorText(this.errorCode));
			System.out.println("remoteUpdateAvailable:"
					+ this.remoteUpdateAvailable);
			ConsoleCore.showErrorDialog(this.errorCode);
			// This string becomes the worker's result, which get() in main returns.
			return "Error " + e;
		}

		return null;
	}

	public void finished() {
	}
}
