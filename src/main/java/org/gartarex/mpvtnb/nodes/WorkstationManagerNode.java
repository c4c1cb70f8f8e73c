/*
 * Represents one workstation manager as a node in the workstation explorer tree, with its children
 * supplied by WorkstationManagerNodeContainer. Its popup menu offers session, palette, scale,
 * schema, map-cache and properties-window actions. Its property sheet is filled lazily, and only
 * while the node is among the tree view's selected nodes. That selection is tracked from the
 * explorer manager's "selectedNodes" events, and the settings' "layersettingschanged" event forces
 * a rebuild. Three flags shared by getPropertySets and propertyChange decide when the sheet is
 * populated and when it is torn down.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.gartarex.mpvtbase.geo.io.ShapeFileReader;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkspaceObjectsFactory;
import org.gartarex.mpvtnb.actions.ActivatePropertiesWindow;
import org.gartarex.mpvtnb.actions.EditAttributeSchemas;
import org.gartarex.mpvtnb.actions.EditContourPalettes;
import org.gartarex.mpvtnb.actions.EditScales;
import org.gartarex.mpvtnb.propertyeditors.WorkspaceSettingsPropertySet;
import org.gartarex.mpvtnb.topcomponents.LegendTopComponent;
import org.gartarex.mpvtnb.topcomponents.WorkstationTreeViewTopComponent;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.WeakListeners;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Node that allows neat display of workspace settings
 */
