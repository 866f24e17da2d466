/*
 * Stand-in for com.jeans.trayicon.TrayBalloonListener of the Windows-only tray icon library
 * (not served for this platform): told when a balloon changes.
 */
package com.jeans.trayicon;

public interface TrayBalloonListener {

	void balloonChanged(TrayBalloonEvent evt);
}
