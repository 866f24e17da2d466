/*
 * Builds a small Swing window for trying out the enabling and disabling of menu items. It has an
 * Options menu with items "Item 0" to "Item 3", each of which disables itself when chosen, a
 * button that disables "Item 3", and "Item 2", which updateMenu disables at start. The int
 * constructor skips the window and only prints a day count. Display is a label panel with
 * calculator-like state, whose Clear resets the fields and shows "0".
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ConsoleSnippet {
  String disableItemText;
  /**
   * Sizes both menuItem and the scratch array in updateMenu, so the menu passed there must hold at
   * most this many items.
   */
  int nMenuItems = 4;
  JMenuBar menuBar = new JMenuBar();
  JMenuItem[] menuItem = new JMenuItem[nMenuItems];

  @SuppressWarnings("unused")
class Display extends Panel {
  private static final long serialVersionUID = 1L;
  double last = 0.0;
  int op = 0;
  boolean equals = false;
  int maxlen = 10;
  String s;
  Label readout = new Label("");

  public Display() {
    setLayout(new BorderLayout());
    setBackground(Color.LIGHT_GRAY);
    setFont(new Font("Verdana", Font.BOLD | Font.ITALIC, 30));
    readout.setAlignment(Label.CENTER);
    add("Center", readout);
    repaint();
    Clear();
  }

  void Clear() { last = 0.0; op = 0; s = "0"; equals = false; showacc(); }

  private void showacc() {
    readout.setText(s);
    repaint();
    }
}

//------------------------------------
class MenuItemAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  public MenuItemAction()
  {
  }

  public void actionPerformed(ActionEvent e)
  {
		// The source is the chosen JMenuItem, which is disabled so that it can be picked only
		// once.
		System.out.println("MenuItemAction:"+((JMenuItem) e.getSource()).getText());
		((JMenuItem) e.getSource()).setEnabled(false);
  }
}

//------------------------------------
class OptionMenuAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  public OptionMenuAction(JMenu optionMenu)
  {
		System.out.println("OptionMenuAction: initialize");
		// Calling updateMenu here applies disableItemText once, at construction; actionPerformed
		// itself only prints.
		updateMenu(optionMenu);
  }
  public void actionPerformed(ActionEvent e)
  {
		System.out.println("OptionMenuAction");
  }
}

//------------------------------------
public void updateMenu(JMenu optionMenu)
{
    String   itemText = new String();
    String   text = disableItemText;
    JMenuItem menuItems[] = new JMenuItem[nMenuItems];

    System.out.println("updateMenu");
    for(int i=0; i<optionMenu.getItemCount(); i++) {
		menuItems[i] = optionMenu.getItem(i);
		itemText = menuItems[i].getText();
		// Matches by exact text; every item equal to disableItemText is disabled, and the others
		// are left as they are.
		if(itemText.equals(text)) {
			menuItems[i].setEnabled(false);
		}
    }
}

//------------------------------------
public ConsoleSnippet() {
  JFrame frame = new JFrame();
  JPanel panel = new JPanel(new BorderLayout());

  disableItemText = new String("Item 2");
  JMenu optionMenu = new JMenu("Options");
  menuBar.add(optionMenu);
  String itemText[] = new String[nMenuItems];

  for (int i = 0; i < nMenuItems; i++) {
    itemText[i] = new String("Item " + i);
    menuItem[i] = new JMenuItem();
    menuItem[i].setText(itemText[i]);
    menuItem[i].addActionListener(new MenuItemAction());
    optionMenu.add(menuItem[i]);
  }
  // The action runs updateMenu once the items are in, so the disableItemText item starts disabled.
  optionMenu.addActionListener(new OptionMenuAction(optionMenu));

	JButton button = new JButton("<control>");
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Always targets the last of the four items, Item 3, whatever was chosen before.
			menuItem[3].setEnabled(false);
			System.out.println("control:"+menuItem[3].getText());
		}
    });

  panel.add(menuBar, BorderLayout.NORTH);
  panel.add(button,  BorderLayout.SOUTH);
  panel.setVisible(true);
  frame.add(panel);
  frame.pack();
  frame.setVisible(true);
}

//------------------------------------
public ConsoleSnippet(int ref) {
  System.out.println("ref:" + ref);

  getTimeComponent();
}

public static void main( String[] args )
  {
	  new ConsoleSnippet();
  }

private void getTimeComponent()
{
	// Milliseconds per day, 86,400,000, which fits in an int. Dividing the epoch time by it gives
	// whole days since the epoch; for example, 172,800,000 ms gives 2.
	long dfactor = 86400*1000;
	Date date = new Date();
	long dayCount = date.getTime() / dfactor;
	System.out.println("dayCount:"+dayCount);

}
} // EOF
