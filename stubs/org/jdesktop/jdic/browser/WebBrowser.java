/*
 * Stand-in for org.jdesktop.jdic.browser.WebBrowser (a native embedded web browser component,
 * not served): a plain component that keeps the address it is given and shows it as text.
 */
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WebBrowser extends JPanel {

	private static final long serialVersionUID = 1L;

	private URL url = null;
	private JLabel label = new JLabel("", SwingConstants.CENTER);

	public WebBrowser() {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
	}

	/**
	 * Labels address text; JDIC loads pages.
	 */
	public void setURL(URL url) {
		this.url = url;
		label.setText(url.toString());
	}
}
