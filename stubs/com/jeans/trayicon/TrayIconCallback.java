/*
 * Stand-in for com.jeans.trayicon.TrayIconCallback of the Windows-only tray icon library
 * (not served for this platform): answers a window message sent by another instance.
 */
package com.jeans.trayicon;

public interface TrayIconCallback {

	int callback(int param);
}
