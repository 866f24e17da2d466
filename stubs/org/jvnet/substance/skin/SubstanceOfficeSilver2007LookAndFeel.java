/*
 * Stand-in for the Substance look and feel org.jvnet.substance.skin.SubstanceOfficeSilver2007LookAndFeel
 * (outside code; that package is not served and the served Substance builds do not run here).
 * A public look and feel with a no-argument constructor that hands on to the JDK's Metal.
 */
package org.jvnet.substance.skin;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Paints as Metal, not Substance.
 */
public class SubstanceOfficeSilver2007LookAndFeel extends MetalLookAndFeel {

    public SubstanceOfficeSilver2007LookAndFeel() {
        super();
    }
}
