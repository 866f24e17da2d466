/*
 * Builds a scrollable panel of console options that read and change the static configuration held
 * in ConsoleCore. The constructor snapshots each stored parameter into initialValue, then calls
 * the option* factories, each returning a control with its own listener. Checkbox and
 * tab-placement changes, apart from parameters 20 and 21, funnel into setParameterModifiedValues,
 * which sets a ui_behaviour flag, refreshes the live console through ConsoleManager when one
 * exists, then writes and saves the value. Buttons open dialogs for voicemail, camera, license
 * server, PBX, flexible number and forwarding programming; the forwarding settings are packed into
 * two bytes, sent to the PBX and read back for comparison.
 */
package core2;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Panel with the console configuration options.
 */

public class ConsoleOptionPane extends ConsoleModule {
	private static final long serialVersionUID = 1L;
	/**
	 * Passed to the superclass constructor as the module's resource title. Because it is static
	 * and read during construction, main has to swap it to the off-line variant before it creates
	 * the panel.
	 */
	static String resourceTitle = "ConsoleOptionPane";
	/**
	 * The running console, or null when the panel is started on its own from main. Many handlers
	 * test it for null and then only touch ConsoleCore, skipping any refresh of the live windows.
	 */
	ConsoleManager consoleManager;
	/**
	 * Indexed by parameter number. A slot holds a checkbox only after optionConfigParameter (or
	 * optionConfigParameter03) has built it; until then it is null. forceHotelUnnamedRegisters and
	 * updateOptions index straight into slots 12, 24, 28 and 31, so those checkboxes must be built
	 * before those methods run.
	 */
	JCheckBox[] cbConfigParameter = new JCheckBox[ConsoleCore.PARAMETERS_MAX];
	/**
	 * Start-up snapshot filled by getParameterInitialValues: true for any stored value other than
	 * "0". It only seeds each control's first state and is not written again after that, so later
	 * changes live in the controls and in paramCore.
	 */
	boolean[] initialValue = new boolean[ConsoleCore.PARAMETERS_MAX];
	/**
	 * Dedicated checkboxes for the per-parameter factory methods. Checkboxes 20 and 21 start
	 * unticked whatever was stored, because their factories pass false rather than an initialValue
	 * entry.
	 */
	JCheckBox cbConfigParameter05, cbConfigParameter10, cbConfigParameter16, cbConfigParameter20, cbConfigParameter21;
	JPanel pnOperationMode;
	/**
	 * Kept as fields so that updateOptions(22) can later force the normal mode and lock the hotel
	 * button when the PBX does not allow hotel operation.
	 */
	JRadioButton rbNormal, rbHotelero;
	JLabel lbTabPlacement;
	JComboBox<String> cmTabPlacement;
	JPanel pnTabPlacement;
	/**
	 * The forwarding dialog shares these flags with its listeners, with updateControls and with
	 * processOptions. They live on the outer object, so their values carry over from one opening
	 * of the dialog to the next.
	 */
	boolean bEnableChangeNumber = false;
	boolean bEnableDesvio = false;
	/**
	 * Text of the flexible number last picked in the destination combo. It is null until the
	 * combo's listener fires; while it is null, validateDesvios and processOptions fall back to
	 * row 0 of nro_internos.
	 */
	String vInternoDestino = null;
	boolean bDesvioEnOcupado = false;
	boolean bDesvioPorNoAtendido = false;
	boolean bDesvioInmediato = false;
	boolean bEnableDND = false;
	boolean bEnableTonoAviso = false;
	boolean bEnableDISA = false;
	/**
	 * Mirrors ui_behaviour.setHotelOperationMode. Only the two operation-mode radio listeners
	 * write it.
	 */
	boolean bHotelOperationMode = false;


    /**
     * Runs the panel as a standalone off-line configuration tool. The order of steps matters: the
     * resource title, the platform and configMode must all be set before construction, because the
     * constructor reads configMode to decide whether to load the environment.
     */
    public static void main(String[] args) {
		resourceTitle = "ConsoleOptionPaneOffLine";
		if (System.getProperty("os.name").startsWith("Linux"))	// platform first: the user files' paths are built from it
			ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
		ConsoleCore.configMode = true;	// alone, as from Config off-line: the constructor loads the environment
        // A null manager makes every handler that checks for one skip the live-console refreshes,
        // so changes reach only ConsoleCore and its saved configuration.
        ConsoleOptionPane consoleOptionPane = new ConsoleOptionPane(null);
		consoleOptionPane.mainImpl();
        // The frame is hidden while its icon and position change and is shown again afterwards, so
        // it first appears already centred and with its icon.
        consoleOptionPane.frame.setVisible(false);
        // The icon path is built by plain string concatenation onto ConsoleManager.resURL.
        String iconPath = ConsoleManager.resURL + "images/tray/task1.gif";
        ImageIcon img = new ImageIcon(iconPath, "");
        consoleOptionPane.frame.setIconImage(img.getImage());
        // With a null argument, setLocationRelativeTo centres the window on the screen.
        consoleOptionPane.frame.setLocationRelativeTo(null);
        consoleOptionPane.frame.setVisible(true);
    }

    public ConsoleOptionPane(ConsoleManager consoleMgr) {
        super(consoleMgr, resourceTitle, "desktop/dt003.gif");
		consoleManager = consoleMgr;
		// This instance exists only to load the environment when running in config mode. The panel
		// itself reads the static members of ConsoleCore.
		ConsoleCore consoleCore = new ConsoleCore();
        if(true == ConsoleCore.configMode)
        	consoleCore.getConsoleCoreEnvironment();
		// Must run before any control is built, because every factory below takes its starting
		// state from initialValue.
		getParameterInitialValues();
        //- demo panel -----------------------------------------------------------------
        JPanel pane1 = getDemoPanel();
		// Vertical column of titled groups, separated by rigid gaps. It is wrapped in a scroll
		// pane at the end so the whole list stays reachable in a small window.
		JPanel bp = new JPanel();
		bp.setLayout(new BoxLayout(bp, BoxLayout.Y_AXIS));
		bp.add(Box.createRigidArea(VGAP10));

        //- environment options
		int rows_graph_env = 0;
		// A row count of 0 makes GridLayout add as many rows as there are components, in one
		// column, so options can be added to this group without adjusting the count.
		JPanel bp1 = new JPanel(new GridLayout(rows_graph_env,1));
		bp1.setBorder(BorderFactory.createTitledBorder("Entorno Gráfico Operativo"));
		// The order of the add calls sets the order on screen; parameter numbers need not be
		// consecutive.
		bp1.add(optionConfigParameter(1));
		bp1.add(optionConfigParameter(2));
		bp1.add(optionConfigParameter(7));
		bp1.add(optionConfigParameter(3));
		bp1.add(optionConfigParameter(4));
		bp1.add(optionConfigParameter(5));
		bp1.add(optionConfigParameter(9));
		bp1.add(optionConfigParameter(25));
		bp1.add(optionConfigParameter(29));
		bp1.add(optionConfigParameter(30));
		bp.add(bp1);
		bp.add(Box.createRigidArea(VGAP15));

		//presentation options
		JPanel bp4 = new JPanel(new GridLayout(5,1));
		bp4.setBorder(BorderFactory.createTitledBorder("Contexto Visual"));
		bp4.add(optionConfigParameter(10));
		// Parameter 8 is shown as a two-entry combo box instead of a checkbox, but it is saved
		// through the same handler.
		bp4.add(optionTabPlacement());
		bp4.add(optionConfigParameter(6));
		bp4.add(optionConfigParameter(16));
		bp4.add(optionConfigParameter(26));
		bp.add(bp4);
		bp.add(Box.createRigidArea(VGAP15));

        //- panel console
		JPanel bp2 = new JPanel(new GridLayout(6,1));
		bp2.setBorder(BorderFactory.createTitledBorder("Panel Consola"));
		bp2.add(optionConfigParameter(15));
		bp2.add(optionConfigParameter(17));
		bp2.add(optionConfigParameter(18));
		bp2.add(optionConfigParameter(11));
		// Checkbox 12 has to exist before the operation-mode group below is built, because
		// optionConfigParameter22 calls updateOptions(22), which reaches into slot 12.
		bp2.add(optionConfigParameter(12));
		bp2.add(optionConfigParameter(19));
		bp.add(bp2);
		bp.add(Box.createRigidArea(VGAP15));

        //- extended panel
		JPanel bp3 = new JPanel(new GridLayout(2,1));
		bp3.setBorder(BorderFactory.createTitledBorder("Panel Extendido"));
		// Parameters 13 and 14 are built disabled by optionConfigParameter, so they only display
		// their stored state.
		bp3.add(optionConfigParameter(13));
		bp3.add(optionConfigParameter(14));
		bp.add(bp3);
		bp.add(Box.createRigidArea(VGAP15));

        //- content dispatching options
		JPanel bp6 = new JPanel(new GridLayout(5,1));
		bp6.setBorder(BorderFactory.createTitledBorder("Control y Administración de Contenidos"));
		// Parameters 20 and 21 use their own factories. Those only set a ui_behaviour flag in
		// memory and are not written to paramCore or saved.
		bp6.add(optionConfigParameter20());
		bp6.add(optionConfigParameter21());
		// The rigid area takes up one grid cell and acts as a spacer between the filter options
		// and the history buttons.
		bp6.add(Box.createRigidArea(VGAP5));
		bp6.add(optionBackupCallHistory());
		bp6.add(optionClearCallHistory());
		bp.add(bp6);
		bp.add(Box.createRigidArea(VGAP15));

		//programming options
		JPanel bp7 = new JPanel(new GridLayout(5,1));
		bp7.setBorder(BorderFactory.createTitledBorder("Programación del Interno"));
		bp7.add(optionChangeNumber());
		bp7.add(optionConfigMiInterno());
		bp7.add(optionChangePBX());
		bp7.add(optionChangeNLSHost());
		// Building parameter 28 runs updateOptions(28), which may untick it and save false at once
		// if the PBX does not allow a proxy server.
		bp7.add(optionConfigParameter(28));
		bp.add(bp7);
		bp.add(Box.createRigidArea(VGAP15));

		//operation mode
		JPanel bp8 = new JPanel(new GridLayout(3,1));
		bp8.setBorder(BorderFactory.createTitledBorder("Modo de Operación"));
		bp8.add(optionConfigOffLine());
		// The operation mode is a pair of radio buttons rather than one checkbox, and its factory
		// runs updateOptions(22) right away.
		bp8.add(optionConfigParameter22());
		bp8.add(optionRequestLicense());
		bp.add(bp8);
		bp.add(Box.createRigidArea(VGAP15));

		//VoiceMail options
		JPanel bp9 = new JPanel(new GridLayout(3,1));
		bp9.setBorder(BorderFactory.createTitledBorder("Correo de voz (VoiceMail)"));
		// Parameters 24 and 31 are checked against what the PBX allows as soon as they are built,
		// and are disabled when it does not.
		bp9.add(optionConfigParameter(24));
		bp9.add(optionChangeVMPassword());
		bp9.add(optionChangeVMHost());
		bp.add(bp9);
		bp.add(Box.createRigidArea(VGAP15));

		//Camera options
		JPanel bp11 = new JPanel(new GridLayout(6,1));
		bp11.setBorder(BorderFactory.createTitledBorder("Cámara de video"));
		bp11.add(optionConfigParameter(31));
		bp11.add(optionChangeCameraHost());
		bp11.add(optionConfigParameter(35));
		bp11.add(optionConfigParameter(32));
		bp11.add(optionConfigParameter(33));
		bp11.add(optionConfigParameter(34));
		bp.add(bp11);
		bp.add(Box.createRigidArea(VGAP15));

		//runtime environment options
		JPanel bp10 = new JPanel(new GridLayout(2,1));
		bp10.setBorder(BorderFactory.createTitledBorder("Entorno de Ejecución (JRE)"));
		// Parameters 27 and 36 also store user preferences when they change (see
		// setParameterModifiedValues), not only the parameter table.
		bp10.add(optionConfigParameter(27));
		bp10.add(optionConfigParameter(36));
		bp.add(bp10);
		bp.add(Box.createRigidArea(VGAP15));

		// The whole column goes into a scroll pane so every group stays reachable in a small
		// window.
		pane1.add(new JScrollPane(bp));
    }

