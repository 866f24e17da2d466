/*
 * Exercises the phone book pane, both as a standalone frame and inside a licensed console fed by
 * ConsoleManagerTest's exchange, by dispatching synthetic mouse events to its JTree and clicking
 * context-menu items. Before each test the BOOK lines are written into the resources file the pane
 * loads, and after the class the file's original bytes are restored. Every test is skipped on a
 * headless JVM through the assumption in writeBook. Helpers find nodes by names under the root
 * "Agenda", turn a path into a point inside its row, and read and close the message dialog an
 * action opens.
 */
package core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The phone book as the user works it (needs a display, e.g. Xvfb): alone and in the console,
 * the context menu, double click, drag and drop; then the rules: the U/C/S/T/N lines read and
 * written back, sort, search and the depths that can be edited. Each test writes its own book
 * into the resources file the pane reads and saves; the shipped one is put back at the end.
 */
public class ConsoleTreePaneTest {

	/**
	 * One letter per depth, then a space and the node text. SAVED is what the pane writes back:
	 * the blank line is gone and an "R Agenda" line follows "U 0".
	 */
	static final String[] BOOK = { "U 0", "C Proveedores", "S Ferreteria", "T Ventas", "N 43215678", "",
			"C Contactos", "S Juan Perez", "T Celular", "N 1145550101", "T Casa", "N 47905512", "S ana" };
	static final String[] SAVED = { "U 0", "R Agenda", "C Proveedores", "S Ferreteria", "T Ventas", "N 43215678",
			"C Contactos", "S Juan Perez", "T Celular", "N 1145550101", "T Casa", "N 47905512", "S ana" };

	/**
	 * Static so the file and its shipped bytes are shared by the class-level setup and restore.
	 */
	static File book;
	static byte[] shipped;
	ConsoleTreePane pane;

	@BeforeClass
	public static void keepShippedBook() throws Exception {
		// The path is "/resources" plus PHONEBOOK_PATHNAME, resolved to the file in the build
		// output.
		book = new File(ConsoleTreePane.class.getResource("/resources" + ConsoleCore.PHONEBOOK_PATHNAME).toURI());
		shipped = Files.readAllBytes(book.toPath());
	}

	@AfterClass
	public static void restoreShippedBook() throws Exception {
		Files.write(book.toPath(), shipped);
	}

