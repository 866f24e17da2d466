/*
 * Checks applying an update, where ConsoleUnzipManager takes its archive path and target folder
 * from static fields. The tests point those fields at a temporary folder, and resetPaths restores
 * the defaults afterwards. One test packs an archive holding a directory entry, a replacement for
 * a file already present and a file in a folder not yet created, then checks both on disk. The
 * other expects an IOException when no archive exists.
 */
package core2;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Applying an update (ConsoleWorker calls ConsoleUnzipManager.main(null)): the downloaded
 * update.zip is unpacked in place, over the files already there; a missing archive is an error.
 */
public class ConsoleUnzipManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void resetPaths() {
		// The defaults are the update path from ConsoleCore and the working directory, so later
		// tests see the normal locations.
		ConsoleUnzipManager.zipFileName = ConsoleCore.UPDATE_LOCALPATHNAME;
		ConsoleUnzipManager.outputFolder = System.getProperty("user.dir");
	}

	@Test
	public void updateUnpacksOverTheApplicationFiles() throws IOException {
		File app = folder.newFolder("app");
		File old = new File(app, "resources/user/ayuda.txt");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), "vieja".getBytes(StandardCharsets.UTF_8));
		File zip = new File(app, ConsoleCore.UPDATE_LOCALPATHNAME);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// A name ending in a slash is a directory entry with no data.
		out.putNextEntry(new ZipEntry("resources/"));
		out.putNextEntry(new ZipEntry("resources/user/ayuda.txt"));
		out.write("nueva".getBytes(StandardCharsets.UTF_8));
		// No entry for lib/ precedes this one, so unpacking has to create that folder itself.
		out.putNextEntry(new ZipEntry("lib/consola.jar"));
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		ConsoleUnzipManager.zipFileName = zip.getPath();
		ConsoleUnzipManager.outputFolder = app.getPath();

		ConsoleUnzipManager.main(null);

		assertEquals("nueva", new String(Files.readAllBytes(old.toPath()), StandardCharsets.UTF_8));
		// Three bytes were written for this entry.
		assertEquals(3, new File(app, "lib/consola.jar").length());
	}

	@Test(expected = IOException.class)
	public void missingUpdateIsAnError() throws IOException {
		// The temporary root is empty, so this archive does not exist.
		ConsoleUnzipManager.zipFileName = new File(folder.getRoot(), "update.zip").getPath();
		ConsoleUnzipManager.outputFolder = folder.getRoot().getPath();

		ConsoleUnzipManager.main(null);
	}
}
