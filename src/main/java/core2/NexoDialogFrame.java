/*
 * Lets the user pick the serial port and PBX model for the proxy, plus two optional interfaces
 * whose checkboxes depend on license flags. The constructor lists the ports reported by jssc, then
 * setSettings loads the saved config from ProxyServer into the controls; each PBX selection
 * recomputes baudRate and which checkboxes are enabled. Aceptar runs saveSettings,
 * updatePortSettings and updatePortInfo, which save through ProxyServer.saveConfigSettings and
 * show a summary. The frame is then either disposed or the process exits, if the port or PBX
 * differs from what was loaded. The listeners and these methods share pbx_id, baudRate, ws_client
 * and nps_service.
 */
package core2;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import jssc.SerialPortList;

public class NexoDialogFrame extends JFrame {
	
	//**************************************************************************
	private int pbx_id = 0;
	
	/**
	 * Port read from the saved config in setSettings. serialPortChanged compares the final choice
	 * against it to decide whether the process must exit.
	 */
	private String prevPortName;
	private String portName;
	/**
	 * The user never sets this directly: getPBXidFromIndex sets it from the chosen PBX model, and
	 * getNPSmode turns it into the mode code.
	 */
	private int baudRate = 9600;
	private int dataBits = 8;
	private int stopBits = 1;
	private int parity = 0;

	//clientes web para NexoCDX
	private boolean ws_client = false;
	/**
	 * Starts from ProxyServer.validHardLock, then setCDXBasedOnPBX recomputes it from the license
	 * flags whenever the PBX combo fires. While it is false, ws_client is forced false and its
	 * checkbox is disabled.
	 */
	private boolean allow_ws_client = false;

	//servicio nps para NETPRO 
	private boolean nps_service = false;
	/**
	 * True only while the Aviu 4.12 model is selected; setNPSBasedOnPBX keeps it in step with the
	 * selection.
	 */
	private boolean allow_nps_service = false;

	//detectar si hubo cambio en config.pbx_id
	private boolean pbx_changed = false;
	
	/**
	 * These values only seed the fields. setSettings replaces portName from the saved config, and
	 * the PBX selection it triggers replaces baudRate, unless the saved id matches no model.
	 */
	public NexoDialogFrame(String portName, int baudRate, int dataBits, int stopBits, int parity) {
		//portInfo
		this.portName = portName;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
		
		//***************************
		//Init Components
		initComponents();
		//***************************

		//disable by default
		enableControls(false);
		
		int x = 100;
		int y = 200;
		
		//available COM ports
		String[] ports = SerialPortList.getPortNames();
		// Adding the first port to the empty list also selects it and fires the port listener,
		// which only logs the name.
		for(String port : ports){
			jCBPortName.addItem(port);	      
	     }   

		//set settings
		setSettings();

		//set focus to port list
		jCBPortName.requestFocus();

	}

	/**
	 * Reloads ProxyServer's config before setSettings reads hostinfo; the hard-lock flag gives the
	 * first value of the web service permission.
	 */
	private void getProxyServerConfig() {
		//cargar config
		ProxyServer.loadConfigSettings();
    	//smartlock válido?
    	allow_ws_client = ProxyServer.validHardLock;
		
	}
	
