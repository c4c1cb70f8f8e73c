// Replacement for the hec.gfx2d library type of the same name, written from its callers in this project.
package hec.gfx2d;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import rma.util.RmaSymbol;

/** Shows a marker symbol (an Integer symbol type list item) with its name. */
public class G2dSymbolRenderer extends DefaultListCellRenderer {
    private final Color _outline;
    private final Color _fill;
    private int _symbol = -1;

    public G2dSymbolRenderer(Color outline, Color fill) {
        _outline = outline;
        _fill = fill;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        _symbol = value instanceof Integer ? (Integer) value : -1;
        String name = RmaSymbol.getSymbolName(_symbol);
        super.getListCellRendererComponent(list, name == null ? String.valueOf(value) : name, index, isSelected, cellHasFocus);
        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 22, 1, 2));
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        RmaSymbol.draw((Graphics2D) g, 10, getHeight() / 2, _symbol, _outline, _fill, Math.min(12f, getHeight() - 2f));
    }
}
