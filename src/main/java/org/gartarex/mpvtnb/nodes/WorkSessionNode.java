/*
 * Presents one work session as a node in the workstation tree. Its display name, tooltip, default
 * action, context menu and property sheet all follow from the session's active flag and its map
 * panels. The node stores itself in the session's weak properties under WORKSESSIONNODE. It
 * listens both to the session and to the tree's explorer manager, and together those events drive
 * a lazy rebuild of the workspace property sets, which are filled in only while the node is
 * selected. The constructor opens the session's map window for an active session, and the inner
 * actions change the session's active or hidden flags, save settings, and raise or close that
 * window.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.WorkspaceObjectsFactory;
import org.gartarex.mpvtnb.actions.ActivatePropertiesWindow;
import org.gartarex.mpvtnb.actions.InheritParentMapProjectionSettings;
import org.gartarex.mpvtnb.actions.InheritParentPaletteSettings;
import org.gartarex.mpvtnb.actions.InheritParentScaleSettings;
import org.gartarex.mpvtnb.propertyeditors.WorkspaceSettingsPropertySet;
import org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent;
import org.gartarex.mpvtnb.topcomponents.WorkstationTreeViewTopComponent;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.WeakListeners;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;

/**
 * Acts as one listener for two sources: session events such as "layersettingschanged", and the
 * explorer manager's "selectedNodes" events. The three flags below decide when getPropertySets
 * rebuilds the sheet.
 */
public class WorkSessionNode extends AbstractNode implements PropertyChangeListener {

    public static final String WORKSESSIONNODE = "workSessionNode"; //NOI18N
    /**
     * Set while the sheet is being repopulated, so a nested call to getPropertySets during that
     * work returns the existing sets instead of starting a second rebuild.
     */
    boolean _inGetProp = false;
    /**
     * True only while the explorer's current selection contains this exact node instance;
     * recomputed on every "selectedNodes" event.
     */
    boolean _nodeActive = false;
    /**
     * Marks the sheet's workspace sets as current; cleared by a layer-settings change or by
     * deselection, and set again after one rebuild.
     */
    boolean _propertySetsDefined = false;
    private final IWorkSession _workSessionSettings;

    public WorkSessionNode(IWorkSession workSessionSettings) {
        // The children are built from the same session, and the container creates no children
        // while the session is inactive.
        super(new WorkSessionNodeContainer(workSessionSettings));
        this._workSessionSettings = workSessionSettings;
        setName(workSessionSettings.getName());
        this.setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
        // Lets other code find this node through the session; destroy removes the entry again.
        this._workSessionSettings.getWeakProperties().put(WorkSessionNode.WORKSESSIONNODE, this);
        this._workSessionSettings.addWeakPropertyChangeListener(this);

        // Wrapped with WeakListeners so the explorer manager holds this node only weakly and the
        // registration alone does not keep it alive.
        WorkstationTreeViewTopComponent.getDefault().getExplorerManager().addPropertyChangeListener(WeakListeners.propertyChange(this, null));
        if (_workSessionSettings.isActive()) {
            // An existing entry under this key is taken to mean a map window is already present
            // for the session, so a second one is not created.
            if (!_workSessionSettings.getWeakProperties().containsKey("ViewRainSessionTopComponent")) { //NOI18N
                org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent tc = new org.gartarex.mpvtnb.topcomponents.ViewRainSessionTopComponent(_workSessionSettings);
                tc.open();
                tc.requestVisible();
            }
        }

    }

    @Override
    public void destroy() throws IOException {
        // Drops the registration made in the constructor before the node is destroyed.
        this._workSessionSettings.getWeakProperties().remove(WorkSessionNode.WORKSESSIONNODE);
        super.destroy();
    }

    @Override
    public String getHtmlDisplayName() {
        // Inactive sessions are drawn in the system's inactive-text colour, and the tooltip is
        // updated as a side effect. Masking with 0xFFFFFF strops the alpha byte, e.g. getRGB()
        // 0xFF808080 becomes 0x808080 and the tag reads #808080.
        StringBuilder sb = new StringBuilder();
        if (_workSessionSettings.isActive()) {
            this.setShortDescription(_workSessionSettings.getName() + " is active");
        } else {
            sb.append("<font color=\"#").append(Integer.toHexString(0xFFFFFF & SystemColor.textInactiveText.getRGB())).append("\">");
            this.setShortDescription(_workSessionSettings.getName() + " is inactive");
        }
        sb.append(_workSessionSettings.getName());
        // A session with an empty map-panel list gets a suffix so it stands out in the tree.
        if (_workSessionSettings.getMapPanels().isEmpty()) {
            sb.append("  - (no clients defined)"); //NOI18N
        }
        return sb.toString();
    }

