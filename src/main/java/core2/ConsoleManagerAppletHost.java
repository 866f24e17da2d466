package core2;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JFrame;

/**
 * Example host for ConsoleManagerApplet (no applet host is served): it does the host's part only,
 * gives the applet its "resourcepath" parameter and calls init() in a frame.
 *
 * <pre>
 * java -cp "target/classes:target/lib/*" core2.ConsoleManagerAppletHost [resourcepath]
 * </pre>
 *
 * Without an argument the resource path is the classes folder (file:/.../target/classes/), whose
 * resources/ folder holds the console's files.
 */
public class ConsoleManagerAppletHost {

	public static void main(String[] args) {
		// The classpath root stands in for the resource path when no argument is given, so the
		// resources/ folder must sit directly under it.
		final String resourcePath = (args.length > 0) ? args[0]
				: ConsoleManagerAppletHost.class.getResource("/").toString();
		System.out.println("<ConsoleManagerAppletHost: resourcepath=" + resourcePath + ">");

		ConsoleManagerApplet applet = new ConsoleManagerApplet();
		// JApplet.getParameter asks the applet's stub: without one it throws a NullPointerException
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				// No document base, code base or applet context is offered, so anything in the
				// applet that asks for them receives null.
				return null;
			}

			public URL getCodeBase() {
				return null;
			}

			public String getParameter(String name) {
				// Any name other than "resourcepath" reads as null, as an applet host does for an
				// undeclared parameter.
				return name.equals("resourcepath") ? resourcePath : null;
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});

		JFrame frame = new JFrame("Nexo ConsolaVirtual");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet);
		// init() runs after the applet is in the frame and before pack(), so pack sizes the frame
		// around the content that init built.
		applet.init();
		frame.pack();
		frame.setVisible(true);
	}
}
