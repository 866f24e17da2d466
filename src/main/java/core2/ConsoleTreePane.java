package core2;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Position;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 *
 * Phone book tree pane
 *<BR>
 * Loads the phone book into a tree, lets the user call, search, add,
 * remove and edit entries, and saves the tree back to the phone book file.
 *<BR>
 *
 */

public class ConsoleTreePane extends ConsoleModule {

	private static final long serialVersionUID = 1L;

	// [INI]:Variables---------------------------------------------------------
	ConsoleManager consoleManager ;									// main application reference

	JTree tree;						// A Jtree is used as the tree structure in which phone data are saved
	protected ConsoleMutableTreeNode rootNode= new ConsoleMutableTreeNode(getString("ConsoleTreePane.root")) ;

	String  resURL   = new String();// Base path for resources
	int     treePathMax  = 1024;

	boolean enableRequest 		= true;// Enable/Disable sending the call request
	boolean enableControlPanel 	= false;// Enable/Disable the button control panel
	boolean enableReset 		= false;// Enable/Disable reset button for right button panel
	boolean enableSave			= true;// Enable/Disable Save button for right button panel


	boolean bAgendaCentralUpdated= false;							// Flag to know if local database is updated

	private int newNodeSuffix = 1;	// Suffix for new entry names

	private static String ADD_COMMAND = "add";	// Menu
	private static String REMOVE_COMMAND = "remove";	// Menu
	private static String CLEAR_COMMAND = "clear";	// Menu
	private static String SAVE_COMMAND = "save";	// Menu

	private ConsoleTreeCore   treePanel;						// Tree Panel where the tree is drawn
	private ConsoleTreeAnimator animator;						// Tree Animator object to be used by Actions
	private Listener          listener;							// Tree Listener to be used for capturing mouse actions

	// [END]:Variables---------------------------------------------------------

	/**
	 * Main Method for standalone execution
	 *
	 * @param args parameters
	 */
	public static void main(String[] args) {
		// With a null manager, every consoleManager use in this class is guarded, except
		// actionLLamaNroAgendaPC (whose exception is caught) and populateTreeAgenda.
		if (System.getProperty("os.name").startsWith("Linux"))			// platform first: saveDataTree builds the path from it
			ConsoleCore.ConsolePlatform = ConsoleCore.Platform.LINUX;
		ConsoleTreePane pane = new ConsoleTreePane(null);
		pane.mainImpl();
	}


	/**
	 *  Constructor
	 *  <BR>Initialize tree demonstration
	 * @param consoleMgr Main Application Reference
	 */
    public ConsoleTreePane(ConsoleManager consoleMgr) {

    	super(consoleMgr, "ConsoleTreePane", "desktop/\u0064t002\u002e\u0067if");	// Create a new tree tree panel

        consoleManager = consoleMgr;
        initializePaths();
        getDemoPanel().add(createTree(), BorderLayout.CENTER);	// draw the tree on panel

        // Drag and drop is attached only after createTree, since it needs the tree.
        if (ConsoleCore.ui_behaviour.setDragAndDropAgenda) {
        	setDragAndDropOnTree();
    	}

        if (this.enableControlPanel) {
			getDemoPanel().add(addTreeControlPanel(), BorderLayout.SOUTH);
        }
    }

    public void showMessage(String message) {
        JOptionPane.showMessageDialog(getDemoPanel(), message);
   }

    public void setDragAndDropOnTree() {

    	System.out.println("#ConsoleTreePane.setDragAndDropOnTree");
    	animator = new ConsoleTreeAnimator(tree);												// Create ConsoleTreeAnimator object with jtree
    	listener = new Listener(animator);														// Create Listener
    	tree.addMouseListener(listener);														// Add Mouse Listener
    	tree.addMouseMotionListener(listener);													// Add Mouse Motion Listener
    }

    public void removeDragAndDropFromTree() {

    	System.out.println("#ConsoleTreePane.removeDragAndDropFromTree");
    	tree.removeMouseMotionListener(listener);												// Remove Listener
    	tree.removeMouseListener(listener);														// Remove Mouse Listener

    	if (animator != null) {
    		animator.dispose();
    		animator = null;
    	}
    	// Removes child components from the tree; the listeners are removed before the animator is
    	// disposed so no events reach it.
    	tree.removeAll();

    	listener = null;

    }

	public void initializePaths() {

		// Calculate the root path where the resources are located

		resURL = getClass().getResource("/resources/").toString();	// Get resource URL from /resources/

		// Assumes a six-character "file:/" prefix, as in saveDataTree.
		resURL = resURL.substring(6);								// Skip the URL scheme prefix
	}

	public ConsoleTreeCore getTreePanel() {
		return this.treePanel;
	}