    @Override
    public Action getPreferredAction() {
        // The preferred action is the node's default action. It raises an active session's window
        // and opens an inactive session.
        if (_workSessionSettings.isActive()) {
            return new BringSessionToForeground();
        } else {
            return new OpenSession();
        }
    }

    @Override
    public Action[] getActions(boolean context) {
        // The menu order is fixed; the null entries become separators in the node's popup menu.
        ArrayList<Action> aList = new ArrayList<>();
        aList.add(new SessionsAndMapPanelsMenu());
        aList.add(null);
        aList.add(new InheritParentPaletteSettings(this._workSessionSettings, "Application Defaults"));
        aList.add(new InheritParentScaleSettings(this._workSessionSettings, "Application Defaults"));
        aList.add(new InheritParentMapProjectionSettings(this._workSessionSettings, "Application Defaults"));
        aList.add(null);

        // Only the actions that fit the current state are offered: "Open" for an inactive session,
        // or "Show" and "Close" for an active one.
        if (!this._workSessionSettings.isActive()) {
            aList.add(new OpenSession());;
        } else {
            aList.add(new BringSessionToForeground());;
            aList.add(new CloseSession());;
        }
        aList.add(null);
        aList.add(new ActivatePropertiesWindow());
        return aList.toArray(new Action[]{});
    }

