/*
 * Lets the user compose a tray balloon and show it on one of ConsoleTrayIcon's icons through
 * WindowsTrayIcon. Two radio groups choose the icon index and the balloon kind. Two check boxes
 * control sound and Unicode conversion, and three text fields give the title, message and timeout.
 * updateButtons enables the task choices from the parent's icon state. Pressing the button turns
 * all controls into an icon index, a flags value and a timeout, then calls showBalloon. Closing
 * the window only hides it, so it can be shown again.
 */
package core2;

import com.jeans.trayicon.TrayIconException;
import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * ConsoleBalloonBox
 * - Class to demostrate the com.jeans.trayicon package.
 */
class ConsoleBalloonBox extends JFrame 
{
    public static final long serialVersionUID = 1L;

    /**
     * Source of the tray icons, looked up by index in updateButtons and the balloon listener.
     */
    ConsoleTrayIcon	m_Parent;
    JRadioButton 	m_task1, m_task2, m_task3, m_task4;
    JRadioButton 	m_Info, m_Warning, m_Error, m_None;
    JTextField 		m_Title, m_Message, m_Time;
    JCheckBox 		m_Sound, m_Unicode;

    public ConsoleBalloonBox(ConsoleTrayIcon parent) 
    {
        super("TrayIcon Balloon");
        
        m_Parent = parent;

        /*
         * create the main panel.
         */
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(3,3));

        JPanel select = new JPanel();
        select.setLayout(new BorderLayout(3,3));

        JPanel p1 = new JPanel();
        // The group keeps exactly one task selected; task1, which maps to icon index 0, is the
        // default.
        ButtonGroup g1 = new ButtonGroup();
        p1.setLayout(new GridLayout(0,1));
        p1.add(m_task1 = new JRadioButton("task1"));
        p1.add(m_task2 = new JRadioButton("task2"));
        p1.add(m_task3 = new JRadioButton("task3"));
        p1.add(m_task4 = new JRadioButton("task4"));
        m_task1.setSelected(true);
        g1.add(m_task1);
        g1.add(m_task2);
        g1.add(m_task3);
        g1.add(m_task4);
        select.add(p1,BorderLayout.WEST);

        JPanel p2 = new JPanel();
        ButtonGroup g2 = new ButtonGroup();
        p2.setLayout(new GridLayout(0,1));
        p2.add(m_Info  =new JRadioButton("Info"));
        p2.add(m_Warning=new JRadioButton("Warning"));
        p2.add(m_Error =new JRadioButton("Error"));
        p2.add(m_None  =new JRadioButton("None"));
        m_Info.setSelected(true);
        g2.add(m_Info);
        g2.add(m_Warning);
        g2.add(m_Error);
        g2.add(m_None);
        select.add(p2,BorderLayout.EAST);

        // The sound and conversion boxes sit above and below the two radio columns inside the same
        // BorderLayout panel.
        select.add(m_Sound = new JCheckBox("Sound"),BorderLayout.NORTH);
        select.add(m_Unicode = new JCheckBox("Unicode Conversion"),BorderLayout.SOUTH);
        // The box starts from the library's current conversion state for argument 2 and is enabled
        // only when hasUnicodeConversion(1) is true; the listener later sets conversion with the
        // same argument 2.
        m_Unicode.setSelected(WindowsTrayIcon.hasUnicodeConversion(2));
        m_Unicode.setEnabled(WindowsTrayIcon.hasUnicodeConversion(1));
        m_Sound.setSelected(true);

        JPanel p3 = new JPanel();
        p3.setLayout(new GridLayout(0,1));
        p3.add(new JLabel("Title:"));
        p3.add(new JLabel("Message:"));
        p3.add(new JLabel("Time:"));
        JPanel p4 = new JPanel();
        p4.setLayout(new GridLayout(0,1));
        
        p4.add(m_Title = new JTextField(25));
        p4.add(m_Message = new JTextField(25));
        p4.add(m_Time = new JTextField(25));
        
