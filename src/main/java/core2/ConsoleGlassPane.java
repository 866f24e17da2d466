/*
 * A see-through overlay panel that paints a uniform dark-gray wash over its whole area; because it
 * is not opaque, Swing still draws whatever lies beneath before this fill.
 */
package core2;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

public class ConsoleGlassPane extends JPanel {

    private static final long serialVersionUID = 1L;
    static Color colorDialogBG = new Color(218, 247, 189, 25);

    /**
     * Creates new form ConsoleGlassPane
     */
    public ConsoleGlassPane() {
        initComponents();
    }

    class MouseListener extends MouseInputAdapter {
    } 

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setPaint(new Color(50, 50, 50, 50));
        // An alpha of 50 out of 255 gives about 20 percent coverage; super.paintComponent is not
        // called, so no background is painted under the wash.
        g2.fillRect(0, 0, getWidth(), getHeight());
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setBackground(getBackground());
        // Without this, Swing would treat the panel as covering its area and skip painting what
        // lies behind it.
        setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The preferred size is 486 by 386, and it can grow to any size in both directions.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 486, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 386, Short.MAX_VALUE)
        );
    }// </editor-fold>
}
