/*
 * Shows the same camera page in a Swing window that hosts a JavaFX scene through a JFXPanel. The
 * window is built on two threads in order. init or view queue initAndShowGUI on the Swing event
 * thread, which creates the frame and panel. That method then queues initFX on the FX application
 * thread, which positions the frame, builds the scene from the static url and makes the frame
 * visible. The frame is static and close handling matches the JDIC window: minimize, hide and
 * re-enable the console's camera menu item.
 */
package core2;

import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ConsoleWebViewStage extends JFrame {
	private static final long serialVersionUID = 1L;
	ConsoleManager consoleManager;
	/**
	 * Null until initAndShowGUI runs; minimizeView, closeView and restoreView dereference it
	 * unchecked, so they need init or view to have completed.
	 */
	private static JFrame frame = null;

	public static String url = "http://192.168.255.192/main.htm";
	public static int width = 537;
	public static int height = 476;

	/**
	 * Builds nothing; the window is only created by init or view.
	 */
	public ConsoleWebViewStage(ConsoleManager consoleMgr) {
		this.setName("Cámara de video - Nexo ConsolaVirtual");
		this.consoleManager = consoleMgr;
	}

	public JFrame getFrame() {
		return ConsoleWebViewStage.frame;
	}

	/**
	 * Called from initFX after setSize, so the width is 340: a console at x=900 puts this window
	 * at x=560.
	 */
	public void moveTrackingRelativeTo() {
		if (this.consoleManager==null) return;
		// places the viewer window to the left of the console window
		final int X_OFFSET = 0, Y_OFFSET = 0;
		int x = this.consoleManager.getFrame().getX();
		int y = this.consoleManager.getFrame().getY();

		if (ConsoleWebViewStage.frame != null)
			ConsoleWebViewStage.frame.setLocation(
					x - (ConsoleWebViewStage.frame.getSize().width + X_OFFSET), y
							- Y_OFFSET);
	}

	/**
	 * Must be called before init or view, since initFX reads the static url later on the FX
	 * thread.
	 */
	public void setURL(String _url) {
		url = _url;
	}

	/**
	 * Only iconifies when the frame is not iconified already.
	 */
	public void minimizeView() {
		int state = ConsoleWebViewStage.frame.getExtendedState();
		System.out.println("_minimizeView(" + state + ")");
		if (state != Frame.ICONIFIED)
			ConsoleWebViewStage.frame.setExtendedState(Frame.ICONIFIED);
	}

	/**
	 * Only acts on a visible frame, and minimizes instead of hiding it.
	 */
	public void closeView() {
		if (ConsoleWebViewStage.frame.isVisible()) {
			System.out.println("_closeView");
			this.minimizeView();
			if (this.consoleManager != null)
				this.consoleManager.enableCameraItemOnInfoMenu();
		}

	}

	public void restoreView() {
		// Shown first, then de-iconified, so a window hidden by the close button comes back in
		// normal state.
		ConsoleWebViewStage.frame.setVisible(true);
		ConsoleWebViewStage.frame.setExtendedState(JFrame.NORMAL);
	}

	public boolean isOnView() {
		boolean onView = false;
		boolean isShow = false;
		if (ConsoleWebViewStage.frame != null) {
			isShow = ConsoleWebViewStage.frame.isVisible();
			onView = isShow;
		}

		System.out.printf("_onView:%b|%b|\n", onView, isShow);
		return onView;
	}

	/**
	 * Judged only by extended state, so a hidden but not iconified frame still counts as on
	 * screen.
	 */
	public boolean isOnScreen() {
		boolean onScreen = false;
		int state = 0;
		if (ConsoleWebViewStage.frame != null) {
			state = ConsoleWebViewStage.frame.getExtendedState();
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
	 * Needed because the frame uses DO_NOTHING_ON_CLOSE; it hides the frame but keeps it for
	 * restoreView.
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

	/**
	 * Each call creates a new frame and stores it in the static field, so calling init and view
	 * both builds two windows.
	 */
	private void initAndShowGUI() {
		System.out.println("_step_2_");
        frame = new JFrame("Cámara de video - Nexo ConsolaVirtual");
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        
        final JFXPanel fxPanel = new JFXPanel();
		frame.add(fxPanel);
		frame.setSize(340, 400);
		frame.setResizable(false);
        
		final Image trayImage;
		if (consoleManager != null) {
			trayImage = this.consoleManager.createImageIcon(
					"tray/tray4.gif",
					"ConsoleGUI.SystemTray.accessible_description").getImage();
			frame.setIconImage(trayImage);
		}
		frame.addWindowListener(new WindowClosingListener());

		// the JavaFX scene must be built on the FX application thread
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				initFX(fxPanel);
			}
		});
	}

	private void initFX(JFXPanel fxPanel) {
		System.out.println("_step_3_");
		// Placement happens here, after setSize, so the position uses the final width.
		moveTrackingRelativeTo();
		Scene scene = ConsoleWebView.createScene(url);
		fxPanel.setScene(scene);
		frame.setVisible(true);
	}

	/**
	 * Behaves exactly like view; both only queue the build on the Swing event thread and return at
	 * once.
	 */
	public void init() {
		System.out.println("_init_1_");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				initAndShowGUI();
			}
		});
	}

	public void view() {
		System.out.println("_view_1_");
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				initAndShowGUI();
			}
		});
	}

	public static void main(String[] args) {
		System.out.println("_main_1_");
		ConsoleWebViewStage consoleWebViewStage = new ConsoleWebViewStage(null);
		// the first argument, if given, replaces the camera page address
		if (args.length > 0)
			consoleWebViewStage.setURL(args[0]);
		consoleWebViewStage.init();
	}
}