	private void setSettings() {
    	//obtener config
		getProxyServerConfig();
		//set pbx
		pbx_id = Integer.valueOf(ProxyServer.hostinfo.hostPBX);
		int index = getIndexFromPBXid(pbx_id);
		// Changing the selection fires jCBPBXActionPerformed, which runs savePBXid. That sets
		// pbx_changed and baudRate; showing the saved id is no change, so the flag is cleared.
		jCBPBX.setSelectedIndex(index);
		pbx_changed = false;
		//puerto serial
    	portName = ProxyServer.hostinfo.serialPort;
    	//guardar puerto
    	prevPortName = portName;
    	//establecer modo de comunicación web
    	ws_client = ProxyServer.hostinfo.isWSClient;
    	//establecer modo de comunicación nps
    	nps_service = ProxyServer.hostinfo.npsService;
    	System.out.printf("<setPBX:%d|portName:%s|ws_client:%b|nps_service:%b>\n",
    			pbx_id, portName, ws_client, nps_service);
    	//set puerto
    	jCBPortName.setSelectedItem(portName);
    	// By now allow_ws_client may already have been replaced from the license flags by
    	// setCDXBasedOnPBX during the selection above, so it need not equal validHardLock.
    	if(allow_ws_client) {
        	//actualizar checkbox
        	jCKWebService.setSelected(ws_client);
        	//habilitar el checkbox
        	jCKWebService.setEnabled(true);
    	}else {
        	//desactivar checkbox
        	jCKWebService.setSelected(false);
        	//desactivar el checkbox
        	jCKWebService.setEnabled(false);
    	}
    	// Runs last so that, for any model other than Aviu 4.12, the just-loaded nps_service is
    	// forced false and its box is disabled.
    	setNPSBasedOnPBX(pbx_id);
	}
	
	/**
	 * Inverse of getPBXidFromIndex. Its six cases must follow the entry order of the PBX model
	 * list in initComponents; any other id returns -1.
	 */
	private int getIndexFromPBXid(int pbx_id) {
		int index = -1;
    	switch(pbx_id) {
    		case ProxyServer.PBX_SELENIA_0208:    			    			
				index = 0;
    			break;
    		case ProxyServer.PBX_SELENIA_0412:
    			index = 1;
    			break;
    		case ProxyServer.PBX_AVIU_0412:
    			index = 2;
    			break;
    		case ProxyServer.PBX_SELENIA_0824:
    			index = 3;
    			break;
    		case ProxyServer.PBX_TEKNA_1248:
    			index = 4;
    			break;
    		case ProxyServer.PBX_TEKNA_1296:
    			index = 5;
    			break;
    	}
		return index;
	}
	
	/**
	 * Besides mapping position to id, sets baudRate as a side effect: positions 0 and 1 run at 300
	 * bps, positions 2 to 5 at 9600. Any other index, such as -1 for no selection, returns 0 and
	 * leaves baudRate as it was.
	 */
	private int getPBXidFromIndex(int index) {
		int pbx_id = 0;
    	switch(index) {
			case 0:
				pbx_id = ProxyServer.PBX_SELENIA_0208;
				baudRate = 300;
				break;
			case 1:
				pbx_id = ProxyServer.PBX_SELENIA_0412;
				baudRate = 300;
				break;
			case 2:
				pbx_id = ProxyServer.PBX_AVIU_0412;
				baudRate = 9600;
				break;
			case 3:
				pbx_id = ProxyServer.PBX_SELENIA_0824;
				baudRate = 9600;
				break;
			case 4:
				pbx_id = ProxyServer.PBX_TEKNA_1248;
				baudRate = 9600;
				break;
			case 5:
				pbx_id = ProxyServer.PBX_TEKNA_1296;
				baudRate = 9600;
				break;
    	}
		return pbx_id;
	}
	
	private void savePBXid() {
		int index = jCBPBX.getSelectedIndex();
		// The pbx_changed set below is what later makes updateProxySerialInterface exit the
		// process even when the port is unchanged.
		pbx_id = getPBXidFromIndex(index);
		//set flag --> pbx changed
		pbx_changed = true;
		//config based on PBX
		setCDXBasedOnPBX(pbx_id);
		setNPSBasedOnPBX(pbx_id);
		System.out.println("<pbx:"+pbx_id+"|idx:"+index+">");
	}
	
