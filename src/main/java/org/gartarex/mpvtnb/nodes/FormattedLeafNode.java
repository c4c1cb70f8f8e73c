/*
 * Leaf tree node that shows a caller-supplied HTML label as is, with the properties window action
 * as its only context action.
 */
package org.gartarex.mpvtnb.nodes;

import javax.swing.Action;

import org.gartarex.mpvtnb.actions.ActivatePropertiesWindow;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

public class FormattedLeafNode extends  AbstractNode {
    String _htmlFormattedLabel;

    public FormattedLeafNode(String htmlFormattedLabel) {
        // Children.LEAF makes the node non-expandable.
        super(Children.LEAF);
        _htmlFormattedLabel = htmlFormattedLabel;
    }
    @Override
    public String getHtmlDisplayName() {
        return _htmlFormattedLabel;
    }

    /**
    * called when right-clicking on the node.
    */
    public Action[] getActions(boolean context) {
        Action[] actions = new Action[]{
                    new ActivatePropertiesWindow()};

        return actions;
    }

}