	/**
	 * Build the control panel with the add, remove, clear and save buttons
	 * @return JPanel component
	 */
	public JPanel addTreeControlPanel() {

		final JButton addButton;
		final JButton removeButton;
		final JButton clearButton;
		final JButton saveButton;

		addButton = new JButton("Agregar");
		addButton.setActionCommand(ADD_COMMAND);
		addButton.setToolTipText("<html>Agregar nueva entrada<br>en la <font color=blue>rama seleccionada</font></html>");
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Add");
				// The suffix only goes up, starting at 1, and is shared with actionAddNode, so
				// default names stay distinct within a session.
				treePanel.addObject("NuevaEntrada(" + newNodeSuffix++ + ")");
			}
		});

		removeButton = new JButton("Remover");
		removeButton.setActionCommand(REMOVE_COMMAND);
		removeButton.setToolTipText("<html>Remover la <font color=blue>entrada</font><br>o la <font color=blue>rama seleccionada</font></html>");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Remove");
				treePanel.removeCurrentNode();
			}
		});

		clearButton = new JButton("Iniciar");
		clearButton.setActionCommand(CLEAR_COMMAND);
		clearButton.setToolTipText("<html>Inicializar <font color=blue>todos</font> los datos<br>de la agenda</html>");
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("Clear");
				treePanel.clear();
			}
		});

		clearButton.setEnabled(enableReset);

		saveButton = new JButton("Guardar");
		saveButton.setActionCommand(SAVE_COMMAND);
		saveButton.setToolTipText("<html>Guardar los <font color=blue>cambios</font><br>realizados</html>");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println(SAVE_COMMAND);
				saveDataTree();
			}
		});

		saveButton.setEnabled(enableSave);

		// With 3 columns, the buttons fill rows left to right; only the enabled clear and save
		// buttons are added.
		JPanel panel = new JPanel(new GridLayout(0,3));

		panel.add(addButton);
		panel.add(removeButton);

		if (this.enableReset) {
			panel.add(clearButton);
		}

		if (this.enableSave) {
			panel.add(saveButton);
		}

		return panel;
	}

	/**
	 * Generates action to dial the phone number
	 */
	public void actionLLamaNroAgendaPC(){

		try {
			// Throws NullPointerException when nothing is selected; the catch below logs it and no
			// call is made.
			String data = tree.getSelectionModel().getSelectionPath().getLastPathComponent().toString();
			System.out.println("validating:"+data);

			String message=new String();

			if (this.isValidPhoneNumber(data)) {

				// A status of 0 means no call is placed; the user is only told to pick up the
				// handset first.
				if (consoleManager.getMiInternoStatus() == 0) {
					message = "Para llamar al n\u00famero: " + data + "\nprimero debe descolgar";
					consoleManager.showCallOnProgress(message);
				} else {
					if (this.enableRequest) {
						consoleManager.requestLLamaNroAgendaPC(data);
					}
					message = "LLamando al n\u00famero: " + data;
					consoleManager.showCallOnProgress(message);
				}
			}

		} catch (Exception ex) {
			System.out.println("actionLLamaNroAgendaPC:"+ex.getMessage());
		}
	}

	/**
	 * Search on tree a coincidence on name or phone number
	 * It returns the first coincidence
	 *
	 * @param phoneNumber the pattern
	 * @return String
	 */
	public String searchOnTree(String phoneNumber){

		boolean found=false;												// flags for stop search
		String phoneName=null;

		ConsoleTreeFindAction treeFindAction = new ConsoleTreeFindAction(tree);

		found = treeFindAction.findString(phoneNumber);

		if(found){															// if string is found then take the name
			phoneName = treeFindAction.foundPath;							// Take the resulting path string
		}

		return phoneName;
	}


	public void actionEditFunction(){
   		actionF2Function();
    }

	/**
	 * Generates actionEvent to call search dialog
	 */
	public void actionSearchFunction(){
		System.out.println("actionSearchFunction");

 		try {
 			// These helpers send real key events through Robot to whichever component has focus;
 			// Ctrl+B is expected to open the search bound by the find action.
 			Robot robot = new Robot();
 			// The 100 ms delays give the popup time to close and focus to return to the tree
 			// before the keys arrive.
 			robot.delay(100);
 			robot.keyPress(KeyEvent.VK_CONTROL);
 			robot.keyPress(KeyEvent.VK_B);
 			robot.delay(100);
 			robot.keyRelease(KeyEvent.VK_B);
 			robot.keyRelease(KeyEvent.VK_CONTROL);
 		} catch (AWTException e) {
 			e.printStackTrace();
 		}
	}

	/**
	 * Move down selected item
	 */
	public void actionNextSearchFunction(){
		System.out.println("actionNextSearchFunction");

 		try {
 			Robot robot = new Robot();
 			robot.delay(100);
 			robot.keyPress(KeyEvent.VK_DOWN);
 			robot.delay(100);
 			robot.keyRelease(KeyEvent.VK_DOWN);
 		} catch (AWTException e) {
 			e.printStackTrace();
 		}
	}
	/**
	 * Move up selected item
	 */
	public void actionPrevSearchFunction(){
		System.out.println("actionPrevSearchFunction");

 		try {
 			Robot robot = new Robot();
 			robot.delay(100);
 			robot.keyPress(KeyEvent.VK_UP);
 			robot.delay(100);
 			robot.keyRelease(KeyEvent.VK_UP);
 		} catch (AWTException e) {
 			e.printStackTrace();
 		}
	}

   /**
	 * Generates an F2 key press to start editing the selected node
	 */
	public void actionF2Function(){
		System.out.println("actionF2Function");

		try {
			Robot robot = new Robot();
			robot.delay(100);
			robot.keyPress(KeyEvent.VK_F2);
			robot.delay(100);
			robot.keyRelease(KeyEvent.VK_F2);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reload and sort data loaded on the three
	 *
	 */
	public void sortPhoneBook() {

		// The tree is cleared first; otherwise reloading would append a second copy of every
		// category.
		treePanel.clear();			// Clear tree panel

		// bSorted is a static flag that is only on while the data is reloaded, so nodes are sorted
		// during this load only; it is reset afterwards for normal loads.
		ConsoleMutableTreeNode.bSorted = true;			// Sort data loaded on the three
		populateParsingData();			// Reload phone book
		ConsoleMutableTreeNode.bSorted = false;			// Turn off sorting data

		if (consoleManager != null) {
			consoleManager.loadPane1();		// reload left panel after sorting
		}

	}

	/**
	 * Clear tree, load phone-book data again
	 *
	 */
	public void reloadPhoneBook(){

		treePanel.clear();
	    populateParsingData();		// Reload phone book

	    System.out.println("#PhoneBook:reloaded");
	}

	/**
	 * Sort and reload phone book data on the three
	 */
	public void actionSortFunction(){
		sortPhoneBook();
	}

	/**
	 * Add Child to selected node
	 */
	public void actionAddNode(){

		treePanel.addObject("NuevaEntrada(" + newNodeSuffix++ + ")");

	}

	/**
	 * Remove current selected node
	 */
	public void actionRemoveNode(){

		treePanel.removeCurrentNode();
	}

	/* [INI]:ThreadHelper */
	/**
	 * Generates Thread in order to show ConsoleAuthorizationManager
	 */
	public void executeTH(){

	       SwingUtilities.invokeLater(new Runnable()
	        {
		        public void run()
		        {
		        	new ConsoleAuthorizationManager(consoleManager);
		        }
	        });

	}
	/* [END]:ThreadHelper */

	/**
	 * Save Tree Data to phone book file
	 */
	public void actionSaveNodes(){

		saveDataTree();							// Save data on tree to phone book file

	}

	/* [Initial]:Create Tree */
	/**
	 * Create and initialize tree data
	 * @return JScrollPane with tree in it
	 */
	public JScrollPane createTree(){

		// create tree
		try {

			treePanel = new ConsoleTreeCore();									// Create an tree object
			tree = treePanel.tree;												// Store this tree in the main class for later usage

			ConsoleTreeFindAction treeFindAction = new ConsoleTreeFindAction();		// Create a treeFindAction object
			treeFindAction.install(tree);										// Connect tree to action

			populateParsingData();							// Populate Phone Book


			// Context menu
			tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

	        tree.addMouseListener(new MouseAdapter() {
	        	private void maybeShowPopup(MouseEvent e) {
		            // Popup triggers are checked on both press and release, because platforms
		            // report the trigger on different events.
		            if (e.isPopupTrigger() && tree.isEnabled()) {

		                Point p = new Point(e.getX(), e.getY());
		                int row = tree.getClosestRowForLocation(p.x, p.y);

		                // getClosestRowForLocation returns -1 when there are no rows, so this
		                // check also covers an empty tree.
		                if (row >= 0  &&
		                	row < tree.getRowCount() ) {

		 		            System.out.println("[createContextMenu]<"+row+"|"+">");
		                    tree.setSelectionRow(row);		// the items act on the selection: the row clicked
		                    JPopupMenu contextMenu = createContextMenu(row);
		                    if (contextMenu != null && contextMenu.getComponentCount() > 0) {
		                        contextMenu.show(tree, p.x, p.y);
		                    }
		                }
		            }
	        	}

		        @Override
		        public void mousePressed(MouseEvent evt) {
		            maybeShowPopup(evt);
		            if ( (evt.getModifiers() & InputEvent.BUTTON1_MASK) !=0 && evt.getClickCount()==2) {

		            	Point p = new Point(evt.getX(), evt.getY());
		                int row = tree.getClosestRowForLocation(p.x, p.y);
		                ConsoleCore.TraceInfo.trace(ConsoleCore.T_USERINTERFACE, "$doubleClicked<" + row + ">");
		            }
		        }

		        @Override
		        public void mouseReleased(MouseEvent e) {
		            maybeShowPopup(e);
		        }

		        @Override
		        public void mouseClicked(MouseEvent e) {
		        	if(e.getClickCount() == 2){
		        		actionLLamaNroAgendaPC();
		        	}
		        }

		    });

	        // Action after editing node
	        UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
	        tree.setCellEditor(new ConsoleTreeCellEditor(tree, (DefaultTreeCellRenderer)tree.getCellRenderer()));
	        UIManager.setLookAndFeel("org.jvnet.substance.skin.SubstanceOfficeSilver2007LookAndFeel");

	        tree.setEditable(true);

		} catch (Exception ex) {}

		return new JScrollPane(tree);
	}

	public void populateParsingFile(){				// Parsing from jar file

			ConsoleMutableTreeNode category = null;
			ConsoleMutableTreeNode subcateg = null;
			ConsoleMutableTreeNode typephone = null;

			// A null URL, from a missing resource or a malformed applet URL, throws
			// NullPointerException at url.toString() below.
			URL url = getResourceURL();

			String line;
			char linetype;

			System.out.println("##populateParsingFile:<"+url.toString()+">");

			try {
				InputStream is = url.openStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);

				line = reader.readLine();

				while (line != null) {
					// This older parser has no empty-line guard, so charAt(0) throws on an empty
					// line. That exception is not an IOException and leaves the method.
					linetype = line.charAt(0);
					switch (linetype) {
					case 'C':
						category = new ConsoleMutableTreeNode(line.substring(2));
						rootNode.add(category);
						break;
					case 'S':
						if (category != null) {
							subcateg = new ConsoleMutableTreeNode(line.substring(2));
							category.add(subcateg);
						}
						break;
					case 'T':
						if (subcateg != null) {
							typephone = new ConsoleMutableTreeNode(line.substring(2));
							subcateg.add(typephone);
						}
						break;
					case 'N':
						if (typephone != null) {
							ConsoleMutableTreeNode phone = new ConsoleMutableTreeNode(line.substring(2));
							typephone.add(phone);
						}
						break;
					}
					line = reader.readLine();
				}
				reader.close();

		} catch (IOException ex) {
		}

	}

	/**
	 * Resolve the phone book URL, from the resources or from the applet resource folder
	 *
	 * @return phone book URL
	 */
	public URL getResourceURL() {
		URL url = null;
    	String sURL = new String();

		if (ConsoleCore.bStartupAsApplet != true) {
			// Outside the applet the book is read from the classpath; in the applet it is read
			// from a file URL under the applet resource folder.
			url = this.getClass().getResource("/resources"+ConsoleCore.PHONEBOOK_PATHNAME);
		} else {
			sURL = "file:/" +  ConsoleManagerApplet.appletResource + ConsoleCore.PHONEBOOK_URLPATH;
 			try {
 				url = new URL(sURL);
 			} catch (MalformedURLException e) {
 				System.out.println("##MalformedURLException<getResourceURL>:"+sURL);
 			}
 		}

		return url;
	}

	/**
	 * Parsing data based on token U,C,S,T,N from the phone book file
	 */
	public void populateParsingData(){			// Parsing from jar file

			ConsoleMutableTreeNode category = null;
			ConsoleMutableTreeNode subcateg = null;
			ConsoleMutableTreeNode typephone = null;
			ConsoleMutableTreeNode phone = null;

			String line;
			char linetype = ' ';

			URL url = getResourceURL();

			ConsoleCore.TraceInfo.trace(ConsoleCore.T_CONFIG, "#populateParsingData:<"+url.toString()+">");

			try {
				InputStream is = url.openStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr);

				line = reader.readLine();

				while (line != null) {

					if (ConsoleCore.debugger.debugReadingDataPhoneBook) {
						System.out.println("readingData:<"+line+">");	// during debugging mode
					}

		   			// Empty lines map to ' ', which matches no case and is skipped; charAt(0)
		   			// would otherwise throw on them.
		   			if (!line.isEmpty()){
		   				linetype = line.charAt(0);
		   			} else {
		   				linetype = ' ';
		   			}

					switch (linetype) {
					case 'U':
						// charAt(2) needs at least three characters; a shorter U line throws, and
						// the generic catch below shows error dialog 21.
						if(line.charAt(2) == '1') {
							this.bAgendaCentralUpdated = true;
						} else {
							this.bAgendaCentralUpdated = false;
						}
						if (consoleManager != null) {
							consoleManager.consoleCore.bAgendaGeneralUpdated = this.bAgendaCentralUpdated;
						}
						break;
					case 'C':
						// Only categories go through treePanel.addObject; deeper nodes are added
						// straight to their parent node. The switch always links a new node to the
						// latest node one level up, and lines whose parent level has not appeared
						// yet are dropped.
						category = treePanel.addObject(null, line.substring(2));
						break;
					case 'S':
						if (category != null) {
							subcateg = new ConsoleMutableTreeNode(line.substring(2));
							category.add(subcateg);
						}
						break;
					case 'T':
						if (subcateg != null) {
							typephone = new ConsoleMutableTreeNode(line.substring(2));
							subcateg.add(typephone);
						}
						break;
					case 'N':
						if (typephone != null) {
							phone = new ConsoleMutableTreeNode(line.substring(2));
							typephone.add(phone);
						}
						break;
					}
					line = reader.readLine();
				}

			   	// The streams are closed only on success; if an exception is thrown they stay
			   	// open.
			   	isr.close();
			   	is.close();

			} catch (IOException ex) {
				System.err.println("ex[populateParsingData]:\n"+ex.getMessage());
			} catch (Exception ex){
				ConsoleCore.showErrorDialog(NexoPluginCore.ERROR_PHONEBOOK_NOT_FOUND);
				System.err.println("ex[ERROR_PHONEBOOK_NOT_FOUND]:\n"+ex.getMessage());
			}

	}


	public void saveDataTree() {

		URL url = null;
		boolean expanded = true;
		// This preallocated array is replaced by getPaths, so treePathMax does not limit how many
		// paths are saved.
		TreePath[] path = new TreePath[treePathMax];
		String dataLine = new String();

  	    // Everything is expanded first because getPaths with expanded=true skips any path that is
  	    // not visible; a collapsed branch would otherwise be left out of the saved file.
  	    expandAll(treePanel.tree, expanded);							// Expand all tree nodes

		path = getPaths(treePanel.tree,expanded);						// Get Paths of all current nodes

		try {
			String newLine = System.getProperty("line.separator");

			url = getResourceURL();

			// substring(6) assumes the URL starts with "file:/"; a "jar:" URL, as seen when
			// running from a jar, gives a path that FileWriter cannot open.
			String fileName = url.toString().substring(6);				// Strip the "file:/" prefix
			if( ConsoleCore.ConsolePlatform==ConsoleCore.Platform.LINUX)
				fileName = "/"+fileName;
			System.out.println("#saveDataTree<"+fileName+">");

		    FileWriter fw = new FileWriter(fileName, false); 			// the FileWriter takes an additional boolean parameter to indicate if strings
		    																	// should be appended to the file or overwrite the file.
		    BufferedWriter bw = new BufferedWriter(fw);

			if (consoleManager != null) {								// If running under the app

				// The flag shared through consoleCore takes priority over this pane's copy, so it
				// decides the U line.
				this.bAgendaCentralUpdated = consoleManager.consoleCore.bAgendaGeneralUpdated;

			}

			// The first line of the file is always the U flag; populateParsingData reads its third
			// character, '1' or '0'.
			if (this.bAgendaCentralUpdated) {
				dataLine = "U 1";
			} else {
				dataLine = "U 0";
			}

			bw.write(dataLine + newLine);

			// Paths come in depth-first pre-order, so each parent line is written before its
			// children; the reader relies on this because it attaches S, T and N lines to the most
			// recent node one level up.
			for (int i = 0; i < path.length; i++) {					// Write paths of tree into phone book file

		    	// The root path is included, so the second line of the file is always an "R" line,
		    	// which the reader ignores.
		    	dataLine = parserTokens(path[i]);

		    	bw.write(dataLine + newLine);  

		    }

		    bw.flush(); 
		    bw.close(); 

		    System.out.println("#saveDataTree("+path.length+")");

		    // The tree is rebuilt from the file just written, so what is shown matches what is
		    // stored.
		    reloadPhoneBook();

		} catch (IOException ex) {
			System.err.println("IOException: " + ex.getMessage());
		} catch (Exception ex) {
			System.err.println("IOException: " + ex.getMessage());
		}

	}

	public String parserTokens(TreePath path){
		String dataLine = new String();

		String[] token = null;
		int last = 0;
		String nodeToken=new String();			// token

		char lineType = '#';					// default linetype

		token = ConsoleCore.tokenize(path.toString(), ",");
		last = path.getPathCount();

	    // The name and the depth come from the path itself, so a node name containing a comma
	    // keeps its depth and its whole text.
	    nodeToken = path.getLastPathComponent().toString();
	    // The path count is the depth: 1 is the root, 2 to 5 map to C, S, T and N, matching
	    // the letters populateParsingData reads back.
	    lineType = convertIndexToID(last);

	    dataLine = lineType + " " + nodeToken;

		return dataLine;
	}

	public char convertIndexToID(int index) {
		char lineType = '#';

		switch (index) {
			case 0:
				lineType = '#';
			    break;
			case 1:
				lineType = 'R';
			    break;
			case 2:
				lineType = 'C';
			    break;
			case 3:
				lineType = 'S';
			    break;
			case 4:
				lineType = 'T';
			    break;
			case 5:
				lineType = 'N';
			    break;
			default:
				lineType = '#';
				break;
		}

		return lineType;
	}

	/**
	 * Populate an entry on Agenda (left panel) and Save on phonebook file
	 *
	 * @param parent
	 * @param child
	 */
	public void populateEntryOnAgenda(String parent, String child) {

		String p1Name= new String(parent);

		String c1Name= new String(child);								// Store Phone Number

		ConsoleMutableTreeNode p1 = treePanel.addObject(null, p1Name);
		treePanel.addObject(p1, c1Name);

		saveDataTree();
	}

	/**
	 * Insert the phone number on the selected contact
	 * @param phoneNumber
	 */
	public void insertNumberToSelectedContact(String phoneNumber) {

		treePanel.addObject(phoneNumber);

		saveDataTree();
	}

	public void populateTreeAgenda() {
		int iNode = 0;
		int jNode = 0;
		int kNode = 0;
		int mNode = 0;

		int iNodeMax = 1;
		int jNodeMax = 50;
		int kNodeMax = 1;
		int mNodeMax = 0;

		String cat= new String();
		String sub=new String();
		String typ=new String();
		String num=new String();


		// mNodeMax of 0 means no N nodes are built, so each name gets only its number as a T
		// child.
		ConsoleMutableTreeNode c = new ConsoleMutableTreeNode();

		for (iNode = 0; iNode < iNodeMax; iNode++ ) {
			cat= new String("AgendaCentral");
			c = treePanel.addObject(null, cat);
			for (jNode = 0; jNode < jNodeMax; jNode++ ) {
				sub= new String("Nombre"+(jNode+1));
				ConsoleMutableTreeNode s = new ConsoleMutableTreeNode(sub);
				c.add(s);
				for (kNode = 0; kNode < kNodeMax; kNode++) {
					// Agenda is indexed from 1, so entries 1 to 50 are read; the array needs at
					// least 51 slots. This needs consoleManager to be non-null.
					typ= new String(consoleManager.consoleCore.Agenda[jNode+1].numero);
					ConsoleMutableTreeNode t = new ConsoleMutableTreeNode(typ);
					s.add(t);
					for (mNode = 0; mNode < mNodeMax; mNode++) {
						num= new String("Num"+mNode);
						ConsoleMutableTreeNode n = new ConsoleMutableTreeNode(num);
						t.add(n);
					}
				}
			}
		}

		this.bAgendaCentralUpdated = true;								// Set agenda update flag

		consoleManager.consoleCore.bAgendaGeneralUpdated = this.bAgendaCentralUpdated;

	}

	public void populateTree() {
		int iNode = 0;
		int jNode = 0;
		int kNode = 0;
		int mNode = 0;

		// Builds 5 categories x 4 sub x 3 types x 2 numbers, which gives 120 leaf nodes.
		int iNodeMax = 5;
		int jNodeMax = 4;
		int kNodeMax = 3;
		int mNodeMax = 2;

		String cat= new String();
		String sub=new String();
		String typ=new String();
		String num=new String();

		ConsoleMutableTreeNode c = new ConsoleMutableTreeNode();

		for (iNode = 0; iNode < iNodeMax; iNode++ ) {
			cat= new String("Cat"+iNode);
			c = treePanel.addObject(null, cat);
			for (jNode = 0; jNode < jNodeMax; jNode++ ) {
				sub= new String("Sub"+jNode);
				ConsoleMutableTreeNode s = new ConsoleMutableTreeNode(sub);
				c.add(s);

				for (kNode = 0; kNode < kNodeMax; kNode++) {
					typ= new String("Typ"+kNode);
					ConsoleMutableTreeNode t = new ConsoleMutableTreeNode(typ);
					s.add(t);

					for (mNode = 0; mNode < mNodeMax; mNode++) {
						num= new String("Num"+mNode);
						ConsoleMutableTreeNode n = new ConsoleMutableTreeNode(num);
						t.add(n);
					}
				}
			}
		}
	}

	public TreePath[] getPaths(final JTree tree, final boolean expanded) {
	    final TreeNode root = (TreeNode) tree.getModel().getRoot();
	    final List<Object> list = new ArrayList<Object>();
	    getPaths(tree, new TreePath(root), expanded, list);
	    return list.toArray(new TreePath[list.size()]);
	}

	public void getPaths(final JTree tree, final TreePath parent, final boolean expanded, final List<Object> list) {

	    // With expanded=true an invisible path and its whole subtree are skipped, so the caller
	    // must expand the tree first to collect every node.
	    if (expanded && !tree.isVisible(parent)) {	    // skip paths that are not visible
	        return;
	    }

	    list.add(parent);							    // add tree path

	    final TreeNode node = (TreeNode) parent.getLastPathComponent();

	    if (node.getChildCount() >= 0) {
		    final Enumeration<?> e = node.children();
	        for (; e.hasMoreElements();) {
                final TreeNode n = (TreeNode) e.nextElement();
                final TreePath path = parent.pathByAddingChild(n);
                getPaths(tree, path, expanded, list);
	        }
	    }

	}

	public void expandAll(JTree tree, boolean expand) {
	    final TreeNode root = (TreeNode) tree.getModel().getRoot();

	    expandAll(tree, new TreePath(root), expand);				// Traverse tree from root
	}

	private void expandAll(JTree tree, TreePath parent, boolean expand) {

	    // Traverse children
	    final TreeNode node = (TreeNode) parent.getLastPathComponent();
	    if (node.getChildCount() >= 0) {
        	final Enumeration<?> e = node.children();
	        for (; e.hasMoreElements();) {
                final TreeNode n = (TreeNode) e.nextElement();
                final TreePath path = parent.pathByAddingChild(n);
	            expandAll(tree, path, expand);
	        }
	    }

	    // Expansion or collapse must be done bottom-up
	    if (expand) {
	        tree.expandPath(parent);
	    } else {
	        tree.collapsePath(parent);
	    }
	}

    //Context Menu for editing
    //The column index decides whether the edit option is enabled
    //and whether the extra number options are shown.
    private JPopupMenu createContextMenu(int rowIndex) {

      	int columnIndex = 3;

        JPopupMenu contextMenu = new JPopupMenu();													// Accepts a name if necessary new JPopupMenu(<My Popup Menu>);
        JMenuItem menuItem;

        menuItem = new JMenuItem();
        menuItem.setText("LLamar");
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionLLamaNroAgendaPC();
            }
        });
        contextMenu.add(menuItem);

        menuItem = new JMenuItem();
        menuItem.setText("Enviar SMS");
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
                String infoMsg = "<html>Interfase de datos<br><font color=red><b>no configurada</b></font><br>para esta operaci\u00f3n.</html>";
	   			showMessage(infoMsg);
            }
        });
        contextMenu.add(menuItem);

        contextMenu.addSeparator();

        menuItem = new JMenuItem();
        menuItem.setText("<html>" + "Buscar" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "<i>" + "Ctrl+B" + "</i>" + "</html>");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionSearchFunction();
            }
        });
        contextMenu.add(menuItem);

        menuItem = new JMenuItem();
        menuItem.setText("<html>" + "Siguiente" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "&raquo;" + "</html>");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionNextSearchFunction();
            }
        });
        contextMenu.add(menuItem);

        menuItem = new JMenuItem();
        menuItem.setText("<html>" + "Anterior" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "&laquo;" + "</html>");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionPrevSearchFunction();
            }
        });
        contextMenu.add(menuItem);

        contextMenu.addSeparator();

        menuItem = new JMenuItem();
        menuItem.setText("Ordenar alfab.");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionSortFunction();
            }
        });
        contextMenu.add(menuItem);

        contextMenu.addSeparator();

        menuItem = new JMenuItem();
        menuItem.setText("<html>" + "Editar" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "<i>" + "F2" + "</i>" + "</html>");
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
                System.out.println("celledit:<" + rowIndex  +">");
               	actionEditFunction();
            }
        });
        switch (columnIndex) {
         	case 0:
           		menuItem.setEnabled(false);
           		break;
            case 1:
           		menuItem.setEnabled(false);
           		break;
            case 2:
           		menuItem.setEnabled(false);
            	break;
        }

        contextMenu.add(menuItem);

        menuItem = new JMenuItem();
        menuItem.setText("Agregar");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionAddNode();
            }
        });
        // columnIndex is fixed at 3, so the Edit item stays enabled and the case 2 extras below
        // are never added.
        contextMenu.add(menuItem);

        menuItem = new JMenuItem();
        menuItem.setText("Remover");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionRemoveNode();
            }
        });
        contextMenu.add(menuItem);

        contextMenu.addSeparator();

        menuItem = new JMenuItem();
        menuItem.setText("Guardar");
        menuItem.setEnabled(true);
        menuItem.addActionListener(new ActionListener() {									// Called only when user clicks on a menu item.
            public void actionPerformed(ActionEvent e) {
            	actionSaveNodes();
            }
        });
        contextMenu.add(menuItem);

        switch (columnIndex) {
            case 2:
                 contextMenu.addSeparator();

                 ActionListener viewer = new ActionListener() {
     					public void actionPerformed(ActionEvent e) {
     	                String message = "viewer...";
     	   	            JOptionPane.showMessageDialog(getDemoPanel(), message);
                         }
                  };

                  menuItem = new JMenuItem();
                  menuItem.setText("Nro flexible");
                  menuItem.addActionListener(viewer);
                  contextMenu.add(menuItem);

                  menuItem = new JMenuItem();
                  menuItem.setText("Nro base");
                  menuItem.addActionListener(viewer);
                  contextMenu.add(menuItem);

        		  menuItem = null;
            	  break;
        }

        return contextMenu;
     }

	/**
	 * Verify if it is a valid Phone Number
	 *
	 * @param data
	 * @return boolean
	 */
	public boolean isValidPhoneNumber(String data){
		boolean bRet=false;
	 	// Only the first character is checked, so "5abc" passes; an empty string throws
	 	// StringIndexOutOfBoundsException.
	 	char d=data.charAt(0);

	 	switch(d){
	 		case '0':
	 		case '1':
	 		case '2':
	 		case '3':
	 		case '4':
	 		case '5':
	 		case '6':
	 		case '7':
	 		case '8':
	 		case '9':
	 			bRet = true;
	 			break;
	 	}
	 	return bRet;
	}

	/**
	 * Search on tree for a particular entry phone number
	 * Search the tree for <FONT color=blue>prefix</FONT> string
	 *
	 * @param prefix string
	 */
	public void searchTreeNode(String prefix){

		boolean found=false;
		String nodeString= new String();
		String message= "searchTreeNode("+prefix + "):\n";
		String foundString= new String();

		// Assigns the field to the panel's root, replacing the initial rootNode.
		rootNode = treePanel.rootNode;

		Enumeration<?> enumera = rootNode.breadthFirstEnumeration();

		// The loop runs through every node, so the last match in breadth-first order is reported,
		// not the first.
		while (enumera.hasMoreElements()) {
			ConsoleMutableTreeNode node = (ConsoleMutableTreeNode) enumera.nextElement();

			nodeString = node.getUserObject().toString();

			if(nodeString.startsWith(prefix)){
				foundString = nodeString;
				found = true;
			}
		}

        // found and foundString keep their initial values when no node starts with the prefix.
        JOptionPane.showMessageDialog(null, message + foundString +"\n"+found);

	}

	/**
	 * Search on tree for a particular entry phone number
	 * Search the tree for <FONT color=blue>prefix</FONT> string
	 *
	 * @param prefix string
	 */
	public void searchBackward(String prefix){

		String message= "searchBackward:\n";


		// Returns the row containing the next match for prefix, starting with the row starting. Search is performed in a bias direction (forward or backward)
		int startRow = tree.getRowCount()-1;

		TreePath path = tree.getNextMatch(prefix, startRow, Position.Bias.Backward);

        JOptionPane.showMessageDialog(null, message+path);
	}

	/**
	 * Search on tree for a particular entry phone number
	 * Search the tree for <FONT color=blue>prefix</FONT> string
	 *
	 * @param prefix string
	 */
	public void searchForward(String prefix){

		String message= "searchForward:\n";


		// Returns the row containing the next match for prefix, starting with the row starting. Search is performed in a bias direction (forward or backward)
		int startRow = 0;

		TreePath path = tree.getNextMatch(prefix, startRow, Position.Bias.Forward);

        JOptionPane.showMessageDialog(null, message+path);
	}

	/**
	 * Search for depth & nodes in tree.<BR>
	 * Another method to search on tree nodes.<BR>
	 */
	public void findDataTreePath() {

		TreePath path = null;
		String message = new String();

		message = "findDataTree:\n";

		path = findByName(tree, new String[]{"Contactos", "Proveedores", "Equipamiento"});

        JOptionPane.showMessageDialog(null, message+path);
	}


	/**
	 * Search the tree for object data
	 *
	 * @param tree jtree
	 * @param nodes Object data
	 * @return TreePath
	 */
	public TreePath find(JTree tree, Object[] nodes) {

		TreeNode root = (TreeNode) tree.getModel().getRoot();

		return find2(tree, new TreePath(root), nodes, 0, false);
	}

	/**
	 * Search the tree for String data
	 *
	 * @param tree jtree
	 * @param names String data
	 * @return TreePath
	 */
	public TreePath findByName(JTree tree, String[] names) {

		TreeNode root = (TreeNode) tree.getModel().getRoot();

		return find2(tree, new TreePath(root), names, 0, true);
	}

	/**
	 * Searching Path into Tree Structure
	 *
	 * @param tree
	 * @param parent
	 * @param nodes
	 * @param depth
	 * @param byName
	 * @return matching path, or null
	 */
	private TreePath find2(JTree tree, TreePath parent, Object[] nodes, int depth, boolean byName) {
		TreeNode node = (TreeNode) parent.getLastPathComponent();

	    Object o = node;

	    // If by name, convert node to a string
	    if (byName) {
	        o = o.toString();
	    }

	    // If equal, go down the branch
	    if (o.equals(nodes[depth])) {
	        // If at end, return match
	        if (depth == nodes.length - 1) {
	            // A match needs the full sequence, from the root down, along one path.
	            return parent;
	        }

	        // Not yet at end, continue down the tree
	        if (node.getChildCount() >= 0) {
			    final Enumeration<?> e = node.children();
		        for (; e.hasMoreElements();) {
	                TreeNode n = (TreeNode) e.nextElement();
	                TreePath path = parent.pathByAddingChild(n);
	                TreePath result = find2(tree, path, nodes, depth + 1, byName);
	                // Found a match
	                if (result != null) {
	                    return result;
	                }
			    }
		    }
	    }

	    // No match at this branch
	    return null;
	}

	/**
	 * Cell editor that only allows editing of nodes at path depth 2 to 5
	 */
    class ConsoleTreeCellEditor extends DefaultTreeCellEditor {

		    public ConsoleTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		        super(tree, renderer);
		    }

		    public boolean isCellEditable(EventObject event) {
		        // A path count of 2 to 5 covers a category down to a number; the root (count 1)
		        // cannot be edited.
		        if (lastPath != null &&
		        	(lastPath.getPathCount()==2 ||  // First group
		        	 lastPath.getPathCount()==3 ||	// Sub-category
		        	 lastPath.getPathCount()==4 ||  // Type phone
		        	 lastPath.getPathCount()==5)) { // Phone number

		            return super.isCellEditable(event);
		        }
		        return false;
		    }
	}

	/**
	 * Mouse listener for drag and drop on the tree.
	 * A drag starts once the pointer has moved far enough from the pressed point;
	 * the animator then follows the pointer and finishes the drop on release.
	 */
	static class Listener extends MouseAdapter implements MouseMotionListener {
		private ConsoleTreeAnimator animator;
		private boolean dragActive;
		private Point origin;

		public Listener(ConsoleTreeAnimator treeAnimator) {
			animator = treeAnimator;
		}

		private boolean sufficientMove(Point where) {
			final int THRESHOLD = 5;
			int dx = Math.abs(origin.x - where.x);
			int dy = Math.abs(origin.y - where.y);

			// A drag starts only after the pointer has moved more than 5 pixels from the press
			// point, so a plain click or double click does not start one.
			if (Math.sqrt(dx*dx+dy*dy) > THRESHOLD) {
				return true;
			}
			return false;
		}

		public void mousePressed(MouseEvent e) {
			origin = e.getPoint();
		}

		public void mouseReleased(MouseEvent e) {
			// endDrag is called only once per drag, since dragActive is cleared right after it.
			if (dragActive) {
				animator.endDrag(e.getPoint());			// End drag
				dragActive = false;
			}
		}

		public void mouseMoved(MouseEvent e) {
		}

		public void mouseDragged(MouseEvent e) {

			if (!dragActive && sufficientMove(e.getPoint())){		// When dragging starts
				// startDrag may refuse; dragActive then stays false and the check is made again on
				// the next drag event.
				dragActive = animator.startDrag(origin);
			}
								// When dragging starts or simply being processed
			if (dragActive) {
				animator.setPlaceholderLocation(e.getPoint());
			}
		}
								// Also listen for leaving and re-entering the tree
		public void mouseExited(MouseEvent e) {
			if (dragActive) {
				animator.setPlaceholderLocation(e.getPoint());
			}
		}

		public void mouseEntered(MouseEvent e) {
			if (dragActive) {
				animator.setPlaceholderLocation(e.getPoint());
			}
		}
	}

}
