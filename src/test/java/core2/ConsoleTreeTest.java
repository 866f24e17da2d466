/*
 * Exercises the phone-book tree core on a fixture built fresh for each test: two top-level entries
 * under the root, two contacts under Contactos, each with a label node holding a number, and one
 * entry under Proveedores. Every row is expanded so each node has on-screen bounds. The tests
 * cover adding under the selection or the root, removing and clearing, sorted insertion through
 * the static bSorted flag, the Ctrl+B find action, and drag moves through ConsoleTreeAnimator.
 * Drags are driven by pixel points taken from row bounds.
 */
package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

/**
 * Phone book tree: add/remove/clear, find (Ctrl+B), move by dragging.
 */
public class ConsoleTreeTest {

	ConsoleTreeCore core;
	JTree tree;
	ConsoleMutableTreeNode contactos, juan, maria, proveedores, ferreteria, celular;

	@Before
	public void setUp() {
		core = new ConsoleTreeCore();
		tree = core.tree;
		contactos = core.addObject(null, "Contactos");
		juan = core.addObject(contactos, "Juan Perez");
		// addObject returns the node it creates, so the nested call adds Celular under Juan and
		// the number under Celular; the next line steps back from the number to the Celular label,
		// which the drag test later moves.
		celular = core.addObject(core.addObject(juan, "Celular"), "1155550101");
		celular = (ConsoleMutableTreeNode) celular.getParent();
		maria = core.addObject(contactos, "Maria Gomez");
		core.addObject(core.addObject(maria, "Oficina"), "48001234");
		proveedores = core.addObject(null, "Proveedores");
		ferreteria = core.addObject(proveedores, "Ferreteria");
		// getRowCount is read again on each pass, so rows revealed by an expansion are expanded in
		// turn and the whole tree ends up open.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}
	}

	private void select(ConsoleMutableTreeNode node) {
		// node.getPath gives the nodes from the root down to this one, which TreePath needs to
		// identify the row.
		tree.setSelectionPath(new TreePath(node.getPath()));
	}

	@Test
	public void addRemoveClear() {
		assertSame(core.rootNode, contactos.getParent());
		// The two children are Contactos and Proveedores.
		assertEquals(2, core.rootNode.getChildCount());

		// addObject(Object) goes under the selection, or under the root without one
		select(juan);
		ConsoleMutableTreeNode trabajo = core.addObject("Trabajo");
		assertSame(juan, trabajo.getParent());
		tree.clearSelection();
		assertSame(core.rootNode, core.addObject("Familia").getParent());

		select(maria);
		core.removeCurrentNode();
		assertEquals(1, contactos.getChildCount());
		// A row of -1 means the path is no longer shown in the tree.
		assertEquals(-1, tree.getRowForPath(new TreePath(maria.getPath())));

		// the root stays
		select(core.rootNode);
		core.removeCurrentNode();
		assertSame(core.rootNode, tree.getModel().getRoot());
		// The three children are Contactos, Proveedores and Familia; Trabajo sits under Juan and
		// Maria is gone.
		assertEquals(3, core.rootNode.getChildCount());

		core.clear();
		assertEquals(0, core.rootNode.getChildCount());
		// Only the root's own row remains, so the root is still shown after clearing.
		assertEquals(1, tree.getRowCount());
	}

	@Test
	public void sortedLoadShowsRowsInOrder() {
		core.clear();
		// The flag is static, so it is reset in finally to keep later tests on unsorted insertion.
		ConsoleMutableTreeNode.bSorted = true;
		try {
			core.addObject(null, "Zeta");
			core.addObject(null, "beta");
			core.addObject(null, "Alfa");
		} finally {
			ConsoleMutableTreeNode.bSorted = false;
		}
		assertEquals(4, tree.getRowCount());
		// Plain String ordering would put Zeta before beta because capitals sort first, so this
		// order shows the comparison ignores case.
		assertEquals("Alfa", tree.getPathForRow(1).getLastPathComponent().toString());
		assertEquals("beta", tree.getPathForRow(2).getLastPathComponent().toString());
		assertEquals("Zeta", tree.getPathForRow(3).getLastPathComponent().toString());
	}

	@Test
	public void findByNameOrNumber() {
		ConsoleTreeFindAction find = new ConsoleTreeFindAction();
		find.install(tree);
		assertSame(find, tree.getActionMap().get(tree.getInputMap().get(KeyStroke.getKeyStroke("ctrl B"))));

		// Row 1 is Contactos; collapsing it shows the search still reaches nodes under a collapsed
		// row and opens the path to the match.
		tree.collapseRow(1);
		assertTrue(find.findString("4800"));
		assertEquals("[Agenda, Contactos, Maria Gomez, Oficina, 48001234]", find.foundPath);
		assertEquals(find.foundPath, tree.getSelectionPath().toString());

		assertTrue(find.findString("maria"));
		assertEquals("[Agenda, Contactos, Maria Gomez]", find.foundPath);

		assertFalse(new ConsoleTreeFindAction(tree).findString("Gomez"));
		assertFalse(find.findString("999"));
		// A miss clears foundPath rather than keeping the previous result.
		assertNull(find.foundPath);
	}

	private Point at(ConsoleMutableTreeNode node) {
		// getPathBounds gives null for a node whose path is not shown, which is why setUp expands
		// every row; the point is two pixels inside the label's left edge, halfway down.
		Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
		return new Point(r.x + 2, r.y + r.height / 2);
	}

	@Test
	public void moveByDragging() {
		ConsoleTreeAnimator animator = new ConsoleTreeAnimator(tree);
		int components = tree.getComponentCount();

		// same level: in front of the entry dropped on
		assertTrue(animator.startDrag(at(maria)));
		// startDrag adds one component to the tree, which endDrag removes again.
		assertEquals(components + 1, tree.getComponentCount());
		// The placeholder is moved over Ferreteria, yet Maria lands by Juan, so the drop point
		// passed to endDrag decides the target.
		animator.setPlaceholderLocation(at(ferreteria));
		animator.endDrag(at(juan));
		assertEquals(components, tree.getComponentCount());
		assertEquals(0, contactos.getIndex(maria));
		assertEquals(1, contactos.getIndex(juan));
		assertEquals(new TreePath(maria.getPath()), tree.getSelectionPath());

		// one level up: last inside it
		assertTrue(animator.startDrag(at(ferreteria)));
		// Ferreteria lies two levels down and Contactos one, so this is the one-level-up case and
		// it is appended after Maria and Juan.
		animator.endDrag(at(contactos));
		assertSame(contactos, ferreteria.getParent());
		assertEquals(2, contactos.getIndex(ferreteria));

		// any other level, or outside the rows: nothing moves
		assertTrue(animator.startDrag(at(celular)));
		// Celular lies three levels down and Proveedores one, a level difference of two, so
		// nothing moves.
		animator.endDrag(at(proveedores));
		Rectangle last = tree.getRowBounds(tree.getRowCount() - 1);
		assertTrue(animator.startDrag(at(celular)));
		// Three row heights below the last row is empty space under the tree.
		animator.endDrag(new Point(last.x, last.y + 3 * last.height));
		assertSame(juan, celular.getParent());
		assertEquals(components, tree.getComponentCount());

		// the root and empty space do not start a drag
		assertFalse(animator.startDrag(at(core.rootNode)));
		assertFalse(animator.startDrag(new Point(last.x, last.y + 3 * last.height)));
	}
}
