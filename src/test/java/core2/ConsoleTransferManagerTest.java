package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;

import org.junit.Test;

/**
 * "Copiar al clipboard" of the exception dialog puts the text on the system clipboard
 * (needs a display, e.g. Xvfb).
 */
public class ConsoleTransferManagerTest {

	@Test
	public void exceptionTextIsCopiedToTheClipboard() {
		// Without a display the system clipboard cannot be reached, so the test is skipped rather
		// than failed.
		assumeFalse(GraphicsEnvironment.isHeadless());

		ConsoleExceptionManagerDialog.setClipboardInfo("Exception: línea 1\n\tat línea 2");

		assertEquals("Exception: línea 1\n\tat línea 2", new ConsoleTransferManager().getClipboardContents());
	}
}