    @Override
    public PropertySet[] getPropertySets() {
        // A rebuild runs only when all three hold: not already rebuilding, the node is selected,
        // and the sets are stale. For example, the first call after selection rebuilds, and later
        // calls return the cached sets until an invalidation.
        if (!_inGetProp && _nodeActive && !_propertySetsDefined) {
            try {
                _inGetProp = true;
                Sheet sheet = this.getSheet();
                // The old workspace sets are removed before repopulating, so repeated rebuilds do
                // not stack duplicate sets on the sheet.
                WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                WorkspaceSettingsPropertySet.populateWorkspaceSettingsPropertySet(_workSessionSettings, sheet, true);

                return super.getPropertySets();
            } finally {
                // The flag is set in the finally block, so a rebuild that throws is not retried on
                // every call; the sheet stays as it is until the next invalidation.
                _propertySetsDefined = true;
                _inGetProp = false;
            }
        } else {
            return super.getPropertySets();
        }

    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Marks the sets stale and fires PROP_PROPERTY_SETS so the property view asks for them
        // again; the rebuild then happens lazily in getPropertySets.
        if (evt.getPropertyName().equals("layersettingschanged")) { //NOI18N
            _propertySetsDefined = false;
            firePropertyChange(PROP_PROPERTY_SETS, null, null);
        } else if (evt.getPropertyName().equals("selectedNodes")) { //NOI18N
            // Track whether this node is part of the explorer selection; drop its property sets when deselected.
            _nodeActive = false;
            // Any non-array new value leaves the node counted as unselected.
            if (evt.getNewValue() instanceof Node[]) {
                Node[] nodes = (Node[]) evt.getNewValue();
                for (Node n : nodes) {
                    if (n == this) {
                        _nodeActive = true;
                        break;
                    }
                }
            }
            // Cleanup happens only when the node has just left the selection: it is absent from
            // the new value but present in the old one. Its workspace sets are stripped and marked
            // stale, so the next selection rebuilds them.
            if (!_nodeActive && evt.getOldValue() instanceof Node[]) {
                Node[] nodes = (Node[]) evt.getOldValue();
                for (Node n : nodes) {
                    if (n == this) {
                        _nodeActive = false;
                        Sheet sheet = this.getSheet();
                        WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                        _propertySetsDefined = false;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Prompts for a name, clones the session, and adds the clone to the parent workstation
     * manager.
     */
    protected class CloneSession extends AbstractAction {

        public CloneSession() {
            super("Copy Session...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                String newSessionName = JOptionPane.showInputDialog(tc, "New Session Name:"); //NOI18N
                // A null result (dialog cancelled) or a blank name ends the action without
                // cloning.
                if ((newSessionName != null) && (newSessionName.trim().length() > 0)) {
                    ArrayList<ErrorMessage> errors = new ArrayList<>();
                    IWorkSession newWorkSession = _workSessionSettings.cloneWorkSession(newSessionName, errors);
                    // Errors from cloning are only reported; the clone is still added afterwards.
                    if (errors.size() > 0) {
                        JOptionPane.showMessageDialog(
                                tc,
                                "Errors occurred while attempting to add a new session:\r\n" + ErrorMessage.errorsToString(errors), //NOI18N
                                "Error Creating Session", //NOI18N
                                JOptionPane.ERROR_MESSAGE);
                    }

                    ((IWorkstationManager) newWorkSession.getParent()).addWorkSession(newWorkSession);
                }
            } catch (Exception exception) {
                // Any exception, including a failed cast of the clone's parent to
                // IWorkstationManager, is shown as an error dialog.
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to add a new session:" + exception.getMessage(), //NOI18N
                        "Error Creating Session", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Enabled only for an active session, and used both as the preferred action and as a menu
     * item.
     */
    protected class BringSessionToForeground extends AbstractAction implements Presenter.Popup {

        public BringSessionToForeground() {
            super("Show Session");
            this.setEnabled(_workSessionSettings.isActive());
        }

        @Override
        public JMenuItem getPopupPresenter() {
            JMenuItem i = new JMenuItem(this);
            try {
                // A bold item marks the enabled action, which is also the node's default action;
                // any font failure is ignored and the plain item is returned.
                if (this.isEnabled()) {
                    Font f = new Font(i.getFont().getName(), Font.BOLD, i.getFont().getSize());
                    i.setFont(f);
                }
            } catch (Exception ex) {
            }
            return i;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Looks up the session's map window in the weak properties. If there is no entry,
                // or the lookup or cast fails, nothing happens and no error is shown.
                ViewRainSessionTopComponent tc = (ViewRainSessionTopComponent) _workSessionSettings.getWeakProperties().get("ViewRainSessionTopComponent");
                if (tc != null) {
                    tc.toFront();
                    tc.requestActive();
                }
            } catch (Exception exception) {
            }

        }
    }

    protected class OpenSession extends AbstractAction implements Presenter.Popup {

        public OpenSession() {
            super("Open Session");
            // Enabled only for an inactive session, the mirror of BringSessionToForeground.
            this.setEnabled(!_workSessionSettings.isActive());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // Opening here means only setting the active flag and saving; this action itself
                // creates no window.
                _workSessionSettings.setActive(true);
                _workSessionSettings.saveSettings();
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to open the session:" + exception.getMessage(), //NOI18N
                        "Error Opening Session", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }

        @Override
        public JMenuItem getPopupPresenter() {
            JMenuItem i = new JMenuItem(this);
            try {
                // Bold marks the enabled item, as in BringSessionToForeground.
                if (this.isEnabled()) {
                    Font f = new Font(i.getFont().getName(), Font.BOLD, i.getFont().getSize());
                    i.setFont(f);
                }
            } catch (Exception ex) {
            }
            return i;
        }
    }

    protected class CloseSession extends AbstractAction {

        public CloseSession() {
            super("Close Session");
            this.setEnabled(_workSessionSettings.isActive());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // The flag is cleared and saved before the window is closed, so if saving throws,
                // the window stays open and the error dialog is shown.
                _workSessionSettings.setActive(false);
                _workSessionSettings.saveSettings();
                ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _workSessionSettings.getWeakProperties().get("ViewRainSessionTopComponent");
                if (tcMapWindow != null) {
                    tcMapWindow.close();
                }
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to hide the session:" + exception.getMessage(), //NOI18N
                        "Error Hiding Session", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class HideSession extends AbstractAction {

        public HideSession() {
            super("Hide Session");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // Sets the hidden flag rather than the active flag, then saves and closes the
                // window in the same order as CloseSession.
                _workSessionSettings.setHidden(true);
                _workSessionSettings.saveSettings();
                ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _workSessionSettings.getWeakProperties().get("ViewRainSessionTopComponent");
                if (tcMapWindow != null) {
                    tcMapWindow.close();
                }
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to hide the session:" + exception.getMessage(), //NOI18N
                        "Error Hiding Session", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class DeleteSession extends AbstractAction {

        public DeleteSession() {
            super("Delete Session...");
            // Enabled only when the parent is an IWorkstationManager, which the cast in
            // actionPerformed relies on.
            this.setEnabled(_workSessionSettings.getParent() instanceof IWorkstationManager);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                int result = JOptionPane.showConfirmDialog(tc,
                        "Warning. This will delete the session " + _workSessionSettings.getName() + " permanently.\r\n\r\n" + //NOI18N
                        "Do you wish to Continue?", "Delete Session", JOptionPane.YES_NO_OPTION); //NOI18N
                // Any answer other than Yes, including closing the dialog, leaves the session
                // untouched.
                if (JOptionPane.YES_OPTION == result) {
                    // The session is hidden and its window closed before it is removed from the
                    // parent; no saveSettings call is made here.
                    _workSessionSettings.setHidden(true);
                    ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _workSessionSettings.getWeakProperties().get("ViewRainSessionTopComponent");
                    if (tcMapWindow != null) {
                        tcMapWindow.close();
                    }

                    IWorkstationManager parent = (IWorkstationManager) _workSessionSettings.getParent();
                    parent.removeWorkSession(_workSessionSettings);
                }
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to delete the session:" + exception.getMessage(), //NOI18N
                        "Error Deleting Session", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class AddMapPanel extends AbstractAction {

        public AddMapPanel() {
            super("Add Map Panel...");
            // Map panels can be added only to an active session.
            if (!_workSessionSettings.isActive()) {
                this.setEnabled(false);
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                String newMapPanelName = JOptionPane.showInputDialog(tc, "New Map Panel Name:"); //NOI18N
                if ((newMapPanelName != null) && (newMapPanelName.trim().length() > 0)) {
                    ArrayList<ErrorMessage> errors = new ArrayList<>();
                    IMapPanelSettings newMapPanel = WorkspaceObjectsFactory.createMapPanel(_workSessionSettings, newMapPanelName, errors);
                    // Creation errors are reported, but the returned panel is still added and the
                    // session saved.
                    if (errors.size() > 0) {
                        JOptionPane.showMessageDialog(
                                tc,
                                "Errors occurred while attempting to add a new map panel to the session:\r\n" + ErrorMessage.errorsToString(errors), //NOI18N
                                "Error Creating Map Panel", //NOI18N
                                JOptionPane.ERROR_MESSAGE);
                    }

                    _workSessionSettings.addMapPanel(newMapPanel);
                    _workSessionSettings.saveSettings();
                }
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to add a new map panel to the session:" + exception.getMessage(), //NOI18N
                        "Error Creating Map Panel", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class UnHideMapPanel extends AbstractAction {

        public UnHideMapPanel() {
            super("Show Hidden MapPanels...");
            // Starts disabled and becomes enabled as soon as any hidden panel is found.
            this.setEnabled(false);
            for (IMapPanelSettings mps : _workSessionSettings.getMapPanels()) {
                if (mps.isHidden()) {
                    this.setEnabled(true);
                    break;
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ArrayList<IMapPanelSettings> hiddenMapPanels = new ArrayList<>();
            for (IMapPanelSettings mps : _workSessionSettings.getMapPanels()) {
                if (mps.isHidden()) {
                    hiddenMapPanels.add(mps);
                }
            }
            // The list is rebuilt on each run, so it can be empty if the panels changed after the
            // menu was built; in that case nothing happens.
            if (hiddenMapPanels.size() < 1) {
                return;
            }
            IMapPanelSettings[] hiddenMapPanelArray = hiddenMapPanels.toArray(new IMapPanelSettings[]{});
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // A choice dialog lists the hidden panels with the first one preselected; a null
                // result means the user cancelled.
                IMapPanelSettings selectedMapPanel = (IMapPanelSettings) JOptionPane.showInputDialog(
                        tc,
                        "Map to Open:", "Open/UnHide Map...", //NOI18N
                        JOptionPane.QUESTION_MESSAGE, new ImageIcon(),
                        hiddenMapPanelArray, hiddenMapPanelArray[0]);
                if (selectedMapPanel != null) {
                    // The chosen panel is set active; the action does not save settings.
                    selectedMapPanel.setActive(true);
                }
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(
                        tc,
                        "An exception occurred while attempting to activate a map:" + exception.getMessage(), //NOI18N
                        "Error Opening Map", //NOI18N
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Its actionPerformed does nothing; the menu entry comes only from getPopupPresenter.
     */
    protected class SessionsAndMapPanelsMenu extends AbstractAction implements Presenter.Popup {

        public SessionsAndMapPanelsMenu() {
            super("Sessions and Maps");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }

        @Override
        public JMenuItem getPopupPresenter() {
            // New action instances are built every time the popup opens, so each enabled state
            // reflects the session as it is at that moment.
            JMenu m = new JMenu("Sessions and Maps");
            m.add(new HideSession());;
            m.add(new CloneSession());
            m.add(new DeleteSession());
            m.addSeparator();
            m.add(new AddMapPanel());
            m.add(new UnHideMapPanel());

            return m;
        }
    }
}
