package core2;

import java.awt.Toolkit;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *
 * Phone book tree core
 *<BR>
 * Holds the tree, its model and its root node; adds, removes and clears
 * the entries through the model so the tree shows every change.
 *<BR>
 *
 */

public class ConsoleTreeCore {

	// [INI]:Variables---------------------------------------------------------
	public ConsoleMutableTreeNode rootNode;						// Root of the phone book
	public DefaultTreeModel treeModel;							// Model shared by the tree
	public JTree tree;											// Tree drawn by ConsoleTreePane
	// [END]:Variables---------------------------------------------------------

	/**
	 *  Constructor
	 *  <BR>Create the root node, the model and the tree
	 */
	public ConsoleTreeCore() {

		rootNode = new ConsoleMutableTreeNode("Agenda");
		// The tree and the model share this root. Node changes reach the tree only when they are
		// reported through the model, as clear and addObject do.
		treeModel = new DefaultTreeModel(rootNode);

		tree = new JTree(treeModel);
		// Draws expand handles on the categories directly under the root as well.
		tree.setShowsRootHandles(true);
	}

	/**
	 * Remove all nodes except the root node
	 */
	public void clear() {
		rootNode.removeAllChildren();
		// removeAllChildren sends no model event, so without this reload the tree keeps showing
		// the removed rows.
		treeModel.reload();
	}

	/**
	 * Remove the currently selected node (the root stays)
	 */
	public void removeCurrentNode() {
		TreePath currentSelection = tree.getSelectionPath();

		if (currentSelection != null) {
			ConsoleMutableTreeNode currentNode = (ConsoleMutableTreeNode) currentSelection.getLastPathComponent();
			// The root has no parent, and removeNodeFromParent would throw on it, so selecting the
			// root only beeps.
			if (currentNode.getParent() != null) {
				treeModel.removeNodeFromParent(currentNode);
				return;
			}
		}

		// Either there was no selection, or the root was selected
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * Add child to the currently selected node (the root when nothing is selected)
	 *
	 * @param child user object of the new node
	 * @return the new node
	 */
	public ConsoleMutableTreeNode addObject(Object child) {
		ConsoleMutableTreeNode parentNode = null;
		TreePath parentPath = tree.getSelectionPath();

		if (parentPath != null) {
			parentNode = (ConsoleMutableTreeNode) parentPath.getLastPathComponent();
		}

		return addObject(parentNode, child);
	}

	/**
	 * Add child to parent (the root when parent is null) and show it
	 *
	 * @param parent parent node or null
	 * @param child user object of the new node
	 * @return the new node
	 */
	public ConsoleMutableTreeNode addObject(ConsoleMutableTreeNode parent, Object child) {
		ConsoleMutableTreeNode childNode = new ConsoleMutableTreeNode(child);

		if (parent == null) {
			parent = rootNode;
		}

		// While ConsoleMutableTreeNode.bSorted is on, insert sorts the children, so the model is
		// told the index where the node ended up rather than the one asked for.
		parent.insert(childNode, parent.getChildCount());
		treeModel.nodesWereInserted(parent, new int[] {parent.getIndex(childNode)});

		// Expands the parents as needed so the new node is on screen.
		tree.scrollPathToVisible(new TreePath(childNode.getPath()));

		return childNode;
	}
}
