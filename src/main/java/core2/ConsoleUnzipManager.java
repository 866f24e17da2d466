package core2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Applies a software update: unpacks the update.zip that ConsoleWorker downloaded into the working
 * folder, over the application's files there (folders inside the archive are kept).
 * A failure is thrown to ConsoleWorker, which then reports the update as not applied.
 */
public class ConsoleUnzipManager
{
	/**
	 * The archive is read from the path ConsoleWorker downloads to, and unpacked relative to the
	 * directory the JVM was started in.
	 */
	public static String zipFileName	= ConsoleCore.UPDATE_LOCALPATHNAME;
	public static String outputFolder	= System.getProperty("user.dir");

	public static void main(String[] args) throws IOException
	{
		System.out.println("#unzip:<" + zipFileName + "> to <" + outputFolder + ">");
		File folder = new File(outputFolder);
		byte[] buffer = new byte[1024];
		int files = 0;
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFileName));
		try {
			ZipEntry entry = zis.getNextEntry();
			while (entry != null) {
				// Entry names are resolved under the working folder, so paths inside the archive
				// recreate their subfolders there.
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Archives need not list folder entries before their files, and
					// FileOutputStream fails when the parent folder is missing.
					file.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
					try {
						int numRead;
						// read returns -1 at the end of the current entry, not of the whole
						// archive, so each file gets only its own bytes.
						while ((numRead = zis.read(buffer)) != -1) {
							out.write(buffer, 0, numRead);
						}
					} finally {
						out.close();
					}
					files++;
				}
				entry = zis.getNextEntry();
			}
		} finally {
			zis.close();
		}
		System.out.println("#unzip:files:" + files);
	}
}
