/*
 * Shows a web page in a fixed-size Swing window through an embedded JDIC WebBrowser component,
 * placed against the left edge of the console window. The frame and browser live in static fields,
 * so all instances share one window, and each construction replaces it through createBrowser. The
 * static url, width and height are read when view runs, so setURL and setViewSize only take effect
 * on a later view call. Closing the window minimizes and hides it rather than disposing it. It
 * then asks the console manager, if there is one, to enable its camera menu item again.
 */
package core2;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

import org.jdesktop.jdic.browser.WebBrowser;

public class ConsoleWebBrowser extends JFrame {
	private static final long serialVersionUID = 1L;
	ConsoleManager consoleManager;
	/**
	 * Static and shared by every instance; set by createBrowser, so the view methods that
	 * dereference it need a constructed instance first.
	 */
	private static JFrame frame = null;
	private static WebBrowser webBrowser = null;

	/**
	 * Defaults used when no argument is given; being static, setURL or setViewSize on any instance
	 * changes them for all.
	 */
	public static String url = "file:///C:/project/console/cnx/bin/resources/rtsp/index01.htm";
	public static int width = 537;
	public static int height = 476;

	public static void main(String args[]) {
		// A null manager means no window positioning, no icon and no menu callback.
		ConsoleWebBrowser consoleWebBrowser = new ConsoleWebBrowser(null);
		// the first argument, if given, replaces the camera page address
		if (args.length > 0)
			consoleWebBrowser.setURL(args[0]);
		consoleWebBrowser.view();
	}

	public ConsoleWebBrowser(ConsoleManager consoleMgr) {
		this.setName("Nexo MonitorVirtual");
		this.consoleManager = consoleMgr;
		if (consoleManager != null)
			consoleManager.setCallbackReferenceToWB(this);
		// The window is built here, so constructing a second instance replaces the shared frame
		// and browser.
		createBrowser();
	}

	public JFrame getFrame() {
		return ConsoleWebBrowser.frame;
	}

	public WebBrowser getBrowser() {
		return ConsoleWebBrowser.webBrowser;
	}

	/**
	 * The window's right edge meets the console's left edge at the same top: console at x=800 with
	 * a frame 537 wide gives x=263.
	 */
	public void moveTrackingRelativeTo() {
		if (this.consoleManager==null) return;
		// places the browser window to the left of the console window
		final int X_OFFSET = 0, Y_OFFSET = 0;
		int x = this.consoleManager.getFrame().getX();
		int y = this.consoleManager.getFrame().getY();

		if (ConsoleWebBrowser.frame != null)
			ConsoleWebBrowser.frame.setLocation(
					x - (ConsoleWebBrowser.frame.getSize().width + X_OFFSET), y
							- Y_OFFSET);
	}

	public void setURL(String _url) {
		url = _url;
	}

	public void setViewSize(int _width, int _height) {
		width = _width;
		height = _height;
	}

	/**
	 * Blocks the calling thread for _ms milliseconds; 0 skips the wait, and an interrupted sleep
	 * is swallowed so the minimize just happens early.
	 */
	public void minimizeViewAfter(int _ms) {
		System.out.println("_minimizeViewAfter");
		if (_ms != 0)
			try {
				Thread.sleep(_ms);
			} catch (Exception e) {
			}
		ConsoleWebBrowser.frame.setExtendedState(Frame.ICONIFIED);
	}

	/**
	 * Only iconifies when the frame is not iconified already.
	 */
	public void minimizeView() {
		int state = ConsoleWebBrowser.frame.getExtendedState();
		System.out.println("_minimizeView(" + state + ")");
		if (state != Frame.ICONIFIED)
			ConsoleWebBrowser.frame.setExtendedState(Frame.ICONIFIED);
	}

	public void normalView() {
		int state = ConsoleWebBrowser.frame.getExtendedState();
		System.out.println("_minimizeView(" + state + ")");
		if (state != Frame.NORMAL)
			ConsoleWebBrowser.frame.setExtendedState(Frame.NORMAL);
	}

