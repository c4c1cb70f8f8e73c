/*
 * Supplies the children of the border and layer aggregate node, one MapFileNode per entry of the
 * settings' border and layer list. The settings object is the single key: addNotify registers it,
 * and a bordersandlayerschanged event refreshes it so that createNodes runs again.
 */
package org.gartarex.mpvtnb.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class BaseMapsAggregateNodeContainer extends Children.Keys<ICommonWorkspaceSettings> implements PropertyChangeListener
{
    private ICommonWorkspaceSettings _workspaceSettings;

    public BaseMapsAggregateNodeContainer(ICommonWorkspaceSettings workspaceSettings)
    {
        super();
        this._workspaceSettings = workspaceSettings;
        // Registered weakly, so the listener alone does not keep this container alive.
        this._workspaceSettings.addWeakPropertyChangeListener(this);
    }

    @Override
    protected void addNotify()
    {
        setKeys(new ICommonWorkspaceSettings[]{_workspaceSettings});
    }

    @Override
    protected Node[] createNodes(ICommonWorkspaceSettings key)
    {
        ArrayList<Node> nodeList = new ArrayList<Node>();

        // One child per list entry, in list order; an empty list yields no children.
        for (IGeoData d : key.getBordersAndLayers())
        {
            MapFileNode node = new MapFileNode(key, d);
            nodeList.add(node);
        }

        return nodeList.toArray(new Node[0]);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("bordersandlayerschanged"))
        {
            // Resetting the owning node's name fires a name change, which prompts views to fetch
            // its HTML label again.
            getNode().setName("");
            refreshKey(this._workspaceSettings);
        }
    }
}
