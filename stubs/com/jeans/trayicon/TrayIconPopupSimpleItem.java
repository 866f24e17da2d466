/*
 * Stand-in for com.jeans.trayicon.TrayIconPopupSimpleItem of the Windows-only tray icon library
 * (not served for this platform): an item of the tray's native popup, here an AWT MenuItem.
 * '&' marks the mnemonic in the label and is dropped; the default item is shown in bold.
 */
package com.jeans.trayicon;

import java.awt.Font;
import java.awt.MenuItem;

public class TrayIconPopupSimpleItem extends MenuItem {

	private static final long serialVersionUID = 1L;

	public TrayIconPopupSimpleItem(String label) {
		super(label.replace("&", ""));
	}

	public void setDefault(boolean isDefault) {
		setFont(new Font(Font.DIALOG, isDefault ? Font.BOLD : Font.PLAIN, 12));
	}
}
