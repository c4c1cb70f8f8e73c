package org.gartarex.mpvtnb.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;

import org.openide.explorer.view.NodeRenderer;
import org.openide.nodes.Node;

/**
 * Node renderer of the workstation tree. The nodes work out their state (active, inherited,
 * missing maps...) while their HTML display name is drawn and put it in their short description,
 * so the renderer shows that description as the row's tooltip.
 */
public class MyNodeRenderer extends NodeRenderer {

    public MyNodeRenderer() {
        super();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The display name is rendered first, which refreshes the node's short description.
        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Node node = findNode(value);
        if (node != null && c instanceof JComponent) {
            ((JComponent) c).setToolTipText(node.getShortDescription());
        }
        return c;
    }
}
