package core2;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Panel whose label shows the result of a dialog
 * (ConsoleLicenseManager shows "Autorización denegada" in it).
 */
public class ConsoleDialogManager extends JPanel
{
	static final long serialVersionUID = 1L;

	private JLabel label = new JLabel();

	public ConsoleDialogManager()
	{
		// The label starts empty and gets its text only through setLabel.
		add(label);
	}

	public void setLabel(String text)
	{
		label.setText(text);
	}
}
