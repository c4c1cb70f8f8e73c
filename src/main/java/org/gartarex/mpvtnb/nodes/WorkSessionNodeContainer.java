/*
 * Supplies the children of a work-session node: a "Session Defaults" node plus one MapPanelNode
 * for each map panel that is not hidden, and no children at all while the session is inactive. The
 * session is the only key, so refreshKey(_workSession) rebuilds the whole child list. Session
 * events for added or removed panels, and panel events for the active or visibility flag, trigger
 * that refresh.
 */
package org.gartarex.mpvtnb.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtnb.topcomponents.WorkstationTreeViewTopComponent;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * Uses Children.Keys with exactly one key, so there is one createNodes call per refresh.
 */
public class WorkSessionNodeContainer extends Children.Keys<IWorkSession> implements PropertyChangeListener {

    IWorkSession _workSession;
    ChildMapPanelListener _mapPanelListener;

    public WorkSessionNodeContainer(IWorkSession workSession) {
        this._workSession = workSession;
        this._workSession.addWeakPropertyChangeListener(this);
        // The listener's constructor subscribes to every panel the session already has.
        _mapPanelListener = new ChildMapPanelListener();

    }

    @Override
    protected void addNotify() {
        setKeys(new IWorkSession[]{this._workSession});
        super.addNotify();
    }

    @Override
    protected Node[] createNodes(IWorkSession key) {
        // Returning null gives an inactive session no children.
        if (!key.isActive()) {
            return null;
        }

        ArrayList<Node> nodeList = new ArrayList<Node>();
        nodeList.add(new CommonSettingsAggregateNode(key, "Session Defaults"));

        List<IMapPanelSettings> mapPanels = key.getMapPanels();
        for (int i = 0; i < mapPanels.size(); i++) {
            // Subscribes to every panel, hidden ones included, so unhiding a panel refreshes the
            // list.
            _mapPanelListener.addSession(mapPanels.get(i));
            if (!mapPanels.get(i).isHidden()) {
                nodeList.add(new MapPanelNode(mapPanels.get(i)));
            }

        }
        return nodeList.toArray(new Node[]{});
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        try {
            if (evt.getPropertyName().equals("mappaneladded") || //NOI18N
                    evt.getPropertyName().equals("mappanelremoved")) { //NOI18N
                Object source = evt.getSource();
                // Refreshes the children, then expands the node in the tree and resets its name;
                // any exception along the way is ignored.
                refreshKey(_workSession);
                WorkstationTreeViewTopComponent tcMe = WorkstationTreeViewTopComponent.getDefault();
                tcMe.getTree().expandNode(this.getNode());
                this.getNode().setName(_workSession.getName());
            }
        }
        catch (Exception e) {
        }

    }

    private class ChildMapPanelListener implements PropertyChangeListener {

        public ChildMapPanelListener() {
            for (IMapPanelSettings mapPanel : _workSession.getMapPanels()) {
                mapPanel.addWeakPropertyChangeListener(this);
            }
        }

        public void addSession(IMapPanelSettings mapPanel) {
            mapPanel.addWeakPropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                if (evt.getPropertyName().equals("mappanelinactiveflagchanged") || //NOI18N
                        evt.getPropertyName().equals("mappanelvisibilityflagchanged")) { //NOI18N
                    // A change to a panel's active or visibility flag rebuilds the children, so
                    // hidden panels disappear and unhidden ones appear.
                    refreshKey(_workSession);
                }
            }
            catch (Exception e) {
            }

        }
    }
}
