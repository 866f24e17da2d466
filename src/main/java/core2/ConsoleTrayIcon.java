/*
 * Runs a Windows system-tray front end: a hidden, always-on-top window with two message labels,
 * one tray icon, a popup menu, and balloon messages shown on that icon. createConsoleTrayIcon, or
 * main when run alone, first messages any earlier instance under the same application name and
 * stops if one answers. Otherwise it initialises the tray library and then builds the frame. The
 * constructor wires left clicks, mouse presses and balloon events on the icon to inner listeners.
 * Other code then calls static helpers: updateConsoleTrayIcon passes string arguments through
 * setBalloonParameters into showBalloonBox, and updateDeviceLabelContent rewrites the labels. The
 * static consoleTrayIcon, deviceButton and deviceLabel fields are the state those helpers share.
 */
package core2;

import com.jeans.trayicon.SwingTrayPopup;
import com.jeans.trayicon.TrayBalloonEvent;
import com.jeans.trayicon.TrayBalloonListener;
import com.jeans.trayicon.TrayIconCallback;
import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.TrayIconPopupSeparator;
import com.jeans.trayicon.TrayIconPopupSimpleItem;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ConsoleTrayIcon extends JFrame 
{
	public static final long serialVersionUID = 1L;
	/**
	 * A null manager means standalone mode. ViewListener, doExit and the constructor check for it,
	 * while makePopup, moveTrackingRelativeTo and the three call listeners require it to be
	 * non-null.
	 */
	public ConsoleManager consoleManager= null;
	/**
	 * Only createConsoleTrayIcon assigns this. While it is null, updateConsoleTrayIcon and
	 * moveTrackingRelativeTo leave the window alone.
	 */
	public static ConsoleTrayIcon consoleTrayIcon = null;

	/**
	 * Sizes m_Icon and bounds every icon loop. It also caps the icon index in showBalloonBox, so
	 * with one icon every balloon lands on icon 0.
	 */
	public static final int nIcons				= 1;	
	protected ConsoleTrayIconButton[] m_Icon;
	protected JCheckBox m_SwingMenu;			
	protected JCheckBox m_UseCheck;
	/**
	 * Each constructor call replaces these static four-slot arrays, so the static update methods
	 * act on the most recently built window.
	 */
	public static JButton[]   deviceButton;
	public static JLabel[]   deviceLabel;
	protected JButton m_DeviceButton;
	protected JButton m_ExitButton;
	protected JButton m_HideButton;
	protected JButton m_AboutButton;
	/**
	 * Selectors passed to SwingChangeMListener to choose which property of its target menu item
	 * follows the source item's selection.
	 */
	public static final int ENABLE_ITEM			= 0;
	public static final int BOLD_ITEM			= 1;
	public static final int CHECK_ITEM			= 2;
	/**
	 * makePopup fills only slots 1 to 3, with the missed-calls, history and voice-mail items, so
	 * those entries can be found later. The remaining slots stay null.
	 */
	public TrayIconPopupSimpleItem item[] = new TrayIconPopupSimpleItem[8];
	protected ConsoleBalloonBox m_Balloon;	
	/**
	 * Balloon state: setBalloonParameters writes it and showBalloonBox reads it. BalloonSound and
	 * BalloonUnicode start false, so a balloon starts silent and without Unicode conversion.
	 */
	protected int BalloonTask			= 0;
	protected int BalloonIcon			= 0;
	protected boolean BalloonSound		= false;
	protected boolean BalloonUnicode	= false;
	protected int BalloonTimeout 		= 10000; // milliseconds
	protected String BalloonTitle   	= new String();
	protected String BalloonMessage 	= new String();
	/**
	 * Standalone constructor: passing a null manager selects the RestoreListener click behaviour
	 * and the information box.
	 */
	public ConsoleTrayIcon() throws TrayIconException, InterruptedException 
	{
		this ( null ) ;
	}	
	/**
	 * The global status is set and shown before any tray work, so the manager can display
	 * progress. The message callback is registered before the icon is created.
	 */
	public ConsoleTrayIcon(ConsoleManager cm) throws TrayIconException, InterruptedException 
	{
		super("Nexo Mensajer\u00eda");
		consoleManager			= cm;
		ConsoleCore.consoleStatus = ConsoleCore.STATUS_CREATINGTRAYICON ;

		if ( consoleManager != null ) { consoleManager.showConsoleStatus(); }

		WindowsTrayIcon.setWindowsMessageCallback(new WindowsMessageCallback());
		
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(0, 1, 3, 3));						// Layout Menu
		

			this.setIconImage(loadImage("tray/task1.gif")); 
		

		m_Icon = new ConsoleTrayIconButton[nIcons];
		// The button creates the actual 16x16 WindowsTrayIcon from the same image that is used for
		// the frame icon.
		m_Icon[0] = new ConsoleTrayIconButton("Nexo MonitorVirtual", loadImage("tray/task1.gif"), 16, 16, this);
		deviceButton = new JButton[4] ;
		deviceLabel = new JLabel[4] ;
		
		ViewListener doView = new ViewListener();
		TestMouseListener test = new TestMouseListener(); 
		BalloonMessageListener doBalloon = new BalloonMessageListener();

		for(int k=0; k<nIcons; k++){
			// Alone (no manager) a left click shows and hides this window.
			m_Icon[k].addActionListener(consoleManager != null ? doView : new RestoreListener(false));
			m_Icon[k].addMouseListener(test);
			m_Icon[k].addBalloonListener(doBalloon);
		}
		// Selecting the checkbox fires ConsoleTrayIconButton's toggle listener, which makes the
		// tray icon visible. doHide depends on that icon being visible before it will hide the
		// window.
		m_Icon[0].selectIcon(true);	

		JPanel p2 = new JPanel();
		p2.setLayout(new GridLayout(0, 1, 3, 3));

        // Slot 0 holds the title line and slot 1 the message body. updateDeviceLabelContent
        // formats slot 0 as HTML and writes slot 1 as plain text.
        deviceLabel[0] = new JLabel("Mensaje");
        deviceLabel[1] = new JLabel("<contenido del mensaje>");
        
        p2.add(deviceLabel[0]) ;
		p2.add(deviceLabel[1]);

		panel.add(p2);
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		setContentPane(panel); 
		
		// Closing the window goes through doHide(true), so it hides while a tray icon is visible
		// and exits the application otherwise.
		addWindowListener(new WindowClosingListener());  
		int width  = ConsoleCore.ConsoleDevicePane_WIDTH; 
		int height = ConsoleCore.ConsoleDevicePane_HEIGHT;
		// The minimum size comes from the ConsoleCore constants, and pack() cannot shrink the
		// window below it.
		this.setMinimumSize(new Dimension(width, height));
		this.setResizable(true);
		this.setAlwaysOnTop( true ) ;		
		pack(); 
	}
	
	/**
	 * Status 0 gives black, 1 and 3 give yellow, and any other value, such as 2 or -1, gives red.
	 * idx must be 0 to 3 and refer to a slot holding a button.
	 */
	public static void updateDeviceButtonStatus ( int idx, int status )
	{
		switch ( status )
		{
			case 0:
				deviceButton[idx].setForeground(Color.BLACK) ;
				break;
			case 1:
			case 3:	
				deviceButton[idx].setForeground(Color.YELLOW) ;
				break;
			default:
				deviceButton[idx].setForeground(Color.RED) ;
		} 
	}
	/**
	 * For idx 0 the text X becomes "<html>Mensaje de <b>X</b></html>", which renders the sender in
	 * bold. Any other index receives the text unchanged.
	 */
	public static void updateDeviceLabelContent ( int idx, String text )
	{
		switch ( idx )
		{
			case 0:
				 deviceLabel[idx].setText( "<html>" +"Mensaje de <b>"+ text + "</b></html>" ) ;
				break;
			case 1:
				 deviceLabel[idx].setText( text ) ;
				break;
			default:
				 deviceLabel[idx].setText( text ) ;
				break;
		}
	}	

	/**
	 * The dialog is created and centred only on the first call. Later calls reuse it and just
	 * refresh its buttons before showing it.
	 */
	public void showBalloonDialog()
	{
		System.out.println("[Balloon selected].");
		if(m_Balloon == null){
			m_Balloon = new ConsoleBalloonBox(this);				
			centerDialog(m_Balloon);
		};
		m_Balloon.updateButtons();
		m_Balloon.setVisible(true);
	}
	/**
	 * Before displaying ballooning message, this method sets the balloon box parameters from sources.
	 * @param bk, balloon task
	 * @param bi, balloon icon
	 * @param bt, balloon title
	 * @param bm, balloon message
	 * @param to, balloon timeout marker; null selects the default timeout
	 */
	public void setBalloonParameters(int bk, int bi, String bt, String bm, String to){
		BalloonTask 	= bk;
		BalloonIcon 	= bi;
		BalloonTitle  	= bt;
		BalloonMessage  = bm;
		// Only whether the marker is null matters; its content is never read. Any non-null value,
		// including an empty string, selects 60000 ms.
		if (to == null)
			BalloonTimeout= 10000;	// 10 SEC. FOR DEFAULT
		else{
			BalloonTimeout= 60000;
			System.out.println("B:timeout2");	
		}
	}	
	/**
	 * Task 2 maps to icon 1, 3 to 2 and 4 to 3; 0, 1, other values and an icon beyond nIcons use
	 * icon 0. The icon values
	 * 0 to 3 pass through as flags, and other values become 1. With sound off, 0x10 is added, so
	 * BalloonIcon 2 becomes flags 0x12.
	 */
	public void showBalloonBox()
	{
		// Create a balloon: message icon & title
		int icon 	   = 0;
		
		int flags      = 0; // ICON FLAGS
		// BalloonTimeout holds 10000 ms unless setBalloonParameters received a non-null timeout
		// marker.
		int timeout	   = BalloonTimeout;
		boolean unicode_cnv = false;

		switch(BalloonTask){
			case 0:
				icon 	   = 0;
				break;
			case 1:
				icon 	   = 0;
				break;
			case 2:
				icon 	   = 1;
				break;
			case 3:
				icon 	   = 2;			
				break;
			case 4:
				icon 	   = 3;			
				break;				
			default:
				icon 	   = 0;
				break;
		}
		switch(BalloonIcon){
			case 0:
				flags      = 0;
				break;
			case 1:
				flags      = 1;
				break;
			case 2:
				flags      = 2;
				break;
			case 3:
				flags      = 3;			
				break;
			default:
				flags      = 1;
				break;
		}
		// ADD FLAGS
		if(!BalloonSound) flags |= 0x10;
		if(BalloonUnicode){ unicode_cnv = true; }
	
		String title   	  = BalloonTitle;
		String message 	  = BalloonMessage;
		// With nIcons at 1, a task of 2, 3 or 4 gives an icon index of 1 to 3, and this check
		// sends it back to icon 0.
		WindowsTrayIcon ticon = getIcon(icon < nIcons ? icon : 0);

		try {
			// Set flag for unicode conversion
			WindowsTrayIcon.enableUnicodeConversion(2, unicode_cnv);
			// Now create or update balloon
			ticon.showBalloon(message, title, timeout, flags);
		} catch (TrayIconException e2) {
			// A failed balloon is only logged. The stored parameters stay set, so a later
			// showBalloonBox call tries again with the same values.
			System.out.println("[Error showing balloon box]");
		}	
	}

	/**
	 * i must be below nIcons, because m_Icon has exactly that many slots.
	 */
	public WindowsTrayIcon getIcon(int i){
		return m_Icon[i].getIcon();
	}
	public Image getIconImage(int i){
		return m_Icon[i].getImage();
	}
	/**
	 * Called from ConsoleTrayIconButton whenever an icon is toggled. Until the balloon dialog has
	 * been opened once, there is nothing to update.
	 */
	public void updateBalloonButtons(){
		if(m_Balloon != null){
			m_Balloon.updateButtons();
		}
	}

	public void updatePopup(){
		System.out.println("updatePopup");
	}

	private class WindowsMessageCallback implements TrayIconCallback {
		public int callback(int param)
		{
			// We get this call when another instance of this class is created;
			// the window is shown in this case
			System.out.println("#instance started (param: " + param + ")");
			setVisible(true);
			toFront();
			requestFocus();
			
			// The value returned here goes back to the process that sent the message;
			// createConsoleTrayIcon and main treat any result other than -1 as an instance already
			// running.
			return 0x10e1;
		}
	}

	private class ExitListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent evt) 
		{			
			doExit(); 
		}
	}
	
	/**
	 * Installed by the constructor for the window's close button.
	 */
	public class WindowClosingListener extends WindowAdapter 
	{
		public void windowClosing(WindowEvent e) 
		{
			System.out.println("$WindowClosingListener");
			doHide ( true );
		}
	}
	/**
	 * These three listeners are attached only by makePopup, which already needs a non-null
	 * manager.
	 */
	private class MissedCallsListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			System.out.println("#TrayIcon:MissedCalls");
			consoleManager.viewMissedCalls();
		}
	}
	private class RecentCallsListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			System.out.println("#TrayIcon:RecentCalls");
			consoleManager.viewRecentCalls();
		}
	}
	private class VoiceMailListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			System.out.println("#TrayIcon:VoiceMail");
			consoleManager.invokeVoiceMail();
		}
	}

	/**
	 * Missed calls take priority over recent calls. If neither is allowed, nothing happens. With
	 * no consoleManager (the tray alone) it opens the information box instead.
	 */
	private class ViewListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent evt) 
		{
			System.out.println("[About selected].");
			if ( consoleManager == null ) {
				ConsoleInformationBox box = new ConsoleInformationBox(ConsoleTrayIcon.this);
				centerDialog(box);
				box.setVisible(true);
				return;
			}
			boolean allowPane = consoleManager.isMissedCallsAllowed() ;
			boolean allowHist = consoleManager.isRecentCallsAllowed() ;
			
			System.out.println("§§allowPane:" + allowPane + "|allowHist:" + allowHist + "|" ) ;
			if ( allowPane )
				consoleManager.viewMissedCalls() ;
			else if ( allowHist )
				consoleManager.viewRecentCalls() ;
		}
	}

	/**
	 * The path is built by plain concatenation: resURL, then "images", the platform separator, and
	 * the given name. The name keeps its own forward slashes, as in "tray/task1.gif".
	 */
	public static Image loadImage(String fileName)
	{
		 return Toolkit.getDefaultToolkit().getImage(ConsoleManager.resURL 
													+ "images" + File.separator + fileName);
	
	}
	/**
	 * Tray icons are removed before the manager's pre-exit hook runs. System.exit never returns,
	 * so nothing after it in the caller executes.
	 */
	public void doExit()
	{
		System.out.println("TrayIcon.doExit");
		WindowsTrayIcon.cleanUp();
		if ( consoleManager != null ) consoleManager.performBeforeExit() ;	// alone: nothing to save
		// Kill application
		System.exit(0);
	}
	/**
	 * Same steps as showBalloonDialog: the dialog is created lazily once and then reused.
	 */
	private class BalloonListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent evt) 
		{
			System.out.println("[Balloon selected].");
			if(m_Balloon == null){
				m_Balloon = new ConsoleBalloonBox(ConsoleTrayIcon.this);				
				centerDialog(m_Balloon);
			};
			m_Balloon.updateButtons();
			m_Balloon.setVisible(true);
		}
	}	
	/**
	 * The mask is a bit set, so one event can carry several bits. Each bit is tested on its own: 1
	 * shown, 2 hidden, 8 timed out, 4 clicked, and a click also calls updatePopup.
	 */
	private class BalloonMessageListener implements TrayBalloonListener {
		public void balloonChanged(TrayBalloonEvent evt) {
			if((evt.getMask() & 1) != 0)
				System.out.println("B:shown");
			if((evt.getMask() & 2) != 0)
				System.out.println("B:hidden");
			if((evt.getMask() & 8) != 0)
				System.out.println("B:timeout");
			if((evt.getMask() & 4) != 0){
				updatePopup();
				System.out.println("B:clicked");
			}
		}
	}
	private class FlashListener implements ActionListener 
	{
		public void actionPerformed(ActionEvent evt) 
		{
			System.out.println("[Flash window].");
			try {		
				WindowsTrayIcon.flashWindow(ConsoleTrayIcon.this);
			} catch(TrayIconException e) {
				System.out.println("Flash window not supported on this platform");
			}
		}
	}
	/**
	 * If the Windows look and feel cannot be loaded, the exception is swallowed and the current
	 * look and feel remains.
	 */
	public static void setLookAndFeel()
	{
		try {
			// Use this class as the Look & Feel
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

		} catch (Exception e1) {
		}

	}
	
	/**
	 * With from_menu true it always brings the window forward. Otherwise only the "Left" action
	 * command toggles visibility, and any other command is ignored.
	 */
	private class RestoreListener implements ActionListener 
	{
		protected boolean from_menu = false;
		
		public RestoreListener(boolean fromMenu)
		{
			from_menu = fromMenu;
		}
		public void actionPerformed(ActionEvent evt) 
		{ 
			if(from_menu){
				setVisible(true);
				toFront();
				requestFocus();
			} 
			else if(evt.getActionCommand().equals("Left")){
					
				if(!isVisible()){
					// Restore if it is hidden
					setVisible(true);
					toFront();
					requestFocus();
				}
				else{
				    System.out.println("$RestoreListener");
					// Hiding goes through doHide(false), so the window stays up without exiting
					// when no tray icon is visible.
					doHide(false);
				}
			}
		}
	}	
	/**
	 * Enabled states are read from guiCore only while the popup is being built. A later change in
	 * those flags shows only after doUpdateTrayMenu builds a new popup.
	 */
	public TrayIconPopup makePopup()
	{
		// Create popup and add items
		TrayIconPopup popup = new TrayIconPopup();
		// This local variable shadows the item field. The first and last entries are therefore not
		// stored in the array.
		TrayIconPopupSimpleItem item = new TrayIconPopupSimpleItem("&Dispositivos");
		item.setDefault(true);
		item.addActionListener(new RestoreListener(true));
		popup.addMenuItem	  (item);

			// Separator
		popup.addMenuItem	  (new TrayIconPopupSeparator());

		this.item[1] = new TrayIconPopupSimpleItem("&LLamadas perdidas");
		this.item[1].addActionListener(new MissedCallsListener());
		this.item[1].setEnabled(consoleManager.guiCore.enableMissedCalls);
		popup.addMenuItem(this.item[1]);
		
		this.item[2] = new TrayIconPopupSimpleItem("&Historial");
		this.item[2].addActionListener(new RecentCallsListener());
		this.item[2].setEnabled(consoleManager.guiCore.enableRecentCalls);
		popup.addMenuItem(this.item[2]);
		
		// Separator
		popup.addMenuItem(new TrayIconPopupSeparator());
		
		this.item[3] = new TrayIconPopupSimpleItem("&Voice Mail");
		this.item[3].addActionListener(new VoiceMailListener());
		this.item[3].setEnabled(consoleManager.guiCore.enableVoiceMail);
		popup.addMenuItem(this.item[3]);

		// Separator
		popup.addMenuItem	  (new TrayIconPopupSeparator());

		item = new TrayIconPopupSimpleItem("&Salir");
		item.addActionListener(new ExitListener());
		popup.addMenuItem	  (item);

		return popup;
	}

	public void setFlashingWindow ( ){
		System.out.println("#setFlashingWindow");
		try {		
			WindowsTrayIcon.flashWindow(this);
		} catch(TrayIconException e) {
			System.out.println("Flash window not supported on this platform");
		}

	}

	/**
	 * Labels come from ConsoleTrayCore.get by index. The test submenu demonstrates items driving
	 * each other through SwingChangeMListener.
	 */
	public SwingTrayPopup makeSwingPopup()
	{
		SwingTrayPopup popup = new SwingTrayPopup();
		JMenuItem item;
		
		item = new JMenuItem (ConsoleTrayCore.get(0),
								new ImageIcon(loadImage("tray/task1.gif")));
		item.addActionListener(new RestoreListener(true));
		popup.add(item);
		item = new JMenuItem(ConsoleTrayCore.get(1),
								new ImageIcon(loadImage("tray/trayAbout.gif")));
		item.addActionListener(new ViewListener());
		popup.add(item);
		item = new JMenuItem (ConsoleTrayCore.get(8),
								new ImageIcon(loadImage("tray/trayBalloon.gif")));
		item.addActionListener(new BalloonListener());		
		popup.add	  (item);
		item = new JMenuItem ( ConsoleTrayCore.get(9),
								new ImageIcon (loadImage("tray/trayBattery.gif") ) ) ;
		item.addActionListener( new FlashListener() ) ;	
		popup.add	  ( item ) ;
		
		JMenu sub = new JMenu(ConsoleTrayCore.get(2));
		JCheckBoxMenuItem test = new JCheckBoxMenuItem(ConsoleTrayCore.get(3));

		test.setEnabled(false);
		sub.add(test);
		sub.addSeparator();
		JCheckBoxMenuItem ena = 
			new JCheckBoxMenuItem(ConsoleTrayCore.get(4));
		// Now, test menu is enabled switching this one
		ena.addItemListener(new SwingChangeMListener(test, ENABLE_ITEM));
		// The listener is added before the state is set, so this call fires it and enables the
		// initially disabled test item.
		ena.setState(true);
		sub.add(ena);
		JCheckBoxMenuItem bold = new JCheckBoxMenuItem(ConsoleTrayCore.get(5));
		bold.addItemListener(new SwingChangeMListener(test, BOLD_ITEM));
		bold.setEnabled(false);

		sub.add(bold);
		JCheckBoxMenuItem check = new JCheckBoxMenuItem(ConsoleTrayCore.get(6));
		// Show test menu checked
		check.addItemListener(new SwingChangeMListener(test, CHECK_ITEM));
		// check and test mirror each other. When one changes, the listener sets the other to the
		// same value; that second item then fires back a state equal to the first item's current
		// one, which raises no further event, so the chain stops after one round.
		test.addItemListener(new SwingChangeMListener(check, CHECK_ITEM));
		sub.add(check);
		popup.add(sub);
		popup.addSeparator();
		item = new JMenuItem(ConsoleTrayCore.get(7));
		item.addActionListener(new ExitListener());
		popup.add(item);
		return popup;
	}

	/**
	 * The window is hidden only if at least one tray icon is visible. For example, if the icon
	 * checkbox has been cleared, visible stays true, the window remains shown, and with exitOnFail
	 * the application exits.
	 */
	public void doHide(boolean exitOnFail)
	{
		System.out.println("[Hide selected].");
		// I only hide if there's an icon in the systray
		boolean visible = true;
		for(int k=0; k<nIcons; k++)
			if(m_Icon[k].testVisible())
				visible = false;
		// Hide/show main window
		setVisible(visible);

		if(visible) {
			System.out.println("[Hide works only when there's an icon in the system tray].");
			// If could not hide, kill application
			if(exitOnFail) doExit();
		}
	}
	
	/**
	 * Each icon gets a freshly built popup, which rereads the enable flags from guiCore.
	 */
	public void doUpdateTrayMenu()
	{
		for(int i = 0; i < nIcons; i++){
			m_Icon[i].setPopup(makePopup());
		}
	}
	
	/**
	 * The window must already have its size, as after pack(). For example, a screen of 1920x1080
	 * and a dialog of 400x300 give a location of (760, 390), while an unsized window would put its
	 * corner at the centre.
	 */
	public static void centerDialog ( Window frame )
    {
        Dimension dialogSize = frame.getSize( );
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize( );
        frame.setLocation( ( screenSize.width / 2 ) - ( dialogSize.width  / 2 ),
                           ( screenSize.height / 2 ) - ( dialogSize.height  / 2 ) );
	}

	/**
	 * Acts on the static instance rather than this. The window's right edge is placed at the
	 * manager frame's x, and its top 25 pixels below the frame's top. A frame at (500,200) with a
	 * window width of 300 gives (200,225).
	 */
	public void moveTrackingRelativeTo()
	{
		final int X_OFFSET = 0 ;
		final int Y_OFFSET = -25 ;
		
		int x = consoleManager.getFrame().getX() ;
		int y = consoleManager.getFrame().getY() ;
		if ( consoleTrayIcon != null )
			consoleTrayIcon.setLocation ( x - (X_OFFSET + consoleTrayIcon.getSize().width), y - Y_OFFSET ) ;
	}
	
	public static void createConsoleTrayIcon(ConsoleManager cm)
	{
		try {
			String appName = "ConsoleTray";
			// A result other than -1 means an earlier process answered this message, so this one
			// returns without creating a second icon.
			long result = WindowsTrayIcon.sendWindowsMessage(appName, 1234);
			if(result != -1){
				System.out.println("#already running instance [" + appName + "]" );
				return ;
			}
			WindowsTrayIcon.initTrayIcon(appName);
			consoleTrayIcon = new ConsoleTrayIcon( cm );	
			
			consoleTrayIcon.moveTrackingRelativeTo() ;		
			// The window starts hidden, which leaves the tray icon as the only visible entry
			// point.
			consoleTrayIcon.setVisible(false);
			ConsoleCore.TraceInfo.trace(ConsoleCore.T_METHOD, "#createConsoleTrayIcon" );
			
		} catch(TrayIconException e) {
			System.out.println("§Error: " + e.getMessage());
		} catch(InterruptedException e) {
			System.out.println("§Error: " + e.getMessage());
		}

	}
	/**
	 * args needs at least five entries: task, icon, title, message and timeout marker, with the
	 * first two parsed as integers. For example, {"2","3","T","M",null} gives icon 0, flags 3|0x10
	 * = 0x13 and a 10000 ms timeout.
	 */
	public static void updateConsoleTrayIcon( String[] args ){
		if ( consoleTrayIcon != null )
		{
			int bk = Integer.parseInt(args[0]) ;
			int bi = Integer.parseInt(args[1]) ;
			consoleTrayIcon.setBalloonParameters(bk, bi, args[2], args[3], args[4] );
			consoleTrayIcon.showBalloonBox();
		}
	}
	public static void hideConsoleTrayIcon()
	{
		
	}

	/**
	 * Copies the source item's selection onto m_Item. Only ENABLE_ITEM, which toggles enabled, and
	 * CHECK_ITEM, which toggles the check, have any effect.
	 */
	private class SwingChangeMListener implements ItemListener {
		protected JCheckBoxMenuItem m_Item;
		protected int m_Change;
		
		public SwingChangeMListener(JCheckBoxMenuItem item, int change){
			m_Item = item;
			m_Change = change;
		}
		public void itemStateChanged(ItemEvent e) 
		{
			boolean value = (e.getStateChange() == ItemEvent.SELECTED);
			switch(m_Change){
			case ENABLE_ITEM:
				m_Item.setEnabled(value);
				break;
			case BOLD_ITEM:
				break;
			case CHECK_ITEM:
				m_Item.setState(value);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only logs clicks; the window's real show and hide behaviour runs through the action
	 * listeners.
	 */
	public class TestMouseListener extends MouseAdapter 
	{
		public void mouseClicked(MouseEvent e) 
		{
			e.getClickCount();
		}
		public void mouseEntered(MouseEvent e) {
		}
		public void mouseReleased(MouseEvent e) {
		}		
		public void mouseExited(MouseEvent e) {
		}		

		public void mousePressed(MouseEvent evt) {
			// Check if it's a left double-click
		    if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0
			&& evt.getClickCount() == 2) 
			System.out.println("[Tray icon double clicked].");
		    // Right button pressed
		    if ((evt.getModifiers() & 8) != 0) {
				System.out.println("§rightClick");
			}
		}
	}


	/**
	 * Runs standalone with no manager, with the Swing popup on its icon (its handlers work
	 * without one). The local variable leaves the static consoleTrayIcon null.
	 */
	public static void main(String[] args) 
	{
		try { 
			
			String appName = "ConsoleTray";
			long result = WindowsTrayIcon.sendWindowsMessage(appName, 1234);
			if(result != -1){
				System.out.println("#already running static [" + appName + "](ret:" + result + ")");
				return;
			}
			WindowsTrayIcon.initTrayIcon(appName);
			ConsoleTrayIcon consoleTrayIcon = new ConsoleTrayIcon();	
			// The Swing popup is attached here because all of its handlers work without a manager.
			consoleTrayIcon.m_Icon[0].setSwingPopup(consoleTrayIcon.makeSwingPopup());

			// The window is centred while hidden, so a later left click shows it in the middle of
			// the screen.
			centerDialog ( consoleTrayIcon ) ;
			consoleTrayIcon.setVisible(false);
		} catch(TrayIconException e) {
			System.out.println("Error: " + e.getMessage());
		} catch(InterruptedException e) {
			System.out.println("Error: " + e.getMessage());
		}
	}
}
