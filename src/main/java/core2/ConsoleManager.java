/*
 * Runs the console program against a PBX over datagrams. The constructor detects the platform,
 * loads ConsoleCore's environment, sizes the per-extension arrays, builds the window and tray,
 * starts the socket client, and then starts a thread that repeats the license request. Incoming
 * frames go through parserDatagramPacket, which passes only license answers until consoleStatus
 * reaches STATUS_PARSERTHRESHOLD. It then dispatches on the header and command bytes to process
 * methods that fill nro_internos, prog_internos, the status arrays and the call history, and these
 * hand screen updates to the event thread. Requests are assembled in the shared
 * consoleCore.BufSalida inside methods synchronized on this object, the same lock the parser
 * holds. The license thread and processLicenseInfo coordinate through licenseLock and
 * processLicenseInfoStatus.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import com.jeans.trayicon.WindowsTrayIcon;

import core2.ConsoleCore.ui_behaviour;

/**
 * Nexo ConsolaVirtual: the console program. A panel (ConsoleManagerApplet adds it to the applet);
 * with a null applet it runs in its own frame. It starts the environment, the window, the tray
 * and the socket client, asks the license server for this terminal's license and then keeps the
 * extensions table and the line bar in step with the frames of the PBX.
 */
public class ConsoleManager extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Resources folder as a file path, with the trailing slash (set by initializePaths).
	 */
	public static String resURL = new String("");

	/**
	 * Created in the constructor; the table, line bar, requests and parser all read and write its
	 * arrays and counters.
	 */
	public ConsoleCore consoleCore = null;
	/**
	 * An inner instance of consoleCore; its enableVoiceMail, enableMissedCalls and
	 * enableRecentCalls flags decide which Info menu items updateMenuBar enables.
	 */
	public ConsoleCore.gui_core guiCore = null;
	/**
	 * Indexed by table row: base = 100 + row, flexible from the base flexibles answer.
	 */
	public ConsoleCore.base_flexibles[] nro_internos = null;
	/**
	 * DND / forwarding programming, indexed by base - 100.
	 */
	public ConsoleCore.estados[] prog_internos = null;
	/**
	 * lsb, msb of this console's extension in the last DND / forwarding answer.
	 */
	public int[] progRCV = new int[2];
	/**
	 * Mode menu: [0] config on-line, [1] config off-line, [2] normal, [3] hotel.
	 */
	public JMenuItem[] miMode = new JMenuItem[4];
	/**
	 * Cast to ConsoleTablePane wherever the table is refreshed, so it must keep that type.
	 */
	public ConsoleModule demo0 = null;	/* extensions table */
	public ConsoleModule demo1 = null;	/* phone book */
	/**
	 * Cast to ConsoleOptionPane by the mode menu, so it must keep that type.
	 */
	public ConsoleModule demo2 = null;	/* configuration */

	/**
	 * A null applet means frame mode: createConsole then builds its own JFrame instead of giving
	 * the menu bar to the applet.
	 */
	private ConsoleManagerApplet applet = null;
	/**
	 * Stays null in applet mode; getFrame, updateFrameTitle, forceMinimizedState and
	 * performBeforeExit all check for that.
	 */
	private JFrame frame = null;
	private JMenuBar menuBar = null;
	private JToolBar toolBar = null;
	private JPanel lineBar = null;
	/**
	 * Sized from EXTERNOS_MAX when createConsole runs; updateLineBar walks this length, so
	 * estado_ext must have at least as many entries.
	 */
	private JLabel[] lineLabel = null;
	private JPanel statusBar = null;
	private JLabel statusLabel = null;
	private JLabel statusInfoLabel = null;
	private JTabbedPane tabbedPane = null;
	/**
	 * Holds a JTabbedPane placement constant; setTabPlacement only stores it, and updateTabbedPane
	 * applies it.
	 */
	private int tabPlacement = JTabbedPane.TOP;
	private JMenuItem miMissedCalls, miRecentCalls, miVoiceMail, miCamera;
	/**
	 * Created on the first setGlassPaneOnPanel and reused after that.
	 */
	private ConsoleGlassPane glassPane = null;
	/**
	 * Null until the camera menu item first creates a browser, which registers itself through
	 * setCallbackReferenceToWB; later clicks reuse it.
	 */
	private ConsoleWebBrowser consoleWebBrowser = null;
	private ConsoleSocketClient socketClient = null;
	/**
	 * Loaded on the first call to getResourceBundle.
	 */
	private ResourceBundle bundle = null;
	/**
	 * Counts status frames that arrive while the base flexibles are still missing; every tenth one
	 * sends the request again.
	 */
	private int packetCounter = 0;
	/**
	 * Guards processLicenseInfoStatus between the license thread and the parser; its wait and
	 * notifyAll let an answer end the current wait early.
	 */
	private final Object licenseLock = new Object();

	/**
	 * The constructor does all the work, including showing the frame, so no reference to the new
	 * console is kept.
	 */
	public static void main(String[] args) {
		System.out.println("<ConsoleManager: main>");
		new ConsoleManager(null);
	}

	/**
	 * Starts the console. A null applet means the program runs in its own frame.
	 */
	public ConsoleManager(ConsoleManagerApplet consoleManagerApplet) {
		// BorderLayout: tool bar and line bar at the north, the module tabs in the centre, the
		// status bar at the south.
		super(new BorderLayout());
		applet = consoleManagerApplet;
		System.out.println("<ConsoleManager: started><asApplet:" + ConsoleCore.bStartupAsApplet + ">");
		ConsoleCore.ConsoleStartTime = System.currentTimeMillis();

		/* platform first: the resource paths are built from it */
		String osName = System.getProperty("os.name");
		// Any Windows name without "XP" counts as Vista; for example, "Windows 10" gives
		// WINDOWS_VISTA.
		if (osName.startsWith("Windows"))
			ConsoleCore.ConsolePlatform = osName.contains("XP") ? ConsoleCore.Platform.WINDOWS_XP : ConsoleCore.Platform.WINDOWS_VISTA;
		else if (osName.startsWith("Linux"))
			ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
		else
			ConsoleCore.ConsolePlatform = ConsoleCore.Platform.UNSUPPORTED;
		ConsoleCore.Platform.Detected = ConsoleCore.ConsolePlatform;
		System.out.println("#platform:|" + osName + "|" + ConsoleCore.ConsolePlatform + "|");

		/* environment: preferences, paths, parameters, extensions */
		consoleCore = new ConsoleCore();
		guiCore = consoleCore.new gui_core();
		// The stage is set before the environment is read; showConsoleStatus later prints it as
		// two hex digits.
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_READINGPARAMETERS;
		ConsoleCore.getConsoleCoreEnvironment();

		consoleCore.miInternoFlexible = getConfigMiInterno();
		// The reduced number is the flexible number modulo 256, so it fits the one-byte who field
		// of the license request and answer; for example, 1234 gives 210.
		consoleCore.miInternoReducido = consoleCore.miInternoFlexible % 256;
		consoleCore.miInternoAtendidos = ConsoleCore.MyInternoAtendidos;
		consoleCore.miInternoUpdated = ConsoleCore.MyInternoUpdated;
		// Both arrays are sized INTERNOS_MAX_UPPER so they can hold any PBX model, while most
		// loops stop at INTERNOS_MAX.
		nro_internos = new ConsoleCore.base_flexibles[ConsoleCore.INTERNOS_MAX_UPPER];
		prog_internos = new ConsoleCore.estados[ConsoleCore.INTERNOS_MAX_UPPER];
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX_UPPER; i++) {
			nro_internos[i] = consoleCore.new base_flexibles();
			// Until the base flexibles answer arrives, each row holds base INTERNO_BASE + row and
			// a disabled flexible number.
			nro_internos[i].setBase(ConsoleCore.INTERNO_BASE + i);
			nro_internos[i].setFlexible(ConsoleCore.FLEXIBLE_DISABLED);
			prog_internos[i] = consoleCore.new estados();
		}

		/* MAC address for the license request */
		new ConsoleNetworkInterface();

		ConsoleCore.activateProxyServer();
		ConsoleCore.activateProcessViewer();
		if (ui_behaviour.setExceptionManager)
			ConsoleExceptionManager.registerExceptionManager();

		// A null or empty preference keeps the current look and feel; a failure to set it is only
		// printed.
		if (ConsoleCore.ui_preferences.pLookAndFeel != null && !ConsoleCore.ui_preferences.pLookAndFeel.isEmpty()) {
			try {
				UIManager.setLookAndFeel(ConsoleCore.ui_preferences.pLookAndFeel);
			} catch (Exception e) {
				System.out.println("e[lookAndFeel]:" + e.getMessage());
			}
		}

		/* window */
		createConsole();

		/* tray */
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_SYSTEMTRAYADDED;
		// The tray is created after the window; setShowNotificationWindow and the tray menu update
		// below need consoleTrayIcon, and both skip it when it is null.
		ConsoleTrayIcon.createConsoleTrayIcon(this);
		if (ConsoleTrayIcon.consoleTrayIcon != null)
			ConsoleTrayIcon.consoleTrayIcon.doUpdateTrayMenu();
		setShowNotificationWindow();

		/* socket client and license */
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_READINGPROPERTIES;
		showConsoleStatus();
		// The client is started before the license thread, so the first license request has a
		// client to send through.
		socketClient = new ConsoleSocketClient(this);
		socketClient.start();
		// Returns at once; the license wait runs on its own daemon thread.
		startLicenseInfo();
	}

	/* ------------------------------------------------------------------ */
	/* static configuration                                                */
	/* ------------------------------------------------------------------ */

	public static void initializePaths() {
		// In application mode the path comes from the URL of the /resources/ folder on the class
		// path.
		if (!ConsoleCore.bStartupAsApplet) {
			/* from class dir */
			resURL = ConsoleManager.class.getResource("/resources/").toString();
			resURL = resURL.substring(6); /* to omit file:/ protocol */
		} else {
			/* from applet dir */
			resURL = ConsoleManagerApplet.appletResource;
		}
		// Dropping "file:/" also removes the leading slash of a Unix path, so it is put back on
		// Linux; for example, "file:/opt/app/resources/" becomes "opt/app/resources/" and then
		// "/opt/app/resources/".
		if (ConsoleCore.ConsolePlatform == ConsoleCore.Platform.LINUX)
			resURL = "/" + resURL;
		System.out.println("#initializePaths:<" + resURL + ">");
	}

	/**
	 * Fills paramCore with one entry per parameter, its value taken from the current flag.
	 */
	public static void initializeParameters() {
		// Keys run from Parameter.0 to Parameter.(PARAMETERS_MAX-1); indexes that parameterFlag
		// does not map start as "0".
		for (int i = 0; i < ConsoleCore.PARAMETERS_MAX; i++) {
			ConsoleCore.paramCore[i] = new ConsoleCore.parameters();
			ConsoleCore.paramCore[i].keyText = "ConsoleConfig.Parameter." + String.valueOf(i) + ".Value";
			ConsoleCore.paramCore[i].valueText = parameterFlag(i, null) ? "1" : "0";
		}
	}

	/**
	 * paramCore -> ui_behaviour; any value other than "0" turns the flag on.
	 */
	public static void updateConfigFromParameters() {
		// Null entries are skipped. Any text other than "0" turns the flag on; for example, "yes"
		// or an empty string gives true.
		for (int i = 0; i < ConsoleCore.PARAMETERS_MAX; i++) {
			if (ConsoleCore.paramCore[i] != null)
				parameterFlag(i, !ConsoleCore.paramCore[i].valueText.equals("0"));
		}
		ConsoleCore.TraceInfo.trace(ConsoleCore.T_CONFIG, "#updateConfigFromParameters");
	}

	/**
	 * Index <-> flag, the map of ConsoleOptionPane.setParameterModifiedValues. A null value only
	 * reads the flag; indexes without a flag read false.
	 */
	private static boolean parameterFlag(int index, Boolean value) {
		// With a null value, set is false and nothing is written; v is then false but never used.
		boolean set = (value != null);
		boolean v = set && value.booleanValue();
		// Each case writes only when set and then returns the flag's current value, so a single
		// call both stores and reads back.
		switch (index) {
			case 1: if (set) ui_behaviour.showMenuBar = v; return ui_behaviour.showMenuBar;
			case 2: if (set) ui_behaviour.showLineBar = v; return ui_behaviour.showLineBar;
			case 3: if (set) ui_behaviour.showStatusBar = v; return ui_behaviour.showStatusBar;
			case 4: if (set) ui_behaviour.showToolTips = v; return ui_behaviour.showToolTips;
			case 5: if (set) ui_behaviour.showFilterArea = v; return ui_behaviour.showFilterArea;
			case 6: if (set) ui_behaviour.showSplashScreen = v; return ui_behaviour.showSplashScreen;
			case 7: if (set) ui_behaviour.showToolBar = v; return ui_behaviour.showToolBar;
			case 8: if (set) ui_behaviour.showTabPlacement = v; return ui_behaviour.showTabPlacement;
			case 9: if (set) ui_behaviour.showNotificationWindow = v; return ui_behaviour.showNotificationWindow;
			case 10: if (set) ui_behaviour.frameAlwaysOnTop = v; return ui_behaviour.frameAlwaysOnTop;
			case 11: if (set) ui_behaviour.showAllRegisters = v; return ui_behaviour.showAllRegisters;
			case 12: if (set) ui_behaviour.showUnnamedRegisters = v; return ui_behaviour.showUnnamedRegisters;
			case 13: if (set) ui_behaviour.showControlColumn = v; return ui_behaviour.showControlColumn;
			case 14: if (set) ui_behaviour.showAreaColumn = v; return ui_behaviour.showAreaColumn;
			case 15: if (set) ui_behaviour.showColumnNames = v; return ui_behaviour.showColumnNames;
			case 16: if (set) ui_behaviour.showMinRowHeight = v; return ui_behaviour.showMinRowHeight;
			case 17: if (set) ui_behaviour.showVerticalLines = v; return ui_behaviour.showVerticalLines;
			case 18: if (set) ui_behaviour.showHorizontalLines = v; return ui_behaviour.showHorizontalLines;
			case 19: if (set) ui_behaviour.showTextColorOnly = v; return ui_behaviour.showTextColorOnly;
			case 22: if (set) ui_behaviour.setHotelOperationMode = v; return ui_behaviour.setHotelOperationMode;
			case 23: if (set) ui_behaviour.setTransparentMask = v; return ui_behaviour.setTransparentMask;
			case 24: if (set) ui_behaviour.setVoiceMailAutoDetection = v; return ui_behaviour.setVoiceMailAutoDetection;
			case 25: if (set) ui_behaviour.setGetUpOnAnswer = v; return ui_behaviour.setGetUpOnAnswer;
			case 26: if (set) ui_behaviour.setDragAndDropAgenda = v; return ui_behaviour.setDragAndDropAgenda;
			case 27: if (set) ui_behaviour.setExceptionManager = v; return ui_behaviour.setExceptionManager;
			case 28: if (set) ui_behaviour.setProxyServerOnStartup = v; return ui_behaviour.setProxyServerOnStartup;
			case 29: if (set) ui_behaviour.setGetUpOnPickUp = v; return ui_behaviour.setGetUpOnPickUp;
			case 30: if (set) ui_behaviour.setConnectionInfo = v; return ui_behaviour.setConnectionInfo;
			case 31: if (set) ui_behaviour.setCameraView = v; return ui_behaviour.setCameraView;
			case 32: if (set) ui_behaviour.showCameraOnDoorRing = v; return ui_behaviour.showCameraOnDoorRing;
			case 33: if (set) ui_behaviour.showCameraOnRing = v; return ui_behaviour.showCameraOnRing;
			case 34: if (set) ui_behaviour.closeCameraOnScreen = v; return ui_behaviour.closeCameraOnScreen;
			case 35: if (set) ui_behaviour.showCameraOnTake = v; return ui_behaviour.showCameraOnTake;
			case 36: if (set) ui_behaviour.setProcessViewer = v; return ui_behaviour.setProcessViewer;
			// Indexes 0, 20, 21 and anything above 36 have no flag: they read false, and a write
			// to them is dropped.
			default: return false;
		}
	}

	/**
	 * PBX model: TEKNA 12.96, SELENIA 8.24, NEXO412 (Aviu 4.12), as named in the PBX combo of
	 * ConsoleOptionPane. Only the Nexo412 works through the proxy server.
	 */
	public static void setCoreParameters(int pbxType) {
		// Fixes the line and extension counts and the model flags for one PBX model; anything that
		// is not SELENIA_PBX or NEXO412_PBX is treated as TEKNA.
		switch (pbxType) {
			case ConsoleCore.SELENIA_PBX:
				ConsoleCore.INTERNOS_MAX = 24;
				ConsoleCore.EXTERNOS_MAX = 8;
				ConsoleCore.bIsSelenia = true;
				ConsoleCore.bIsNexo412 = false;
				break;
			case ConsoleCore.NEXO412_PBX:
				ConsoleCore.INTERNOS_MAX = 12;
				ConsoleCore.EXTERNOS_MAX = 4;
				ConsoleCore.bIsSelenia = false;
				ConsoleCore.bIsNexo412 = true;
				break;
			default:
				// Rewritten so that pbxType and pbxName record TEKNA instead of the unknown code
				// passed in.
				pbxType = ConsoleCore.TEKNA_PBX;
				ConsoleCore.INTERNOS_MAX = 96;
				ConsoleCore.EXTERNOS_MAX = 12;
				ConsoleCore.bIsSelenia = false;
				ConsoleCore.bIsNexo412 = false;
				break;
		}
		ConsoleCore.PBX.pbxType = pbxType;
		ConsoleCore.PBX.pbxName = ConsoleCore.getPBXName(pbxType);
		// The proxy server is allowed only for the Nexo412; hotel mode, voice mail and the camera
		// are allowed for every model.
		ConsoleCore.PBX.pbxAllowProxyServer = ConsoleCore.bIsNexo412;
		ConsoleCore.PBX.pbxAllowHotelMode = true;
		ConsoleCore.PBX.pbxAllowVoiceMail = true;
		ConsoleCore.PBX.pbxAllowCamera = true;
		System.out.println("#setCoreParameters:|" + pbxType + "|" + ConsoleCore.PBX.pbxName + "|"
				+ ConsoleCore.INTERNOS_MAX + "|" + ConsoleCore.EXTERNOS_MAX + "|");
	}

	/**
	 * The parameters file: user/parameters.props, keys ConsoleConfig.Parameter.&lt;i&gt;.Value.
	 */
	public static class ParamConfig {
		String paramFilename;

		/**
		 * A null file name means the console's parameters file.
		 */
		public ParamConfig(String filename) {
			// The default path is built from resURL, so initializePaths must have run before this
			// constructor.
			if (filename != null)
				paramFilename = filename;
			else
				paramFilename = ConsoleManager.resURL + "user/parameters.props";
		}

		/**
		 * Keys missing in the file keep the value they have.
		 */
		public void readParam() {
			// The keys come from paramCore, so initializeParameters must have filled it first. Any
			// exception here, a missing file included, ends in ERROR_PARAMETERS_NOT_FOUND and the
			// error dialog.
			try {
				Properties p = new Properties();
				FileInputStream in = new FileInputStream(paramFilename);
				System.out.println("#readParam:" + paramFilename);
				p.load(in);
				in.close();
				String info = "";
				for (int i = 0; i < ConsoleCore.PARAMETERS_MAX; i++) {
					String value = p.getProperty(ConsoleCore.paramCore[i].keyText);
					// A key present in the file replaces the current value, with its spaces
					// trimmed; an absent key keeps the current value.
					if (value != null)
						ConsoleCore.paramCore[i].valueText = value.trim();
					// info is built only for the debugger message below.
					info += i + "=" + ConsoleCore.paramCore[i].valueText + " ";
				}
				if (ConsoleCore.debugger.debugReadParam)
					ConsoleCore.debugger.debuggerMessage(info);
			} catch (Exception e) {
				ConsoleCore.errorCode = NexoPluginCore.ERROR_PARAMETERS_NOT_FOUND;
				System.err.println(NexoPluginCore.getErrorText(ConsoleCore.errorCode));
				ConsoleCore.showErrorDialog(ConsoleCore.errorCode, "readParam");
			}
		}

		public void updateParam() {
			try {
				// Every entry of paramCore is written, replacing the whole file.
				Properties p = new NexoPluginCore.SortedProperties();
				for (int i = 0; i < ConsoleCore.PARAMETERS_MAX; i++)
					p.put(ConsoleCore.paramCore[i].keyText, ConsoleCore.paramCore[i].valueText);
				FileOutputStream out = new FileOutputStream(paramFilename);
				p.store(out, "ConsoleManager.Parameters");
				out.close();
				System.out.println("#updateParam:" + paramFilename);
			} catch (Exception e) {
				// A failed save is only printed; the caller is not told.
				System.out.println("e[updateParam]:" + e);
			}
		}
	}

	/* ------------------------------------------------------------------ */
	/* window                                                              */
	/* ------------------------------------------------------------------ */

	private void createConsole() {
		// All three modules are built before any tab or button, because the loop below takes their
		// panels, names and icons.
		demo0 = new ConsoleTablePane(this);
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_TABLEPANEADDED;
		demo1 = new ConsoleTreePane(this);
		demo2 = new ConsoleOptionPane(this);

		tabbedPane = new JTabbedPane();
		ConsoleModule[] modules = { demo0, demo1, demo2 };
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// Each module gets a tab and a tool bar button that selects that tab's panel; module is
		// final so each listener keeps its own module.
		for (final ConsoleModule module : modules) {
			tabbedPane.addTab(module.getName(), module.getIcon(), module.getDemoPanel(), module.getToolTip());
			JButton button = new JButton(module.getName(), module.getIcon());
			button.setToolTipText(module.getToolTip());
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tabbedPane.setSelectedComponent(module.getDemoPanel());
				}
			});
			toolBar.add(button);
		}

		ConsoleCore.consoleStatus = ConsoleCore.STATUS_GETPBXCONFIGURED;
		// EXTERNOS_MAX as it stands now fixes the number of line labels; the bar is not rebuilt
		// later.
		lineBar = new JPanel(new GridLayout(1, ConsoleCore.EXTERNOS_MAX, 2, 2));
		lineBar.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		lineLabel = new JLabel[ConsoleCore.EXTERNOS_MAX];
		for (int j = 0; j < ConsoleCore.EXTERNOS_MAX; j++) {
			lineLabel[j] = new JLabel("L" + (j + 1), SwingConstants.CENTER);
			lineLabel[j].setOpaque(true);
			lineLabel[j].setBorder(BorderFactory.createEtchedBorder());
			lineBar.add(lineLabel[j]);
		}
		// Colours the new labels from the current estado_ext before any status frame has arrived.
		updateLineBar();
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_LINEBARUPDATED;

		statusBar = new JPanel(new BorderLayout(4, 0));
		statusBar.setBorder(BorderFactory.createEtchedBorder());
		statusLabel = new JLabel();
		statusInfoLabel = new JLabel();
		statusBar.add(statusLabel, BorderLayout.WEST);
		statusBar.add(statusInfoLabel, BorderLayout.CENTER);

		JPanel north = new JPanel(new BorderLayout());
		north.add(toolBar, BorderLayout.NORTH);
		north.add(lineBar, BorderLayout.SOUTH);
		add(north, BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);

		// menuBar must exist before setShowMenuBar and updateMenuBar below, which use it directly.
		menuBar = createMenuBar();

		setShowMenuBar();
		setShowToolBar(ui_behaviour.showToolBar);
		setShowLineBar();
		setShowStatusBar(ui_behaviour.showStatusBar);
		// showTabPlacement true gives 2, that is TOP (1) + 2 = BOTTOM (3); false keeps TOP.
		setTabPlacement(ui_behaviour.showTabPlacement ? 2 : 0);
		updateTabbedPane();
		setShowToolTipMenu(ui_behaviour.showToolTips);
		setConsoleOperationMode();
		enableCameraItemOnInfoMenu();
		updateMenuBar();
		updateStatusBar();

		setPreferredSize(new Dimension(ConsoleCore.ConsoleGUI_PREFERRED_WIDTH, ConsoleCore.ConsoleGUI_PREFERRED_HEIGHT));
		// In frame mode the menu bar goes on the new frame; in applet mode it goes on the applet,
		// and no window geometry is stored.
		if (applet == null) {
			frame = new JFrame(ConsoleCore.AppInfo.appName);
			frame.setJMenuBar(menuBar);
			frame.getContentPane().add(this, BorderLayout.CENTER);
			frame.setIconImage(createImageIcon("tray/task1.gif", ConsoleCore.AppInfo.appName).getImage());
			// Closing does nothing by itself; windowClosing routes it through exitConsole's
			// confirmation, so a cancelled exit leaves the window open.
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					exitConsole();
				}
			});
			frame.pack();
			// Preference strings that are null or not numbers make parseInt throw, and the packed
			// size is kept.
			try {
				frame.setSize(Integer.parseInt(ConsoleCore.ui_preferences.widthTablePane),
						Integer.parseInt(ConsoleCore.ui_preferences.heightTablePane));
			} catch (Exception e) {
				/* no stored size: the preferred one */
			}
			// With no stored position the frame is centred on the screen.
			try {
				frame.setLocation(Integer.parseInt(ConsoleCore.ui_preferences.xTablePane),
						Integer.parseInt(ConsoleCore.ui_preferences.yTablePane));
			} catch (Exception e) {
				frame.setLocationRelativeTo(null);
			}
			frame.setAlwaysOnTop(ui_behaviour.frameAlwaysOnTop);
			updateFrameTitle();
			frame.setVisible(true);
		} else {
			applet.setJMenuBar(menuBar);
		}
	}

	private JMenuBar createMenuBar() {
		JMenuBar mb = new JMenuBar();

		JMenu menu = new JMenu("Consola");
		JMenuItem item = new JMenuItem("Salir");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitConsole();
			}
		});
		menu.add(item);
		mb.add(menu);

		menu = new JMenu("Modo");
		miMode[0] = new JMenuItem("Config on-line");
		miMode[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				tabbedPane.setSelectedComponent(demo2.getDemoPanel());
			}
		});
		menu.add(miMode[0]);
		miMode[1] = new JMenuItem("Config off-line");
		miMode[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The frame is minimised before the off-line configuration dialog opens.
				forceMinimizedState();
				ConsoleCore.showConfigDialog(false);
			}
		});
		menu.add(miMode[1]);
		menu.addSeparator();
		ButtonGroup group = new ButtonGroup();
		miMode[2] = new JRadioButtonMenuItem("Normal");
		miMode[3] = new JRadioButtonMenuItem("Hotelero");
		for (int k = 2; k < 4; k++) {
			// k 2 is Normal and k 3 is Hotel; hotel is captured per item so each listener keeps
			// its own mode.
			final boolean hotel = (k == 3);
			miMode[k].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					ConsoleOptionPane optionPane = (ConsoleOptionPane) demo2;
					if (hotel)
						optionPane.rbHotelero.setSelected(true);
					else
						optionPane.rbNormal.setSelected(true);
					// Index 22 is the hotel-mode parameter in parameterFlag's map; the option pane
					// receives the chosen value for it.
					optionPane.setParameterModifiedValues(22, hotel);
				}
			});
			group.add(miMode[k]);
			menu.add(miMode[k]);
		}
		// The Hotel item is enabled only when both the license and the PBX model allow hotel
		// operation.
		miMode[3].setEnabled(ConsoleCore.License.EnableHotelOperation && ConsoleCore.PBX.pbxAllowHotelMode);
		mb.add(menu);

		menu = new JMenu("Info");
		miMissedCalls = new JMenuItem("LLamadas perdidas");
		miMissedCalls.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewMissedCalls();
			}
		});
		menu.add(miMissedCalls);
		miRecentCalls = new JMenuItem("Historial");
		miRecentCalls.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				viewRecentCalls();
			}
		});
		menu.add(miRecentCalls);
		miVoiceMail = new JMenuItem("Voice Mail");
		miVoiceMail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				invokeVoiceMail();
			}
		});
		menu.add(miVoiceMail);
		miCamera = new JMenuItem("Cámara de video");
		miCamera.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first click creates the browser, whose constructor stores itself into
				// consoleWebBrowser before setURL runs.
				if (consoleWebBrowser == null)
					new ConsoleWebBrowser(ConsoleManager.this); /* calls setCallbackReferenceToWB */
				consoleWebBrowser.setURL(ConsoleCore.Camera.cmIP);
				consoleWebBrowser.view();
				consoleWebBrowser.restoreView();
				// The item stays disabled after opening the view until enableCameraItemOnInfoMenu
				// runs again.
				miCamera.setEnabled(false);
			}
		});
		menu.add(miCamera);
		menu.addSeparator();
		item = new JMenuItem("Acerca de");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(getFrame(),
						ConsoleCore.AppInfo.appName
						+ "\nVersión: " + ConsoleCore.Version.ConsoleManager
						+ "\nBuild: " + ConsoleCore.Version.ConsoleBuild
						+ "\n" + ConsoleCore.getNetworkInfo(),
						"Acerca de", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		menu.add(item);
		mb.add(menu);
		return mb;
	}

	/**
	 * Asks for confirmation, saves and ends the program.
	 */
	private void exitConsole() {
		// A cancelled confirmation returns before anything is saved.
		if (!ConsoleCore.showConfirmWarningDialog(ConsoleCore.AppInfo.appExitMessage, ConsoleCore.AppInfo.appName))
			return;
		performBeforeExit();
		WindowsTrayIcon.cleanUp();
		// In applet mode the settings are saved and the tray is cleaned up, but the process is not
		// ended.
		if (!ConsoleCore.bStartupAsApplet)
			System.exit(ConsoleCore.ExitCode.Normal);
	}

	/**
	 * Saves preferences (with the window's place and size), parameters and extensions.
	 */
	public void performBeforeExit() {
		System.out.println("#performBeforeExit");
		// The window's place and size are stored as strings only in frame mode; createConsole
		// parses them back on the next start.
		if (frame != null) {
			ConsoleCore.ui_preferences.xTablePane = String.valueOf(frame.getX());
			ConsoleCore.ui_preferences.yTablePane = String.valueOf(frame.getY());
			ConsoleCore.ui_preferences.widthTablePane = String.valueOf(frame.getWidth());
			ConsoleCore.ui_preferences.heightTablePane = String.valueOf(frame.getHeight());
		}
		// Saves in this order: preferences, then the parameters file, then the extensions file.
		ConsoleCore.setUserPreferences();
		setConfigParameters();
		setConfigInternos();
		ConsoleCore.ExitCode.Last = ConsoleCore.ExitCode.Normal;
	}

	public Frame getFrame() {
		// In applet mode the enclosing frame is looked up from this panel.
		if (frame != null)
			return frame;
		return JOptionPane.getFrameForComponent(this);
	}

	public ResourceBundle getResourceBundle() {
		if (bundle == null)
			bundle = ResourceBundle.getBundle(ConsoleCore.RESOURCEBUNDLE_BASENAME);
		return bundle;
	}

	/**
	 * Images are read from resURL/images/; a missing file gives an empty icon.
	 */
	public ImageIcon createImageIcon(String filename, String description) {
		return new ImageIcon(resURL + "images/" + filename, description);
	}

	public int getConsoleSocketPort() {
		return ConsoleCore.ConsoleSocketPort;
	}

	public void showErrorDialog(int code) {
		ConsoleCore.showErrorDialog(code);
	}

	public void showConsoleStatus() {
		// Printed as two upper-case hex digits; for example, status 26 shows as "1A". The tooltip
		// is set on the event thread because this also runs from the socket thread.
		final String status = String.format("%02X", ConsoleCore.consoleStatus);
		System.out.println("#consoleStatus:|" + status + "|");
		// statusLabel is null before createConsole runs; in that case only the console line is
		// printed.
		if (statusLabel != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					statusLabel.setToolTipText("Estado de la consola: " + status);
				}
			});
		}
	}

	public void setShowMenuBar() {
		menuBar.setVisible(ui_behaviour.showMenuBar);
	}

	public void updateMenuBar() {
		miMissedCalls.setEnabled(isMissedCallsAllowed());
		miRecentCalls.setEnabled(isRecentCallsAllowed());
		// Voice mail needs both the gui_core flag and the PBX model's permission.
		miVoiceMail.setEnabled(guiCore.enableVoiceMail && ConsoleCore.PBX.pbxAllowVoiceMail);
		if (ConsoleTrayIcon.consoleTrayIcon != null)
			ConsoleTrayIcon.consoleTrayIcon.doUpdateTrayMenu();
		menuBar.revalidate();
		menuBar.repaint();
	}

	public void setShowLineBar() {
		lineBar.setVisible(ui_behaviour.showLineBar);
	}

	/**
	 * Outside lines: free (0) in the panel's colour, any other status busy.
	 */
	public void updateLineBar() {
		// Status 0 shows the line as free in the bar's own colour; any other value paints it red
		// and shows the code, for example "ocupada (3)".
		for (int j = 0; j < lineLabel.length; j++) {
			int status = consoleCore.estado_ext[j];
			if (status == 0) {
				lineLabel[j].setBackground(lineBar.getBackground());
				lineLabel[j].setToolTipText("Línea " + (j + 1) + ": libre");
			} else {
				lineLabel[j].setBackground(new Color(255, 160, 160));
				lineLabel[j].setToolTipText("Línea " + (j + 1) + ": ocupada (" + status + ")");
			}
		}
		lineBar.repaint();
	}

	public void setShowStatusBar(boolean show) {
		statusBar.setVisible(show);
	}

	public void updateStatusBar() {
		// Shows "Sin licencia" until the license is accepted, and after that shows whether a PBX
		// answer has arrived.
		if (ConsoleCore.validLicenseInfo)
			statusLabel.setText(ConsoleCore.replyFromLAN ? "En línea" : "Sin datos");
		else
			statusLabel.setText("Sin licencia");
		statusInfoLabel.setText(ConsoleCore.PBX.pbxName + " | Interno " + consoleCore.miInternoFlexible);
		statusBar.repaint();
	}

	public void setShowToolBar(boolean show) {
		toolBar.setVisible(show);
	}

	public void updateToolBar() {
		toolBar.revalidate();
		toolBar.repaint();
	}

	public void updatePane() {
		revalidate();
		repaint();
	}

	/**
	 * 0 tabs on top, 2 tabs at the bottom (the two choices of the placement combo).
	 */
	public void setTabPlacement(int placement) {
		// Placement 0 gives TOP (1) and 2 gives BOTTOM (3); nothing changes on screen until
		// updateTabbedPane runs.
		tabPlacement = JTabbedPane.TOP + placement;
	}

	public void updateTabbedPane() {
		tabbedPane.setTabPlacement(tabPlacement);
		tabbedPane.revalidate();
	}

	public void setShowToolTipMenu(boolean show) {
		// The shared ToolTipManager switches tooltips on or off for every component in the
		// program, not just this panel.
		ToolTipManager.sharedInstance().setEnabled(show);
	}

	/**
	 * The tray's messaging window follows parameter 9.
	 */
	public void setShowNotificationWindow() {
		if (ConsoleTrayIcon.consoleTrayIcon != null)
			ConsoleTrayIcon.consoleTrayIcon.setVisible(ui_behaviour.showNotificationWindow);
	}

	/**
	 * All seven hooks from here down run the same full updateTablePane; none of them reads or
	 * changes a flag itself.
	 */
	public void updateTablePaneShowColumnNames() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void updateTablePaneShowVerticalLines() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void updateTablePaneShowHorizontalLines() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void setShowAllRegisters() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void setShowUnnamedRegisters() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void setShowControlColumn() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void setShowAreaColumn() {
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void setConsoleOperationMode() {
		// Follows parameter 22: sets the operation mode, the Normal and Hotel radio items, the
		// frame title and the table together.
		if (ui_behaviour.setHotelOperationMode)
			ConsoleCore.OperationMode.Actual = ConsoleCore.OperationMode.Hotel;
		else
			ConsoleCore.OperationMode.Actual = ConsoleCore.OperationMode.Normal;
		miMode[2].setSelected(!ui_behaviour.setHotelOperationMode);
		miMode[3].setSelected(ui_behaviour.setHotelOperationMode);
		updateFrameTitle();
		((ConsoleTablePane) demo0).updateTablePane();
	}

	public void enableCameraItemOnInfoMenu() {
		// Enabled only when the camera parameter is on and the PBX model allows a camera.
		miCamera.setEnabled(ui_behaviour.setCameraView && ConsoleCore.PBX.pbxAllowCamera);
	}

	public void setCallbackReferenceToWB(ConsoleWebBrowser wb) {
		consoleWebBrowser = wb;
	}

	public void setConfigParameters() {
		ParamConfig paramConfig = new ParamConfig(null);
		paramConfig.updateParam();
	}

	/**
	 * This console's flexible number goes to the extensions file.
	 */
	public void setConfigInternos() {
		// The instance value is copied into the static field before ConsoleCore writes the
		// extensions file.
		ConsoleCore.MyInternoFlexible = consoleCore.miInternoFlexible;
		ConsoleCore.setConfigInternos();
	}

	public int getConfigMiInterno() {
		return ConsoleCore.MyInternoFlexible;
	}

	/**
	 * Looks up this console's flexible number in the base flexibles; 0 when it is not there.
	 */
	public void getMiInternoBase() {
		// Reset first, so a flexible number missing from the first INTERNOS_MAX rows leaves base
		// 0, while miInternoPosicion keeps its old value. For example, flexible 215 found in row 5
		// gives base INTERNO_BASE + 5.
		consoleCore.miInternoBase = 0;
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX; i++) {
			if (nro_internos[i].getFlexible() == consoleCore.miInternoFlexible) {
				consoleCore.miInternoBase = nro_internos[i].getBase();
				consoleCore.miInternoPosicion = i;
				break;
			}
		}
		System.out.println("#getMiInternoBase:|" + consoleCore.miInternoFlexible + "|" + consoleCore.miInternoBase + "|");
	}

	/**
	 * Status of this console's extension; 0 (on hook) while its base is not known.
	 */
	public int getMiInternoStatus() {
		// While the base is unknown (0, below INTERNO_BASE) this reports on hook; otherwise it
		// reads estado_int at base - INTERNO_BASE.
		if (consoleCore.miInternoBase < ConsoleCore.INTERNO_BASE)
			return 0;
		return consoleCore.estado_int[consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE];
	}

	public void updateFrameTitle() {
		if (frame == null)
			return;
		String title = ConsoleCore.AppInfo.appName + " - Interno " + consoleCore.miInternoFlexible;
		if (ConsoleCore.OperationMode.Actual == ConsoleCore.OperationMode.Hotel)
			title += " (hotelero)";
		frame.setTitle(title);
	}

	public void forceMinimizedState() {
		if (frame != null)
			frame.setExtendedState(Frame.ICONIFIED);
	}

	public void setGlassPaneOnPanel() {
		// The glass pane and its mouse listener are created once; later calls only install and
		// show it again.
		if (glassPane == null) {
			glassPane = new ConsoleGlassPane();
			glassPane.addMouseListener(glassPane.new MouseListener());
		}
		getRootPane().setGlassPane(glassPane);
		glassPane.setVisible(true);
	}

	public void removeGlassPaneOfPanel() {
		if (glassPane != null)
			glassPane.setVisible(false);
	}

	public void showCallOnProgress(String message) {
		System.out.println("#showCallOnProgress:" + message);
		statusInfoLabel.setText(message);
		// The modal dialog blocks the calling thread until it is closed.
		JOptionPane.showMessageDialog(getFrame(), message, ConsoleCore.AppInfo.appName, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the license dialog; true when a valid authorization code was entered (it is saved
	 * with the preferences).
	 */
	public boolean requestLicense() {
		// The flag is cleared first so that a true left over from an earlier dialog cannot count;
		// it is read once the constructor returns.
		ConsoleLicenseManager.passValidation = false;
		new ConsoleLicenseManager();
		if (ConsoleLicenseManager.passValidation)
			ConsoleCore.setUserPreferences();
		return ConsoleLicenseManager.passValidation;
	}

	/* ------------------------------------------------------------------ */
	/* call history                                                        */
	/* ------------------------------------------------------------------ */

	/**
	 * Copies the call history to user/bh&lt;date&gt;.txt; null when it cannot be copied.
	 */
	public String backupCallHistory() {
		// The name carries a 14-digit timestamp, from the year down to the second; two backups in
		// the same second replace each other because of REPLACE_EXISTING.
		String backPath = resURL + ConsoleCore.BACKHISTORY_PATHNAME
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
		try {
			Files.copy(Paths.get(resURL + ConsoleCore.CALLHISTORY_PATHNAME), Paths.get(backPath),
					StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			System.out.println("e[backupCallHistory]:" + e);
			return null;
		}
		System.out.println("#backupCallHistory:" + backPath);
		return backPath;
	}

	public void clearCallHistory() {
		try {
			// Opening without append truncates each file to zero length. The counter and the
			// overflow alert are reset even if truncation failed.
			new FileOutputStream(resURL + ConsoleCore.CALLHISTORY_PATHNAME).close();
			new FileOutputStream(resURL + ConsoleCore.MISSEDCALLS_PATHNAME).close();
		} catch (Exception e) {
			System.out.println("e[clearCallHistory]:" + e);
		}
		consoleCore.nRegistroLLamadas = 0;
		consoleCore.bHistoryOverflowAlert = false;
	}

	public void viewMissedCalls() {
		showCallRegisters(ConsoleCore.MISSEDCALLS_PATHNAME, "LLamadas perdidas");
	}

	public void viewRecentCalls() {
		showCallRegisters(ConsoleCore.CALLHISTORY_PATHNAME, "Historial");
	}

	private void showCallRegisters(String pathname, String title) {
		String text = "";
		try {
			// Lines are rejoined with "\n"; a read error or an empty file shows "Sin registros".
			List<String> lines = Files.readAllLines(Paths.get(resURL + pathname));
			for (String line : lines)
				text += line + "\n";
		} catch (Exception e) {
			System.out.println("e[showCallRegisters]:" + e);
		}
		if (text.isEmpty())
			text = "Sin registros";
		JTextArea area = new JTextArea(text, 12, 30);
		area.setEditable(false);
		JOptionPane.showMessageDialog(getFrame(), new JScrollPane(area), title, JOptionPane.PLAIN_MESSAGE);
	}

	public boolean isMissedCallsAllowed() {
		return guiCore.enableMissedCalls;
	}

	public boolean isRecentCallsAllowed() {
		return guiCore.enableRecentCalls;
	}

	/**
	 * Calls the voice mail box through the PBX, as the phone book calls a number.
	 */
	public void invokeVoiceMail() {
		String box = ConsoleCore.VoiceMail.vmBox;
		// Status 0 means the console's extension is on hook, so the user is asked to lift the
		// handset before the box is dialled.
		if (getMiInternoStatus() == 0) {
			showCallOnProgress("Para llamar al Voice Mail (" + box + ")\nprimero debe descolgar");
		} else {
			requestLLamaNroAgendaPC(box);
			showCallOnProgress("LLamando al Voice Mail: " + box);
		}
	}

	public void loadPane1() {
		tabbedPane.setSelectedComponent(demo1.getDemoPanel());
		demo1.getDemoPanel().revalidate();
		demo1.getDemoPanel().repaint();
	}

	public void updateApplicationSoftwareInformation(ConsoleAuthorizationManager consoleAuthorizationManager) {
		ConsoleCore.coreUpdateApplicationSoftwareInformation(consoleAuthorizationManager);
	}

	/* ------------------------------------------------------------------ */
	/* requests                                                            */
	/* ------------------------------------------------------------------ */

	private void showBufferContent(int n) {
		// Each byte is shown unsigned as two hex digits, for example 0xFC as "FC|".
		String s = ">>|";
		for (int k = 0; k < n; k++)
			s += String.format("%02X|", consoleCore.toUbyte(consoleCore.BufSalida[k]));
		ConsoleCore.TraceInfo.trace(ConsoleCore.T_REQUEST, s);
	}

	/**
	 * FC 08 99 who mac[6]; who is this console's reduced number, echoed in the answer.
	 */
	private synchronized void requestLicenseInfo() {
		int i = 0;
		byte[] buf = consoleCore.BufSalida;
		buf[i++] = ConsoleCore.REQUEST_HEADER;
		// The length byte counts the command byte and everything after it: command, who and a
		// 6-byte MAC make 8, so 10 bytes are sent.
		buf[i++] = 0x08;
		buf[i++] = ConsoleCore.REQ_LICENSE_INFO;
		buf[i++] = (byte) consoleCore.miInternoReducido;
		for (int k = 0; k < 6; k++)
			buf[i++] = ConsoleCore.License.MAC[k];
		System.out.println("<requestLicenseInfo|" + ConsoleCore.License.LicenseServerAddress + ">");
		showBufferContent(i);
		socketClient.send(buf, i);
	}

	private synchronized void requestBaseFlexibles() {
		int i = 0;
		byte[] buf = consoleCore.BufSalida;
		buf[i++] = ConsoleCore.REQUEST_HEADER;
		buf[i++] = 0x01;
		buf[i++] = ConsoleCore.REQ_BASE_FLEXIBLES;
		System.out.println("<requestBaseFlexibles>");
		showBufferContent(i);
		socketClient.send(buf, i);
		// Marked as started after sending; processActualizaEstado keeps asking again until
		// processBaseFlexibles marks it completed.
		consoleCore.processBaseFlexiblesStatus = ConsoleCore.PROCESS_STARTED;
	}

	public synchronized void requestDndDesvios() {
		int i = 0;
		byte[] buf = consoleCore.BufSalida;
		buf[i++] = ConsoleCore.REQUEST_HEADER;
		buf[i++] = 0x01;
		buf[i++] = ConsoleCore.REQ_DND_DESVIOS;
		System.out.println("<requestDndDesvios>");
		showBufferContent(i);
		socketClient.send(buf, i);
	}

	/**
	 * FC 04 25 base-100 lsb msb: the DND / forwarding programming of this console's extension.
	 */
	public synchronized void requestEnviaProgDndDesvios(int[] prog) {
		int i = 0;
		byte[] buf = consoleCore.BufSalida;
		buf[i++] = ConsoleCore.REQUEST_HEADER;
		// Command, base offset, lsb and msb make 4.
		buf[i++] = 0x04;
		buf[i++] = ConsoleCore.REQ_PROG_DND_DESVIOS;
		buf[i++] = (byte) (consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE);
		buf[i++] = (byte) prog[0];
		buf[i++] = (byte) prog[1];
		System.out.println("<requestEnviaProgDndDesvios>");
		showBufferContent(i);
		socketClient.send(buf, i);
	}

	/**
	 * FC len 29 base-100 digits: the PBX calls the number from this console's extension.
	 */
	public synchronized void requestLLamaNroAgendaPC(String number) {
		int i = 0;
		byte[] buf = consoleCore.BufSalida;
		byte[] digits = number.trim().getBytes();
		// The digits are capped at the buffer length minus the 4 header bytes.
		int n = Math.min(digits.length, buf.length - 4);
		buf[i++] = ConsoleCore.REQUEST_HEADER;
		// The command and base bytes plus n digits; for example, "215" gives length 5 and 7 bytes
		// sent.
		buf[i++] = (byte) (n + 2);
		buf[i++] = ConsoleCore.REQ_LLAMA_NRO_AGENDA_PC;
		buf[i++] = (byte) (consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE);
		for (int k = 0; k < n; k++)
			buf[i++] = digits[k];
		System.out.println("<requestLLamaNroAgendaPC|" + number + ">");
		showBufferContent(i);
		socketClient.send(buf, i);
	}

	/* ------------------------------------------------------------------ */
	/* license                                                             */
	/* ------------------------------------------------------------------ */

	/**
	 * Asks for the license every TIMEOUT_LICENSEINFO / TIMESLOTS_LICENSEINFO ms until it is
	 * answered. Refused: error 36; no answer within TIMEOUT_LICENSEINFO: error 37. Both end the
	 * program (ConsoleCore.showErrorDialog).
	 */
	private void startLicenseInfo() {
		Thread licenseThread = new Thread("ConsoleLicenseInfo") {
			public void run() {
				// Length of one wait in ms; for example, a 30000 ms timeout split into 10 slots
				// gives 3000 ms per try.
				int slot = ConsoleCore.TIMEOUT_LICENSEINFO / ConsoleCore.TIMESLOTS_LICENSEINFO;
				ConsoleCore.createInfoModelessDialog(0, "Solicitando licencia..." + ConsoleCore.getNetworkInfo());
				synchronized (licenseLock) {
					consoleCore.processLicenseInfoStatus = ConsoleCore.PROCESS_STARTED;
				}
				// Each try checks the status, sends the request and waits up to one slot; an
				// answer's notifyAll ends the wait early, and the next check leaves the loop.
				for (int i = 0; i < ConsoleCore.TIMESLOTS_LICENSEINFO; i++) {
					synchronized (licenseLock) {
						if (consoleCore.processLicenseInfoStatus != ConsoleCore.PROCESS_STARTED)
							break;
					}
					requestLicenseInfo();
					synchronized (licenseLock) {
						try {
							// The status is checked again under the lock, so an answer that came
							// between the send and the wait is not missed and does not cost a full
							// slot.
							if (consoleCore.processLicenseInfoStatus == ConsoleCore.PROCESS_STARTED)
								licenseLock.wait(slot);
						} catch (InterruptedException e) {
							// An interrupt ends the thread without any error dialog.
							return;
						}
					}
				}
				int code;
				synchronized (licenseLock) {
					// Completed ends quietly. Stopped means the server refused (36). Still started
					// after every slot means no answer (37), and the status is set to stopped so
					// that a late answer is ignored.
					if (consoleCore.processLicenseInfoStatus == ConsoleCore.PROCESS_COMPLETED)
						return;
					if (consoleCore.processLicenseInfoStatus == ConsoleCore.PROCESS_STOPPED) {
						code = 36; /* refused */
					} else {
						code = 37; /* no answer */
						consoleCore.processLicenseInfoStatus = ConsoleCore.PROCESS_STOPPED;
					}
				}
				ConsoleCore.errorCode = code;
				System.err.println(NexoPluginCore.getErrorText(code));
				showErrorDialog(code);
			}
		};
		// Daemon, so a pending license wait does not keep the program alive.
		licenseThread.setDaemon(true);
		licenseThread.start();
	}

	private boolean isRSP_LICENSE_INFO(byte[] bbuf) {
		return (consoleCore.toUbyte(bbuf[0]) == ConsoleCore.RESPONSE_HEADER)
				&& (consoleCore.toUbyte(bbuf[2]) == ConsoleCore.RSP_LICENSE_INFO);
	}

	/**
	 * FB 06 99 who type max used enabled. Enabled for this console's who: the console goes on;
	 * not enabled (who is this console's or FF): refused. Answers for other consoles are left.
	 */
	private void processLicenseInfo(int[] buf) {
		// The answer must reach the enabled byte: header, length, command, who, type, max, used
		// and enabled make 8 values.
		if (buf.length < 8)
			return;
		int who = buf[3], type = buf[4], max = buf[5], used = buf[6], enabled = buf[7];
		ConsoleCore.TraceInfo.trace(ConsoleCore.T_LICENSE,
				String.format("#licenseInfo:|%02X|%d|%d|%d|%d|", who, type, max, used, enabled));
		synchronized (licenseLock) {
			// Answers that come after acceptance, refusal or timeout change nothing.
			if (consoleCore.processLicenseInfoStatus != ConsoleCore.PROCESS_STARTED)
				return;
			// Only an enabled answer carrying this console's who is accepted. A refusal counts for
			// this who or for FF; for example, who FF with enabled 1 falls to the last branch and
			// is ignored.
			if (enabled == 1 && who == consoleCore.miInternoReducido) {
				consoleCore.processLicenseInfoStatus = ConsoleCore.PROCESS_COMPLETED;
				ConsoleCore.validLicenseInfo = true;
				ConsoleCore.License.LicenseInfo = "tipo:" + type + "|max:" + max + "|usadas:" + used;
				// Raising consoleStatus to STATUS_PARSERTHRESHOLD opens the parser to every kind
				// of frame.
				ConsoleCore.consoleStatus = ConsoleCore.STATUS_PARSERTHRESHOLD;
			} else if (enabled == 0 && (who == consoleCore.miInternoReducido || who == 0xFF)) {
				consoleCore.processLicenseInfoStatus = ConsoleCore.PROCESS_STOPPED;
				ConsoleCore.validLicenseInfo = false;
				ConsoleCore.errorCode = 36;
			} else {
				return;
			}
			// Wakes the license thread so that it can finish its loop.
			licenseLock.notifyAll();
		}
		// Runs outside the lock; after a refusal the license thread shows the error.
		if (!ConsoleCore.validLicenseInfo)
			return;
		System.out.println("#license accepted:" + ConsoleCore.License.LicenseInfo);
		ConsoleCore.destroyInfoModelessDialog(0);
		showConsoleStatus();
		// The first base flexibles request is sent once the license is accepted.
		requestBaseFlexibles();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateStatusBar();
			}
		});
		ConsoleTrayIcon.updateConsoleTrayIcon(new String[] { "1", "1", ConsoleCore.AppInfo.appName,
				"Consola en línea (interno " + consoleCore.miInternoFlexible + ")", null });
	}

	/* ------------------------------------------------------------------ */
	/* parser                                                              */
	/* ------------------------------------------------------------------ */

	/**
	 * Datagrams from ConsoleSocketClient. Until the license is accepted only license answers pass.
	 */
	public synchronized void parserDatagramPacket(DatagramPacket packet, byte[] bbuf) {
		// Byte 0 is the header, byte 1 the length and byte 2 the command.
		int MSG_ID = 0;
		int MSG_CMD = 2;

		// Before acceptance any frame that is not a license answer is dropped here, before the
		// length check.
		if ((ConsoleCore.consoleStatus < ConsoleCore.STATUS_PARSERTHRESHOLD) && (!isRSP_LICENSE_INFO(bbuf)))
			return;
		// At least three bytes are needed to read the command.
		if (packet.getLength() <= MSG_CMD)
			return;

		// Only the received length is converted, to unsigned values from 0 to 255; the rest of
		// bbuf is ignored.
		int[] buf = new int[packet.getLength()];
		for (int i = 0; i < buf.length; i++)
			buf[i] = consoleCore.toUbyte(bbuf[i]);

		switch (buf[MSG_ID]) {
			case ConsoleCore.RESPONSE_HEADER:
				// The previous flag is kept before every answer marks the PBX as replying.
				ConsoleCore.lastReplyFromLAN = ConsoleCore.replyFromLAN;
				ConsoleCore.replyFromLAN = true;
				switch (buf[MSG_CMD]) {
					case ConsoleCore.RSP_LICENSE_INFO:
						processLicenseInfo(buf);
						break;
					case ConsoleCore.RSP_BASE_FLEXIBLES:
						processBaseFlexibles(buf);
						break;
					case ConsoleCore.RSP_ACTUALIZA_ESTADO:
						processActualizaEstado(buf);
						break;
					case ConsoleCore.RSP_DND_DESVIOS:
						processDndDesvios(buf);
						break;
					case ConsoleCore.RSP_CALLERID_INTERNO:
					case ConsoleCore.RSP_CALLERID_EXTERNO:
						processCallerID(buf);
						break;
					default:
						traceResponse(buf);
						break;
				}
				break;
			case ConsoleCore.RESPONSE_HEADER_EXT:
				if (buf[MSG_CMD] == ConsoleCore.RSP_RECIBE_MENSAJE)
					processRecibeMensaje(buf);
				else
					traceResponse(buf);
				break;
			case 0xFC:
				/* a request of some console (our own broadcasts too) */
				break;
			default:
				// Unknown headers are only traced.
				System.out.println("!!unknown response");
				traceResponse(buf);
				break;
		}
	}

	private void traceResponse(int[] buf) {
		String s = "<<|";
		for (int i = 0; i < buf.length; i++)
			s += String.format("%02X|", buf[i]);
		ConsoleCore.TraceInfo.trace(ConsoleCore.T_RESPONSE, s);
	}

	/**
	 * Payload length from the len byte (it counts the command byte).
	 */
	private int payloadLength(int[] buf) {
		// The length byte counts the command, so len - 1 payload bytes follow, capped by the bytes
		// actually received; for example, len 5 gives 4 payload bytes.
		return Math.min(buf[1] - 1, buf.length - ConsoleCore.RESPONSE_PAYLOAD_START);
	}

	private int bcd(int value) {
		// One BCD byte to its number: 0x42 gives 4 * 10 + 2 = 42.
		return (value >> 4) * 10 + (value & 0x0F);
	}

	/**
	 * FB len 81 (lsb msb)*: one BCD pair per base (100, 101...): flexible = msb*100 + lsb.
	 */
	private void processBaseFlexibles(int[] buf) {
		// One pair per base; an odd byte left at the end is dropped by the division.
		int n = payloadLength(buf) / 2;
		int p = ConsoleCore.RESPONSE_PAYLOAD_START;
		consoleCore.nInternosEquipados = 0;
		for (int i = 0; i < n && i < nro_internos.length; i++) {
			// For example, lsb 0x15 and msb 0x02 give 2 * 100 + 15 = 215.
			int flexible = bcd(buf[p + 2 * i + 1]) * 100 + bcd(buf[p + 2 * i]);
			nro_internos[i].setBase(ConsoleCore.INTERNO_BASE + i);
			nro_internos[i].setFlexible(flexible);
			if (flexible != ConsoleCore.FLEXIBLE_DISABLED)
				consoleCore.nInternosEquipados++;
		}
		consoleCore.processBaseFlexiblesStatus = ConsoleCore.PROCESS_COMPLETED;
		System.out.println("#baseFlexibles:|" + n + "|" + consoleCore.nInternosEquipados + "|");
		// The table is complete at this point, so this console's base can be found.
		getMiInternoBase();
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_UPDATETABLEPANEVIEWDONE;
		showConsoleStatus();
		// Swing updates go to the event thread because this runs on the socket thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((ConsoleTablePane) demo0).updateTablePane();
				updateFrameTitle();
				updateStatusBar();
			}
		});
	}

	/**
	 * FB len 80 status: the last INTERNOS_MAX bytes of the payload are the extensions (by base),
	 * the EXTERNOS_MAX bytes before them the outside lines.
	 */
	private void processActualizaEstado(int[] buf) {
		int n = payloadLength(buf);
		int p = ConsoleCore.RESPONSE_PAYLOAD_START;
		// The extension bytes are the last INTERNOS_MAX of the payload; for example, n 40 with 24
		// extensions and 8 lines puts extensions at 16 to 39 and lines at 8 to 15.
		int first = Math.max(0, n - ConsoleCore.INTERNOS_MAX);
		for (int i = 0; i < ConsoleCore.INTERNOS_MAX && first + i < n; i++)
			consoleCore.estado_int[i] = buf[p + first + i];
		for (int j = 0; j < ConsoleCore.EXTERNOS_MAX; j++) {
			int k = first - ConsoleCore.EXTERNOS_MAX + j;
			// A line whose byte would fall before the payload keeps its previous status.
			if (k >= 0)
				consoleCore.estado_ext[j] = buf[p + k];
		}
		/* no base flexibles yet: asked again every tenth frame */
		if (consoleCore.processBaseFlexiblesStatus != ConsoleCore.PROCESS_COMPLETED && (++packetCounter % 10) == 0)
			requestBaseFlexibles();
		// The table, line bar and status bar are repainted on the event thread from the arrays
		// just filled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((ConsoleTablePane) demo0).table.repaint();
				updateLineBar();
				updateStatusBar();
			}
		});
	}

	/**
	 * FB len 89 (lsb msb)* by base, packed as ConsoleOptionPane.processDndDesvios packs them.
	 */
	private void processDndDesvios(int[] buf) {
		int n = payloadLength(buf) / 2;
		int p = ConsoleCore.RESPONSE_PAYLOAD_START;
		for (int i = 0; i < n && i < prog_internos.length; i++) {
			int lsb = buf[p + 2 * i];
			int msb = buf[p + 2 * i + 1];
			ConsoleCore.estados e = prog_internos[i];
			e.progLSB = lsb;
			e.progMSB = msb;
			// Bit 1 of msb is DND, bit 2 the warning tone, and bit 3 clear means DISA; the high
			// nibble is infoInterno. Bit 0 of msb with bit 7 of lsb picks the forwarding: both set
			// is on busy, msb only is no answer, and lsb only is immediate unless DND. The target
			// is lsb's low 7 bits, so msb 0x01 with lsb 0x85 is "on busy to 5".
			e.dnd = (msb & 0x02) != 0;
			e.tono_aviso = (msb & 0x04) != 0;
			e.disa = (msb & 0x08) == 0;
			// The old value is kept before the new one is read, so a change can be compared.
			e.prevInfoInterno = e.infoInterno;
			e.infoInterno = (msb >> 4) & 0x0F;
			e.en_ocupado = (msb & 0x01) != 0 && (lsb & 0x80) != 0;
			e.no_atendida = (msb & 0x01) != 0 && (lsb & 0x80) == 0;
			e.inmediato = (msb & 0x01) == 0 && (lsb & 0x80) != 0 && !e.dnd;
			e.desviado = e.en_ocupado || e.no_atendida || e.inmediato;
			e.desviado_a = e.desviado ? String.valueOf(lsb & 0x7F) : "";
		}
		// progRCV changes only when this console's base is among the received pairs; otherwise it
		// keeps the last values.
		int miBase = consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE;
		if (miBase >= 0 && miBase < n) {
			progRCV[0] = prog_internos[miBase].progLSB;
			progRCV[1] = prog_internos[miBase].progMSB;
		}
		System.out.printf("#dndDesvios:|%d|%02X|%02X|\n", n, progRCV[0], progRCV[1]);
	}

	/**
	 * FB 03 82 base-100 caller (an extension, by base-100) or FB len 90 base-100 digits (an
	 * outside line): who calls the extension of that base. A call to this console's extension
	 * goes to the call history as "date,time,number,name" (call_register.getNumber).
	 */
	private void processCallerID(int[] buf) {
		int n = payloadLength(buf);
		int p = ConsoleCore.RESPONSE_PAYLOAD_START;
		// Only calls to this console's extension are kept; byte p is the called base offset, and a
		// payload under 2 bytes is ignored.
		if (n < 2 || buf[p] != consoleCore.miInternoBase - ConsoleCore.INTERNO_BASE)
			return;
		String number = "", name = "";
		// For an internal caller, byte p+1 is the caller's base offset, read as its flexible
		// number and its label when one exists. For an outside line, the remaining bytes are the
		// digits.
		if (buf[2] == ConsoleCore.RSP_CALLERID_INTERNO) {
			number = String.valueOf(nro_internos[buf[p + 1]].getFlexible());
			if (ConsoleCore.Elementos[buf[p + 1]] != null)
				name = ConsoleCore.Elementos[buf[p + 1]].labelText;
		} else {
			for (int k = 1; k < n; k++)
				number += (char) buf[p + k];
		}
		consoleCore.nro_callerid = number;
		consoleCore.quien_callerid = name;
		ConsoleCore.call_register register = consoleCore.new call_register();
		register.setRegister(new SimpleDateFormat("dd/MM/yyyy,HH:mm:ss").format(new Date()) + "," + number + "," + name);
		try {
			// Opened in append mode, so each call adds one line to the history.
			FileOutputStream out = new FileOutputStream(resURL + ConsoleCore.CALLHISTORY_PATHNAME, true);
			out.write((register.getRegister() + "\n").getBytes("UTF-8"));
			out.close();
			// The counter grows only when the line was written.
			consoleCore.nRegistroLLamadas++;
		} catch (Exception e) {
			System.out.println("e[processCallerID]:" + e);
		}
		System.out.println("#callerID:|" + register.getRegister() + "|");
	}

	/**
	 * FE len A1 from text: a message from the extension of base from (base-100), at most
	 * MESSAGE_TEXT_MAX characters; shown in the tray's messaging window and as a balloon.
	 */
	private void processRecibeMensaje(int[] buf) {
		int n = payloadLength(buf);
		int p = ConsoleCore.RESPONSE_PAYLOAD_START;
		if (n < 1)
			return;
		String text = "";
		// The text starts after the sender byte and stops at MESSAGE_TEXT_MAX characters.
		for (int k = 1; k < n && k <= ConsoleCore.MESSAGE_TEXT_MAX; k++)
			text += (char) buf[p + k];
		// The sender is shown by the flexible number of the base offset in byte p.
		final String from = String.valueOf(nro_internos[buf[p]].getFlexible());
		final String message = text;
		ConsoleCore.NotificationInfo.notification = from;
		ConsoleCore.NotificationInfo.text = message;
		System.out.println("#recibeMensaje:|" + from + "|" + message + "|");
		// The tray's labels are updated on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				ConsoleTrayIcon.updateDeviceLabelContent(0, from);
				ConsoleTrayIcon.updateDeviceLabelContent(1, message);
			}
		});
		ConsoleTrayIcon.updateConsoleTrayIcon(new String[] { "1", "1", "Mensaje de " + from, message, null });
	}
}
