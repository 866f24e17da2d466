/*
 * Stand-in for com.jeans.trayicon.SwingTrayPopup of the Windows-only tray icon library
 * (not served for this platform): a Swing popup menu that opens on the tray icon's popup click.
 */
package com.jeans.trayicon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class SwingTrayPopup extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	public void setTrayIcon(WindowsTrayIcon icon) {
		icon.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(e);
			}
		});
	}

	private void showPopup(MouseEvent e) {
		if (e.isPopupTrigger()) {
			setLocation(e.getXOnScreen(), e.getYOnScreen());
			setInvoker(this);
			setVisible(true);
		}
	}
}
