/*
 * Stand-in for com.jeans.trayicon.TrayIconPopupSeparator of the Windows-only tray icon library
 * (not served for this platform): a separator line of the tray's popup (the AWT "-" item).
 */
package com.jeans.trayicon;

import java.awt.MenuItem;

public class TrayIconPopupSeparator extends MenuItem {

	private static final long serialVersionUID = 1L;

	public TrayIconPopupSeparator() {
		super("-");
	}
}
