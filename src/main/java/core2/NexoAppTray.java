/*
 * Adds five entries to the inherited tray popup, labelled Test LoopBack, Test WebService, Config,
 * Estado and Actualizar. The constructor builds each item with an icon loaded from the classpath
 * images folder and a listener that forwards to a private handler. Each handler prints a tag to
 * standard output and then calls one static ProxyServer method. The items go into popupContextual
 * at fixed positions, split into three groups by two separators.
 */
package core2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class NexoAppTray extends Base {
	/**
	 * Static, so each newly built tray replaces the items that other code reaches through
	 * menuItem0 and menuItem1; the other three items belong to the instance.
	 */
	public static JMenuItem menuItem0;
	public static JMenuItem menuItem1;
	private JMenuItem menuItem2;
	private JSeparator separator1 = new JSeparator();
	private JMenuItem menuItem3;
	private JMenuItem menuItem4;
	private JSeparator separator2 = new JSeparator();
	

	public NexoAppTray(String appName, String appInfo) {
		super(appName, appInfo);
		//popupContextual
		menuItem4 = new JMenuItem();
		menuItem4.setIcon(new ImageIcon(getClass().getResource("/images/serial.png"))); // NOI18N
		menuItem4.setText("Test LoopBack");
		menuItem4.addActionListener(new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        menuItem4ActionPerformed(evt);
		    }
		});
		menuItem0 = new JMenuItem();
		menuItem0.setIcon(new ImageIcon(getClass().getResource("/images/service.gif"))); // NOI18N
		menuItem0.setText("Test WebService");
		menuItem0.addActionListener(new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        menuItem0ActionPerformed(evt);
		    }
		});		
		menuItem1 = new JMenuItem();
		menuItem1.setIcon(new ImageIcon(getClass().getResource("/images/tools.png"))); // NOI18N
		menuItem1.setText("Config");
		menuItem1.addActionListener(new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        menuItem1ActionPerformed(evt);
		    }
		});
		menuItem2 = new JMenuItem();
		menuItem2.setIcon(new ImageIcon(getClass().getResource("/images/status.gif"))); // NOI18N
		menuItem2.setText("Estado");
		menuItem2.addActionListener(new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        menuItem2ActionPerformed(evt);
		    }
		});
		menuItem3 = new JMenuItem();
		menuItem3.setIcon(new ImageIcon(getClass().getResource("/images/star.png"))); // NOI18N
		menuItem3.setText("Actualizar");
		menuItem3.addActionListener(new ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent evt) {
		        menuItem3ActionPerformed(evt);
		    }
		});

		// Inserting at 0 through 6 in ascending order leaves each entry exactly at its index,
		// ahead of any entries the popup already held. The on-screen order comes from these
		// indexes, not from the field numbering.
		popupContextual.add(menuItem4, 0);
		popupContextual.add(menuItem0, 1);
		//separador
		popupContextual.add(separator1, 2);
		popupContextual.add(menuItem1, 3);
		popupContextual.add(menuItem2, 4);
		//separador
		popupContextual.add(separator2, 5);
		popupContextual.add(menuItem3, 6);		
	}

    private void menuItem4ActionPerformed(java.awt.event.ActionEvent evt) {
    	// The printed tag follows the menu position, not the field name, so this first entry logs
    	// item0 although its field is menuItem4.
    	System.out.println("<apptray:item0>");
    	//show test loop back server
    	ProxyServer.testSerialLoopBack();

    }

    private void menuItem0ActionPerformed(java.awt.event.ActionEvent evt) {
    	System.out.println("<apptray:item1>");
    	//Show test bridge to NexoCDX WebService
    	ProxyServer.testBridgeToWebService();

    }

    private void menuItem1ActionPerformed(java.awt.event.ActionEvent evt) {
    	System.out.println("<apptray:item2>");
    	ProxyServer.showProxyServerDialogSettings();
    }

    private void menuItem2ActionPerformed(java.awt.event.ActionEvent evt) {
    	System.out.println("<apptray:item3>");
    	ProxyServer.showProxyServerParameters();
    }

    private void menuItem3ActionPerformed(java.awt.event.ActionEvent evt) {
    	System.out.println("<apptray:item4>");
    	ProxyServer.showProxyServerUpdateService();
    }
}
