/*
 * Shows one workspace settings object as an expandable tree node with a lazily built property
 * sheet. The node listens to two sources: the workstation tree view's explorer manager, whose
 * "selectedNodes" events mark it active or inactive, and the settings object, whose
 * "layersettingschanged" events invalidate the sheet. getPropertySets fills the sheet only while
 * the node is selected, and deselection strips it again. The context menu offers inherit actions,
 * labelled by the kind of parent, plus a properties window action.
 */
package org.gartarex.mpvtnb.nodes;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.Action;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtnb.actions.ActivatePropertiesWindow;
import org.gartarex.mpvtnb.actions.InheritParentMapProjectionSettings;
import org.gartarex.mpvtnb.actions.InheritParentPaletteSettings;
import org.gartarex.mpvtnb.actions.InheritParentScaleSettings;
import org.gartarex.mpvtnb.propertyeditors.WorkspaceSettingsPropertySet;
import org.gartarex.mpvtnb.topcomponents.WorkstationTreeViewTopComponent;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.WeakListeners;

/**
 * Displays common settings between a workstation manager and a session; or between
 * a session and a map window
 */
public class CommonSettingsAggregateNode extends AbstractNode implements PropertyChangeListener {

    /**
     * Settings shown by this node; it also sends the "layersettingschanged" events that invalidate
     * the sheet.
     */
    ICommonWorkspaceSettings _workspaceSettings;
    /**
     * Re-entry guard so that nested calls made while the sheet is being rebuilt fall through to
     * the existing sets.
     */
    boolean _inGetProp = false;
    /**
     * True only while this node is among the explorer manager's selected nodes, as updated in
     * propertyChange.
     */
    boolean _nodeActive = false;
    /**
     * Set once the sheet is filled for the current selection; cleared on settings change or
     * deselection so the next call rebuilds it.
     */
    boolean _propertySetsDefined = false;

    public CommonSettingsAggregateNode(ICommonWorkspaceSettings workspaceSettings, String nodeLabel
    ) {
        super(new CommonSettingsAggregateNodeContainer(workspaceSettings));
        this._workspaceSettings = workspaceSettings;
        setDisplayName(nodeLabel);
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/book_edit.png");
        // Wrapped with WeakListeners so the long-lived explorer manager does not keep this node
        // reachable.
        WorkstationTreeViewTopComponent.getDefault().getExplorerManager().
                addPropertyChangeListener(WeakListeners.propertyChange(this, null));
        _workspaceSettings.addWeakPropertyChangeListener(this);

    }

    @Override
    public Action[] getActions(boolean context) {
        ArrayList<Action> aList = new ArrayList<Action>();

        // The three inherit actions appear only when there is a parent to inherit from.
        if (_workspaceSettings.getParent() != null) {
            String parentName = "Parent Settings";
            // A workstation manager parent gives "Application Defaults" and a session parent gives
            // "Session Defaults"; any other parent keeps "Parent Settings".
            if (_workspaceSettings.getParent() instanceof IWorkstationManager) parentName = "Application Defaults";
            else if (_workspaceSettings.getParent() instanceof IWorkSession) parentName = "Session Defaults";
            aList.add(new InheritParentPaletteSettings(_workspaceSettings, parentName));
            aList.add(new InheritParentScaleSettings(_workspaceSettings, parentName));
            aList.add(new InheritParentMapProjectionSettings(_workspaceSettings, parentName));
        }

        // A null entry becomes a separator in the popup menu.
        aList.add(null);
        aList.add(new ActivatePropertiesWindow());
        return aList.toArray(new Action[]{});

    }

    @Override
    public PropertySet[] getPropertySets() {
        // Rebuild only when selected, not yet built and not already inside a rebuild; every other
        // case returns the current sets unchanged.
        if (!_inGetProp && _nodeActive && !_propertySetsDefined) {
            try {
                _inGetProp = true;
                final Sheet sheet = this.getSheet();
                // Old workspace sets are removed first so that repopulating does not leave
                // duplicates.
                WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                WorkspaceSettingsPropertySet.populateWorkspaceSettingsPropertySet(_workspaceSettings, sheet, true);
                return super.getPropertySets();
            } finally {
                // Set in finally, so a failed populate is not retried on every call until the next
                // invalidation.
                _propertySetsDefined = true;
                _inGetProp = false;
            }
        }
        return super.getPropertySets();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("layersettingschanged")) {
            _propertySetsDefined = false;
            // Firing "propertySets" with null values makes property sheet views query again, which
            // rebuilds the sheet if the node is still selected.
            firePropertyChange("propertySets", null, null);
        } else if (evt.getPropertyName().equals("selectedNodes")) {
            // Reset before scanning, so the node counts as active only if the new selection
            // contains it.
            _nodeActive = false;
            if (evt.getNewValue() instanceof Node[]) {
                Node[] nodes = (Node[]) evt.getNewValue();
                for (Node n : nodes)
                    if (n == this) {
                        _nodeActive = true;
                        break;
                    }
            }
            // The node was selected before but is not now, so its sets are stripped and rebuilt on
            // its next selection.
            if (!_nodeActive && evt.getOldValue() instanceof Node[]) {
                Node[] nodes = (Node[]) evt.getOldValue();
                for (Node n : nodes) {
                    if (n == this) {
                        _nodeActive = false;
                        final Sheet sheet = this.getSheet();
                        WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                        _propertySetsDefined = false;
                        break;
                    }
                }
            }

        }
    }
}
