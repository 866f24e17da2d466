/*
 * Stand-in for com.jeans.trayicon.TrayBalloonEvent of the Windows-only tray icon library
 * (not served for this platform). Mask bits: 1 shown, 2 hidden, 4 clicked, 8 timeout.
 */
package com.jeans.trayicon;

public class TrayBalloonEvent {

	private int mask;

	public TrayBalloonEvent(int mask) {
		this.mask = mask;
	}

	public int getMask() {
		return mask;
	}
}
