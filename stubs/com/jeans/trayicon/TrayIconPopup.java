/*
 * Stand-in for com.jeans.trayicon.TrayIconPopup of the Windows-only tray icon library
 * (not served for this platform): the tray's native popup, here an AWT PopupMenu.
 */
package com.jeans.trayicon;

import java.awt.MenuItem;
import java.awt.PopupMenu;

public class TrayIconPopup extends PopupMenu {

	private static final long serialVersionUID = 1L;

	public void addMenuItem(MenuItem item) {
		add(item);
	}
}
