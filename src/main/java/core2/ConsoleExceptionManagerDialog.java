/*
 * Shows a block of text, such as a formatted uncaught-exception report, in a read-only scrolling
 * area. An OK button disposes the dialog, and a second button copies the whole text to the
 * clipboard. The message is passed to the constructor and set only after initComponents has built
 * the widgets. The clipboard path goes through ConsoleTransferManager and prints what it reads
 * back.
 */
package core2;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;

public class ConsoleExceptionManagerDialog extends JDialog {

    static final long serialVersionUID = 1L;
    
    private JButton butClipboard;
    private JButton jButton1;
    private JScrollPane jScrollPane1;
    private JTextArea textDescr;

    public ConsoleExceptionManagerDialog(Frame parent, boolean modal, String message) {
	super(parent, modal);

        initComponents();
	
	// This must follow initComponents, because textDescr is only created there; setting it earlier
	// would hit a null field.
	textDescr.setText(message);
    }

    private void initComponents() {
        this.jScrollPane1 = new JScrollPane();
        this.textDescr = new JTextArea();
        this.jButton1 = new JButton();
        this.butClipboard = new JButton();

        // Closing the window disposes it just as the OK button does, so a modal caller blocked in
        // setVisible(true) resumes either way.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("ConsoleExceptionManager");
        textDescr.setBackground(new Color(255, 255, 255));
        textDescr.setColumns(20);
        textDescr.setEditable(false);
        textDescr.setRows(5);
        jScrollPane1.setViewportView(textDescr);

        jButton1.setText("OK");
        jButton1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

	butClipboard.setText("Copiar a portapapeles");
        butClipboard.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                butClipboardActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the scroll pane starts at 555 pixels and may stretch without limit; the
        // button row is indented 157 pixels, OK is fixed at 122 wide, then an 18-pixel gap
        // precedes the clipboard button at its preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 555, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(157, 157, 157)
                        .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE)
		        .addGap(18, 18, 18)
                        .addComponent(butClipboard)
                ))
                .addContainerGap())
        );
        // Vertically the text area is held at 167 pixels, so a long stack trace scrolls instead of
        // growing the dialog; both buttons share one baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 167, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                    .addComponent(butClipboard, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
                )
                .addContainerGap())
        );
        pack();
    }

    private void jButton1ActionPerformed(ActionEvent evt) {
	dispose();
    }

    private void butClipboardActionPerformed(ActionEvent evt) {
	// Copies the full text area content, not just a selection.
	setClipboardInfo(textDescr.getText());
	System.out.println("transferToClipboard");
    }

    /**
     * Writes through a new ConsoleTransferManager and then reads the clipboard back, so the
     * printed line shows what the clipboard holds after the write, prefixed with §ClipboardInfo.
     */
    public static void setClipboardInfo(String content) {
        ConsoleTransferManager consoleTransferManager = new ConsoleTransferManager();
        consoleTransferManager.setClipboardContents(content);
        System.out.println("§ClipboardInfo:"+consoleTransferManager.getClipboardContents());
    }

    // <editor-fold defaultstate="collapsed" desc="Code for testing">
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                ConsoleExceptionManagerDialog dialog = new ConsoleExceptionManagerDialog(new JFrame(), true,"Test");
                // Only the window's close button ends the process; OK calls dispose, which fires
                // windowClosed rather than windowClosing, so this listener does not run then.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    // </editor-fold>
}