	/**
	 * Ids 5, 6 and 7 are gated by ProxyServer.isCDXLicense and every other id by isNPSLicense.
	 * Without the matching license, ws_client is also cleared, so a box ticked earlier is not
	 * saved after switching to such a model. When allowed, the box just shows the current
	 * ws_client.
	 */
	private void setCDXBasedOnPBX(int pbx_id) {
		switch(pbx_id) {
			case 5:
			case 6:				
			case 7:
				//lock option --> enable
				if(ProxyServer.isCDXLicense) {
					allow_ws_client = true;
				}else {
					allow_ws_client = false;
		        	//force update
		        	ws_client = false;
				}
	        	break;
	        default:
				//lock option --> enable
				if(ProxyServer.isNPSLicense) {
					allow_ws_client = true;
				}else {
					allow_ws_client = false;
		        	//force update
		        	ws_client = false;
				}
		        break;
		}
    	if(allow_ws_client) {
        	//actualizar checkbox
        	jCKWebService.setSelected(ws_client);
        	//habilitar el checkbox
        	jCKWebService.setEnabled(true);
    	}else {
        	//desactivar checkbox
        	jCKWebService.setSelected(false);
        	//desactivar el checkbox
        	jCKWebService.setEnabled(false);
    	}
		
	}
	
	/**
	 * Only PBX_AVIU_0412 allows the NPS option, and any other id clears nps_service. Switching
	 * from Aviu to another model and back therefore leaves the box unticked until the user ticks
	 * it again.
	 */
	private void setNPSBasedOnPBX(int pbx_id) {
		switch(pbx_id) {				
			case ProxyServer.PBX_AVIU_0412:
				allow_nps_service= true;
				break;
			default:
				allow_nps_service = false;
	        	//force update
	        	nps_service = false;
		        break;
		}
    	if(allow_nps_service) {
        	//actualizar checkbox
        	jCKNPS.setSelected(nps_service);
        	//habilitar el checkbox
        	jCKNPS.setEnabled(true);
    	}else {
        	//desactivar checkbox
        	jCKNPS.setSelected(false);
        	//desactivar el checkbox
        	jCKNPS.setEnabled(false);
    	}
		
	}
	
	
	
	/**
	 * Only baudRate can have changed since construction, through the PBX selection; dataBits,
	 * stopBits and parity are passed back exactly as stored.
	 */
	private void saveSettings() {
		//***************************
		//port parameters
		portName = Objects.toString(jCBPortName.getSelectedItem(), portName);	// no ports listed: the saved one stays
		//*******************************************************
		updatePortSettings(portName, baudRate, dataBits, stopBits, parity);
		//*******************************************************
		//cerrar el diálogo
		closeDialog();
		
	}
	
	private void closeDialog() {
	}
	
	
	//**************************************************************************
	//actualizar parametros seriales para CDX
	//**************************************************************************
	public void updatePortSettings(String portName, int baudRate, int dataBits, int stopBits, int parity) {
		this.portName = portName;
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
		//***************************
		//actualizar config
		updatePortInfo();

	}
	
	//obtener el modo para NexoCDX
	private String getNPSmode() {
		//modo por defecto
		String npsMode = "R0";  
		//modo a 300bps
		if(baudRate == 300) {
			npsMode = "R3";
		}
		//modo a 9600bps (default)
		if(baudRate == 9600) {
			npsMode = "R9";
		}
		// Maps the baud rate to a mode code: 300 gives R3, 9600 gives R9, and any other rate, for
		// example 1200, keeps R0.
		return npsMode;
	}
	

	//actualizar ProxyServer
	private boolean updatePortInfo() {
		// Returns true only when a non-empty port name was saved. With an empty name nothing is
		// written, no dialog appears and the frame stays open.
		boolean returnValue = false;
		String info = "";
		if(!portName.equals("")) {
			// The same text is printed, passed to the tray and shown in the dialog; for a 9600 bps
			// model its mode line reads R9.
			info += "Puerto serie: "+ portName +"\n";
			info += "CDX modo: "+ getNPSmode() +"\n";
			info += "CDX interfase: "+ ( (ws_client)?"activa":"inactiva" ) +"\n"; 
			info += "NPS service: "+ ( (nps_service)?"activo":"inactivo" ) +"\n"; 
			info += "PBX system: " + String.valueOf(pbx_id) + "\n";
			System.out.println(info);
			//en el servidor
			updateProxyServerConfig(pbx_id, portName, ws_client, nps_service);
			//hacer que el ProxyServer actualicé la informacion
			updateProxySerialInterface(info);
			returnValue = true;
		}
		return returnValue;
	}
	
