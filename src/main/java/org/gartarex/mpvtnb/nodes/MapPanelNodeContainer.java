/*
 * Supplies the children of a map panel node. The single key, the panel's settings, expands into
 * the shared nodes from NodeHelper only while the panel is active; an inactive panel yields no
 * children.
 */
package org.gartarex.mpvtnb.nodes;

import java.util.ArrayList;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * Map panel node container
 */
public class MapPanelNodeContainer extends Children.Keys<IMapPanelSettings> {
    private IMapPanelSettings _mapEntry;

    public MapPanelNodeContainer(IMapPanelSettings mapEntry) {
        super();
        _mapEntry = mapEntry;
    }

    @Override
    protected void addNotify() {
        // Keys are set when the children are first needed, which makes one createNodes call for
        // the panel.
        setKeys(new IMapPanelSettings[]{_mapEntry});
        super.addNotify();
    }

    @Override
    protected Node[] createNodes(IMapPanelSettings key) {

        //display Common info
        if (key.isActive()) {
            ArrayList<Node> nodeList = new ArrayList<Node>();
            nodeList.addAll(NodeHelper.getCommonNodes(key));
            return nodeList.toArray(new Node[]{});
        }
        // A null result from createNodes adds no nodes for this key.
        return null;

    }
}
