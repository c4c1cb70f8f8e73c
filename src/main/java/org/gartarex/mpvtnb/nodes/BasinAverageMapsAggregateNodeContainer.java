/*
 * Supplies the children of the basin average aggregate node, one BasinAverageMapFileNode per entry
 * of the settings' basin average list. The settings object is the only key: addNotify registers
 * it, and a basinaveragebordersandlayerschanged event refreshes it, which runs createNodes again.
 */
package org.gartarex.mpvtnb.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

public class BasinAverageMapsAggregateNodeContainer extends Children.Keys<ICommonWorkspaceSettings> implements PropertyChangeListener
{
    private ICommonWorkspaceSettings _workspaceSettings;

    public BasinAverageMapsAggregateNodeContainer(ICommonWorkspaceSettings workspaceSettings)
    {
        super();
        this._workspaceSettings = workspaceSettings;
        // Registered weakly, so the settings do not keep this container alive through the
        // listener.
        this._workspaceSettings.addWeakPropertyChangeListener(this);
    }

    @Override
    protected void addNotify()
    {
        setKeys(new ICommonWorkspaceSettings[]
        {
            _workspaceSettings
        });
    }

    @Override
    protected Node[] createNodes(ICommonWorkspaceSettings key)
    {
        ArrayList<Node> nodeList = new ArrayList<Node>();

        // Children follow list order; an empty list gives no children.
        for (IGeoData d : key.getBasinAverageBordersAndLayers())
        {
            BasinAverageMapFileNode node = new BasinAverageMapFileNode(key, d);
            nodeList.add(node);
        }
        
        return nodeList.toArray(new Node[0]);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (evt.getPropertyName().equals("basinaveragebordersandlayerschanged"))
        {
            // Renaming the owning node fires a name change, so its HTML label is requested again.
            getNode().setName("");
            refreshKey(this._workspaceSettings);
        }
    }
}
