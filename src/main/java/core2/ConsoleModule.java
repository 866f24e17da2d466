/*
 * Serves as the base of a console module: a BorderLayout panel that either a JFrame (mainImpl) or
 * the applet content pane (init) shows. Texts and icons come through the ConsoleManager when one
 * is given, and otherwise through the classpath and ConsoleCore. Texts are read from a resource
 * bundle picked on first use and fall back to ConsoleCore's hash resource bundle, which setString
 * writes. The resource name forms the keys for the module's name and tooltip, and loadLoggerPane
 * turns a help file into highlighted HTML that getHtmlHelp returns.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

public class ConsoleModule extends JApplet
{
  private static final long    serialVersionUID = 1L;
  /**
   * Preferred panel size that mainImpl sets before packing the frame.
   */
  private int                  PREFERRED_WIDTH  = 258;
  private int                  PREFERRED_HEIGHT = 435;
  /**
   * A single border instance that every 3D panel from createHorizontalPanel and
   * createVerticalPanel shares.
   */
  Border                       loweredBorder    = new CompoundBorder(
                                                    new SoftBevelBorder(SoftBevelBorder.LOWERED),
                                                    new EmptyBorder(5, 5, 5, 5));
  /**
   * Layout gap sizes: each HGAP is n pixels wide and 1 high, and each VGAP is 1 wide and n high.
   */
  public static Dimension      HGAP2            = new Dimension(2, 1);
  public static Dimension      VGAP2            = new Dimension(1, 2);
  public static Dimension      HGAP5            = new Dimension(5, 1);
  public static Dimension      VGAP5            = new Dimension(1, 5);
  public static Dimension      HGAP10           = new Dimension(10, 1);
  public static Dimension      VGAP10           = new Dimension(1, 10);
  public static Dimension      HGAP15           = new Dimension(15, 1);
  public static Dimension      VGAP15           = new Dimension(1, 15);
  public static Dimension      HGAP20           = new Dimension(20, 1);
  public static Dimension      VGAP20           = new Dimension(1, 20);
  public static Dimension      HGAP25           = new Dimension(25, 1);
  public static Dimension      VGAP25           = new Dimension(1, 25);
  public static Dimension      HGAP30           = new Dimension(30, 1);
  public static Dimension      VGAP30           = new Dimension(1, 30);
  public  JFrame               frame            = null;
  private ConsoleManager       consoleManager   = null;
  private JPanel               panel            = null;
  private String               resourceName     = null;
  private String               iconPath         = null;
  private String               htmlHelp         = null;
  private ResourceBundle       bundle           = null;

  /**
   * ConsoleModule
   * 
   * @param consoleManager
   */
  public ConsoleModule(ConsoleManager consoleManager)
  {
	// Leaves resourceName and iconPath null, so getName looks up the key "null.name".
	this(consoleManager,null,null);
  }

  /**
   * ConsoleModule
   * 
   * @param resourceName
   * @param iconPath
   * @param consoleManager
   */
  public ConsoleModule(ConsoleManager consoleManager,String resourceName, String iconPath)
  {
    this.panel = new JPanel();
    this.panel.setLayout(new BorderLayout());
    this.resourceName = resourceName;
    this.iconPath =iconPath;
    this.consoleManager = consoleManager;
  }

  /**
   * getResourceName
   * 
   * @return
   */
  public String getResourceName()
  {
    return resourceName;
  }

  /**
   * getDemoPanel
   * 
   * @return
   */
  public JPanel getDemoPanel()
  {
    return panel;
  }

  /**
   * getConsoleManager
   * 
   * @return
   */
  public ConsoleManager getConsoleManager()
  {
    return consoleManager;
  }

  /**
   * getString
   */
  public String getString(String key)
  {
	// Marker meaning that no value was found yet; the finally block swaps it for the hash resource
	// bundle's value.
	String value = "-console-";

	// The bundle is chosen once and cached: the manager's bundle when a manager exists, else the
	// one named by ConsoleCore.RESOURCEBUNDLE_BASENAME. This runs outside the try, so a failing
	// getBundle reaches the caller.
	if(bundle == null) {
	  if(getConsoleManager() != null) {
		bundle = getConsoleManager().getResourceBundle();
	  } else {
		bundle = ResourceBundle.getBundle(ConsoleCore.RESOURCEBUNDLE_BASENAME);
	  }
	}

	try {
	  value = bundle.getString(key);
	  // Passes the found pair to the getStringKey hook; its result is not used here.
	  getStringKey(key,value);
	} catch(MissingResourceException e) {
	  // missing keys fall back to the hash resource bundle below
	} catch(Exception ex) {
	  System.out.println("ERROR_EXCEPTION_GET_RESOURCE:"+ex.getMessage());
	} finally {
	  // This covers a missing key and any other exception, since value then still holds the
	  // marker. A bundle entry whose real text is "-console-" also takes this path.
	  if(value.equals("-console-")) {
		value = ConsoleCore.getHashResourceBundle(key);
	  }
	}

	return value;
  }
  /**
   * setString
   */
  public void setString(String key, String value)
  {
	// Loads the bundle the same way getString does, although only the hash resource bundle is
	// written below.
	if(bundle == null) {
	  if(getConsoleManager() != null) {
		bundle = getConsoleManager().getResourceBundle();
	  } else {
		bundle = ResourceBundle.getBundle(ConsoleCore.RESOURCEBUNDLE_BASENAME);
	  }
	}

	try {
	  // A ResourceBundle cannot take new keys, so the value goes to the hash resource bundle,
	  // which getString reads for keys the bundle does not hold.
	  ConsoleCore.hashResourceBundle.put(key, value);
	  getStringKey(key,value);
	} catch(MissingResourceException e) {
	  System.out.println("ERROR_EXCEPTION_SET_RESOURCE:"+"|"+key+"|");
	}
  }

  /**
   * Hook called with each key and value that is found or set. Here it returns the value unchanged,
   * so a subclass can override it to observe lookups.
   */
  public String getStringKey(String key, String value)
  {
    return value;
  }

  /**
   * getMnemonic
   */
  public char getMnemonic(String key)
  {
    // Takes the first character of the looked-up text, so an empty text throws
    // StringIndexOutOfBoundsException.
    return getString(key).charAt(0);
  }

  /**
   * createImageIcon
   */
  public ImageIcon createImageIcon(String filename, String description)
  {
	if(getConsoleManager() != null) {
	  return getConsoleManager().createImageIcon(filename,description);
	} else {
	  // Without a manager the image is read from the classpath; a missing file gives an empty icon.
	  String path = "/resources/images/"+filename;
	  System.out.println("createImageIcon2: "+path);
	  URL url = getClass().getResource(path);
	  return url != null ? new ImageIcon(url, description) : new ImageIcon();
	}
  }

  /**
   * getHtmlHelp
   */
  public String getHtmlHelp()
  {
    return htmlHelp;
  }

  /**
   * loadLoggerPane
   */
  public void loadLoggerPane()
  {
    System.out.println("#loadLoggerPane:"+getResourceName());

    // Without a resource name nothing happens, and htmlHelp keeps its previous value, which is
    // null at first.
    if(getResourceName() != null) {
    // The help file's name is itself a text, looked up under ConsoleHtmlHelp.filename and read
    // from the classpath below /resources/.
    String filename = "/resources/"+ getString("ConsoleHtmlHelp.filename");
    System.out.println("loadLoggerPane:"+filename);

        htmlHelp = new String("<html><body bgcolor=\"#ffffff\"><pre>");

      ConsoleLoggerPane cv = new ConsoleLoggerPane();

      try {
        URL url = getClass().getResource(filename);
        System.out.println("url:"+url);
        InputStream is = url.openStream();
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        String line = reader.readLine();

        while (line != null) {
          // Each source line goes through ConsoleLoggerPane.syntaxHighlight and is joined with "
          // \n " inside the pre block.
          htmlHelp += cv.syntaxHighlight(line) +" \n ";
          line = reader.readLine();
        }
        reader.close();

        htmlHelp += new String("</pre></body></html>");

      } catch (Exception ex) {
        // Any failure replaces the partial HTML with this message, including the null URL returned
        // when the file is not on the classpath.
        htmlHelp = "loadLogViewer:Could not load file: " + filename;
      }
    }
  }


  /**
   * getName
   */
  public String getName()
  {
	// The key is the resource name plus ".name"; for the resource name "logger" that is
	// "logger.name".
	return getString(getResourceName() + ".name");
  }
  /**
   * getIcon
   */
  public Icon getIcon()
  {
	// The description passed is the key string itself, not its looked-up text.
	return createImageIcon(iconPath,getResourceName()+".name");
  }

  /**
   * getToolTip
   */
  public String getToolTip()
  {
    return getString(getResourceName()+".tooltip");
  }

  /**
   * mainImpl
   */
  public void mainImpl()
  {
    // Used when running as an application: the frame is titled with getName, sized from the
    // panel's preferred size, and ends the JVM when closed.
    frame = new JFrame(getName());
    frame.getContentPane().setLayout(new BorderLayout());
    frame.getContentPane().add(getDemoPanel(), BorderLayout.CENTER);
    getDemoPanel().setPreferredSize(new Dimension(PREFERRED_WIDTH,PREFERRED_HEIGHT));
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    System.out.println("#consoleModule:"+frame.getName());

    frame.pack();
    frame.setVisible(true);
 }

 /**
  * dispose
  */
  protected void dispose()
  {
    System.out.println("_evDisposeModule:"+getName());
    // Ends the whole JVM with status -2.
    System.exit(-2);
  }

  /**
   * createHorizontalPanel
   */
  public JPanel createHorizontalPanel(boolean threeD)
  {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
	p.setAlignmentY(Component.TOP_ALIGNMENT);
	p.setAlignmentX(Component.LEFT_ALIGNMENT);
	if (threeD) {
	  p.setBorder(loweredBorder);
	}
	return p;
  }

  /**
   * createVerticalPanel
   */
  public JPanel createVerticalPanel(boolean threeD)
  {
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	p.setAlignmentY(Component.TOP_ALIGNMENT);
	p.setAlignmentX(Component.LEFT_ALIGNMENT);
	if (threeD) {
	  p.setBorder(loweredBorder);
	}
	return p;
  }

  public static void main(String[] args)
  {
	// Runs without a manager, so texts come from the named resource bundle and images from
	// /resources/images/.
	ConsoleModule demo = new ConsoleModule(null);
	demo.mainImpl();
  }

  /**
   * init
   */
  public void init()
  {
    // Applet entry point; it puts into the applet's content pane the same panel that mainImpl puts
    // into a frame.
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(getDemoPanel(), BorderLayout.CENTER);
  }
} // ConsoleModule
