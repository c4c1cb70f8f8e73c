/*
 * Draws an integer array as a stepped outline filled in cyan and outlined in black. Each element
 * becomes one equal-width column whose y value comes from 1 - exp(-0.5 * value * 6 / length) times
 * the panel height. Setting the array triggers a repaint.
 */
package org.gartarex.mpvtstorms.hmr52.dialogs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class HyetographPanel extends JPanel {
    private final double eqDecayConst = 0.5;    // decay constant for equation.
    private final double eqXMax = 6.0;          // upper x bound for equation.
    private int[] decayArray = null;
    
    public void setDecayArray(int[] decayArray) {
        this.decayArray = decayArray;
        repaint();
    }
    
    @Override
    protected void paintComponent(java.awt.Graphics g) {
        // Until an array is set, the panel paints as a plain JPanel.
        if (decayArray == null) {
            super.paintComponent(g);
            return;
        }
        
        Graphics2D g2d = (Graphics2D)g;
        
        Rectangle r = new Rectangle(0, 0, getWidth(), getHeight());
        
        g2d.setColor(Color.white);
        // Width and height minus one match the border drawn last.
        g2d.fillRect(r.x, r.y, r.width - 1, r.height - 1);
        
        Polygon p = new Polygon();
        
        int x0 = 0;
        int y0 = r.height;

        for (int i = 0; i < decayArray.length; i += 1) {
            if (i == 0) {
                // Only for the first element: the outline starts at x 0 and y equal to the panel
                // height.
                x0 = i * r.width / decayArray.length;
                y0 = r.height;
            }
            
            // Multiplying before dividing spreads integer rounding across columns, e.g. width 100
            // and 3 elements give edges 33, 66 and 100.
            int x1 = (i+1) * r.width / decayArray.length;
            
            // ratio of sum through *this* interval (i+1) for the given decay constant (eqDecayConst).
            double y = (1 - Math.exp(-eqDecayConst * decayArray[i] * eqXMax / decayArray.length));
            
            // absolute height in screen coordinates.
            int y1 = (int)(r.height * y);
            
            // Each column adds three corners. For example, value 4 with 12 elements gives exponent
            // -0.5 * 4 * 6 / 12 = -1, so y ≈ 0.632, and a 200-pixel panel gives y1 = 126. A value
            // of 0 puts y1 at 0.
            p.addPoint(x0, y0);

            p.addPoint(x0, y1);
            p.addPoint(x1, y1);
            
            x0 = x1;
            y0 = y1;
        }
        
        // Closes the outline at the right edge, at y equal to the panel height, so the polygon can
        // be filled.
        p.addPoint(x0, r.height);
        
        g2d.setColor(new Color(0, 255, 255));
        g2d.fillPolygon(p);
        
        // The outline is drawn after the fill so it stays visible over it.
        g2d.setColor(java.awt.Color.black);
        g2d.drawPolygon(p);

        g2d.setColor(java.awt.Color.black);
        g2d.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    }       
}