    /**
     * Builds the frame used for this panel. Closing it ends the whole application, and each window
     * state change is printed to standard output.
     */
    public JFrame createFrame() {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        frame.addWindowStateListener(new WindowStateListener() {
            @Override
            public void windowStateChanged(WindowEvent evt) {
                System.out.println(evt.toString());
            }
        });
        return frame;
    }

	/**
	 * Turns each stored valueText into a boolean: "0" gives false and any other string gives true.
	 * For example, "1" and "2" both give true. If an entry throws, for instance because it is
	 * null, the loop stops there; that entry and every later one keep Java's default of false.
	 */
	public void getParameterInitialValues() {
		try {
			for(int i=0; i<ConsoleCore.PARAMETERS_MAX; i++) {
				if(ConsoleCore.paramCore[i].valueText.equals("0"))
					initialValue[i] = false;
				else
					initialValue[i] = true;
			}	
		}
		catch (Exception ex) {
			System.out.println("Exception.getParameterInitialValues:|" + ex.getMessage() + "|");
		}
	}
    
    /**
     * Central handler for option changes. It first sets the matching ui_behaviour flag and, when a
     * console is running, refreshes the affected part of it. It then writes "1" or "0" into
     * paramCore[index], saves the parameters, traces the change, and warns about a restart for 26.
     * An index with no case of its own still reaches the write and the save, so the index must be
     * within paramCore.
     */
    public void setParameterModifiedValues(int index, boolean bValue) {
    	switch(index) {
	    	case 10:
	    		ConsoleCore.ui_behaviour.frameAlwaysOnTop = bValue;
	    		break;
	    	case 1:
	    		ConsoleCore.ui_behaviour.showMenuBar = bValue;
	    		if(consoleManager != null) {
		    		consoleManager.setShowMenuBar();
		    		consoleManager.updateMenuBar();
		    		consoleManager.updatePane();    			
	    		}
	    		break;
	    	case 2:
	    		ConsoleCore.ui_behaviour.showLineBar = bValue;
	    		if(consoleManager != null) {
		    		consoleManager.setShowLineBar();
		    		consoleManager.updateLineBar();
		    		consoleManager.updatePane();       			
	    		}
	    		break;
	    	case 3:
	    		ConsoleCore.ui_behaviour.showStatusBar = bValue;
	    		if(consoleManager != null) {
		    		consoleManager.setShowStatusBar(bValue); 
		    		consoleManager.updateStatusBar();
		    		consoleManager.updatePane();       			
	    		}
	    		break;
	    	case 7:
	    		ConsoleCore.ui_behaviour.showToolBar = bValue;
	    		if(consoleManager != null) {
		    		consoleManager.setShowToolBar(bValue);
		    		consoleManager.updateToolBar();
		    		consoleManager.updatePane();    			 
	    		}
	    		break;
	    	case 8:
	    		ConsoleCore.ui_behaviour.showTabPlacement = bValue;
	    		if(consoleManager != null) {
	    			// The boolean is turned into a placement code before it is passed on: true
	    			// becomes 2 and false becomes 0. These match combo entries 1 and 0 in
	    			// optionTabPlacement.
	    			int flag = bValue ? 2 : 0;
	    			consoleManager.setTabPlacement(flag);
	    			consoleManager.updateTabbedPane();
	    		}
	    		break;
	    	case 4:
	    		ConsoleCore.ui_behaviour.showToolTips = bValue;
	    		if(consoleManager != null) {
		    		consoleManager.setShowToolTipMenu(bValue);
	    		}
	    		break;
	    	case 5:
	    		ConsoleCore.ui_behaviour.showFilterArea = bValue;
	    		if(consoleManager != null) {
		    		// demo0 is cast to ConsoleTablePane, so the manager's first module must be the
		    		// table pane for this refresh to work.
		    		ConsoleTablePane tablePane =  (ConsoleTablePane) consoleManager.demo0;
		    		tablePane.updateTablePane();			
	    		}
	    		break;
	    	case 6:
	    		ConsoleCore.ui_behaviour.showSplashScreen = bValue;
	    		break;
	    	case 23:
	    		ConsoleCore.ui_behaviour.setTransparentMask = bValue;
	    		// Cases 23, 27, 28 and 36 also call setUserPreferences, which stores user
	    		// preferences in addition to the parameter save that follows the switch.
	    		ConsoleCore.setUserPreferences();
	    		break;
	    	case 9:
	    		ConsoleCore.ui_behaviour.showNotificationWindow = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.setShowNotificationWindow();
	    		}
	    		break;
	    	case 30:
	    		ConsoleCore.ui_behaviour.setConnectionInfo = bValue;
	    		break;
	    	case 15:
	    		ConsoleCore.ui_behaviour.showColumnNames = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.updateTablePaneShowColumnNames();
	    		}
		    	break;
	    	case 16:
	    		ConsoleCore.ui_behaviour.showMinRowHeight = bValue;
	    		if(consoleManager != null) {
	        		ConsoleTablePane tablePane =  (ConsoleTablePane) consoleManager.demo0;
	        		tablePane.updateTablePane();	    			
	    		}
	    		break;
	    	case 17:
	    		ConsoleCore.ui_behaviour.showVerticalLines = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.updateTablePaneShowVerticalLines();
	    		}
		    	break;
	    	case 18:
	    		ConsoleCore.ui_behaviour.showHorizontalLines = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.updateTablePaneShowHorizontalLines();
	    		}
		    	break;
	    	case 19:
	    		ConsoleCore.ui_behaviour.showTextColorOnly = bValue;
	    		if(consoleManager != null) {
	    			ConsoleTablePane tablePane =  (ConsoleTablePane) consoleManager.demo0;
	    			tablePane.createStatus();
	    		}
	    		break;
	    	case 36:
	    		ConsoleCore.ui_behaviour.setProcessViewer = bValue;
	    		ConsoleCore.setUserPreferences();
	    		break;
	    	case 11:
	    		ConsoleCore.ui_behaviour.showAllRegisters = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.setShowAllRegisters();
	    		}
		    	break;
	    	case 13:
	    		ConsoleCore.ui_behaviour.showControlColumn = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.setShowControlColumn();
	    		}
		    	break;
	    	case 27:
	    		ConsoleCore.ui_behaviour.setExceptionManager = bValue;
	    		ConsoleCore.setUserPreferences();
	    		break;
	    	case 12:
	    		ConsoleCore.ui_behaviour.showUnnamedRegisters = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.setShowUnnamedRegisters();
	    		}
		    	break;
	    	case 14:
	    		ConsoleCore.ui_behaviour.showAreaColumn = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.setShowAreaColumn();
	    		}
		    	break;
	    	case 22:
	    		ConsoleCore.ui_behaviour.setHotelOperationMode = bValue;
	    		// Choosing hotel mode calls back into this method for parameter 12. Parameter 12
	    		// is therefore saved as true before parameter 22 finishes its own save below.
	    		// Choosing normal mode only unlocks checkbox 12.
	    		forceHotelUnnamedRegisters(bValue);
	    		if(consoleManager != null) {
	    			consoleManager.setConsoleOperationMode();
	    		}
	    		break;
	    	case 24:
	    		ConsoleCore.ui_behaviour.setVoiceMailAutoDetection = bValue;
	    		break;
	    	case 29:
	    		ConsoleCore.ui_behaviour.setGetUpOnPickUp = bValue;
	    		break;
	    	case 25:
	    		ConsoleCore.ui_behaviour.setGetUpOnAnswer = bValue;
	    		break;
	    	case 26:
	    		ConsoleCore.ui_behaviour.setDragAndDropAgenda = bValue;
	    		break;
	    	case 28:
	    		ConsoleCore.ui_behaviour.setProxyServerOnStartup = bValue;
	    		ConsoleCore.setUserPreferences();
	    		break;
	    	case 35:
	    		ConsoleCore.ui_behaviour.showCameraOnTake = bValue;
	    		break;
	    	case 32:
	    		ConsoleCore.ui_behaviour.showCameraOnDoorRing = bValue;
	    		break;
	    	case 33:
	    		ConsoleCore.ui_behaviour.showCameraOnRing = bValue;
	    		break;
	    	case 34:
	    		ConsoleCore.ui_behaviour.closeCameraOnScreen = bValue;
	    		break;
	    	case 31:
	    		ConsoleCore.ui_behaviour.setCameraView = bValue;
	    		if(consoleManager != null) {
	    			consoleManager.enableCameraItemOnInfoMenu();
	    		}
	    		break;
	    		// An index with no case, such as 20, gets no ui_behaviour change but is still
	    		// written and saved below.
	    		default:
	    	    	break;	    		
    	}

		// The value is written back in the same "0"/non-"0" form that getParameterInitialValues
		// reads on the next start.
		if(bValue)
			ConsoleCore.paramCore[index].valueText = "1";
		else
			ConsoleCore.paramCore[index].valueText = "0";

		// With a live console the manager does the saving; off-line, ConsoleCore saves by itself.
		if(consoleManager != null) {
			consoleManager.setConfigParameters();
		}
		else {
			ConsoleCore.setConfigParameters();
		}
		
		ConsoleCore.TraceInfo.trace(ConsoleCore.T_PARAMETER, "Parameter." + index + "=" + bValue);

		// The restart dialog appears only after the new value has been saved, so restarting the
		// console picks it up.
		if(index == 26) {
			System.out.println("restart required");
			JOptionPane.showMessageDialog(getDemoPanel(), "Esta nueva configuración\nrequiere reiniciar la consola\n", "Reinicio requerido", JOptionPane.WARNING_MESSAGE);
		}
    }
    
	/**
	 * Listener attached to each generic option checkbox. It remembers the parameter number and
	 * forwards the checkbox's new state to the outer handler. The source is cast to JCheckBox, so
	 * it may only be attached to checkboxes.
	 */
	class ChangeParameterAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		ConsoleManager consoleManager;
		int index;
		
		protected ChangeParameterAction(ConsoleManager consoleMgr, int idx) {
			super("ChangeParameter");
			consoleManager = consoleMgr;
			index = idx;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			boolean value = ((JCheckBox)(e.getSource())).isSelected();
	    	setParameterModifiedValues(index, value);
		}
		
	}
	
    /**
     * Creates the checkbox for one parameter. Its label comes from the resource key
     * ConsoleConfig.Parameter.<n> and its starting state from initialValue. It is stored in
     * cbConfigParameter[n], replacing any earlier box for that slot, and it carries a
     * ChangeParameterAction for that number.
     */
    public JCheckBox optionConfigParameter(int index) {
    	int idx = index;
    	
    	cbConfigParameter[idx] = new JCheckBox(getString("ConsoleConfig.Parameter." + String.valueOf(idx)), initialValue[idx]);
    	cbConfigParameter[idx].addActionListener(new ChangeParameterAction(consoleManager, idx));
    	cbConfigParameter[idx].setEnabled(true);
    if(idx==13 || idx==14) cbConfigParameter[idx].setEnabled(false);
    // In hotel mode, box 12 is shown ticked and locked. This only changes the display; nothing is
    // saved here.
    if(idx==12 && ConsoleCore.ui_behaviour.setHotelOperationMode) {
    	cbConfigParameter[idx].setSelected(true);
    	cbConfigParameter[idx].setEnabled(false);
    }
    // These parameters depend on PBX or runtime settings. The box is stored in its slot first so
    // that updateOptions can find it there.
    if(idx==28 || idx==24 || idx==31 || idx==36) updateOptions(idx);
    return cbConfigParameter[idx];
    }

    /**
     * Alternative builder for parameter 3. Its listener runs the common handler and then repeats
     * the status-bar refresh and the trace directly on consoleManager, so it expects a live
     * manager.
     */
    public JCheckBox optionConfigParameter03() {
    	cbConfigParameter[3] = new JCheckBox(getString("ConsoleConfig.Parameter.3"), initialValue[3]);
    	cbConfigParameter[3].addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JCheckBox) e.getSource()).isSelected();
    			setParameterModifiedValues(3, value);
    			ConsoleCore.TraceInfo.trace(ConsoleCore.T_PARAMETER, "Parameter.03=" + value);
    			consoleManager.setShowStatusBar(value); 
        		consoleManager.updateStatusBar();
        		consoleManager.updatePane();    			    			
    		}
    	});
    	return cbConfigParameter[3];
    }

    /**
     * Alternative builder for parameter 5. After the common handler it refreshes the table pane
     * again, reached through consoleManager.demo0, so it too needs a live manager.
     */
    public JCheckBox optionConfigParameter05() {
    	cbConfigParameter05 = new JCheckBox(getString("ConsoleConfig.Parameter.05"), initialValue[5]);
    	cbConfigParameter05.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JCheckBox) e.getSource()).isSelected();
    			setParameterModifiedValues(5, value);
    			ConsoleCore.TraceInfo.trace(ConsoleCore.T_PARAMETER, "Parameter.05=" + value);
        		ConsoleTablePane tablePane =  (ConsoleTablePane) consoleManager.demo0;
        		tablePane.updateTablePane();    		    			
    		}
    	});

    	cbConfigParameter05.setEnabled(true);
    	return cbConfigParameter05;
    }

    /**
     * Alternative builder for parameter 10. The always-on-top flag is set by the common handler;
     * the listener only adds a second trace.
     */
    public JCheckBox optionConfigParameter10() {
    	cbConfigParameter10 = new JCheckBox(getString("ConsoleConfig.Parameter.10"), initialValue[10]);
    	cbConfigParameter10.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JCheckBox) e.getSource()).isSelected();
    			setParameterModifiedValues(10, value);
    			ConsoleCore.TraceInfo.trace(ConsoleCore.T_PARAMETER, "Parameter.10=" + value);
    		}
    	});
    	
    	cbConfigParameter10.setEnabled(true);
    	return cbConfigParameter10;
    }

    /**
     * Sets only the in-memory caretPrefixFilter flag. The value is not written to paramCore, so
     * the checkbox starts unticked every time the panel is built.
     */
    public JCheckBox optionConfigParameter20() {
    	cbConfigParameter20 = new JCheckBox(getString("ConsoleConfig.Parameter.20"), false);
    	cbConfigParameter20.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JCheckBox) e.getSource()).isSelected();
    			ConsoleCore.ui_behaviour.caretPrefixFilter = value;
    			ConsoleCore.TraceInfo.trace(ConsoleCore.T_PARAMETER, "Parameter.20=" + ConsoleCore.ui_behaviour.caretPrefixFilter);
    		}
    	});
    	
    	cbConfigParameter20.setEnabled(true);
    	return cbConfigParameter20;
    }

    /**
     * Like parameter 20, this sets only the in-memory caseSensitivePrefixFilter flag and starts
     * unticked on each build.
     */
    public JCheckBox optionConfigParameter21() {
    	cbConfigParameter21 = new JCheckBox(getString("ConsoleConfig.Parameter.21"), false);
    	cbConfigParameter21.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JCheckBox) e.getSource()).isSelected();
    			ConsoleCore.ui_behaviour.caseSensitivePrefixFilter = value;
    			ConsoleCore.TraceInfo.trace(ConsoleCore.T_PARAMETER, "Parameter.21=" + ConsoleCore.ui_behaviour.caseSensitivePrefixFilter);
    		}
    	});
    	
    	cbConfigParameter21.setEnabled(true);
    	return cbConfigParameter21;
    }

    /**
     * true ticks box 12, locks it and saves 12 as true. false only unlocks the box: its tick and
     * its saved value stay as they were, so leaving hotel mode does not turn unnamed registers
     * off.
     */
    public void forceHotelUnnamedRegisters(boolean force) {
    	int idx=12;
    	if(force) {
    		cbConfigParameter[idx].setSelected(true);
    		cbConfigParameter[idx].setEnabled(false);
    		setParameterModifiedValues(idx, true);
    	}
    	else {
    		cbConfigParameter[idx].setEnabled(true);
    	}    	
    }

    /**
     * Builds the normal/hotel radio pair for parameter 22. The ButtonGroup keeps exactly one of
     * them selected, and the starting choice comes from initialValue[22]. Each listener acts only
     * when its own button becomes selected. It then updates the flag, saves through the common
     * handler and, with a live console, mirrors the choice into menu items miMode[2] and
     * miMode[3].
     */
    public JPanel optionConfigParameter22() { // hotel operation mode
    	int idx = 22;
    	
    	pnOperationMode = new JPanel(new GridLayout(2,1));
    	
    	rbNormal = new JRadioButton(getString("ConsoleConfig.Parameter."+String.valueOf(idx)+".0"));
    	rbHotelero = new JRadioButton(getString("ConsoleConfig.Parameter."+String.valueOf(idx)+".1"));
    	ButtonGroup group = new ButtonGroup();

    	if(initialValue[idx])
    		rbHotelero.setSelected(true);
    	else
    		rbNormal.setSelected(true);

    	//Register a listener for the radio buttons.
    	pnOperationMode.add(rbNormal);
    	rbNormal.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JRadioButton) e.getSource()).isSelected();
    			if(value) {
    				bHotelOperationMode = false;
    				ConsoleCore.ui_behaviour.setHotelOperationMode = bHotelOperationMode;
        			setParameterModifiedValues(idx, ConsoleCore.ui_behaviour.setHotelOperationMode);    				
    				if(consoleManager != null) {
    					consoleManager.miMode[2].setSelected(true);
    					consoleManager.miMode[3].setSelected(false);
    				}
    			}
    		}
    	});

    	group.add(rbNormal);
    	pnOperationMode.add(rbHotelero);
    	rbHotelero.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			boolean value = ((JRadioButton) e.getSource()).isSelected();
    			if(value) {
    				bHotelOperationMode = true;
    				ConsoleCore.ui_behaviour.setHotelOperationMode = bHotelOperationMode;
    				setParameterModifiedValues(idx, ConsoleCore.ui_behaviour.setHotelOperationMode);
    				if(consoleManager != null) {
    					consoleManager.miMode[2].setSelected(false);
    					consoleManager.miMode[3].setSelected(true);    					
    				}
    		}
    	}
    	});
    	// The hotel button can be used only when the license allows hotel operation.
    	// updateOptions(22) below may lock it further if the PBX does not allow it.
    	rbHotelero.setEnabled(ConsoleCore.License.EnableHotelOperation);
    	group.add(rbHotelero);
    	// setSelected does not fire action listeners, so if this call forces normal mode,
    	// parameter 22 is not saved by it.
    	updateOptions(idx);
    	return pnOperationMode;
    }

    /**
     * Shows parameter 8 as a label and a two-entry combo box. Index 0 maps to false and any other
     * index to true, and the result goes to the common handler. The starting index is 1 when the
     * stored value is true.
     */
    public JPanel optionTabPlacement() {
    	int idx = 8;
        // When the row count is non-zero, GridLayout works out the columns from the number of
        // components, so the label and the combo get two equal cells despite the 3.
        pnTabPlacement = new JPanel(new GridLayout(1, 3));
    	lbTabPlacement = new JLabel("  " + getString("ConsoleConfig.Parameter." + String.valueOf(idx)));
    	cmTabPlacement = new JComboBox<>();
        cmTabPlacement.addItem(getString("ConsoleConfig.TabPlacement_cm1"));
        cmTabPlacement.addItem(getString("ConsoleConfig.TabPlacement_cm3"));
        int selectedIndex = (initialValue[idx] == true) ? 1 : 0;
        cmTabPlacement.setSelectedIndex(selectedIndex);
        cmTabPlacement.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int value = ((JComboBox) e.getSource()).getSelectedIndex();
				boolean setValue = false;
				if(value != 0) setValue = true;
				System.out.println("TabPlacement:"+setValue+"("+value+")");
				setParameterModifiedValues(8, setValue);
			}
        	});
        cmTabPlacement.setPreferredSize(new Dimension(2, 10));

        pnTabPlacement.add(lbTabPlacement);
        pnTabPlacement.add(cmTabPlacement);
        return pnTabPlacement;
    }
    
    public JButton optionChangeVMPassword() {
        Action actionChangeVMPassword = new AbstractAction("Cambiar Password") {
			private static final long serialVersionUID = 1L;
        	// The stored password is decrypted once, when the action is created. After that,
        	// miPassword holds the plain value the dialog compares against, and it is refreshed on
        	// each accepted change.
        	String miPassword = ConsoleCryptoManager.decryptUsingPass(ConsoleCore.VoiceMail.vmPass, ConsoleCore.VoiceMail.vmPrivateKey);
        	String encryptedPWD = new String();

        	// Keeps the plain text in memory, stores only the encrypted form in VoiceMail.vmPass,
        	// and saves preferences. The log line prints a mask instead of the value.
        	public void updateMiVMPassword(String result) {
	    		miPassword = result;
	    		encryptedPWD = ConsoleCryptoManager.encryptUsingPass(miPassword, ConsoleCore.VoiceMail.vmPrivateKey);
	    		ConsoleCore.VoiceMail.vmPass = encryptedPWD;	    		
	    		ConsoleCore.setUserPreferences();
	    		System.out.println("updateMiVMPassword:<***>");
	    	}
	    	
	    	// Accepts exactly six characters of any kind. "123456" passes, while "12345" and
	    	// "1234567" fail.
	    	public boolean validatePassword(String result) {
	    		boolean valid = false;
	    		if(result.length() == 6) valid = true;
	    		return valid;
	    	}
	    	
			@Override
			public void actionPerformed(ActionEvent e) {
		    	// The password dialog is a message dialog with no cancel button. Whatever is in
		    	// the field when it closes is read, so closing without editing leaves the old text
		    	// and changes nothing.
		    	final JPasswordField tPasswordField = new JPasswordField(10);
		    	tPasswordField.setText(miPassword);
		    	tPasswordField.setEchoChar('*');
		    	//create the question for the pop up
		    	int controlMax = 2;
		    	Object anObj[] = new Object[controlMax];
		    	anObj[0] = new JLabel(new String("Ingrese el password y pulse Aceptar"));
		    	anObj[1] = tPasswordField;
		    	JOptionPane.showMessageDialog(getDemoPanel(), anObj , "VoiceMail Password" , JOptionPane.QUESTION_MESSAGE);
		    	char[] chars = tPasswordField.getPassword();
		    	String result = new String(chars);
		    	
		    	// An unchanged entry is ignored silently. A changed one is either saved or
		    	// rejected with an error.
		    	if ((result != null) && !result.equals(miPassword)) {
		    		if(validatePassword(result)) {
		    			updateMiVMPassword(result);
			    		JOptionPane.showMessageDialog(getDemoPanel(), "Nuevo password aceptado\n");
			    	}
			    	else {
			    		JOptionPane.showMessageDialog(getDemoPanel(), "El password no es válido", "Error", JOptionPane.ERROR_MESSAGE);			    		
			    	}
		    	}
			}
        };
        return createButton(actionChangeVMPassword);
    }
    
    public JButton optionChangeVMHost() {
        Action actionChangeVMHost = new AbstractAction("Cambiar Host IP") {
			private static final long serialVersionUID = 1L;
        	// A copy of the stored host, taken when the action is created. It is kept in step on
        	// each accepted change, so the next dialog opens with the latest value.
        	String miIP = ConsoleCore.VoiceMail.vmIP;

        	public void updateMiVMHost(String result) {
	    		miIP = result;
	    		ConsoleCore.VoiceMail.vmIP = miIP;	    		
	    		ConsoleCore.setUserPreferences();
	    		System.out.println("updateMiVMHost:|" + miIP + "|");
	    	}
	    	
	    	// Accepts only entries of exactly 15 characters. A 15-character entry passes; a 14- or
	    	// 16-character one is rejected.
	    	public boolean validateHost(String result) {
	    		boolean valid = false;
	    		if(result.length() == 15) valid = true;
	    		return valid;
	    	}
	    	
			@Override
			public void actionPerformed(ActionEvent e) {
				String result = JOptionPane.showInputDialog(
                        getDemoPanel(),
                        "Ingrese la dirección IP y pulse Aceptar",
                        miIP);

				// showInputDialog returns null on cancel, which, like an unchanged entry, leaves
				// the configuration as it is.
				if ((result != null) && !result.equals(miIP)) {
		    		if(validateHost(result)) {
		    			updateMiVMHost(result);
			    		JOptionPane.showMessageDialog(getDemoPanel(), "Nueva configuración aceptada\n");
			    	}
			    	else {
			    		JOptionPane.showMessageDialog(getDemoPanel(), "La configuración no es válida", "Error", JOptionPane.ERROR_MESSAGE);			    		
			    	}
		    	}
				
			}
        };
        return createButton(actionChangeVMHost);
    }
    
    public JButton optionChangeCameraHost() {
        Action actionChangeCameraHost = new AbstractAction("Cambiar Host URL") {
			private static final long serialVersionUID = 1L;
        	String miIP = ConsoleCore.Camera.cmIP;

        	public void updateMiCameraHost(String result) {
	    		miIP = result;
	    		ConsoleCore.Camera.cmIP = miIP;	    		
	    		ConsoleCore.setUserPreferences();
	    		System.out.println("updateMiCameraHost:|" + miIP + "|");
	    	}
	    	
	    	// Unlike the voicemail host, the camera URL only has to be at least 15 characters
	    	// long, so longer full URLs pass.
	    	public boolean validateHost(String result) {
	    		boolean valid = false;
	    		if(result.length() >= 15) valid = true;
	    		return valid;
	    	}
	    	
			@Override
			public void actionPerformed(ActionEvent e) {
				String result = JOptionPane.showInputDialog(
                        getDemoPanel(),
                        "Ingrese la dirección URL completa y pulse Aceptar",
                        miIP);

				if ((result != null) && !result.equals(miIP)) {
		    		if(validateHost(result)) {
		    			updateMiCameraHost(result);
			    		JOptionPane.showMessageDialog(getDemoPanel(), "Nueva configuración aceptada\n");
			    	}
			    	else {
			    		JOptionPane.showMessageDialog(getDemoPanel(), "La configuración no es válida", "Error", JOptionPane.ERROR_MESSAGE);			    		
			    	}
		    	}
				
			}
        };
        return createButton(actionChangeCameraHost);
    }
    
    public JButton optionBackupCallHistory() {
        Action actionBackupCallHistory = new AbstractAction("Backup Historial") {
			private static final long serialVersionUID = 1L;
			// Path returned by the last backup, or null before any backup or when the manager
			// returns none. updateMenuOptions turns null into a "<no disponible>" text for the
			// result dialog.
			String backPath = null;
			String backMsg = new String();
			public void updateMenuOptions() {
				if(backPath != null)
					backMsg = backPath;
				else
					backMsg = "<no disponible>";
				System.out.println("#updateMenuOptions:" + backMsg);
			}
			
        	// Only the first option, "Aceptar", counts as consent. "Cancelar" returns 1 and
        	// closing the dialog returns -1; both lead to the cancel message.
        	public boolean validateResponse(int result) {
        		boolean valid = false;
        		if(result == 0) {
        			valid = true;
        		}
        		return valid;
        	}
        	
        	@Override
			public void actionPerformed(ActionEvent e) {
				String msgRequest;
				int controlMax;
				
				// In off-line config mode the backup is refused with error dialog 45 before any
				// confirmation is asked.
				if(ConsoleCore.configMode) {
					ConsoleCore.showErrorDialog(45);
					return;
				}
				
				msgRequest = "Confirma el backup del Historial?";
				controlMax = 1;
				Object[] control = new Object[controlMax];
				control[0] = new JLabel(msgRequest);
				
				String[] options = new String[2];
				options[0] = "Aceptar";
				options[1] = "Cancelar";
				int result = JOptionPane.showOptionDialog(
						getDemoPanel(), control, "Confirmación requerida",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

				if(validateResponse(result)) {
					// The backup runs first, then the message text is built from its result, then
					// the dialog shows it.
					backPath = consoleManager.backupCallHistory();
					updateMenuOptions();
					JOptionPane.showMessageDialog(getDemoPanel(), "El Historial ha sido respaldado en:\n" + backMsg + "\n", "Control de Operación", JOptionPane.INFORMATION_MESSAGE);
				}
				else {
        			JOptionPane.showMessageDialog(getDemoPanel(), "Operación cancelada\n", "Control de Operación", JOptionPane.ERROR_MESSAGE);									
				}
			}
        };
        return createButton(actionBackupCallHistory);
    }

    /**
     * Same confirm-then-act pattern as the backup button, but it clears the call history through
     * the manager. It is likewise refused in config mode.
     */
    public JButton optionClearCallHistory() {
        Action actionClearCallHistory = new AbstractAction("Borrar Historial") {
			private static final long serialVersionUID = 1L;

			public void updateMenuOptions() {
				System.out.println("#updateMenuOptions:");
			}
			
        	public boolean validateResponse(int result) {
        		boolean valid = false;
        		if(result == 0) {
        			valid = true;
        		}
        		return valid;
        	}
        	
        	@Override
			public void actionPerformed(ActionEvent e) {
				String msgRequest;
				int controlMax;
				
				if(ConsoleCore.configMode) {
					ConsoleCore.showErrorDialog(45);
					return;
				}
				
				msgRequest = "Confirma el borrado del Historial?";
				controlMax = 1;
				Object[] control = new Object[controlMax];
				control[0] = new JLabel(msgRequest);
				
				String[] options = new String[2];
				options[0] = "Aceptar";
				options[1] = "Cancelar";
				int result = JOptionPane.showOptionDialog(
						getDemoPanel(), control, "Confirmación requerida",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

				if(validateResponse(result)) {
					consoleManager.clearCallHistory();
					updateMenuOptions();
        			JOptionPane.showMessageDialog(getDemoPanel(), "El Historial ha sido borrado\n", "Control de Operación", JOptionPane.WARNING_MESSAGE);									
				}
				else {
        			JOptionPane.showMessageDialog(getDemoPanel(), "Operación cancelada\n", "Control de Operación", JOptionPane.ERROR_MESSAGE);									
				}
			}
        };
        return createButton(actionClearCallHistory);
    }

    /**
     * Asks for confirmation and then has the manager request a license. On success it reports this
     * and ends the process with System.exit(0). A refused or failed request ends silently, with no
     * message.
     */
    public JButton optionRequestLicense() {
        Action actionRequestLicense = new AbstractAction("Ingresar Licencia") {
			private static final long serialVersionUID = 1L;

			// Holds the result of the last license request made through this button.
			boolean valid = false;
		
			public void updateMenuOptions() {
				System.out.println("#updateMenuOptions:");
			}
			
        	public boolean validateResponse(int result) {
        		boolean valid = false;
        		if(result == 0) {
        			valid = true;
        		}
        		return valid;
        	}
        	
        	@Override
			public void actionPerformed(ActionEvent e) {
				String msgRequest;
				int controlMax;
				
				msgRequest = "<html>Se requiere reiniciar la consola<br>luego de ingresar la licencia.<br>Desea continuar?</html>";
				controlMax = 1;
				Object[] control = new Object[controlMax];
				control[0] = new JLabel(msgRequest);
				
				String[] options = new String[2];
				options[0] = "Aceptar";
				options[1] = "Cancelar";
				int result = JOptionPane.showOptionDialog(
						getDemoPanel(), control, "Confirmación requerida",
						JOptionPane.DEFAULT_OPTION,
						JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

				if(validateResponse(result)) {
					valid = consoleManager.requestLicense();
					updateMenuOptions();
					if(valid) {
        				JOptionPane.showMessageDialog(getDemoPanel(), "La licencia ha sido actualizada\ny se procede a cerrar la consola\n", "Control de Operación", JOptionPane.WARNING_MESSAGE);									
        				System.exit(0);
					}
				}
			}
        };
        return createButton(actionRequestLicense);
    }

    /**
     * Minimizes the running console and opens the configuration dialog. In config mode the action
     * is disabled when it is created, and the handler also refuses with error dialog 45.
     */
    public JButton optionConfigOffLine() {
        Action actionConfigOffLine = new AbstractAction("Config off-line") {
			private static final long serialVersionUID = 1L;

			public void updateMenuOptions() {
				System.out.println("#updateMenuOptions:");
			}
        	
        	@Override
			public void actionPerformed(ActionEvent e) {
				if(ConsoleCore.configMode) {
					ConsoleCore.showErrorDialog(45);
					return;
				}
				else {
					System.out.println("##action");
					consoleManager.forceMinimizedState();
					ConsoleCore.showConfigDialog(false);
					updateMenuOptions();					
				}
			}
			
        };
        // Because the button takes its enabled state from the action, disabling the action here
        // disables the button as well.
        if(true == ConsoleCore.configMode)
        	actionConfigOffLine.setEnabled(false);
        return createButton(actionConfigOffLine);
    }
    
    /**
     * Brings a control into line with what the PBX allows. A disallowed feature is unticked and
     * disabled; the proxy on start-up (28) is stored off as well, so the next start does not run it.
     */
    public void updateOptions(int idx) {
    	// Proxy on start-up is saved as false only when the box was ticked, so a box that is
    	// already off causes no extra save.
    	if(idx == 28) {
    		if(ConsoleCore.PBX.pbxAllowProxyServer)
        		cbConfigParameter[idx].setEnabled(true);
    		else {
    			if(cbConfigParameter[idx].isSelected()) setParameterModifiedValues(idx, false);
    			cbConfigParameter[idx].setSelected(false);
    			cbConfigParameter[idx].setEnabled(false);
    		}
    	}
    	// For 36, the process-viewer flag is only copied into ui_preferences as "1" or "0"; no
    	// control changes.
    	if(idx == 36) {
    			if(ConsoleCore.ui_behaviour.setProcessViewer) 
        			ConsoleCore.ui_preferences.bProcessViewer = "1";
        		else
        			ConsoleCore.ui_preferences.bProcessViewer = "0";
    	}
    	// When the PBX does not allow hotel mode, normal mode is forced and box 12 is unlocked.
    	// These setSelected calls fire no listeners, so neither 22 nor 12 is saved here.
    	if(idx == 22) {
    		if(ConsoleCore.PBX.pbxAllowHotelMode) {
    			rbHotelero.setEnabled(ConsoleCore.License.EnableHotelOperation);
    		}
    		else {
    			rbNormal.setSelected(true);
    			rbHotelero.setSelected(false);
    			rbHotelero.setEnabled(false);
	    		cbConfigParameter[12].setEnabled(true);
    		}
    	}
    	// For 24 and 31, a disallowed feature is unticked on screen only. Unlike 28, its stored
    	// value is left unchanged.
    	if(idx == 24) {
    		if(ConsoleCore.PBX.pbxAllowVoiceMail)
        		cbConfigParameter[idx].setEnabled(true);
    		else {
    			cbConfigParameter[idx].setSelected(false);
    			cbConfigParameter[idx].setEnabled(false);
    		}
    	}
    	if(idx == 31) {
    		if(ConsoleCore.PBX.pbxAllowCamera)
        		cbConfigParameter[idx].setEnabled(true);
    		else {
    			cbConfigParameter[idx].setSelected(false);
    			cbConfigParameter[idx].setEnabled(false);
    		}
    	} 
    }

    public JButton optionChangeNLSHost() {
        Action actionChangeNLSHost = new AbstractAction("Cambiar IP del servidor NEP|NPS") {
			private static final long serialVersionUID = 1L;
        	// Address shown in the prompt. It is reset from the license settings only when a
        	// static address is stored; otherwise it keeps whatever was last entered, starting
        	// empty.
        	String nlsIP = "";

        	public void initNLSHost() {
	    		if(ConsoleCore.License.LicenseServerIPStatic)
	    			nlsIP = ConsoleCore.License.LicenseServerAddress;
	    	}

			// Stores the new address and marks it static, then saves preferences.
			public void updateNLSHost(String result) {
	    		nlsIP = result;
	    		ConsoleCore.License.LicenseServerAddress = nlsIP;
	    		ConsoleCore.License.LicenseServerIPStatic = true;
	    		ConsoleCore.setUserPreferences();
	    		System.out.println("#updateNLSHost:|" + nlsIP + "|");
	    	}
	    	
	    	// An empty entry is accepted (the prompt offers it for auto-detection). Anything else
	    	// must contain a dot and be at least seven characters long. A seven-character entry
	    	// with a dot passes; a six-character one, or one with no dot, fails.
	    	public boolean validateHost(String result) {
	    		boolean valid = false;
	    		if((result.contains(".") && result.length() >= 7) || (result.isEmpty()))
	    			valid = true;
	    		return valid;
	    	}
	    	
	    	@Override
			public void actionPerformed(ActionEvent e) {
	    		initNLSHost();
	    		String result = (String)JOptionPane.showInputDialog(
                        getDemoPanel(),
                        "Ingrese la dirección IP con el formato\nnnn.nnn.nnn.nnn y pulse Aceptar.\n" +
							"Para auto-detección dejar el campo vacío.\n\n",
                        nlsIP);

				if ((result != null) && !result.equals(nlsIP)) {
		    		if(validateHost(result)) {
		    			updateNLSHost(result);
			    		JOptionPane.showMessageDialog(getDemoPanel(), "Nueva configuración aceptada\n");
			    	}
			    	else {
			    		JOptionPane.showMessageDialog(getDemoPanel(), "La configuración no es válida", "Error", JOptionPane.ERROR_MESSAGE);			    		
			    	}
		    	}
				
			}
        };
        return createButton(actionChangeNLSHost);
    }
    
    public JButton optionChangePBX() {
        Action actionChangePBX = new AbstractAction("Cambiar Sistema PBX") {
			private static final long serialVersionUID = 1L;

	    	// Translates the PBX type into the value stored in MyInternoUpdated: 0 and 1 swap
	    	// places, 2 stays 2, and any other type is passed through. For example, type 1 stores
	    	// 0 and type 5 stores 5.
	    	public void updateMiInternoUpdated(int pbxType) {
	    		int intUpd = 0;
	    		switch(pbxType) {
					case 0:
    		  			intUpd = 1;
    					break;
    				case 1:
    		  			intUpd = 0;
    					break;
    				case 2:
    		  			intUpd = 2;
    					break;
    				default:
    					intUpd = pbxType;
    				break;	    			
	    		}
	    		ConsoleCore.MyInternoUpdated = intUpd;
	    		System.out.println("##pbxType:|" + pbxType + "|MiInternoUpdated:|" + intUpd + "|");
	    	}

	    	@Override
			public void actionPerformed(ActionEvent e) {
				int result, pbxType;
				boolean bOnLine = false;
				
				// A non-null manager means the console is running, in which case the PBX may be
				// viewed but not changed.
				if(consoleManager != null) {
					bOnLine = true;
					System.out.println("mode on-line");
				}
				Object[] message = new Object[3];
		        if(bOnLine) {
		        	message[0] = "<html>Esta opción de configuración: <b><font color=\"red\">PBX</font></b><br/>"+
		        			"sólo puede modificarse en modo:<br/>"+
		        			"<b><i>config off-line</i></b>.<br/><br/></html>";		        	
		        }
		        else
		        	message[0] = "<html>Esta opción de configuración: <b><font color=\"red\">PBX</font></b><br/>"+
		        			"permite cambiar la central inteligente<br/>"+
		        			"para modificar los parámetros<br/>"+
		        			"operativos de la consola virtual.<br/><br/></html>";		        	
		        
				JComboBox<String> cbox = new JComboBox<>();
		        cbox.addItem("NEXO Tekna 12.96");
		        cbox.addItem("NEXO Selenia 8.24");
		        cbox.addItem("NEXO Aviu 4.12");
		        // setSelectedIndex throws IllegalArgumentException for an index outside the three
		        // entries, so pbxType must be 0, 1 or 2.
		        cbox.setSelectedIndex(ConsoleCore.PBX.pbxType);
		        if(bOnLine) cbox.setEnabled(false);
		        message[1] = cbox;
		        message[2] = "<html><br/><br/></html>";

		        String[] options = new String[2];
		        options[0] = "Aceptar";
		        options[1] = "Cancelar";
		        result = JOptionPane.showOptionDialog(
		                getDemoPanel(), message, "ConsoleManager Cambiar PBX",
		                JOptionPane.DEFAULT_OPTION,
		                JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);

				// With a live console the dialog is informational and its result is ignored.
				// Off-line, only option 0 ("Aceptar") applies the change.
				if(!bOnLine) {
					pbxType = 0;

	    	        switch(result) {
	    	        	case 0:
	    	        		pbxType = cbox.getSelectedIndex();
	    	        		// The order matters. The core parameters for the new type are loaded
	    	        		// first, then the extension mapping is updated and saved, and only
	    	        		// then are options 28, 22 and 24 checked again against the new PBX's
	    	        		// permissions.
	    	        		ConsoleManager.setCoreParameters(pbxType);
	    	        		updateMiInternoUpdated(pbxType);
	    	    			ConsoleCore.setConfigInternos();
	    	        		updateOptions(28);
	    	        		updateOptions(22);
	    	        		updateOptions(24);
							break;
						default:
							break;
					}
				}
	        }
        };
        return createButton(actionChangePBX);
    }
    
    /**
     * Returns a button for changing the flexible number. Off-line it edits
     * ConsoleCore.MyInternoFlexible directly. With a live console it first checks that the
     * extension is in programming mode before storing the number through the manager.
     */
    public JButton optionChangeNumber() {
    	if(consoleManager == null) {
            return createButton(new AbstractAction("Cambiar Número") {
				private static final long serialVersionUID = 1L;

				@Override
    			public void actionPerformed(ActionEvent e) {
    				String miInterno = String.valueOf(ConsoleCore.MyInternoFlexible);
    				
    				System.out.println("_intFlex:"+miInterno); 
  
    				int nFlexible = 0;
    				String result = JOptionPane.showInputDialog(
                            getDemoPanel(),
                            "Esta operación establece el número\nflexible al cual responde la consola virtual.\n\nIngrese el nuevo número y pulse Aceptar\n",
                            miInterno);

    				if ((result != null) && !result.equals(miInterno)) {
    		    		// Only the length is checked. A three-character entry that is not a
    		    		// number, such as "abc", passes this check, and Integer.valueOf then
    		    		// throws NumberFormatException.
    		    		if(result.length() != 3) {
    			    		JOptionPane.showMessageDialog(getDemoPanel(), "Número no válido", "Error", JOptionPane.ERROR_MESSAGE);
    			    	}
    			    	else {
    			    		nFlexible = Integer.valueOf(result);
	    					ConsoleCore.MyInternoFlexible = nFlexible;
            				ConsoleCore.setConfigInternos();
        					JOptionPane.showMessageDialog(getDemoPanel(), "Nueva configuración aceptada.\nNúmero flexible: " + nFlexible + "\n\n");
    			    	}
    		    	}

				}	
            });            
    	}
    	else {
	    	int miInternoFlexible = consoleManager.getConfigMiInterno();
	
	        Action actionChangeNumber = new AbstractAction("Cambiar Número") {
				private static final long serialVersionUID = 1L;
    			// The starting text is captured from the manager when the button is built.
    			// updateMiInternoFlexible refreshes it after each accepted change.
    			String miInterno = String.valueOf(miInternoFlexible);
	    			    		
	        	public void updateMiInternoFlexible() {
	        		miInterno = String.valueOf(consoleManager.getConfigMiInterno());
	        		System.out.println("updateMiInternoFlexible:" + miInterno);
	        	}

	    		// Scans nro_internos for the row whose flexible number matches and returns that
	    		// row's table index from infoCore. If no row matches it returns 0, so row 0's
	    		// status then decides the outcome.
	    		public int getTableIndexFromFlexible(int flexible) {
	    			int index = 0;
	    			int row = 0, flex = 0;
	    			
	    			for(row = 0; row < ConsoleCore.INTERNOS_MAX; row ++) {
	    				flex = consoleManager.nro_internos[row].getFlexible();
	    				if(flex == flexible) {
	    					index = ConsoleCore.infoCore[row].tableRowIndex;
	    					break;
	    				}
	    			}
	    			System.out.println("getTableIndexFromFlexible("+flexible+")="+index);
	    			return index;
	    		}
	    		
	    		// Reads the status that the console core keeps for the given table index.
	    		public int getStatusFromIndex(int index) {
	    			int status = 0;

	    			status = consoleManager.consoleCore.estado_int[index];
	    			return status;
	    		}

				@Override
				public void actionPerformed(ActionEvent e) {
	    			int index = 0, status = 0, nFlexible = 0, nBase = 0;
	    			
					String result = JOptionPane.showInputDialog(
				                        getDemoPanel(),
				                        "Descuelgue su interno y marque 9#3\ningrese el nuevo número y pulse Aceptar",
				                        miInterno);
					if ((result != null) && !result.equals(miInterno)) {
	    		    	if(result.length() != 3) {
	    			    		JOptionPane.showMessageDialog(getDemoPanel(), "Número no válido", "Error", JOptionPane.ERROR_MESSAGE);
	    			    }
	    		    	else {
	    		    		nFlexible = Integer.valueOf(result);
	    		    		index = getTableIndexFromFlexible(nFlexible);
	    		    		status = getStatusFromIndex(index);
	    		    		System.out.println("Flexible:"+nFlexible+" index:"+index+" status:"+status);
	    		    		// status 4: the extension is in programming mode
	    		    		if(status == 4) {
			    				// The new flexible number must be stored before getMiInternoBase
			    				// is called, because the base is read back from consoleCore right
			    				// after that call.
			    				consoleManager.consoleCore.miInternoFlexible = nFlexible;
		    		    		consoleManager.getMiInternoBase();
		    		    		nBase = consoleManager.consoleCore.miInternoBase;

		    		    		JOptionPane.showMessageDialog(
			    						getDemoPanel(),
			    						"Nueva configuración aceptada.\n\n" +
			    						"Número flexible: " + nFlexible + "\n" +
			    						"Número base: " + nBase + "\n" +
			    						"Indice: " + index + "\n" +
			    						"Estado: " + status + "\n\n");
		    		    		
		    		    		// Saves the extension mapping, then refreshes the cached number
		    		    		// and the frame title so that they show the new number.
		    		    		consoleManager.setConfigInternos();
		    		    		updateMiInternoFlexible();
		    		    		consoleManager.updateFrameTitle();
	    		    		}
	    		    		else {
	    		    			JOptionPane.showMessageDialog(
	    		    					getDemoPanel(),
	    		    					"El interno " + result + " (Estado:"+status+")\n" +
										"no está en modo configuración.\n" +
										"Descuelgue su interno y marque 9#3\n",
										"Estado no válido",JOptionPane.WARNING_MESSAGE);
	    		    		}
	    		    	}
			    	}
				}
	        };
	        return createButton(actionChangeNumber);
    	}
    }
    
    /**
     * Returns the button that opens the programming dialog for the user's own extension. The
     * dialog covers the flexible number, call forwarding (on/off, destination and one of three
     * modes), do-not-disturb, warning tone and DISA. On opening, the current programming is
     * requested from the PBX; on "Aceptar" the choices are checked, written into prog_internos,
     * packed into two bytes, sent, and then read back for comparison. All programming rows are
     * indexed by miInternoBase minus INTERNO_BASE.
     */
    public JButton optionConfigMiInterno() {
    	Action actionConfigMiInterno = new AbstractAction(getString("ConsoleOptionPane.configDesvios")) {
			private static final long serialVersionUID = 1L;
			// The controls are created once, together with the action, and are reused on every
			// opening. actionPerformed adds its listeners to them on each opening.
			public JTextField fieldMiInterno = new JTextField();
    		JCheckBox enableDesvio = new JCheckBox("Habilitar desvío");
    		JLabel desviarALabel = new JLabel("Desviar a");
    		JComboBox<Integer> cbInternoDestino = new JComboBox<Integer>();
    		JRadioButton desvioEnOcupado = new JRadioButton("En ocupado");
    		JRadioButton desvioPorNoAtendido = new JRadioButton("Por no atendido");
    		JRadioButton desvioInmediato = new JRadioButton("Inmediato");
    		JCheckBox enableDND = new JCheckBox("No molestar");
    		JCheckBox enableTonoAviso = new JCheckBox("Con tono de aviso");
    		JCheckBox enableDISA = new JCheckBox("Acepta DISA");
    		// Row index to preselect in the destination combo. updateControls sets it from the
    		// PBX's stored destination; it stays 0 otherwise.
    		int cbSelectedIndex = 0;
    		// The two bytes last sent by processDndDesvios, kept so validateConfiguration can
    		// compare them with the PBX's reply.
    		int progSNT[] = new int[2];


    		// Turns the stored destination, which is a base offset, back into a row index by
    		// walking nro_internos until a row's base minus INTERNO_BASE matches. For example,
    		// desviado_a "5" and row 3 with base INTERNO_BASE+5 give 3. If no row matches,
    		// INTERNOS_MAX is returned.
    		public int getIdxDestino() {
    			int i = 0;
    			int desviado_a = Integer.valueOf(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a);
    			System.out.println("§§desviado_a:" + desviado_a);
				while(desviado_a != (consoleManager.nro_internos[i].getBase()-ConsoleCore.INTERNO_BASE)) {
					i++;
					if(i >= ConsoleCore.INTERNOS_MAX) break;
				}
				return i;
			}
    		
    		// Shows the manager's current flexible number in the read-only "Actual" field.
    		public void updateMiInternoControl() {
    			int miInternoFlexible = consoleManager.getConfigMiInterno();
    			fieldMiInterno.setText(String.valueOf(miInternoFlexible));			
    		}
    		
    		// Enables or disables the destination and mode controls together with the forwarding
    		// checkbox.
    		public void updateDesvioControls() {
    			desviarALabel.setEnabled(bEnableDesvio);
    			cbInternoDestino.setEnabled(bEnableDesvio);
    			desvioEnOcupado.setEnabled(bEnableDesvio);
    			desvioPorNoAtendido.setEnabled(bEnableDesvio);
    			desvioInmediato.setEnabled(bEnableDesvio);
    			// With no mode yet, Inmediato is shown and taken as the mode.
    			if(!bDesvioEnOcupado && !bDesvioPorNoAtendido && !bDesvioInmediato) {
    				desvioInmediato.setSelected(true);
    				bDesvioInmediato = true;
    			}
    		}
    		
    		public void updateControls() {
    			int i=0;
    			String Status = new String();

    			updateMiInternoControl();
    			if(consoleManager.consoleCore.miInternoBase == 0) return; 
    			System.out.println("##updateControls:base|"+consoleManager.consoleCore.miInternoBase+"|");
    			if(!consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a.isEmpty()) {
    				Status += "|DA:" + consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a;
    				i = getIdxDestino();
    				// An index of INTERNOS_MAX (no matching row) is not stored.
    				if(i < ConsoleCore.INTERNOS_MAX) {
    					// The combo is later preselected only when a matching row was found.
    					cbSelectedIndex = i;
        				System.out.println("cbSelectedIndex("+cbSelectedIndex+")");
    				}
    			}
    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado) {
    				bDesvioEnOcupado = true;
    				Status += "|+O";
    			}
    			else {
    				bDesvioEnOcupado = false;
    				Status += "|-O";
    			}

    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida) {
    				bDesvioPorNoAtendido = true;
    				Status += "|+A";
    			}
    			else {
    				bDesvioPorNoAtendido = false;
    				Status += "|-A";
    			}

    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato) {
    				bDesvioInmediato = true;
    				Status += "|+I";
    			}
    			else {
    				bDesvioInmediato = false;
    				Status += "|-I";
    			}

    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado) {
    				Status += "|+V";
    				bEnableDesvio = true;
    			}
    			else {
    				Status += "|-V";
    				bEnableDesvio = false;
    			}
    			// The three mode flags are set before this call, so its fallback to Inmediato
    			// applies only when the PBX reported none of the three modes.
    			updateDesvioControls();
    			enableDesvio.setSelected(bEnableDesvio);
    			desvioEnOcupado.setSelected(bDesvioEnOcupado);
    			desvioPorNoAtendido.setSelected(bDesvioPorNoAtendido);
    			desvioInmediato.setSelected(bDesvioInmediato);

    			if(!consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd) {
    				bEnableDND = false;
    				Status += "|-M";
    			}
    			else {
    				bEnableDND = true;
    				Status += "|+M";
    			}
    			enableDND.setSelected(bEnableDND);

    			if(!consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso) {
    				bEnableTonoAviso = false;
    				Status += "|-T";
    			}
    			else {
    				bEnableTonoAviso = true;
    				Status += "|+T";
    			}
    			enableTonoAviso.setSelected(bEnableTonoAviso);

    			if(!consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa) {
    				bEnableDISA = false;
    				Status += "|-D";
    			}
    			else {
    				bEnableDISA = true;
    				Status += "|+D";
    			}
    			enableDISA.setSelected(bEnableDISA);
    			System.out.println("updateControls:"+Status);
    		}

			// Writes the dialog's flags into the extension's prog_internos row and then sends
			// them. When forwarding is on, desviado_a temporarily holds a row index (row 0 if no
			// destination was picked, or "" if the picked number has no row); processDndDesvios
			// converts it into a base offset. Turning forwarding off also clears all three mode
			// flags.
			public void processOptions() {
    			String Status = new String();
    			int i = 0;

				if(bEnableDesvio) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado = true;
					Status += "|+V";
					if(vInternoDestino != null) {
						i = getIndexDestino();
					}
					if(i < ConsoleCore.INTERNOS_MAX)
						consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = String.valueOf(i);
					else
						consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = "";
				}
    			else {
    				consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado = false;
    				consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a = "";
    				Status += "|-V";
    				bDesvioEnOcupado = false;
    				bDesvioPorNoAtendido = false;
    				bDesvioInmediato = false;
    			}
				
				if(bDesvioEnOcupado) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado = true;
					Status += "|+O";
				}
				else {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado = false;
    				Status += "|-O";
				}

				if(bDesvioPorNoAtendido) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida = true;
					Status += "|+A";
				}
				else {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida = false;
    				Status += "|-A";
				}

				if(bDesvioInmediato) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato = true;
					Status += "|+I";
				}
				else {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato = false;
					Status += "|-I";
				}
				
				if(bEnableDND) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd = true;
				}
				else {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd = false;
				}
				
				if(bEnableTonoAviso) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso = true;
				}
				else {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso = false;
				}
				
				if(bEnableDISA) {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa = true;
				}
				else {
					consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa = false;
				}
				System.out.println("<processOptions>Status:"+Status);
				processDndDesvios();
			}
			
			// Packs the forwarding/DND flags into the lsb/msb pair sent to the PBX
			public void processDndDesvios() {
				// The bits below come only from the prog_internos row. For example, forwarding on
				// busy to a row whose base offset is 5, with tone on, DISA on, DND off and
				// infoInterno 1, gives lsb 0x85 (offset 5 plus bit 0x80) and msb 0x15 (busy bit
				// 0x01, tone bit 0x04, infoInterno in the high nibble).
				int i = 0, lsb = 0, msb = 0;
				int prog[] = new int[2];
    			int miBase = consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE;
   
				if(consoleManager.prog_internos[(consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE)].desviado) {
					// Reads the row index that processOptions has just stored, then replaces
					// desviado_a with that row's base offset, which also goes into the low bits of
					// lsb.
					i = getBaseDestino();
					if(i < ConsoleCore.INTERNOS_MAX) {
						consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a =
								String.valueOf(consoleManager.nro_internos[i].getBase()-ConsoleCore.INTERNO_BASE);				
						lsb |= consoleManager.nro_internos[i].getBase()-ConsoleCore.INTERNO_BASE;
					}
				}
				else {
					lsb &= 0x7F;
					msb &= 0xFE;
				}

    			// Busy sets msb bit 0x01 and lsb bit 0x80. No answer sets 0x01 but clears 0x80.
    			// Immediate clears msb bits 0x01 and 0x02 and sets lsb 0x80. Because these tests
    			// run in this order, the later mode wins where they overlap.
    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].en_ocupado) {
    				msb |= 0x01;
    				msb &= 0xFD;
    				lsb |= 0x80;
    			}

    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].no_atendida) {
    				msb |= 0x01;
    				msb &= 0xFD;
    				lsb &= 0x7F;
    				System.out.printf("NA>msb|lsb:<%X|%X>\n", msb, lsb);
    			}

    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].inmediato) {
    				msb &= 0xFC;
    				lsb |= 0x80;
    				System.out.printf("IN>msb|lsb:<%X|%X>\n", msb, lsb);
    			}

				// With forwarding off, lsb bit 0x80 and msb bit 0x01 are cleared. DND below can
				// still set 0x80 again.
				if(!consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado) {
					lsb &= 0x7F;
					msb &= 0xFE;
				}
				
    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].dnd) {
    				msb |= 0x02;
    				lsb |= 0x80;
    			}
    			else
    				msb &= 0xFD;

    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].tono_aviso) {
    				msb |= 0x04;
    			}
    			else
    				msb &= 0xFB;

    			// DISA is stored inverted: bit 0x08 is set when DISA is off and cleared when it is
    			// on. For example, everything off with DND on and infoInterno 0 gives lsb 0x80 and
    			// msb 0x0A.
    			if(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].disa) {
    				msb &= 0xF7;
    			}
    			else
    				msb |= 0x08;
				
				// Keeps only the four flag bits, then puts infoInterno, shifted left by four, into
				// the high nibble.
				msb &= 0x0F;
				msb |= (consoleManager.prog_internos[miBase].infoInterno << 4) & 0xF0;
				prog[0] = lsb;
				prog[1] = msb;

				System.out.printf("§§>msb|lsb:<%02X|%02X><%02X>\n", msb, lsb, (consoleManager.prog_internos[miBase].infoInterno << 4) & 0xF0);
				// The sent pair is copied before the request so validateConfiguration can compare
				// the PBX's reply with it.
				progSNT[0] = prog[0];
				progSNT[1] = prog[1];
				
				consoleManager.requestEnviaProgDndDesvios(prog);
			}
			
			// Returns the integer currently stored in desviado_a. During processDndDesvios this is
			// the row index that processOptions wrote, not a base number.
			public int getBaseDestino() {
				int i = Integer.valueOf(consoleManager.prog_internos[consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE].desviado_a);
				System.out.println("getBaseDestino:" + i + " miBase:" + (consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE));
				return i;
			}
    		
			// Finds the row whose flexible number equals the picked destination. It returns
			// INTERNOS_MAX when none matches, and it expects vInternoDestino to be a number and
			// not null.
			public int getIndexDestino() {
				int i = 0;
				while(Integer.valueOf(vInternoDestino).intValue() != consoleManager.nro_internos[i].getFlexible()) {
					i++;
					if(i >= ConsoleCore.INTERNOS_MAX) break;
				}
				System.out.println("getIndexDestino:" + i + " vInternoDestino:" + vInternoDestino);
				return i;
			}
			
	    	// A base below INTERNO_BASE gives a negative row offset. That case is reported with a
	    	// warning and returns false, before any prog_internos access uses the offset.
	    	public boolean validateMiBase() {
	    		boolean valid = false;
	    		int miBase = consoleManager.consoleCore.miInternoBase-ConsoleCore.INTERNO_BASE;
	    		if(miBase < 0) {
		    		JOptionPane.showMessageDialog(getDemoPanel(), "El número de interno ("+consoleManager.consoleCore.miInternoFlexible+")\n"+
		    				"no es válido en este sistema.\n", "Configuración no válida", JOptionPane.WARNING_MESSAGE);		    			
	    		}
	    		else
	    			valid = true;
	    		return valid;
	    	}

    		// Reports whether the destination extension has any of the three forwarding modes set.
    		// validateDesvios uses it to refuse a forward to an extension that itself forwards.
    		public boolean hasBaseDesvios(int baseDestino) {
    			String Status = new String();
    			boolean valid = false;
    			boolean dDesvioEnOcupado = false, dDesvioPorNoAtendido = false, dDesvioInmediato = false;
    			
    			if(consoleManager.prog_internos[baseDestino-ConsoleCore.INTERNO_BASE].en_ocupado) {
    				dDesvioEnOcupado = true;
    				Status += "|+O";
    			}
    			else {
    				dDesvioEnOcupado = false;
    				Status += "|-O";
    			}

    			if(consoleManager.prog_internos[baseDestino-ConsoleCore.INTERNO_BASE].no_atendida) {
    				dDesvioPorNoAtendido = true;
    				Status += "|+A";
    			}
    			else {
    				dDesvioPorNoAtendido = false;
    				Status += "|-A";
    			}

    			if(consoleManager.prog_internos[baseDestino-ConsoleCore.INTERNO_BASE].inmediato) {
    				dDesvioInmediato = true;
    				Status += "|+I";
    			}
    			else {
    				dDesvioInmediato = false;
    				Status += "|-I";
    			}

    			valid = dDesvioEnOcupado || dDesvioPorNoAtendido || dDesvioInmediato;
    			System.out.println("hasBaseDesvios(" + String.valueOf(baseDestino) + "):" + Status + "(" + valid + ")");
    			return valid;
    		}
    		
	    	// With forwarding off there is nothing to check. Otherwise the destination row (row 0
	    	// when no destination was picked) is looked up, and the change is refused with a
	    	// warning if that extension has forwarding of its own.
	    	public boolean validateDesvios() {
	    		boolean valid = false;

	    		if(!bEnableDesvio) {
	    			valid = true;
	    			return valid;
	    		}
	    		
				int i=0, baseDestino;
				if(vInternoDestino != null) {
					i = getIndexDestino();
				}

				baseDestino = consoleManager.nro_internos[i].getBase();
				
    			valid = !hasBaseDesvios(baseDestino);
    			
    			if(!valid)
		    		JOptionPane.showMessageDialog(getDemoPanel(), "El número de interno ("+vInternoDestino+")\n"+
		    				"tiene desvíos programados.\n"+
		    				"Debe seleccionar otro interno\n" + 
		    				"para obtener un desvío válido.\n" +
		    				"No se modificó la configuración\n" + 
		    				"del interno.", "Configuración no válida", JOptionPane.WARNING_MESSAGE); 
	    		return valid;
	    	}

	    	public boolean validateConfiguration() {
	    		boolean valid = false, b7 = false, b8 = false, b9 = false;
	    		int lsb = 0, msb = 0;
	    		
				// errorCode is cleared first so that only an error from this request is seen. The
				// reply is read from progRCV and errorCode after a two-second wait on each side of
				// the request; both waits block the calling thread.
				ConsoleCore.errorCode = 0;
				try { Thread.sleep(2000); } catch (Exception ex) { System.err.println("#ERROR:"+ex.getMessage());	}
				consoleManager.requestDndDesvios();				
				try { Thread.sleep(2000); } catch (Exception ex) { System.err.println("#Thread|ERROR:"+ex.getMessage());	}
				System.out.println("#validateConfiguration|errorCode:"+ConsoleCore.errorCode);
				if(ConsoleCore.errorCode != 0) {
		    		consoleManager.showErrorDialog(ConsoleCore.errorCode);
		    		return valid;
		    	}
				lsb = consoleManager.progRCV[0];
				msb = consoleManager.progRCV[1];
				// b7 is lsb bit 0x80, and b8 and b9 are msb bits 0x01 and 0x02. When none is set,
				// the received lsb is reduced to bit 0x80 (that is, 0), so a leftover destination
				// does not spoil the match. For example, sent 00/08 and received 05/08 still
				// compare equal.
				b7 = (lsb & 0x80) >> 7 == 1;
				b8 = (msb & 0x01) == 1; 
				b9 = (msb & 0x02) >> 1 == 1;
				if(!b9 && !b8 && !b7) {
					System.out.printf("--no_desvio--|%02X|%02X|\n", lsb, lsb & 0x80);
					consoleManager.progRCV[0] = (lsb & 0x80);
				}
				// the PBX must echo back exactly what was sent
				if(progSNT[0] == consoleManager.progRCV[0] &&
					progSNT[1] == consoleManager.progRCV[1]) {
					valid = true;
		    	}
				System.out.printf("#validateConfiguration:|%02X|%02X|%02X|%02X|(%b)\n",
						progSNT[0],progSNT[1],consoleManager.progRCV[0],consoleManager.progRCV[1], valid); 
	    		return valid;
	    	}
	    	
	    	// Sleeps for the given milliseconds. An interruption is only logged, and the method
	    	// returns early.
	    	public void delay(long ms) {
	    		try { Thread.sleep(ms); } catch (Exception ex) { System.err.println("#ERROR(delay):"+ex.getMessage()); }
	    	}
	    	
    		// Needs a live console; off-line it shows error dialog 45. The glass pane goes up
    		// before the PBX request and is taken down on the early error return and after the
    		// dialog.
    		@Override
			public void actionPerformed(ActionEvent e) {
    			
    			ConsoleCore.errorCode = 0;
    			
    			if(consoleManager != null) {
    				consoleManager.setGlassPaneOnPanel();
    				
        			// Shows the warning for an invalid base here; the result is checked again when
        			// "Aceptar" is pressed.
        			validateMiBase();
        			// Fetches the current programming from the PBX and waits two seconds before
        			// reading errorCode and the rows that updateControls uses.
        			consoleManager.requestDndDesvios();
        			delay(2000);
        			System.out.println("#errorCore:"+ConsoleCore.errorCode);
        			if(ConsoleCore.errorCode != 0) {
    		    		consoleManager.showErrorDialog(ConsoleCore.errorCode);
    		    		consoleManager.removeGlassPaneOfPanel();
    		    		return;
    		    	}
        			
        			updateControls();
        			fieldMiInterno.setEditable(false);
        			
        			int nRows = 2;
        			JPanel pane1 = new JPanel(new GridLayout(nRows,1));
        			pane1.setBorder(BorderFactory.createTitledBorder("Programación número flexible"));

        			JPanel subpane1 = new JPanel(new GridLayout(1,2));
        			subpane1.add(new JLabel("Actual"));
        			subpane1.add(fieldMiInterno);
        			pane1.add(subpane1);
        			
        			// The manager is non-null here, so this is the on-line change-number button.
        			// Its focus listener refreshes "Actual" so a number changed through it shows
        			// up in this dialog.
        			JButton enableChangeNumber = optionChangeNumber();
        			enableChangeNumber.addFocusListener(new FocusListener() {
            			@Override
            			public void focusGained(FocusEvent e) {
        					updateMiInternoControl();
            			}
            			@Override
            			public void focusLost(FocusEvent e) {
            			}
                    });
        			pane1.add(enableChangeNumber);

        			JPanel inpane2 = new JPanel(new GridLayout(5,1));
        			inpane2.setBorder(BorderFactory.createTitledBorder("Programación desvío"));
        			
        			// Unticking forwarding only disables its controls here; processOptions clears
        			// the stored destination and modes once "Aceptar" is pressed.
        			enableDesvio.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JCheckBox) e.getSource()).isSelected();
        					bEnableDesvio = value;
        					System.out.println("bEnableDesvio="+bEnableDesvio);
        					updateDesvioControls();
        				}
        			});
        			inpane2.add(enableDesvio);
        			
        			JPanel subpane4 = new JPanel(new GridLayout(1,2));
        			subpane4.add(desviarALabel);

        			// Flexible numbers of 999 and above are left out of the destination list,
        			// which is filled on the first opening only.
        			if(cbInternoDestino.getItemCount() == 0)
        			for(int i=0; i < ConsoleCore.INTERNOS_MAX; i++) {
        				// Only flexible numbers below FLEXIBLE_DISABLED are listed, so a combo
        				// index matches a row index only while no earlier row has been left out.
        				if(consoleManager.nro_internos[i].getFlexible() < ConsoleCore.FLEXIBLE_DISABLED)
        					cbInternoDestino.addItem(consoleManager.nro_internos[i].getFlexible());
        			}	    				
        			// Stores the picked flexible number as text; processOptions and
        			// validateDesvios use it to look up the destination row.
        			cbInternoDestino.addActionListener(new ActionListener() {
    	        		@Override
    					public void actionPerformed(ActionEvent e) {
    	    				vInternoDestino = ((ItemSelectable)e.getSource()).getSelectedObjects()[0].toString();
    					}
    	            });
        			// When no matching row was found, cbSelectedIndex keeps its earlier value and
        			// the combo keeps its current selection.
        			if(cbSelectedIndex < ConsoleCore.INTERNOS_MAX)
        				cbInternoDestino.setSelectedIndex(cbSelectedIndex);
        			
        			subpane4.add(cbInternoDestino);
        			inpane2.add(subpane4);
        			
        			ButtonGroup group = new ButtonGroup();

        			inpane2.add(desvioEnOcupado);
        			// Each mode listener sets its own flag and clears the other two, so the flags
        			// stay as exclusive as the ButtonGroup keeps the buttons on screen.
        			desvioEnOcupado.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JRadioButton) e.getSource()).isSelected();
        					bDesvioEnOcupado = value;
        					bDesvioPorNoAtendido = false;
        					bDesvioInmediato = false;
        					System.out.println("bDesvioEnOcupado="+bDesvioEnOcupado);
        				}
        			});

        			group.add(desvioEnOcupado);
        			inpane2.add(desvioPorNoAtendido);
        					
        			desvioPorNoAtendido.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JRadioButton) e.getSource()).isSelected();
        					bDesvioEnOcupado = false;
        					bDesvioPorNoAtendido = value;
        					bDesvioInmediato = false;
        					System.out.println("bDesvioPorNoAtendido="+bDesvioPorNoAtendido);
        				}
        			});
        			
        			group.add(desvioPorNoAtendido);
        				
        			inpane2.add(desvioInmediato);
        			desvioInmediato.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JRadioButton) e.getSource()).isSelected();
        					bDesvioEnOcupado = false;
        					bDesvioPorNoAtendido = false;
        					bDesvioInmediato = value;
        					System.out.println("bDesvioInmediato="+bDesvioInmediato);
        				}
        			});
        			
        			group.add(desvioInmediato);					
        			
        			JPanel pane3 = new JPanel(new GridLayout(3,1));
        			pane3.setBorder(BorderFactory.createTitledBorder("Programación adicional"));
        			
        			// The DND, tone and DISA listeners only update the shared flags; nothing
        			// reaches prog_internos until "Aceptar" runs processOptions.
        			enableDND.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JCheckBox) e.getSource()).isSelected();
        					bEnableDND = value;
        					System.out.println("bEnableDND="+value);
        				}
        			});
        			pane3.add(enableDND);
        			
        			enableTonoAviso.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JCheckBox) e.getSource()).isSelected();
        					bEnableTonoAviso = value;
        					System.out.println("bEnableTonoAviso="+value);
        				}
        			});
        			pane3.add(enableTonoAviso);

        			enableDISA.addActionListener(new ActionListener() {
        				public void actionPerformed(ActionEvent e) {
        					boolean value = ((JCheckBox) e.getSource()).isSelected();
        					bEnableDISA = value;
        					System.out.println("bEnableDISA="+value);
        				}
        			});
        			pane3.add(enableDISA);

        			int controlMax = 3;
        		    Object anObj[] = new Object[controlMax];
        		    anObj[0] = pane1;
        		    anObj[1] = inpane2;
        		    anObj[2] = pane3;
        		    String[] options = new String[2];
        		    options[0] = "Aceptar";
        		    options[1] = "Cancelar";
        		    
        		    // Option 0 is "Aceptar" and 1 is "Cancelar". Closing the window returns -1,
        		    // which matches neither case, so nothing is sent and no message appears.
        		    int result = JOptionPane.showOptionDialog(
        		            getDemoPanel(), anObj, "Configuración del interno",
        		            JOptionPane.DEFAULT_OPTION,
        		            JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
        		    
        		    switch(result) {
        		    	case 0:
        		    		// Because of short-circuit evaluation, validateDesvios runs only when
        		    		// the base is valid. Only after both checks pass are the settings
        		    		// written, sent and read back.
        		    		if(validateMiBase() && validateDesvios()) {
        		    			processOptions();
        		    			if(validateConfiguration())
        		    				JOptionPane.showMessageDialog(getDemoPanel(), "Nueva configuración aceptada");
        		    			else
        		    				JOptionPane.showMessageDialog(getDemoPanel(), "Configuración no validada\npor la central");
		        			}
        		    		break;
        		    	case 1:
        		    		JOptionPane.showMessageDialog(getDemoPanel(), "Las modificaciones fueron descartadas,\n" +
        		    									"no se modificó la configuración\n" +
        		    									"del interno");
                		    break;
        			}
        		    // Removed after the dialog, as on the early error return above.
        		    consoleManager.removeGlassPaneOfPanel();
    			}
    			else {
    				ConsoleCore.showErrorDialog(45);    				
        			return;    				
    			}
			}
        };
    	return createButton(actionConfigMiInterno);
    }
	
    /**
     * Creates a button that when activated, displays a warning
     * dialog.
     */
    public JButton createWarningDialogButton() {
        Action action = new AbstractAction(getString(
        		"ConsoleOptionPane.warningbutton")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(
                        getDemoPanel(),
                        getString("ConsoleManager.ErrorDialog.Description"),
                        getString("ConsoleManager.ErrorDialog.Title"),
                        JOptionPane.WARNING_MESSAGE);
            }
        };
        return createButton(action);
    }

    /**
     * Creates a button that when activated, displays a message
     * dialog.
     */
    public JButton createMessageDialogButton() {
        Action action = new AbstractAction(getString(
        		"ConsoleOptionPane.messagebutton")) {
			private static final long serialVersionUID = 1L;
			// getResource returns null when the image is missing. The tag then gets the text
			// "null" as its source, and no image is shown.
			URL img = getClass().getResource("/resources/images/about/about.jpg");
			// The HTML image tag is built once, together with the action, and reused on every
			// click.
			String imagesrc = "<img src=\"" + img + "\" width=\"216\" height=\"165\">";
			String versionText =   "<html>Software actual<br>" +
									"Versión: " + ConsoleCore.Version.ConsoleManager + "<br>" + 
									"Build: " + ConsoleCore.Version.ConsoleBuild + "</html>";

			@Override
			public void actionPerformed(ActionEvent e) {
                JOptionPane.showMessageDialog(
                        getDemoPanel(),
                        "<html>" + imagesrc +
                        		"<br><center>" + versionText + "</center>" +
                        		"<br></html>");
            }
        };
        return createButton(action);
    }

    /**
     * Creates a button that when activated, displays a
     * dialog that asks a question.
     * @return the new button
     */
    public JButton createConfirmDialogButton() {
        Action action = new AbstractAction(getString(
        		"ConsoleOptionPane.confirmbutton")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
                // showConfirmDialog returns 0, 1 or 2 for the three buttons and -1 when the window
                // is closed; only 0 and 1 show a reply.
                int result = JOptionPane.showConfirmDialog(getDemoPanel(),
                        getString("ConsoleOptionPane.confirmquestion"));
                switch (result) {
                case 0: // yes
                    JOptionPane.showMessageDialog(getDemoPanel(),
                            getString("ConsoleOptionPane.confirmyes"));
                    break;
                case 1: // no
                    JOptionPane.showMessageDialog(getDemoPanel(),
                            getString("ConsoleOptionPane.confirmno"));
                    break;
                case 2: // cancel
                    break;
                case -1: // X
                    break;
                }
            }
        };
        return createButton(action);
    }

    /**
     * Creates a button that when activated, displays an
     * input dialog.  The dialog waits for user input.
     */
    public JButton createInputDialogButton() {
        Action action = new AbstractAction(getString(
        		"ConsoleOptionPane.inputbutton")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
                // Cancelling returns null, and string concatenation then shows it as
                // "input:<null>".
                String result = JOptionPane.showInputDialog(getDemoPanel(),
                        getString("ConsoleOptionPane.inputquestion"));
                JOptionPane.showMessageDialog(getDemoPanel(),
                        getString("ConsoleOptionPane.inputresponse")
                        + "\ninput:<" + result + ">\n");
            }
        };
        return createButton(action);
    }

    /**
     * Creates a button that when activated, displays an
     * option dialog with a text field and several option
     * buttons, and reports the choice made.
     */
    public JButton createComponentDialogButton() {
        Action action = new AbstractAction(getString(
        		"ConsoleOptionPane.componentbutton")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
                Object[] message = new Object[4];
                message[0] = getString("ConsoleOptionPane.componentmessage");
                message[1] = new JTextField(getString(
                		"ConsoleOptionPane.componenttextfield"));
                message[2] = "\n";
                message[3] = getString("ConsoleOptionPane.componentmessage2");
                String[] options = {
                    getString("ConsoleOptionPane.component_op1"),
                    getString("ConsoleOptionPane.component_op2"),
                    getString("ConsoleOptionPane.component_op3"),
                    getString("ConsoleOptionPane.component_op4"),
                    getString("ConsoleOptionPane.component_op5")
                };

                // The fourth option, index 3, is preselected. Choosing the fifth option or closing
                // the window matches no case, so no reply is shown.
                int result = JOptionPane.showOptionDialog(getDemoPanel(),
                        message,
                        getString("ConsoleOptionPane.componenttitle"),
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.INFORMATION_MESSAGE,
                        null,
                        options,
                        options[3]);
                switch (result) {
                case 0:
                    JOptionPane.showMessageDialog(getDemoPanel(),
                            getString("ConsoleOptionPane.component_r1"));
                    break;
                case 1:
                    JOptionPane.showMessageDialog(getDemoPanel(),
                            getString("ConsoleOptionPane.component_r2"));
                    break;
                case 2:
                    JOptionPane.showMessageDialog(getDemoPanel(),
                            getString("ConsoleOptionPane.component_r3"));
                    break;
                case 3:
                    JOptionPane.showMessageDialog(getDemoPanel(),
                            getString("ConsoleOptionPane.component_r4"));
                    break;
                }
            }
        };
        return createButton(action);
    }

    public JButton createButton(Action action) {
        // Buttons stretch to the full available width
        JButton button = new JButton() {
			private static final long serialVersionUID = 1L;

			@Override
			public Dimension getMaximumSize() {
                // Returning Short.MAX_VALUE as the maximum width lets box layouts stretch the
                // button; the height keeps the normal maximum.
                int width = Short.MAX_VALUE;
                int height = super.getMaximumSize().height;
                return new Dimension(width, height);
            }
        };
        button.putClientProperty("displayActionText", Boolean.TRUE);
        // setAction takes the text, enabled state and listener from the action, so enabling or
        // disabling the action later also affects this button.
        button.setAction(action);
        return button;
    }

}
