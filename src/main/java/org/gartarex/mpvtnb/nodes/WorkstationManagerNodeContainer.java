/*
 * Supplies the children of a workstation manager node through a single key, the manager itself, so
 * one createNodes call builds the whole list. That list is an "Application Defaults" node followed
 * by a node for each session that is not hidden. It listens to the manager for sessions being
 * added or removed, and through the inner listener to each session for active and visibility flag
 * changes. Any of these events calls refreshKey, which reruns createNodes.
 */
package org.gartarex.mpvtnb.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * Children of a workstation manager node: the application defaults and the visible sessions
 */
public class WorkstationManagerNodeContainer
    extends Children.Keys<IWorkstationManager>
    implements PropertyChangeListener {

/**
 * The manager used as the only key, and as the source of the session list in every rebuild.
 */
IWorkstationManager _workstationSettings;
private ChildWorkSessionListener _workSessionListener;


    public WorkstationManagerNodeContainer(IWorkstationManager workstationSettings) {
        _workstationSettings = workstationSettings;

        // Listen to the workstation for sessions being added or removed

        _workstationSettings.addWeakPropertyChangeListener(this);

        // Its constructor subscribes to the sessions that exist now; sessions that appear later
        // are subscribed in createNodes.
        _workSessionListener = new ChildWorkSessionListener();
    }

    
    @Override
    protected void addNotify() {
        // With a single key, refreshKey on it rebuilds the entire child list, not just one entry.
        this.setKeys(new IWorkstationManager[]{_workstationSettings});
        super.addNotify();
    }

    
    @Override
    protected Node[] createNodes( IWorkstationManager key ) {
        ArrayList<Node> nodeList = new ArrayList<Node>();

        // The defaults node always comes first, even when the manager has no sessions.
        nodeList.add( new CommonSettingsAggregateNode(key, "Application Defaults") );
        
        // Session nodes
        List<IWorkSession> workSessions = key.getWorkSessions();
        for(int i=0; i<workSessions.size(); i++) {
            // Every session is subscribed, including hidden ones, so that unhiding a session
            // triggers a refresh; sessions already seen are subscribed again on each rebuild.
            _workSessionListener.addSession(workSessions.get(i));
            if(!workSessions.get(i).isHidden()) {
                nodeList.add( new WorkSessionNode(workSessions.get(i)) );
            }
        }
        
        return (Node[]) nodeList.toArray(new Node[] {});
    }

    

    public void propertyChange(PropertyChangeEvent evt) {
                        
           try {
            if(evt.getPropertyName().equals("worksessionsadded") ||
               evt.getPropertyName().equals("worksessionremoved")
                  ) {
               // "worksessionsadded" and "worksessionremoved" both lead to the same full rebuild.
               this.refreshKey(_workstationSettings);
            }
           } catch(Exception e){
           }
    }



    /**
     * An inner class, so its handler can call the outer container's refreshKey.
     */
    private class ChildWorkSessionListener implements PropertyChangeListener {
        public ChildWorkSessionListener() {
            // Listen for changes in the sessions
            for(IWorkSession session : _workstationSettings.getWorkSessions()) {
                session.addWeakPropertyChangeListener(this);
            }
        }


        
        public void addSession(IWorkSession session) {
            // Listen for changes in the sessions
            session.addWeakPropertyChangeListener(this);     
        }


        @Override
        protected void finalize() throws Throwable {
            // Unsubscribes only from the sessions the manager holds at that moment.
            for(IWorkSession session : _workstationSettings.getWorkSessions()) {
                session.removeWeakPropertyChangeListener(this);     
            }
            super.finalize();
        }

  
        public void propertyChange(PropertyChangeEvent evt) {

            try {
             if(evt.getPropertyName().equals("worksessioninactiveflagchanged") ||
                    evt.getPropertyName().equals("worksessionvisibilityflagchanged")
                ) {
                    // A change to a session's active or visibility flag rebuilds the list, which
                    // adds or drops that session's node.
                    refreshKey(_workstationSettings);
                 }
            } catch(Exception e){
            }
        }
    }
}
