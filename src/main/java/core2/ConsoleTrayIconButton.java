/*
 * Pairs one WindowsTrayIcon with a panel row holding its image and a checkbox, so checking the box
 * shows the tray icon and unchecking it hides it. Every toggle also asks the owning
 * ConsoleTrayIcon to refresh its balloon dialog buttons. Popup, listener and visibility calls are
 * passed straight to the wrapped icon, which the constructor creates once and getIcon returns.
 */
package core2;

import com.jeans.trayicon.SwingTrayPopup;
import com.jeans.trayicon.TrayBalloonListener;
import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.TrayIconPopup;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * ConsoleTrayIconButton : Initialize Tray Icon Basics (is not for menu)
 */

class ConsoleTrayIconButton extends JPanel
{
	public static final long serialVersionUID = 1L;
	JCheckBox        button;
	WindowsTrayIcon  icon;
	Image            m_Image;
	ConsoleTrayIcon  m_Parent;

	/**
	 * The toggle listener is attached before any selection, so the icon's visibility follows the
	 * checkbox only from the first state change on, for example selectIcon(true).
	 */
	public ConsoleTrayIconButton
		(String name,  Image  image, int wd, int hi, ConsoleTrayIcon parent)
			throws TrayIconException, InterruptedException
	{
		m_Parent = parent;
		setLayout( new BorderLayout ( 3, 3 ) ) ;
		add(new JLabel(new ImageIcon(image)), BorderLayout.WEST);
		add(button    = new JCheckBox(name) , BorderLayout.CENTER);
		button.addItemListener(new ToggleListener());
		icon = new WindowsTrayIcon(image, wd, hi);
		icon.setToolTipText(name);
		m_Image = image;
	}
	
	public void selectIcon(boolean select)
	{
		button.setSelected(select);
	}

	private class ToggleListener implements ItemListener 
	{
		public void itemStateChanged(ItemEvent evt) {
			icon.setVisible(evt.getStateChange() == ItemEvent.SELECTED);
			m_Parent.updateBalloonButtons();
		}
	}
	
	/**
	 * The binding is made by calling the popup's setTrayIcon, not a method on the icon.
	 */
	public void setSwingPopup(SwingTrayPopup popup){
		popup.setTrayIcon(icon);
	}
	
	public void setPopup(TrayIconPopup popup){		
		icon.setPopup(popup);
	}

	public void addActionListener(ActionListener listener){
		icon.addActionListener(listener);
	}
	public void addMouseListener(MouseListener mouse){
		icon.addMouseListener(mouse);
	}
	public void addBalloonListener(TrayBalloonListener listener){
		icon.addBalloonListener(listener);
	}

	/**
	 * Reports the tray icon's visibility, not the panel's. doHide uses this to decide whether the
	 * window may be hidden.
	 */
	public boolean testVisible(){
		return icon.isVisible();
	}
	
	public WindowsTrayIcon getIcon(){
		return icon;
	}
	public Image getImage(){
		return m_Image;
	}
}
