package core2;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/**
 * Text transfer through the system clipboard
 * (the license key tool and the exception dialog copy their text with it).
 */
public class ConsoleTransferManager implements ClipboardOwner
{
	/**
	 * Puts the text on the system clipboard; this object becomes its owner.
	 */
	public void setClipboardContents(String text)
	{
		StringSelection stringSelection = new StringSelection(text);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Passing this as the owner means lostOwnership is called when another application
		// replaces the contents.
		clipboard.setContents(stringSelection, this);
	}

	/**
	 * Text held by the system clipboard; "" if it holds no text.
	 */
	public String getClipboardContents()
	{
		String result = "";
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(null);
		if ((contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			try {
				// Any exception is printed and the result stays "".
				result = (String) contents.getTransferData(DataFlavor.stringFlavor);
			} catch (Exception e) {
				System.out.println("Error(getClipboardContents): " + e);
			}
		}
		return result;
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}
}
