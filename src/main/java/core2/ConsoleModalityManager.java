/*
 * Runs a small AWT test of dialog modality with three windows: a frame near the bottom-right
 * corner of the default screen, a modeless dialog that the frame's menu shows and hides, and a
 * document-modal dialog that a button in the modeless one opens. The windows live in static fields
 * that the listeners read only when clicked, and all three share one close listener. main must
 * build d11 and d12 before their menu item or button is used.
 */
package core2;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ConsoleModalityManager
{

  private static Frame f1;
  private static Dialog d11;
  private static Dialog d12;

  /**
   * Shared by all three windows; it disposes whichever window raised the event, and does not end
   * the program.
   */
  private static WindowListener closeWindow = new WindowAdapter()
  {
    public void windowClosing(WindowEvent e)
    {
      e.getWindow().dispose();
    }
  };

  /**
   * Returns the bounds of the default configuration of the default screen device and prints its
   * width and height.
   */
  public static Rectangle getGraphicBounds()
  {
    Rectangle screen = null;

    GraphicsEnvironment ge = GraphicsEnvironment
        .getLocalGraphicsEnvironment();
    GraphicsDevice gd = ge.getDefaultScreenDevice();
    GraphicsConfiguration gc = gd.getDefaultConfiguration();
    screen = gc.getBounds();
    int sw = screen.width;
    int sh = screen.height;
    System.out.println("sw=" + sw + "\n" + "sh=" + sh + "\n");

    return screen;
  }

  /**
   * @param args
   */
  public static void main(String[] args)
  {
    Rectangle screen = ConsoleModalityManager.getGraphicBounds();
    // Puts the 200x100 frame against the right edge, 132 pixels above the bottom; for example, a
    // 1920x1080 screen gives x=1720 and y=948.
    int x = screen.width - 200;
    int y = screen.height - 132;
    Label l;

    f1 = new Frame("Parent Frame");
    f1.setBounds(x, y, 200, 100);
    f1.addWindowListener(closeWindow);

    MenuBar mb = new MenuBar();
    Menu m = new Menu("Test modality");
    MenuItem mi = new MenuItem("Show modeless");
    mi.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        d11.setVisible(true);
      }
    });
    m.add(mi);
    mb.add(m);

    mi = new MenuItem("Hide modeless");
    mi.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        d11.setVisible(false);
      }
    });
    m.add(mi);
    mb.add(m);

    f1.setMenuBar(mb);

    f1.setLayout(new BorderLayout());
    l = new Label("FRAME");
    l.setAlignment(Label.CENTER);
    l.setBackground(Color.GRAY);
    f1.add(l, BorderLayout.CENTER);
    f1.setVisible(true);

    d11 = new Dialog(f1, "Modeless Dialog");
    d11.setBounds(132, 132, 200, 100);
    d11.addWindowListener(closeWindow);

    d11.setLayout(new BorderLayout());
    l = new Label("MODELESS");
    l.setAlignment(Label.CENTER);
    l.setBackground(Color.LIGHT_GRAY);
    d11.add(l, BorderLayout.CENTER);

    Button b = new Button("Show document-modal");
    b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
		System.out.println("show document-modal");
        // As with any modal dialog, setVisible blocks this handler until d12 is closed.
        d12.setVisible(true);
      }
    });
    d11.add(b, BorderLayout.SOUTH);

    // Owned by d11, so DOCUMENT_MODAL blocks input to d11 and f1, the windows that share its root,
    // while it is shown; other top-level windows stay usable.
    d12 = new Dialog(d11, "Document-modal Dialog", Dialog.ModalityType.DOCUMENT_MODAL);
    d12.setBounds(232, 232, 200, 100);
    d12.addWindowListener(closeWindow);

    d12.setLayout(new BorderLayout());
    l = new Label("DOCUMENT_MODAL");
    l.setAlignment(Label.CENTER);
    l.setBackground(Color.LIGHT_GRAY);
    d12.add(l, BorderLayout.CENTER);

  }

}