	/**
	 * Waits, then logs visibility through isOnView (its result is not used) and closes as
	 * closeView does.
	 */
	public void closeViewAfter(int _ms) {
		try {
			Thread.sleep(_ms);
		} catch (Exception e) {
		}
		isOnView();
		closeView();
	}

	/**
	 * Only acts on a visible frame, and it minimizes rather than hides, so the window stays open
	 * for restoreView.
	 */
	public void closeView() {
		if (ConsoleWebBrowser.frame.isVisible()) {
			System.out.println("_closeView");
			this.minimizeView();
			if (this.consoleManager != null)
				this.consoleManager.enableCameraItemOnInfoMenu();
		}

	}

	public void restoreView() {
		// Shown first, then de-iconified, so a window hidden by the close button comes back in
		// normal state.
		ConsoleWebBrowser.frame.setVisible(true);
		ConsoleWebBrowser.frame.setExtendedState(JFrame.NORMAL);
	}

	/**
	 * Reports visibility only; false when no frame exists yet.
	 */
	public boolean isOnView() {
		boolean onView = false;
		boolean isShow = false;
		if (ConsoleWebBrowser.frame != null) {
			isShow = ConsoleWebBrowser.frame.isVisible();
			onView = isShow;
		}

		System.out.printf("_onView:%b|%b|\n", onView, isShow);
		return onView;
	}

	/**
	 * Judged only by extended state: a hidden but not iconified frame still counts as on screen.
	 */
	public boolean isOnScreen() {
		boolean onScreen = false;
		int state = 0;
		if (ConsoleWebBrowser.frame != null) {
			state = ConsoleWebBrowser.frame.getExtendedState();
			if (state != Frame.ICONIFIED)
				onScreen = true;
			else
				onScreen = false;
		} else {
			onScreen = false;
		}
		return onScreen;
	}

	/**
	 * Runs on the title-bar close button; because of DO_NOTHING_ON_CLOSE this is the only close
	 * handling, and the frame is kept for later reuse.
	 */
	public class WindowClosingListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			System.out.println("_wb_closing");
			minimizeView();
			getFrame().setVisible(false);
			if (consoleManager != null)
				consoleManager.enableCameraItemOnInfoMenu();
		}
	}

	public void createBrowser() {
		final Image trayImage;
		ConsoleWebBrowser.frame = new JFrame("Cámara de video - Nexo ConsolaVirtual");
		// Keeps Swing from disposing the frame, so the listener below decides what closing means.
		ConsoleWebBrowser.frame
				.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		ConsoleWebBrowser.webBrowser = new WebBrowser();
		ConsoleWebBrowser.frame.getContentPane().add(ConsoleWebBrowser.webBrowser);
		// pack uses this preferred size; setResizable(false) keeps the user from changing it.
		ConsoleWebBrowser.frame.setPreferredSize(new Dimension(width, height));
		ConsoleWebBrowser.frame.setResizable(false);

		if (consoleManager != null) {
			trayImage = this.consoleManager.createImageIcon(
					"tray/tray4.gif",
					"ConsoleGUI.SystemTray.accessible_description").getImage();
			ConsoleWebBrowser.frame.setIconImage(trayImage);
		}
		ConsoleWebBrowser.frame.addWindowListener(new WindowClosingListener());
		// Packing first gives the frame its real width, which moveTrackingRelativeTo needs; before
		// pack the width is 0 and the window would sit at the console's own x.
		ConsoleWebBrowser.frame.pack();
		moveTrackingRelativeTo();
	}

	public void view() {
		try {
			// On a malformed address only the message is printed and the window stays hidden.
			ConsoleWebBrowser.webBrowser.setURL(new URL(url));
		} catch (MalformedURLException ex) {
			System.out.println(ex.getMessage());
			return;
		}
		// Size is applied again so values from setViewSize after construction are honored.
		ConsoleWebBrowser.frame.setPreferredSize(new Dimension(width, height));
		ConsoleWebBrowser.frame.setResizable(false);
		ConsoleWebBrowser.frame.pack();
		ConsoleWebBrowser.frame.setVisible(true);
	}
}
