/*
 * Stand-in for com.jeans.trayicon.TrayIconException of the Windows-only tray icon library
 * (not served for this platform): the error its tray calls throw.
 */
package com.jeans.trayicon;

public class TrayIconException extends Exception {

	private static final long serialVersionUID = 1L;

	public TrayIconException(String message) {
		super(message);
	}
}
