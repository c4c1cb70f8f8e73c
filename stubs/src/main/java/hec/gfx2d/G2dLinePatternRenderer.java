// Replacement for the hec.gfx2d library type of the same name, written from its callers in this project.
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/** Shows a line dash pattern (a float[] list item) as a sample line across the cell. */
public class G2dLinePatternRenderer extends JPanel implements ListCellRenderer<Object> {
    private final Color _lineColor;
    private float[] _pattern;

    public G2dLinePatternRenderer(Color lineColor) {
        _lineColor = lineColor;
        setOpaque(true);
        setPreferredSize(new Dimension(80, 16));
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        _pattern = value instanceof float[] ? (float[]) value : null;
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(_lineColor);
        boolean dashed = _pattern != null && _pattern.length > 0 && !(_pattern.length == 1 || (_pattern.length == 2 && _pattern[1] == 0f));
        g2.setStroke(dashed ? new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, _pattern, 0f) : new BasicStroke(2f));
        g2.drawLine(4, getHeight() / 2, getWidth() - 4, getHeight() / 2);
        g2.dispose();
    }
}
