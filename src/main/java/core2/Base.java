/*
 * Puts an application into the desktop's system tray. The constructor fills the shared
 * popupContextual with a separator, an about item and an exit item, and only then calls
 * createTrayIcon, so the menu is complete before the icon appears. createTrayIcon leaves trayIcon
 * null when there is no tray, and sets it back to null when adding the icon fails.
 * showMessageOnTray checks trayIcon, so it falls back to the console line it always prints.
 */
package core2;

import UI.Util;

import java.awt.Image;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Tray base of the application: a tray icon that opens the popup menu popupContextual where the
 * desktop has a tray. Subclasses put their own items ahead of the base's ones (Acerca de, Salir).
 * Without a tray the program still runs and the tray messages go to the console.
 */
public class Base {

    public String appName;
    public String appInfo;
    /**
     * Starts as an empty string rather than null, so the tooltip built on mouse moves never
     * carries the text "null".
     */
    public String appTaskMessage = "";

    public JPopupMenu popupContextual = new JPopupMenu();
    public TrayIcon trayIcon = null;

    private JMenuItem menuItemInfo;
    private JMenuItem menuItemExit;

    public Base(String appName, String appInfo) {
        this.appName = appName;
        this.appInfo = appInfo;

        menuItemInfo = new JMenuItem("Acerca de " + appName);
        menuItemInfo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Util.showMessageDialog(Base.this.appInfo, Base.this.appName);
            }
        });
        menuItemExit = new JMenuItem("Salir");
        menuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (Util.ConfirmQuestionDialog("¿Desea cerrar " + Base.this.appName + "?", Base.this.appName))
                    System.exit(0);
            }
        });
        // The separator sits above the two base items, keeping them apart from any items placed
        // before them.
        popupContextual.addSeparator();
        popupContextual.add(menuItemInfo);
        popupContextual.add(menuItemExit);

        createTrayIcon();
    }

    private void createTrayIcon() {
        if (!SystemTray.isSupported()) {
            System.out.println("t<system tray no disponible>");
            return;
        }
        Image image = new ImageIcon(Base.class.getResource("/images/serial.png")).getImage();
        trayIcon = new TrayIcon(image, appName);
        trayIcon.setImageAutoSize(true);
        trayIcon.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        trayIcon.addMouseMotionListener(new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                trayIcon.setToolTip(appName + "\n" + appTaskMessage);
            }
        });
        try {
            SystemTray.getSystemTray().add(trayIcon);
        } catch (Exception ex) {
            System.out.println("t<system tray:" + ex.getMessage() + ">");
            // Reset so that showMessageOnTray skips the balloon for an icon that never reached the
            // tray.
            trayIcon = null;
        }
    }

    private void showPopup(MouseEvent e) {
        // Both press and release come here because platforms differ on which of the two is the
        // popup trigger; the other event is ignored.
        if (!e.isPopupTrigger()) return;
        // tray icon events carry screen coordinates
        popupContextual.setLocation(e.getX(), e.getY());
        // A TrayIcon is not a Swing component, so the popup is given itself as invoker before it
        // is shown.
        popupContextual.setInvoker(popupContextual);
        popupContextual.setVisible(true);
    }

    /**
     * Shows msg in a tray balloon: type 0 info, 1 warning, 2 error.
     */
    public void showMessageOnTray(String msg, int type) {
        // Printed even when a tray exists, so every message also reaches the console.
        System.out.println("t<" + type + "|" + msg + ">");
        if (trayIcon == null) return;
        // Any type other than 1 or 2 falls back to INFO; for example, type 5 shows an info
        // balloon.
        TrayIcon.MessageType messageType = TrayIcon.MessageType.INFO;
        if (type == 1) messageType = TrayIcon.MessageType.WARNING;
        if (type == 2) messageType = TrayIcon.MessageType.ERROR;
        trayIcon.displayMessage(appName, msg, messageType);
    }
}