	//grabar config del servidor
	private void updateProxyServerConfig(int pbx_id, String portName, boolean ws_client, boolean nps_service ) {
		ProxyServer.saveConfigSettings(pbx_id, portName, ws_client, nps_service);
	}
	
	//hubo cambio en el puero serie?
	private boolean serialPortChanged() {
		boolean changed = false;
		// Compares the port just chosen in saveSettings with the one loaded in setSettings by
		// content, so selecting the same port again counts as no change.
		if(!portName.equals(prevPortName)) {
			changed = true;
		}
		return changed;
	}


	//acutalizar la informacion del puerto serie
	private void updateProxySerialInterface(String info) {
		//texto extra si hubo cambio
		String msg_ext = "";
		//check pbx y portName
		boolean changed = serialPortChanged();
		//hubo cambio?
		if(changed || pbx_changed) {
			// A changed port or PBX id adds the restart warning. The tray receives only the
			// port-change flag. The modal dialog blocks until dismissed; afterwards the process
			// exits with status 0 if either changed, otherwise only this frame is disposed.
			msg_ext = "\n\n" +
					"Esta acción requiere reiniciar\n"+
					"la interfase de comunicación serie.\n" +
					"Al aceptar se cerrará esta aplicación.\n\n";
		}
		//actualizar info de puerto en popupTray
		ProxyServer.showConfigOnTray(info+msg_ext, changed);
		//mostrar info en un dialogo
		JOptionPane.showMessageDialog(null, info+msg_ext, "Nexo ProxyServer Config", JOptionPane.WARNING_MESSAGE);
		//solo se necesita salir si cambió portName o pbxid
		if(!changed && !pbx_changed) {
			//destruir el frame
			dispose();
		}else {
			//terminar el proxyserver
			System.exit(0);
		}
	}	
	
  //*****************************************************************************************
    public NexoDialogFrame() {
        // Builds the widgets only. No ports are listed, no config is loaded, portName stays null
        // and the serial fields keep their defaults of 9600 bps, 8 data bits, 1 stop bit and
        // parity 0.
        initComponents();
    }
    
	/**
	 * Each control gets the negation of value, so the constructor's call with false leaves the
	 * port list and both buttons enabled.
	 */
	private void enableControls(boolean value) {
		jCBPortName.setEnabled(!value);
		jButtonSave.setEnabled(!value);
		jButtonCancel.setEnabled(!value);
	}    

    // Variables declaration - do not modify                    
    private JButton jButtonCancel;
    private JButton jButtonSave;
    private JCheckBox jCKWebService;
    private JComboBox jCBPortName;
    private JLabel jLabel1;
    /**
     * Its entry order is set by the model in initComponents and must stay in step with the two
     * id/position switches.
     */
    private JComboBox jCBPBX;
    private JLabel jLPBX;    
    private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JCheckBox jCKNPS;
    // End of variables declaration                   