        m_Title.setText("Nexo ConsolaVirtual");
        m_Message.setText("contenido del mensaje");
        // Same value as the listener's fallback timeout, so an unparsable field behaves like the
        // default.
        m_Time.setText("10000");
        
        JPanel p5 = new JPanel();
        p5.setLayout(new BorderLayout(3,3));
        p5.add(p3,BorderLayout.WEST);
        p5.add(p4,BorderLayout.EAST);

        panel.add(p5,BorderLayout.NORTH);

        JPanel p6 = new JPanel();
        p6.setLayout(new BorderLayout(3,3));
        p6.add(select,BorderLayout.NORTH);

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        JButton button=new JButton("Show Balloon"
        		, new ImageIcon(ConsoleTrayIcon.loadImage("tray/trayBalloon.gif")));
        buttons.add(button,BorderLayout.CENTER);
        p6.add(buttons,BorderLayout.SOUTH);

        panel.add(p6,BorderLayout.SOUTH);

        /*
         * Add event handler.
         */
        button.addActionListener(new BalloonListener());
        // Closing the window hides it without disposing, so the same instance and its settings can
        // be reused.
        addWindowListener(new CloseWindowListener());

        /*
         * Set main panel into window.
         */
        panel.setBorder(new EmptyBorder(4,4,4,4));
        setContentPane(panel);
        // The window is sized to its components' preferred sizes rather than to fixed dimensions.
        pack();
    }

    /**
     * Dereferences getIcon(0), so the parent must already hold icon 0 when this is called.
     */
    public void updateButtons()
    {
    	// task1 follows whether icon 0 is visible; the other tasks need icons the tray does not
    	// have (it has nIcons), so they stay disabled.
    	m_task1.setEnabled(m_Parent.getIcon(0).isVisible());
    	m_task2.setEnabled(ConsoleTrayIcon.nIcons > 1);
    	m_task3.setEnabled(ConsoleTrayIcon.nIcons > 2);
    	m_task4.setEnabled(ConsoleTrayIcon.nIcons > 3);
     }

    private class BalloonListener implements ActionListener
    {
        /**
         * invoked when "Show Balloon" button is pushed. show the balloon.
         */
        @Override
        public void actionPerformed(ActionEvent evt) 
        {
            // These defaults stand when task1 or None is selected: icon 0 and flags 0.
            int icon = 0;
            int flags = 0;
            int timeout = 10000;
            boolean unicode_cnv = false;

            if (m_task2.isSelected()) icon=1;
            if (m_task3.isSelected()) icon=2;
            if (m_task4.isSelected()) icon=3;
            // Only one radio per group can be selected, so at most one assignment applies. For
            // example, Warning with Sound unchecked gives flags 2 | 0x10 = 0x12.
            if (m_Info.isSelected()) flags=1;
            if (m_Warning.isSelected()) flags=2;
            if (m_Error.isSelected()) flags=3;
            // 0x10: balloon without sound
            if (!m_Sound.isSelected()) flags |= 0x10;
            if (m_Unicode.isSelected()) unicode_cnv = true;

            try
            {
                // Non-numeric or empty text such as "abc" leaves timeout at 10000.
                timeout = Integer.parseInt(m_Time.getText());
            }
            catch (NumberFormatException e)
            {
            }

            String title = m_Title.getText();
            String message = m_Message.getText();

            // The index is 0 to 3, taken from the task radios above.
            WindowsTrayIcon ticon = m_Parent.getIcon(icon);

            try
            {
                // Conversion is set on every press, so the current check box state applies to each
                // balloon.
                WindowsTrayIcon.enableUnicodeConversion(2,unicode_cnv);
                ticon.showBalloon(message, title, timeout, flags);
            }
            catch (TrayIconException e)
            {
            	// A failure is only printed; the user gets no dialog.
            	System.out.println("Error showing balloon message");
            }
        }
    }

    /*
     * Event handlers
     */
    private class CloseWindowListener extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent evt)
        {
        	setVisible(false);
        }
    }
    
}
