package core2;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 *
 * Phone book drag and drop
 *<BR>
 * A dragged entry is shown as a placeholder that follows the pointer and is
 * dropped on the row under the pointer: on an entry of the same level it goes
 * in front of that entry, on an entry one level up it goes last inside it.
 * Any other row leaves the tree as it was, so every entry keeps its depth
 * (category, sub-category, type, number).
 *<BR>
 *
 */

public class ConsoleTreeAnimator {

	// [INI]:Variables---------------------------------------------------------
	private JTree tree;										// Tree where entries are moved
	private DefaultMutableTreeNode dragNode;				// Entry being dragged
	private JLabel placeholder;								// Placeholder following the pointer
	// [END]:Variables---------------------------------------------------------

	/**
	 *  Constructor
	 * @param tree tree where entries are moved
	 */
	public ConsoleTreeAnimator(JTree tree) {
		this.tree = tree;
	}

	/**
	 * Start dragging the entry at the given point
	 *
	 * @param p point on the tree
	 * @return false when there is no entry there, or it is the root
	 */
	public boolean startDrag(Point p) {
		TreePath path = tree.getPathForLocation(p.x, p.y);

		// A count of 1 is the root itself, which is never dragged.
		if (path == null || path.getPathCount() < 2) {
			return false;
		}

		dragNode = (DefaultMutableTreeNode) path.getLastPathComponent();
		System.out.println("#ConsoleTreeAnimator.startDrag<" + dragNode + ">");

		placeholder = new JLabel(dragNode.toString());
		placeholder.setOpaque(true);
		placeholder.setBackground(new Color(0xDD, 0xE8, 0xF3));
		placeholder.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		placeholder.setSize(placeholder.getPreferredSize());
		// The label is a child component of the tree, so it is drawn over the rows until
		// removePlaceholder takes it out.
		tree.add(placeholder);

		setPlaceholderLocation(p);
		return true;
	}

	/**
	 * Move the placeholder to the pointer; it is greyed where the entry cannot be dropped
	 *
	 * @param p point on the tree
	 */
	public void setPlaceholderLocation(Point p) {
		if (placeholder == null) {
			return;
		}

		placeholder.setEnabled(getDropParent(getDropTarget(p)) != null);
		// With a label 20 px high and the pointer at (100, 50), the label goes to (110, 40).
		placeholder.setLocation(p.x + 10, p.y - placeholder.getHeight() / 2);
		tree.repaint();
	}

	/**
	 * Drop the dragged entry on the row under the given point
	 *
	 * @param p point on the tree
	 */
	public void endDrag(Point p) {
		// The placeholder goes first, so a failed drop never leaves it behind.
		removePlaceholder();

		if (dragNode == null) {
			return;
		}

		DefaultMutableTreeNode target = getDropTarget(p);
		DefaultMutableTreeNode parent = getDropParent(target);

		if (parent == null) {
			System.out.println("#ConsoleTreeAnimator.endDrag<" + dragNode + ">:not moved");
			Toolkit.getDefaultToolkit().beep();
			dragNode = null;
			return;
		}

		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		// The index is taken after this removal, so a move within one parent counts positions
		// without the dragged entry. Dropping A of [A, B, C] on C gives index 1, which yields [B,
		// A, C].
		model.removeNodeFromParent(dragNode);

		// In front of an entry of the same level, or last inside an entry one level up
		int index = (parent == target) ? parent.getChildCount() : parent.getIndex(target);
		model.insertNodeInto(dragNode, parent, index);

		TreePath path = new TreePath(dragNode.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);

		System.out.println("#ConsoleTreeAnimator.endDrag<" + dragNode + ">:" + path);
		dragNode = null;
	}

	/**
	 * Remove the placeholder from the tree
	 */
	public void dispose() {
		removePlaceholder();
		dragNode = null;
	}

	private void removePlaceholder() {
		if (placeholder != null) {
			tree.remove(placeholder);
			tree.repaint();
			placeholder = null;
		}
	}

	/**
	 * The entry on the row that holds the point's height, or null outside the rows
	 */
	private DefaultMutableTreeNode getDropTarget(Point p) {
		// This returns the nearest row even for points outside all rows, and -1 for an empty tree.
		// In that case getRowBounds gives null.
		int row = tree.getClosestRowForLocation(p.x, p.y);
		Rectangle bounds = tree.getRowBounds(row);

		if (bounds == null || p.y < bounds.y || p.y >= bounds.y + bounds.height) {
			return null;
		}

		return (DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent();
	}

	/**
	 * The node the dragged entry would go into when dropped on target, or null when it cannot go
	 */
	private DefaultMutableTreeNode getDropParent(DefaultMutableTreeNode target) {
		if (target == null || dragNode == null || target == dragNode) {
			return null;
		}

		if (target.getLevel() == dragNode.getLevel()) {
			// Dropping on an entry of another parent at the same level moves the dragged entry to
			// that parent.
			return (DefaultMutableTreeNode) target.getParent();
		}

		if (target.getLevel() == dragNode.getLevel() - 1) {
			// This can be the entry's own parent, and dropping there moves it to the end. A
			// descendant is never accepted, since it is always deeper.
			return target;
		}

		return null;
	}
}
