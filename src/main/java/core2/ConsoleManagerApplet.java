/*
 * Applet entry point: init marks the core as started in applet mode and takes the resource
 * location from the resourcepath parameter, or from a prompt if it is absent. It normalizes that
 * location into a code base ending in a slash, with a resources folder under it, then fills the
 * applet with a ConsoleManager.
 */
package core2;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

public class ConsoleManagerApplet
        extends JApplet {

    private static final long serialVersionUID = 1L;
    public static String appletCodeBase;
    public static String appletResource;

    @Override
    public void init() {
        System.out.println("<ConsoleManagerApplet: started>");

        // assume:
        ConsoleCore.bStartupAsApplet = true;

        String appletURL = new String();
        appletURL = getParameter("resourcepath");

        if (appletURL == null) {
            // getResourcePath returns an empty string when the prompt is cancelled or left empty,
            // which getTrustedCodeBase then turns into a lone slash.
            appletURL = getResourcePath();
        }

        appletCodeBase = getTrustedCodeBase(appletURL);
        appletResource = appletCodeBase + "resources/";

        System.out.println("codeBase:<" + appletCodeBase + ">resource:<" + appletResource + ">");

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new ConsoleManager(this), BorderLayout.CENTER);
    }

    public String getResourcePath() {
        String resourcePath = new String();

        System.out.println("##getResourcePath");

        String result
                = JOptionPane.showInputDialog(getContentPane(), "Ingrese el resourcePath y pulse Aceptar", resourcePath);
        if ((result != null) && (!result.equals(resourcePath))) {
            resourcePath = result;
        } else {
            JOptionPane.showMessageDialog(
                    getContentPane(),
                    "La configuración no es válida",
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        return resourcePath;
    }

    public String getTrustedCodeBase(String appletURL) {
        String trustedCodeBase = appletURL;
        // Strips the six characters of file:/, so file:/opt/app becomes opt/app and then opt/app/
        // below; other schemes pass through unchanged.
        if (trustedCodeBase.startsWith("file:/")) {
            trustedCodeBase = trustedCodeBase.substring(6);
        }
        if (!trustedCodeBase.endsWith("/")) {
            trustedCodeBase = trustedCodeBase + "/";
        }
        return trustedCodeBase;
    }

    public JApplet getConsoleManagerApplet() {
        return this;
    }

    public URL getURL(String filename) {
        URL codeBase = this.getCodeBase();
        URL url = null;

        try {
            // A relative filename resolves against the applet's code base, while an absolute URL
            // string replaces it entirely.
            url = new URL(codeBase, filename);
            System.out.println(url);
        } catch (MalformedURLException e) {
            System.out.println("Error: URL no válida");
            return null;
        }

        return url;
    }
}
