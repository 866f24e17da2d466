/*
 * Stand-in for com.jeans.trayicon.WindowsTrayIcon of the Windows-only tray icon library
 * (not served for this platform). Where java.awt.SystemTray is supported the icon, its tooltip,
 * popup, mouse and action listeners and its balloons go through java.awt.TrayIcon; elsewhere the
 * icon only keeps its state and reports that it is not visible in a tray.
 * Window messages between instances do not exist here: sendWindowsMessage answers -1 (no other
 * instance running).
 */
package com.jeans.trayicon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.SystemTray;
import java.awt.Taskbar;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

public class WindowsTrayIcon {

	private static String appName = null;
	private static TrayIconCallback windowsMessageCallback = null;
	private static boolean unicodeConversion = false;
	private static List<WindowsTrayIcon> icons = new ArrayList<WindowsTrayIcon>();

	private TrayIcon trayIcon = null;
	private boolean visible = false;
	private String toolTipText = null;
	private TrayIconPopup popup = null;
	private List<TrayBalloonListener> balloonListeners = new ArrayList<TrayBalloonListener>();

	public WindowsTrayIcon(Image image, int width, int height) {
		if (SystemTray.isSupported()) {
			trayIcon = new TrayIcon(image.getScaledInstance(width, height, Image.SCALE_SMOOTH));
			// a click on the icon is the left button's action
			trayIcon.setActionCommand("Left");
		}
		icons.add(this);
	}

	public static void initTrayIcon(String name) {
		appName = name;
	}

	public static void setWindowsMessageCallback(TrayIconCallback callback) {
		windowsMessageCallback = callback;
	}

	public static int sendWindowsMessage(String name, int param) {
		return -1;
	}

	public static void cleanUp() {
		for (WindowsTrayIcon icon : icons) {
			icon.setVisible(false);
		}
	}

	public static void flashWindow(Window window) throws TrayIconException {
		if (!Taskbar.isTaskbarSupported()
				|| !Taskbar.getTaskbar().isSupported(Taskbar.Feature.USER_ATTENTION_WINDOW)) {
			throw new TrayIconException("flashWindow not supported");
		}
		Taskbar.getTaskbar().requestWindowUserAttention(window);
	}

	/**
	 * Java strings are Unicode: mode 1 (supported) answers true, mode 2 answers the setting.
	 */
	public static void enableUnicodeConversion(int mode, boolean enable) {
		unicodeConversion = enable;
	}

	public static boolean hasUnicodeConversion(int mode) {
		return (mode == 1) || unicodeConversion;
	}

	public static String getWindowsVersionString() {
		return System.getProperty("os.name") + " " + System.getProperty("os.version");
	}

	public void setToolTipText(String text) {
		toolTipText = text;
		if (trayIcon != null) {
			trayIcon.setToolTip(text);
		}
	}

	public void setVisible(boolean show) {
		if (trayIcon == null) {
			return;
		}
		if (show && !visible) {
			try {
				SystemTray.getSystemTray().add(trayIcon);
				visible = true;
			} catch (AWTException e) {
				System.out.println("TrayIcon: " + e.getMessage());
			}
		} else if (!show && visible) {
			SystemTray.getSystemTray().remove(trayIcon);
			visible = false;
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setPopup(TrayIconPopup newPopup) {
		popup = newPopup;
		if (trayIcon != null) {
			trayIcon.setPopupMenu(newPopup);
		}
	}

	public void addActionListener(ActionListener listener) {
		if (trayIcon != null) {
			trayIcon.addActionListener(listener);
		}
	}

	public void addMouseListener(MouseListener listener) {
		if (trayIcon != null) {
			trayIcon.addMouseListener(listener);
		}
	}

	public void addBalloonListener(TrayBalloonListener listener) {
		balloonListeners.add(listener);
	}

	/**
	 * flags: 0 none, 1 info, 2 warning, 3 error (0x10: without sound). The listeners are told
	 * when it is shown (1) and when its time is over (8).
	 */
	public void showBalloon(String message, String title, int timeout, int flags) throws TrayIconException {
		if (!visible) {
			throw new TrayIconException("tray icon not visible");
		}
		TrayIcon.MessageType type;
		switch (flags & 0x0F) {
			case 1:
				type = TrayIcon.MessageType.INFO;
				break;
			case 2:
				type = TrayIcon.MessageType.WARNING;
				break;
			case 3:
				type = TrayIcon.MessageType.ERROR;
				break;
			default:
				type = TrayIcon.MessageType.NONE;
				break;
		}
		trayIcon.displayMessage(title, message, type);
		fireBalloonChanged(1);
		Timer timer = new Timer(timeout, e -> fireBalloonChanged(8));
		timer.setRepeats(false);
		timer.start();
	}

	private void fireBalloonChanged(int mask) {
		for (TrayBalloonListener listener : balloonListeners) {
			listener.balloonChanged(new TrayBalloonEvent(mask));
		}
	}
}
