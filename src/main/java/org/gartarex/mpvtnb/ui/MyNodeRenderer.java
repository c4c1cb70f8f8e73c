/*
 * Renders each row of a Swing tree that shows NetBeans nodes. The default renderer runs first to
 * set colours, selection and a default icon. The row's text, icon and tooltip are then replaced
 * from the Node found behind the tree value. An HTML display name is wrapped in html tags so that
 * Swing renders its markup.
 */
package org.gartarex.mpvtnb.ui;

import java.awt.Component;
import java.awt.Image;
import java.beans.BeanInfo;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.openide.explorer.view.Visualizer;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;

/**
 * Cell renderer of the workstation tree. Each row shows the node's icon and its HTML display name
 * (bold for settings owned by that level, grey for inactive sessions and maps, counts of active
 * files), or its plain display name when it has none. The nodes work out their state while the
 * HTML name is built and put it in their short description, which becomes the row's tooltip.
 */
public class MyNodeRenderer extends DefaultTreeCellRenderer {

    public MyNodeRenderer() {
        super();
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Visualizer.findNode maps the explorer's tree value back to its Node. When there is none,
        // the row keeps what the super call set.
        Node node = Visualizer.findNode(value);
        if (node == null) {
            return this;
        }

        String htmlName = node.getHtmlDisplayName();
        setText(htmlName != null ? "<html>" + htmlName + "</html>" : node.getDisplayName());
        // Expanded non-leaf rows get the opened icon, and all others get the closed one. A null
        // image leaves the icon the default renderer chose.
        Image image = (expanded && !leaf) ? node.getOpenedIcon(BeanInfo.ICON_COLOR_16x16) : node.getIcon(BeanInfo.ICON_COLOR_16x16);
        if (image != null) {
            setIcon(ImageUtilities.image2Icon(image));
        }
        setToolTipText(node.getShortDescription());
        return this;
    }
}
