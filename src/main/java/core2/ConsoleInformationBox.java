/*
 * A modal about box listing a fixed label and the Windows version string reported by
 * WindowsTrayIcon. It closes through either its OK button or the window's close button, and both
 * paths dispose the dialog.
 */
package core2;

import com.jeans.trayicon.WindowsTrayIcon;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

class ConsoleInformationBox extends JDialog {

    public static final long serialVersionUID = 1L;

    public ConsoleInformationBox(JFrame parent) {
        super(parent, "About TrayIcon", true);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(3, 3));

        JPanel txt = new JPanel();
        // Zero rows with one column puts each added label on its own line, however many are added.
        txt.setLayout(new GridLayout(0, 1));
        txt.add(new JLabel("ConsoleManager"));

        txt.add(new JLabel("OS version: " + WindowsTrayIcon.getWindowsVersionString()));

        panel.add(txt, BorderLayout.CENTER);

        JPanel buttons = new JPanel();
        buttons.setLayout(new FlowLayout());
        JButton button = new JButton("OK");
        buttons.add(button, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.SOUTH);
        button.addActionListener(new CloseListener());
        // JDialog defaults to HIDE_ON_CLOSE, so this listener makes the close button dispose the
        // dialog as OK does, instead of only hiding it.
        this.addWindowListener(new CloseWindowListener());

        panel.setBorder(new EmptyBorder(4, 4, 4, 4));
        setContentPane(panel);
        this.pack();
    }

    private class CloseListener
            implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent evt) {
            ConsoleInformationBox.this.dispose();
        }
    }

    private class CloseWindowListener
            extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent evt) {
            ConsoleInformationBox.this.dispose();
        }
    }
}
