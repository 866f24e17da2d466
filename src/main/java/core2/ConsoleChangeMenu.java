/*
 * Demonstrates swapping a JFrame between two prebuilt menu bars. Each bar has an Options item
 * wired to one shared listener, which compares the current bar with firstMenu and installs the
 * other one. The window starts on the second bar, and main packs and shows it.
 */
package core2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ConsoleChangeMenu extends JFrame{
	static final long serialVersionUID = 1L;
	
	/**
	 * Both bars are built once and kept so the listener can compare the current bar against these
	 * exact instances.
	 */
	private JMenuBar firstMenu;
	private JMenuBar secondMenu;
	
	public ConsoleChangeMenu()
	{
		super("Dynamic Menu");
		
		// Closing the window ends the JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Created before the bars because both bar constructors attach it to their switch item.
		ChangeMenuListener listener = new ChangeMenuListener(this);
		
		//Create the menu bars.
		firstMenu = new FirstMenu(listener);
		secondMenu = new SecondMenu(listener);
		setJMenuBar(secondMenu);
		
		JPanel panel = new JPanel();
		panel.add(new JLabel("Select 'Options' for change menu"));
		add(panel);
	}
	
	public void setMenu(JMenuBar newMenu)
	{
		// validate re-lays out the frame after the bar is replaced so the new menu appears at
		// once.
		setJMenuBar(newMenu);
		validate();
	}
	
	public JMenuBar getMenu()
	{
		return getJMenuBar();
	}
	
	class FirstMenu extends JMenuBar{
		private static final long serialVersionUID = -4697482731046857467L;

		public FirstMenu(ChangeMenuListener listener)
		{
			//Build the first menu.
			JMenu menu_options = new JMenu("Options");
			
			JMenuItem menu_options_help = new JMenuItem("Help");
			JMenuItem menu_options_changeMenu = new JMenuItem("Go to menu 2");
			
			// Only the switch item gets the listener; Help does nothing when chosen.
			menu_options_changeMenu.addActionListener(listener);
			
			menu_options.add(menu_options_help);
			menu_options.add(menu_options_changeMenu);
			
			this.add(menu_options); 
		}
	}
	
	class SecondMenu extends JMenuBar{

		private static final long serialVersionUID = -1991397704913469398L;
		
		public SecondMenu(ChangeMenuListener listener)
		{
			// Build Second menu in the menu bar.
			JMenu menu_edit = new JMenu("Edit");
			
			JMenuItem menu_edit_copy = new JMenu("Copy");
			JMenuItem menu_edit_paste = new JMenu("Paste");
			
			menu_edit.add(menu_edit_copy);
			menu_edit.add(menu_edit_paste);
			
			JMenu menu_options = new JMenu("Options");
			
			JMenuItem menu_options_changeMenu = new JMenuItem("Go to menu 1");
			
			menu_options_changeMenu.addActionListener(listener);
			
			menu_options.add(menu_options_changeMenu);
			
			this.add(menu_edit);
			this.add(menu_options);  
		}
	}
	
    class ChangeMenuListener implements ActionListener
    {
    	private ConsoleChangeMenu parentFrame;
    	
    	public ChangeMenuListener(ConsoleChangeMenu parentFrame)
    	{
    		this.parentFrame = parentFrame;
    	}
    	
		@Override
		public void actionPerformed(ActionEvent e) {
			System.out.println("change");
			 
			// JMenuBar does not override equals, so this is an identity check; any other current
			// bar, including the initial second bar, switches to firstMenu.
			if(parentFrame.getMenu().equals(firstMenu)){
				System.out.println("go to menu 2");
				parentFrame.setMenu(secondMenu);
			}
			else
			{
				System.out.println("go to menu 1");
				parentFrame.setMenu(firstMenu);
			}
		}
    }
    
    public static void main(String[] args)
    {
    	ConsoleChangeMenu demo = new ConsoleChangeMenu();
    	demo.pack();
    	demo.setVisible(true);
    }
}