	@Before
	public void writeBook() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		write(BOOK);
	}

	@After
	public void closePane() {
		// The drag-and-drop flag is static and shared, so it is reset for the next test.
		ConsoleCore.ui_behaviour.setDragAndDropAgenda = false;
		if (pane != null && pane.frame != null)
			pane.frame.dispose();
	}

	static void write(String... lines) throws Exception {
		Files.write(book.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	static List<String> read() throws Exception {
		return Files.readAllLines(book.toPath(), StandardCharsets.UTF_8);
	}

	/**
	 * Built with a null console, and mainImpl creates the frame; the pane is kept in the field so
	 * closePane can dispose it.
	 */
	ConsoleTreePane open() {
		pane = new ConsoleTreePane(null);
		pane.mainImpl();
		return pane;
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** The node at these names below the root, shown on the tree. */
	static TreePath path(ConsoleTreePane p, String... names) throws Exception {
		// findByName matches from the root, so the root's name "Agenda" is put first.
		String[] all = new String[names.length + 1];
		all[0] = "Agenda";
		System.arraycopy(names, 0, all, 1, names.length);
		TreePath path = p.findByName(p.tree, all);
		assertNotNull(Arrays.toString(names), path);
		// makeVisible expands the parents so getPathBounds returns a rectangle; on a collapsed row
		// it would be null and at() would throw.
		edt(() -> p.tree.makeVisible(path));
		return path;
	}

	static Point at(JTree tree, TreePath path) {
		Rectangle r = tree.getPathBounds(path);
		// 5 px in from the row's left edge at half its height, which falls on the node's text.
		return new Point(r.x + 5, r.y + r.height / 2);
	}

	/**
	 * Dispatched straight to the tree without the system event queue, so listeners run at once on
	 * the calling thread.
	 */
	static void mouse(JTree tree, int id, Point p, int mask, int clicks, boolean popup, int button) {
		tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), mask, p.x, p.y, clicks, popup, button));
	}

	/** Right click on the row, then the item of the context menu (later on the event thread: it may open a dialog). */
	static void menu(JTree tree, TreePath path, String item) throws Exception {
		// invokeLater because the item's action may open a modal dialog, which would block
		// invokeAndWait.
		SwingUtilities.invokeLater(() -> {
			mouse(tree, MouseEvent.MOUSE_PRESSED, at(tree, path), InputEvent.BUTTON3_DOWN_MASK, 1, true, MouseEvent.BUTTON3);
			JPopupMenu popup = popup();
			// The popup is hidden before the click; its items stay in the component list. Every
			// item whose text contains the given string is clicked.
			popup.setVisible(false);
			for (Component c : popup.getComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().contains(item))
					((JMenuItem) c).doClick(0);
		});
		// An empty invokeAndWait returns once the queued task has finished, or once a modal dialog
		// it opened starts pumping the queue.
		edt(() -> {});
	}

	static JPopupMenu popup() {
		// Lightweight popups live inside a window's component tree, so every window is searched
		// for a showing JPopupMenu.
		for (Window w : Window.getWindows()) {
			JPopupMenu m = popupIn(w);
			if (m != null)
				return m;
		}
		return null;
	}

	static JPopupMenu popupIn(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JPopupMenu && k.isShowing())
				return (JPopupMenu) k;
			if (k instanceof Container) {
				JPopupMenu m = popupIn((Container) k);
				if (m != null)
					return m;
			}
		}
		return null;
	}

	static void doubleClick(JTree tree, TreePath path) {
		SwingUtilities.invokeLater(() -> {
			Point p = at(tree, path);
			// Click counts 1 and then 2, each with press, release and click, as a real double
			// click sends them, so listeners checking getClickCount() == 2 fire.
			for (int n = 1; n <= 2; n++) {
				mouse(tree, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK, n, false, MouseEvent.BUTTON1);
				mouse(tree, MouseEvent.MOUSE_RELEASED, p, 0, n, false, MouseEvent.BUTTON1);
				mouse(tree, MouseEvent.MOUSE_CLICKED, p, 0, n, false, MouseEvent.BUTTON1);
			}
		});
	}

	/** Text of the message dialog now open, which is then closed. */
	static String dialogText() throws Exception {
		ConsoleManagerTest.waitFor(() -> ConsoleManagerTest.errorDialog() != null);
		JDialog d = ConsoleManagerTest.errorDialog();
		String text = ((JOptionPane) d.getContentPane().getComponent(0)).getMessage().toString();
		d.dispose();
		return text;
	}

	/**
	 * Children's toString values joined by commas without spaces, for example
	 * "Proveedores,Contactos".
	 */
	static String children(TreeNode node) {
		String s = "";
		for (int i = 0; i < node.getChildCount(); i++)
			s += (i > 0 ? "," : "") + node.getChildAt(i);
		return s;
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void aloneLoadsAndSavesTheBook() throws Exception {
		// The frames that existed before are recorded; the new frame is the one not in that list,
		// the last such if there are several.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		ConsoleCore.ConsolePlatform = ConsoleCore.Platform.UNSUPPORTED;
		ConsoleTreePane.main(new String[0]);
		Frame frame = null;
		for (Frame f : Frame.getFrames())
			if (!before.contains(f))
				frame = f;
		try {
			JTree tree = findTree(frame);
			assertEquals("Proveedores,Contactos", children((TreeNode) tree.getModel().getRoot()));
			// "Guardar" on the root row writes the file, which must then equal SAVED.
			menu(tree, new TreePath(tree.getModel().getRoot()), "Guardar");
			assertEquals(Arrays.asList(SAVED), read());
		} finally {
			frame.dispose();
		}
	}

	static JTree findTree(Container c) {
		for (Component k : c.getComponents()) {
			// Depth-first; returns the first JTree found.
			JTree t = k instanceof JTree ? (JTree) k : k instanceof Container ? findTree((Container) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	@Test
	public void callFromTheBookInTheConsole() throws Exception {
		ConsoleManagerTest exchange = new ConsoleManagerTest();
		final ConsoleManager cm = exchange.start();
		try {
			exchange.request(0x99);
			exchange.answer("FB06996400020001");
			exchange.request(0x20);
			exchange.answer("FB1981000101010201030104010501060107010801090110011101");
			ConsoleManagerTest.waitFor(() -> cm.consoleCore.miInternoBase == 100);
			ConsoleTreePane book = (ConsoleTreePane) cm.demo1;
			// Loads the pane on the event thread before its tree is used.
			edt(cm::loadPane1);

			/* on a name nothing; handset down: pick up first */
			doubleClick(book.tree, path(book, "Contactos", "Juan Perez"));
			// The empty task lets the queued double click finish before the test checks that no
			// dialog opened.
			edt(() -> {});
			assertNull(ConsoleManagerTest.errorDialog());
			TreePath celular = path(book, "Contactos", "Juan Perez", "Celular", "1145550101");
			doubleClick(book.tree, celular);
			assertEquals("Para llamar al n\u00famero: 1145550101\nprimero debe descolgar", dialogText());

			/* off hook (base 100 is the first of the last 12 bytes): the number right-clicked is called */
			exchange.answer("FB1580" + "0000000000000000" + "01" + "0000000000000000000000");
			ConsoleManagerTest.waitFor(() -> cm.getMiInternoStatus() == 1);
			menu(book.tree, path(book, "Contactos", "Juan Perez", "Casa", "47905512"), "LLamar");
			assertEquals("LLamando al n\u00famero: 47905512", dialogText());
			// The exchange then receives a frame with command 0x29, compared here as upper-case
			// hex of all its bytes.
			assertEquals("FC0A29003437393035353132", hex(exchange.request(0x29)));

			menu(book.tree, celular, "Enviar SMS");
			assertTrue(dialogText().contains("no configurada"));
		} finally {
			cm.getFrame().dispose();
			exchange.tearDown();
		}
	}

	/**
	 * Two upper-case hex digits per byte, with no separators.
	 */
	static String hex(byte[] b) {
		String s = "";
		for (byte x : b)
			s += String.format("%02X", x);
		return s;
	}

	@Test
	public void addRemoveAndSaveFromTheMenu() throws Exception {
		ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
		open();
		menu(pane.tree, path(pane, "Contactos", "ana"), "Agregar");
		menu(pane.tree, path(pane, "Proveedores", "Ferreteria"), "Remover");
		menu(pane.tree, path(pane, "Contactos"), "Guardar");
		// Ferreteria and its children are gone while Proveedores stays empty, and the new entry is
		// written as a T line under ana.
		assertEquals(Arrays.asList("U 0", "R Agenda", "C Proveedores", "C Contactos", "S Juan Perez", "T Celular",
				"N 1145550101", "T Casa", "N 47905512", "S ana", "T NuevaEntrada(1)"), read());
		/* the tree shown is the file read back */
		assertEquals("NuevaEntrada(1)", children((TreeNode) path(pane, "Contactos", "ana").getLastPathComponent()));
	}

	@Test
	public void dragAndDropWithParameter26() throws Exception {
		// With the flag on, dropping ana on Juan Perez puts ana before him; with it off the order
		// does not change.
		ConsoleCore.ui_behaviour.setDragAndDropAgenda = true;
		open();
		TreePath ana = path(pane, "Contactos", "ana");
		TreePath juan = path(pane, "Contactos", "Juan Perez");
		drag(pane.tree, ana, juan);
		assertEquals("ana,Juan Perez", children((TreeNode) juan.getParentPath().getLastPathComponent()));
		pane.frame.dispose();

		ConsoleCore.ui_behaviour.setDragAndDropAgenda = false;
		open();
		TreePath ana2 = path(pane, "Contactos", "ana");
		drag(pane.tree, ana2, path(pane, "Contactos", "Juan Perez"));
		assertEquals("Juan Perez,ana", children((TreeNode) ana2.getParentPath().getLastPathComponent()));
	}

	static void drag(JTree tree, TreePath from, TreePath to) throws Exception {
		edt(() -> {
			Point a = at(tree, from), b = at(tree, to);
			mouse(tree, MouseEvent.MOUSE_PRESSED, a, InputEvent.BUTTON1_DOWN_MASK, 1, false, MouseEvent.BUTTON1);
			// The drag event is sent at the target with the button still held and NOBUTTON,
			// followed by a release there.
			mouse(tree, MouseEvent.MOUSE_DRAGGED, b, InputEvent.BUTTON1_DOWN_MASK, 0, false, MouseEvent.NOBUTTON);
			mouse(tree, MouseEvent.MOUSE_RELEASED, b, 0, 1, false, MouseEvent.BUTTON1);
		});
	}

	// ---------------------------------------------------------------- the rules

	@Test
	public void linesReadAndWrittenBack() throws Exception {
		ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
		/* blank lines skipped, a line whose parent level has not come yet dropped, R and # ignored */
		write("U 1", "", "N 999", "S Sin Categoria", "R Agenda", "C Contactos", "", "S Perez, Juan", "T Celular",
				"N 1145550101", "# comentario", "C Vacia");
		open();
		assertTrue(pane.bAgendaCentralUpdated);
		assertEquals("Contactos,Vacia", children(pane.getTreePanel().rootNode));
		/* a name with a comma keeps its level and its whole text */
		List<String> saved = Arrays.asList("U 1", "R Agenda", "C Contactos", "S Perez, Juan", "T Celular",
				"N 1145550101", "C Vacia");
		// Saving twice gives the same file, so a save reads back into the same lines.
		pane.saveDataTree();
		assertEquals(saved, read());
		pane.saveDataTree();
		assertEquals(saved, read());
	}

	@Test
	public void sortIgnoresCaseAtEveryLevelForThatLoadOnly() throws Exception {
		open();
		// The sort ignores case: "ana" comes before "Juan Perez" although 'J' sorts before 'a' in
		// plain character order.
		menu(pane.tree, path(pane, "Contactos"), "Ordenar alfab.");
		TreeNode root = pane.getTreePanel().rootNode;
		assertEquals("Contactos,Proveedores", children(root));
		assertEquals("ana,Juan Perez", children(root.getChildAt(0)));
		assertEquals("Casa,Celular", children(root.getChildAt(0).getChildAt(1)));
		assertFalse(ConsoleMutableTreeNode.bSorted);

		// The reload reads the file, which was never saved sorted, so the original order returns.
		// root, taken before the reload, shows it, so the same root node is refilled.
		pane.reloadPhoneBook();
		assertEquals("Proveedores,Contactos", children(root));
	}

	@Test
	public void searchCalls() throws Exception {
		open();
		// Returns the string form of the first match's path, selects it, and returns null when
		// nothing matches.
		assertEquals("[Agenda, Contactos, Juan Perez, Casa, 47905512]", pane.searchOnTree("4790"));
		assertEquals(pane.searchOnTree("4790"), pane.tree.getSelectionPath().toString());
		assertNull(pane.searchOnTree("999"));

		TreeNode root = pane.getTreePanel().rootNode;
		assertEquals("[Agenda, Contactos]", String.valueOf(pane.find(pane.tree, new Object[] { root, root.getChildAt(1) })));
		assertEquals("[Agenda, Proveedores, Ferreteria]", String.valueOf(pane.findByName(pane.tree, new String[] { "Agenda", "Proveedores", "Ferreteria" })));
		// Without the root name first, findByName finds nothing.
		assertNull(pane.findByName(pane.tree, new String[] { "Contactos", "Juan Perez" }));

		/* the dialog calls: last match breadth first, next visible row forward / backward */
		SwingUtilities.invokeLater(() -> pane.searchTreeNode("C"));
		// Each dialog is read and closed before the next search is queued.
		assertEquals("searchTreeNode(C):\nCasa\ntrue", dialogText());
		SwingUtilities.invokeLater(() -> pane.searchForward("c"));
		assertEquals("searchForward:\n[Agenda, Contactos]", dialogText());
		SwingUtilities.invokeLater(() -> pane.searchBackward("ju"));
		assertEquals("searchBackward:\n[Agenda, Contactos, Juan Perez]", dialogText());
	}

	@Test
	public void editOnlyDepthsTwoToFive() throws Exception {
		open();
		TreePath number = path(pane, "Contactos", "Juan Perez", "Celular", "1145550101");
		edt(() -> pane.tree.setSelectionPath(number));
		// Adds "NuevaEntrada(1)" under the selected number, one level below it.
		edt(pane::actionAddNode);
		List<Boolean> editable = new ArrayList<Boolean>();
		/* from the new entry below the number (depth 6) up to the root */
		for (TreePath p = path(pane, "Contactos", "Juan Perez", "Celular", "1145550101", "NuevaEntrada(1)"); p != null; p = p.getParentPath()) {
			final TreePath k = p;
			edt(() -> {
				pane.tree.setSelectionPath(k);
				// isEditing right after startEditingAtPath tells whether the editor accepted that
				// depth, and cancelEditing discards the edit.
				pane.tree.startEditingAtPath(k);
				editable.add(0, pane.tree.isEditing());
				pane.tree.cancelEditing();
			});
		}
		// The root (depth 1) and the new entry (depth 6) refuse editing, while Contactos down to
		// the number accept it.
		assertEquals("[false, true, true, true, true, false]", editable.toString());
	}
}