    private void initComponents() {
        jPanel1 = new JPanel();		
        jPanel2 = new JPanel();		
        jPanel3 = new JPanel();		
        jPanel4 = new JPanel();		
        jPanel5 = new JPanel();		
        jCKWebService = new JCheckBox();
        jLabel1 = new JLabel();        
        jCBPortName = new JComboBox<>();
        jLPBX = new JLabel();        
        jCBPBX = new JComboBox<>();
        jButtonSave = new JButton();
        jButtonCancel = new JButton();
        jCKNPS = new JCheckBox();

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );		
		//**************************************************
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
		//**************************************************
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
		//**************************************************
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );		
		//**************************************************
        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 100, Short.MAX_VALUE)
        );		
		
        //**************************************************
		
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        // The close operation set just above makes the title bar close button end the whole
        // process, unlike Cancelar, which only disposes the frame.
        setTitle("Nexo ProxyServer Configuración");

        jCKWebService.setText("Interfase con NexoCDX");
        jCKWebService.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCKWebServiceActionPerformed(evt);
            }
        });

        jLabel1.setText("Puerto serie: ");

        // The listener only logs. saveSettings reads the chosen port directly from the combo.
        jCBPortName.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCBPortNameActionPerformed(evt);
            }
        });

        jLPBX.setText("Sistema PBX: ");

        jCBPBX.setModel(new DefaultComboBoxModel<>(new String[] { "NEXO Selenia 2.8", "NEXO Selenia 4.12", "NEXO Aviu 4.12", "NEXO Selenia 8.24", "NEXO Tekna 12.48", "NEXO Tekna 12.96" }));
        // The listener is attached after setModel, so filling the list fires nothing; the first
        // savePBXid call comes from the selection in setSettings.
        jCBPBX.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent evt) {
                jCBPBXActionPerformed(evt);
             }
         });		
		
		
        jButtonSave.setText("Aceptar");
        jButtonSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancelar");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jCKNPS.setText("Interfase con NETPRO");
        jCKNPS.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jCKNPSActionPerformed(evt);
            }
        });
		
		
		
		
	//**************************************************************************
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Labels and combos share two parallel columns so both combos line up; the buttons sit in
        // their own row, indented 120 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(40, 40, 40)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jCKWebService)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(jLabel1)
                                    .addComponent(jLPBX)
                                )
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jCBPortName, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jCBPBX, 0, 147, Short.MAX_VALUE)
                                ))
                            .addComponent(jCKNPS))
                        )				
                    .addGroup(layout.createSequentialGroup()
                		    .addGap(120, 120, 120)
                			.addComponent(jButtonSave)
                			.addGap(18, 18, 18)
                			.addComponent(jButtonCancel)
                			)
                    )						
                .addContainerGap(43, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(35, 35, 35)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jCBPortName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(34, 34, 34)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLPBX)
                    .addComponent(jCBPBX, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(55, 55, 55)				
				.addComponent(jCKWebService)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jCKNPS)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 34, Short.MAX_VALUE)		
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButtonSave)
                    .addComponent(jButtonCancel))
                .addGap(20, 20, 20))
        );

        jLabel1.getAccessibleContext().setAccessibleName("jLPortName");

        // Sizes the frame to the layout's preferred sizes; main then centres it with
        // setLocationRelativeTo.
        pack();
    }

    /**
     * ws_client follows the box directly, but setCDXBasedOnPBX clears it if a later PBX choice
     * lacks the matching license.
     */
    private void jCKWebServiceActionPerformed(ActionEvent evt) {
    	ws_client = jCKWebService.isSelected();
    	System.out.println("ws_client:|"+ws_client+"|");
    }

    /**
     * Nothing is saved. Values changed in the controls are dropped and only this frame is
     * disposed, so the process keeps running.
     */
    private void jButtonCancelActionPerformed(ActionEvent evt) {
    	System.out.println("_close");
		closeDialog();
		//destruir el frame
		dispose();
		
    }

    private void jButtonSaveActionPerformed(ActionEvent evt) {
    	saveSettings();
    }

    /**
     * Fires on every selection, including the programmatic one in setSettings, so each recomputes
     * baudRate and both permissions.
     */
    private void jCBPBXActionPerformed(ActionEvent evt) {
    	savePBXid();
    }

    private void jCBPortNameActionPerformed(ActionEvent evt) {
    	System.out.println("portName: " + jCBPortName.getSelectedItem().toString());
    }

    /**
     * The box can only be ticked while allow_nps_service keeps it enabled; choosing a model other
     * than Aviu 4.12 later clears nps_service again.
     */
    private void jCKNPSActionPerformed(ActionEvent evt) {
    	nps_service = jCKNPS.isSelected();
    	System.out.println("nps_service:|"+nps_service+"|");
    }

    //***********************************************************************
    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            	// Runs on the event dispatch thread. The COM1 and 9600 arguments give way to the
            	// saved config once setSettings runs in the constructor.
            	NexoDialogFrame dialogSettings = new NexoDialogFrame("COM1", 9600, 8, 1, 0);
                dialogSettings.setLocationRelativeTo(null);
                dialogSettings.setVisible(true);
            }
        });
    }	
    
    
    
	
}
