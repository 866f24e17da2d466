/*
 * Generates and checks license and authorization codes, and offers a modal dialog that shows a
 * freshly created license code and accepts an authorization code typed against it. Building that
 * dialog runs createLicenseCode, which stores the root key and license code in static fields and
 * derives two expected authorization codes: one from the code and one from the code prefixed with
 * H. propertyChange compares the typed text with those two codes and with the management key. The
 * static helpers use ConsoleCryptoManager's static pass2 and license2 as shared scratch state and
 * publish results into ConsoleCore.License, while main runs a separate generator path that turns a
 * typed license code into an authorization code.
 */
package core2;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class ConsoleLicenseManager
        extends JDialog
        implements ActionListener,
        PropertyChangeListener {

    static final long serialVersionUID = 1L;

    static URL imgURL1 = ConsoleDesktop.class.getResource("/resources/images/desktop/askerInfo.png");
    static URL imgURL2 = ConsoleDesktop.class.getResource("/resources/images/desktop/acceptedInfo.png");
    /**
     * Set by createLicenseCode from the hash of the crypto key, and later written as eight hex
     * digits into ConsoleCore.License.PublicKey.
     */
    public static int rootKey = 0;
    /**
     * Holds the accepted authorization text; propertyChange nulls it on rejection or cancel, so
     * null after the dialog closes means no valid code.
     */
    private String typedText = null;
    private JTextField licenseField;
    private JTextField textField;
    private ConsoleDialogManager dd;
    private String authWord;
    private String authWord2;
    public String licenseCode = null;
    /**
     * Static copy of the last license code generated by any instance, read by createAndShowGUI
     * after its dialog closes.
     */
    public static String newLicenseCode = null;
    public String authorizationCode = ConsoleCore.License.AuthorizationCode;
    public String authorizationCode2 = ConsoleCore.License.AuthorizationCode;
    /**
     * Set to true by createAndShowGUI whenever its dialog returns accepted text.
     */
    public static boolean passValidation = false; // flag
    public static int exitCode = 0;
    private JOptionPane optionPane;
    private String btnString1 = "Aceptar";
    private String btnString2 = "Cancelar";
    /**
     * Set from args[0] in main and read by authDialog to decide whether an H prefix is added to
     * the license code.
     */
    public static boolean bEnableHotelOperation = false; // flag
    private ConsoleLicenseManagerApplet applet = null;

    public String getValidatedText() {
        return typedText;
    }

    /**
     * Create the GUI and show it. For thread safety, this method should be
     * invoked from the event-dispatching thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("ConsoleLicenseManager");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Create and set up the content pane.
        ConsoleLicenseManager customDialog = new ConsoleLicenseManager(frame, null);

        //Display the window.
        customDialog.pack();
        customDialog.setLocationRelativeTo(frame);
        // The dialog is modal, so this call blocks until clearAndHide hides it; only then is the
        // typed result read below.
        customDialog.setVisible(true);

        String s = customDialog.getValidatedText();
        if (s != null) {
            passValidation = true;
            if (s.equals(ConsoleCore.License.ManagementAuthorizationKey)
                    || s.equals(ConsoleCore.License.ManagementHotelAuthorizationKey)) {
                // Management keys switch on management mode instead of being stored as the
                // authorization key.
                ConsoleCore.License.ManagementAuthorizationMode = true; // support
            } else {
                ConsoleCore.License.AuthorizationKey = s;
            }
            // For example, a rootKey of 0x1A2B becomes "00001A2B", and a rootKey of -1 becomes
            // "FFFFFFFF".
            ConsoleCore.License.PublicKey = String.format("%08X", rootKey);
            ConsoleCore.License.LicenseCode = newLicenseCode;
            System.out.println("PublicKey:" + ConsoleCore.License.PublicKey);
        }

        frame.dispose();
    }

    public void createAndShowApplet(ConsoleLicenseManagerApplet applet) {
        System.out.println("createAndShowApplet");

        //Create and set up the window.
        JFrame frame = new JFrame("ConsoleLicenseManager");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        //Create and set up the content pane.
        ConsoleLicenseManager customDialog = new ConsoleLicenseManager(frame, null);

        //Display the window.
        customDialog.pack();
        frame.pack();
        frame.setVisible(true);

    }

    public static void authDialog() {
        ImageIcon icon1 = new ImageIcon(imgURL1);
        ImageIcon icon2 = new ImageIcon(imgURL2);
        JFrame frame = new JFrame();
        String authKey = new String();
        String s;
        String txtLicenseType = new String();
        if (bEnableHotelOperation) {
            txtLicenseType = "(genera código de autorización: extendido)\n";
        } else {
            txtLicenseType = "(genera código de autorización: hotelero)\n";
        }
        s = (String) JOptionPane.showInputDialog(
                frame,
                "Ingrese el código de licencia:\n" + txtLicenseType,
                "ConsoleLicenseManager",
                JOptionPane.PLAIN_MESSAGE,
                icon1,
                null,
                "");

        // A cancelled prompt returns null and an empty entry has length 0; both leave without
        // generating anything.
        if ((s != null) && (s.length() > 0)) {
            if (bEnableHotelOperation) {
                // The H prefix matches how createLicenseCode builds authorizationCode2, so a key
                // made here is accepted as the second code in propertyChange, which then sets
                // EnableHotelOperation.
                s = "H" + s;
            }
            System.out.println("§LicenseCode:" + s);
            // create authorizationKey from licenseCode:
            authKey = getAuthorizationKeyFromLicenseCode(s);
            setClipboardInfo(authKey);
            JOptionPane.showMessageDialog(frame,
                    "El código de autorización es:\n" + authKey + "\n(disponible en el clipboard)\n",
                    "ConsoleLicenseManager",
                    JOptionPane.INFORMATION_MESSAGE, icon2);
            return;
        }
    }

    public static void setClipboardInfo(String content) {
        ConsoleTransferManager consoleTransferManager = new ConsoleTransferManager();
        consoleTransferManager.setClipboardContents(content);
        System.out.println("§ClipboardInfo:" + consoleTransferManager.getClipboardContents());
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        try {
            // With no arguments, args[0] throws ArrayIndexOutOfBoundsException, which the catch
            // below reports with the same message; an argument matching neither management key
            // exits with status -1.
            if (!args[0].equals(ConsoleCore.License.ManagementAuthorizationKey)
                    && !args[0].equals(ConsoleCore.License.ManagementHotelAuthorizationKey)) {
                System.err.println("Acceso no autorizado");
                System.exit(-1);
            } else if (args[0].equals(ConsoleCore.License.ManagementHotelAuthorizationKey)) {
                bEnableHotelOperation = true;
            }
            // Everything after the key check runs on the event dispatch thread, in order: network
            // setup, platform detection, user preferences, then the generator prompt.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {

                    new ConsoleNetworkInterface();

                    System.out.println("_step4_");

                    if (System.getProperty("os.name").startsWith("Linux")) // platform first: the preferences path is built from it
                        ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
                    ConsoleCore.getUserPreferences();

                    authDialog();
                }
            });
        } catch (Exception e) {
            System.err.println("Acceso no autorizado");
        }
    }

    public boolean isApplet() {
        if (applet != null) {
            return true;
        } else {
            return false;
        }
    }

    public ConsoleLicenseManagerApplet getApplet() {
        return applet;
    }

    public ConsoleLicenseManager(ConsoleLicenseManagerApplet applet) {
        this(applet, null);
    }

    /**
     * This constructor builds no dialog content; it only records the applet, which isApplet and
     * getApplet report.
     */
    public ConsoleLicenseManager(ConsoleLicenseManagerApplet applet, GraphicsConfiguration gc) {
        System.out.println("<ConsoleLicenseManager:started>");

        // assign applet:
        this.applet = applet;

        // for testing purposes
        if (isApplet()) {
            System.out.println(">>applet");
        }
    }

    public ConsoleLicenseManager() {
        // Builds and shows a separate dialog through createAndShowGUI; this instance itself gets
        // no content and is never shown.
        createAndShowGUI();
    }

    public static String getAuthorizationKeyFromLicenseCode(String rLicenseCode) {

        String authKey = new String();

        //
        // generate new encrypted information:
        //
        ConsoleCryptoManager.pass2 = ConsoleCore.License.PrivateKey;
        // This overwrites pass2 and license2 in ConsoleCryptoManager, and the returned key is the
        // same value left in license2.
        ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass(rLicenseCode, ConsoleCryptoManager.pass2);

        // return
        authKey = ConsoleCryptoManager.license2;

        return authKey;
    }

    /**
     * Checks the stored authorization key against one rebuilt from ConsoleCore.License.PublicKey
     * and the private key, setting Verified and Required to match; LicenseCode is set only on
     * success, and the rebuilt license code is returned either way.
     */
    public static String verifyAuthorizationKey() {

        // declare license object
        String rLicenseCode = new String();

        // assume false
        ConsoleCore.License.Verified = false;

        //
        // rebuild the license code from the public key
        //
        int ikey1 = (int) Long.parseLong(ConsoleCore.License.PublicKey, 16);
        // ikey1 is parsed as a long and then cast, because eight hex digits can exceed the int
        // range: FFFFFFFF parses to 4294967295 and casts back to -1, the rootKey it came from,
        // where Integer.parseInt would throw NumberFormatException.
        rLicenseCode = ConsoleCryptoManager.createLicenseCode(ikey1);

        //
        // generate new encrypted information:
        //
        ConsoleCryptoManager.pass2 = ConsoleCore.License.PrivateKey;
        ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass(rLicenseCode, ConsoleCryptoManager.pass2);

        //
        // Se reconstruye el código de autorización:
        //
        if (ConsoleCryptoManager.license2.equals(ConsoleCore.License.AuthorizationKey)) {
            // A match clears Required and records the rebuilt code as the current license code; a
            // mismatch leaves LicenseCode untouched.
            ConsoleCore.License.Verified = true;
            ConsoleCore.License.Required = false;

            ConsoleCore.License.LicenseCode = rLicenseCode;
        } else {
            ConsoleCore.License.Verified = false;
            ConsoleCore.License.Required = true;// licencia requerida
        }

        return rLicenseCode;
    }

    public String createLicenseCode() {

        // declare license object
        String rLicenseCode = new String();

        //
        // create root key:
        //
        ConsoleCryptoManager.createKey();
        // createKey is called first and key1 is read afterwards; the int hash of key1 becomes the
        // root from which the license code is derived.
        rootKey = ConsoleCryptoManager.key1.hashCode(); // root license key

        System.out.printf("rootKey:%08X\n", rootKey);

        //
        // generate license code:
        //
        rLicenseCode = ConsoleCryptoManager.createLicenseCode(rootKey);
        // Published statically so that createAndShowGUI can store it in ConsoleCore.License after
        // the dialog closes.
        newLicenseCode = rLicenseCode;

        //
        // generate new encrypted information:
        //
        ConsoleCryptoManager.pass2 = ConsoleCore.License.PrivateKey;

        ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass(rLicenseCode, ConsoleCryptoManager.pass2);
        // Each encryptUsingPass result is read out of license2 before the next call overwrites it:
        // the plain code yields authorizationCode and the H-prefixed code yields
        // authorizationCode2.
        authorizationCode = ConsoleCryptoManager.license2;
        ConsoleCryptoManager.license2 = ConsoleCryptoManager.encryptUsingPass("H" + rLicenseCode, ConsoleCryptoManager.pass2);
        authorizationCode2 = ConsoleCryptoManager.license2;

        return rLicenseCode;
    }

    /**
     * Creates the reusable dialog.
     */
    public ConsoleLicenseManager(Frame aFrame, ConsoleDialogManager parent) {
        super(aFrame, true);

        dd = parent;

        setTitle("ConsoleLicenseManager");

        ImageIcon icon = new ImageIcon(imgURL1);

        textField = new JTextField(24);

        licenseField = new JTextField(24);
        licenseField.setBorder(null);
        licenseField.setFont(new Font("Arial", Font.BOLD, 14));
        // createLicenseCode must run before the two copies below, since it fills authorizationCode
        // and authorizationCode2; copied earlier, authWord and authWord2 would still hold the
        // initial value from ConsoleCore.License.
        licenseField.setText(createLicenseCode());
        licenseField.setEditable(false);

        String msgString1 = new String();

        msgString1 = "Su código de licencia es:\n";
        authWord = authorizationCode;
        authWord2 = authorizationCode2;

        String msgString2 = new String();
        msgString2 = "Ingrese el código de autorización:";

        Object[] array = {msgString1, licenseField, msgString2, textField};
        Object[] options = {btnString1, btnString2};
        optionPane = new JOptionPane(array,
                JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_OPTION,
                icon,
                options,
                options[0]);

        //Make this dialog display it.
        setContentPane(optionPane);
        //Handle window closing correctly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // With DO_NOTHING_ON_CLOSE, the close button only sets the pane's value to CLOSED_OPTION;
        // propertyChange then treats that like Cancel and hides the dialog.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent we) {
                /*
                 * Instead of directly closing the window, we're going to change
                 * the JOptionPane's value property.
                 */
                optionPane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
            }
        });

        //Ensure the text field always gets the first focus.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent ce) {
                textField.requestFocusInWindow();
            }
        });

        //Register an event handler that reacts to option pane state changes.
        textField.addActionListener(this);
        optionPane.addPropertyChangeListener(this);
    }

    /**
     * This method handles events for the text field.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Pressing Enter in the text field acts like clicking Aceptar, because setting the value
        // fires the property change handled below.
        optionPane.setValue(btnString1);
    }

    /**
     * This method reacts to state changes in the option pane.
     */
    @Override
    public void propertyChange(PropertyChangeEvent e) {

        String prop = e.getPropertyName();

        if (isVisible()
                && (e.getSource() == optionPane)
                && (JOptionPane.VALUE_PROPERTY.equals(prop)
                || JOptionPane.INPUT_VALUE_PROPERTY.equals(prop))) {
            Object value = optionPane.getValue();

            if (value == JOptionPane.UNINITIALIZED_VALUE) {
                //ignore reset
                return;
            }

            //Reset the JOptionPane's value. So, if the user brings up the dialog again without
            //choosing a button, the JOptionPane won't automatically close without
            //dispatching any events.
            optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);

            // Any other value, including Cancel or the CLOSED_OPTION integer set by the close
            // button, goes to the else branch.
            if (btnString1.equals(value)) {
                typedText = textField.getText();
                String ucText = typedText;
                if (authWord != null) {
                    // The text is accepted if it equals either derived authorization code or the
                    // management key; anything else is rejected, and the dialog stays open with
                    // the text selected for retyping.
                    if (!authWord.equals(ucText)
                            && !authWord2.equals(ucText)
                            && !ucText.equals(ConsoleCore.License.ManagementAuthorizationKey)) {
                        textField.selectAll();
                        JOptionPane.showMessageDialog(ConsoleLicenseManager.this,
                                "El código de autorización\n"
                                + "ingresado no es válido.\n\n",
                                "Autorización denegada",
                                JOptionPane.ERROR_MESSAGE);
                        typedText = null;
                        textField.requestFocusInWindow();

                    } else {
                        if (authWord.equals(ucText)) {
                            System.out.println("§habilita modo hotelero");
                        }
                        if (authWord2.equals(ucText)) {
                            System.out.println("§habilita modo extendido");
                            // Only the H-derived code sets EnableHotelOperation; matching the
                            // plain code changes no state here beyond the printed message.
                            ConsoleCore.License.EnableHotelOperation = true;
                        }
                        if (ucText.equals(ConsoleCore.License.ManagementAuthorizationKey)) {
                            System.out.println("§habilita modo support");
                        }
                        clearAndHide();
                    }
                }
            } else { //user closed dialog or clicked cancel
                // dd is null when the dialog is built from createAndShowGUI or
                // createAndShowApplet, so no label is updated there.
                if (dd != null) {
                    dd.setLabel("Autorización denegada");
                }
                typedText = null;
                clearAndHide();
            }
        }
    }

    /**
     * This method clears the dialog and hides it.
     */
    public void clearAndHide() {
        // Hiding the dialog releases the blocked setVisible(true) in createAndShowGUI, and
        // clearing the field means a reshown dialog starts empty.
        textField.setText(null);
        setVisible(false);
    }
}
