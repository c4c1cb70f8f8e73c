/*
 * Supplies the children of a settings aggregate node. A single key, the wrapped settings object,
 * expands into the shared nodes from NodeHelper, except for map panel settings, which yield no
 * children.
 */
package org.gartarex.mpvtnb.nodes;

import java.util.ArrayList;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * Children of the common settings aggregate node
 */
public class CommonSettingsAggregateNodeContainer extends Children.Keys<ICommonWorkspaceSettings> {
    ICommonWorkspaceSettings _commonWorkspaceSettings;

    public CommonSettingsAggregateNodeContainer(ICommonWorkspaceSettings commonWorkspaceSettings) {
        super();
        _commonWorkspaceSettings = commonWorkspaceSettings;

    }

    @Override
    protected void addNotify() {
        // Keys are set only when the children are first needed; the one key leads to exactly one
        // createNodes call.
        setKeys(new ICommonWorkspaceSettings[]{_commonWorkspaceSettings});
        super.addNotify();
    }

    @Override
    protected void removeNotify() {

        super.removeNotify();
    }

    @Override
    protected Node[] createNodes(ICommonWorkspaceSettings key) {
        // For map panel settings the list stays empty, so an empty array is returned.
        ArrayList<Node> nodeList = new ArrayList<Node>();

        //display layer information
        if (!(key instanceof IMapPanelSettings))
            nodeList.addAll(NodeHelper.getCommonNodes(key));

        return nodeList.toArray(new Node[]{});

    }

    private Node getLeafNode(String label, boolean isInherited) {
        return new FormattedLeafNode(isInherited ? label : "<b>" + label);
    }
}