public class WorkstationManagerNode
        extends AbstractNode implements PropertyChangeListener {

    /**
     * Name of the sheet set that propertyChange removes by name when this node leaves the
     * selection.
     */
    private static final String GLOBALSETTINGSSET = "globalset";
    private static final String PRINTINGSET = "printingset";
    private static final String IMAGESET = "imageset";
    /**
     * Shared with the children container and every action below; this node also listens to it for
     * "layersettingschanged".
     */
    IWorkstationManager _workstationSettings;
    /**
     * Re-entrancy guard that is true only while getPropertySets is populating the sheet, so a
     * nested call returns the current sets instead of populating again.
     */
    boolean _inGetProp = false;
    /**
     * True only while this node is in the tree view's latest selected-node array; maintained by
     * propertyChange.
     */
    boolean _nodeActive = false;
    /**
     * Set once the sheet has been populated; cleared on deselection or "layersettingschanged" so
     * the next getPropertySets rebuilds it.
     */
    boolean _propertySetsDefined = false;

    public WorkstationManagerNode(IWorkstationManager workstationSettings) {
        // The children container receives the settings directly, because the field is not assigned
        // until after super returns.
        super (new WorkstationManagerNodeContainer(workstationSettings));
        _workstationSettings = workstationSettings;
        // Property changes from the settings arrive in the same propertyChange method as the
        // selection events.
        _workstationSettings.addWeakPropertyChangeListener(this);
        setDisplayName(workstationSettings.getName());
         setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/resultset_next.png");

        // The legend window is pointed at this manager only when a top component with that ID is
        // found; otherwise the lookup gives null and the step is skipped.
        LegendTopComponent tc = ((LegendTopComponent) WindowManager.getDefault().findTopComponent("LegendTopComponent"));
        if(tc != null) {
            tc.setWorkstationManager(workstationSettings);
        }
        // Wrapping this node in a weak listener lets the explorer manager drop it; selection
        // changes then arrive as "selectedNodes".
        WorkstationTreeViewTopComponent.getDefault().getExplorerManager().addPropertyChangeListener(
            WeakListeners.propertyChange(this, null));
        
    }




    @Override
    public Action[] getActions(boolean context) {
        // Actions are built fresh on each call, so UnHideSession computes its enabled state from
        // the sessions as they are when the menu opens.
        java.util.ArrayList<Action> aList = new java.util.ArrayList<Action>();
        aList.add(new AddSession());
        aList.add(new UnHideSession());
        // NetBeans renders a null entry in the action array as a menu separator.
        aList.add(null);

        aList.add(new EditContourPalettes(_workstationSettings));
        aList.add(new EditScales(_workstationSettings));
        aList.add(new EditAttributeSchemas(_workstationSettings));
        aList.add(null);
        aList.add(new ClearMapCache());

        aList.add(null);
        aList.add(new ActivatePropertiesWindow());

        return aList.toArray(new Action[0]);
  }


     @Override
     public PropertySet[] getPropertySets() {
        // The sheet is populated only when no population is already running, the node is selected,
        // and the sheet is not yet built; in every other case the current sets are returned
        // unchanged.
        if (!_inGetProp && _nodeActive && !_propertySetsDefined) {
            try {
                _inGetProp = true;
                Sheet sheet = this.getSheet();
                // Removing the previous workspace-settings sets first keeps repeated population
                // from duplicating them on the sheet.
                WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                WorkspaceSettingsPropertySet.populateWorkspaceSettingsPropertySet(_workstationSettings, sheet, true);

                // The finally block still runs after this return, marking the sets defined and
                // clearing the guard.
                return super.getPropertySets();
            } finally {
                // This is set in finally, so a population that throws is not retried on each call
                // until the node is deselected or the settings change.
                _propertySetsDefined = true;
                _inGetProp = false;
            }
        } else {
            return super.getPropertySets();
        }
    }


    public void propertyChange(PropertyChangeEvent evt) {
        // Only two event names are handled; all others are ignored.
        if(evt.getPropertyName().equals("selectedNodes")) {
                // reset this flag
                _nodeActive = false;
                // If the new value is null or not a Node array, the node stays inactive.
                if(evt.getNewValue() instanceof Node[] ){
                    Node[] nodes = (Node[]) evt.getNewValue();
                    for(Node n : nodes) {
                        if(n == this) {
                            _nodeActive = true;
                            break;
                        }
                    }
                }
                //
                // Didn't find this workspace node in the new selected set,
                // but if it was the old set, then reset the property sets. Note that this new 
                // selected set may be from another top-level workspace, but some property sets 
                // from this top-level one may need to be removed from the sheet before
                // the new sets are added back into it.
                //
                if(!_nodeActive && evt.getOldValue() instanceof Node[] ){
                    // This branch is reached only when the node was selected before and is not
                    // now. The sheet is emptied so that sets from another top-level workspace can
                    // be added cleanly.
                    Node[] nodes = (Node[]) evt.getOldValue();
                    for(Node n : nodes) {
                        if(n == this) {
                            _nodeActive = false;
                            Sheet sheet = this.getSheet();
                            WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                            // The global settings set is removed by name, in addition to the
                            // workspace-settings sets removed above.
                            sheet.remove(WorkstationManagerNode.GLOBALSETTINGSSET);
                            _propertySetsDefined = false;
                            // Stops at the first match, since one occurrence is enough to reset
                            // the sheet.
                            return;
                        }
                    }
                }
        } else if (evt.getPropertyName().equals("layersettingschanged")) {
            //
            // Caused when this object is changed by another top-level workspace tree 
            //
            _propertySetsDefined = false;
            // Firing "propertySets" with null values makes property sheet views query
            // getPropertySets again. Because the flag was just cleared, that call repopulates, but
            // only while _nodeActive is true.
            this.firePropertyChange("propertySets", null, null);            
        }
    }


    /**
     * Clear the cached map data
     */
    protected class ClearMapCache extends AbstractAction {
        public ClearMapCache() {
            super("Clear Map Cache...");
        }

        public void actionPerformed(ActionEvent e) {
                // Delegates to a static call, so the cache cleared is not tied to this
                // workstation.
                ShapeFileReader.clearMapCache();
        }
    }
     /**
     * Add a new session to the workstation
     */
    protected class AddSession extends AbstractAction {
        public AddSession() {
            super("New Session...");
        }

        public void actionPerformed(ActionEvent e) {
            // The activated top component is the dialog parent; if it is null, JOptionPane falls
            // back to its default frame.
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {

                 String newSessionName = JOptionPane.showInputDialog(tc, "New Session Name:");
                 // Cancel returns null and is ignored, as is a whitespace-only name: "  " trims to
                 // length 0, so nothing is created.
                 if (newSessionName != null && newSessionName.trim().length() > 0) {
                    // Create the new session
                    java.util.ArrayList<ErrorMessage> errors = new java.util.ArrayList<ErrorMessage>();
                    IWorkSession newWorkSession =
                        WorkspaceObjectsFactory.createWorkSession(_workstationSettings, newSessionName, errors );
                    // Creation errors are shown in a dialog, but execution continues, and the
                    // returned session is still passed to addWorkSession afterwards.
                    if(errors.size() > 0) {
                        JOptionPane.showMessageDialog(tc, "Errors occurred while attempting to add a new session:\r\n" + ErrorMessage.errorsToString(errors),
                                        "Error Creating Session", JOptionPane.ERROR_MESSAGE);
                    }

                    // Add the new session to the workStation. The node children listen to the workstation and refresh as required
                    _workstationSettings.addWorkSession(newWorkSession);

                 }
            } catch (Exception exception) {
                   // Covers exceptions from the name dialog, from session creation and from
                   // addWorkSession.
                   JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to add a new session:" + exception.getMessage(),
                        "Error Creating Session", JOptionPane.ERROR_MESSAGE);


            }


        }
    }

    
     /**
     * Allows you to unhide a hidden session
     */
    protected class UnHideSession extends AbstractAction {

        public UnHideSession() {
            super("Show Hidden Sessions...");
            // The action starts disabled and is enabled only if at least one session is hidden
            // when the action is constructed.
            setEnabled(false);

            // see if this action is even enabled
            for(IWorkSession wss : _workstationSettings.getWorkSessions()) {
                 if(wss.isHidden()) {
                    setEnabled(true);
                    break;
                }
            }
        }

        public void actionPerformed(ActionEvent e) {

            // Hidden sessions are collected again at invocation time, because sessions may have
            // changed since the constructor ran.
            java.util.ArrayList<IWorkSession> hiddenSessions = new java.util.ArrayList<IWorkSession>();
            for(IWorkSession wss : _workstationSettings.getWorkSessions()) {
                if(wss.isHidden()) {
                    hiddenSessions.add(wss);
                }
            }


            // Returning early keeps hiddenSessionsArray[0] below from being read on an empty
            // array.
            if(hiddenSessions.size() < 1) {
                return;
            }

            IWorkSession[] hiddenSessionsArray=  hiddenSessions.toArray(new IWorkSession[]{});

            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {

                 // Passing a selection array makes JOptionPane show a combo box of the sessions,
                 // labelled by their toString, with the first one preselected; it returns the
                 // chosen object, or null on cancel.
                 IWorkSession selectedWorkSession =
                         (IWorkSession) JOptionPane.showInputDialog(tc,
                         "Session to Open:", "Open/UnHide Session...",
                    JOptionPane.QUESTION_MESSAGE,
                    new ImageIcon(),
                    hiddenSessionsArray,
                    hiddenSessionsArray[0]);


                 // Setting a session active raises its flag event, which the children container
                 // listens for in order to rebuild the child nodes.
                 if (selectedWorkSession != null) {
                    // activate the selected session
                    selectedWorkSession.setActive(true);


                }
            } catch (Exception exception) {
                   JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to activate a new session:" + exception.getMessage(),
                        "Error Creating Session", JOptionPane.ERROR_MESSAGE);


            }
        }
    }



}
