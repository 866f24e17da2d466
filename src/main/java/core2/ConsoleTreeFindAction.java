package core2;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *
 * Phone book search action
 *<BR>
 * Ctrl+B on the tree asks for a name or phone number and selects the first
 * entry that starts with it (case ignored), searching the whole tree.
 *<BR>
 *
 */

public class ConsoleTreeFindAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	// [INI]:Variables---------------------------------------------------------
	JTree tree;										// Tree to search
	public String foundPath = null;					// Path string of the last entry found
	// [END]:Variables---------------------------------------------------------

	/**
	 *  Constructor
	 */
	public ConsoleTreeFindAction() {
		// The text becomes the action name.
		super("Buscar");
	}

	/**
	 *  Constructor
	 * @param tree tree to search
	 */
	public ConsoleTreeFindAction(JTree tree) {
		// Runs the no-argument constructor first, so the name is set here too.
		this();
		this.tree = tree;
	}

	/**
	 * Connect the action to the tree: Ctrl+B opens the search
	 *
	 * @param tree tree to search
	 */
	public void install(JTree tree) {
		this.tree = tree;

		KeyStroke ctrlB = KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK);
		// With WHEN_FOCUSED, Ctrl+B works only while the tree has focus. The key string must match
		// the one put in the action map on the next line.
		tree.getInputMap(JComponent.WHEN_FOCUSED).put(ctrlB, "ConsoleTreeFindAction");
		tree.getActionMap().put("ConsoleTreeFindAction", this);
	}

	/**
	 * Ask for the text and search it
	 */
	public void actionPerformed(ActionEvent e) {
		System.out.println("#ConsoleTreeFindAction.actionPerformed");

		String text = JOptionPane.showInputDialog(tree, "Nombre o n\u00famero:", "Buscar", JOptionPane.QUESTION_MESSAGE);

		// Cancel returns null. Both cancel and empty input end here, with no message.
		if (text == null || text.isEmpty()) {
			return;
		}

		if (!findString(text)) {
			JOptionPane.showMessageDialog(tree, "No se encontr\u00f3: " + text, "Buscar", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Search the whole tree, below the root, for the first entry that starts with str.
	 * The entry found is selected and shown, and its path string kept in foundPath.
	 *
	 * @param str name or phone number
	 * @return true when found
	 */
	public boolean findString(String str) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// Both sides are lowercased, so the match ignores case.
		String prefix = str.toLowerCase();

		// Cleared first, so a failed search leaves foundPath null.
		foundPath = null;

		Enumeration<?> e = root.preorderEnumeration();
		// A preorder enumeration always starts with the root, so this call never fails and the
		// root itself is never matched.
		e.nextElement();											// Skip the root

		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();

			// Pre-order reaches a category before anything under it, so a matching category wins
			// over its own entries.
			if (node.toString().toLowerCase().startsWith(prefix)) {
				TreePath path = new TreePath(node.getPath());

				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);

				// TreePath.toString gives the node names in brackets, for example "[Agenda,
				// Contactos, Juan]".
				foundPath = path.toString();
				System.out.println("#findString<" + str + ">:" + foundPath);
				return true;
			}
		}

		System.out.println("#findString<" + str + ">:not found");
		return false;
	}
}
