package core2;

import javax.swing.JApplet;

/**
 * Applet that holds the license dialog (ConsoleLicenseManager(applet)).
 */
public class ConsoleLicenseManagerApplet
        extends JApplet {

    /**
     * The class adds no members; ConsoleLicenseManager only checks an instance for null in
     * isApplet.
     */
    private static final long serialVersionUID = 1L;
}
