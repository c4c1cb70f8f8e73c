/*
 * Tree node for one map panel's settings inside a session, with a child container that shows the
 * shared nodes only while the panel is active. The node keeps its label, default action and menu
 * in step with the panel's active flag. It rebuilds its property sheet lazily, only while it is
 * selected in the workstation tree. Its inner actions change the settings and then work with the
 * session's map window. That window is found in the parent's weak properties under the key
 * "ViewRainSessionTopComponent", and the panel's own component is found under the same key in the
 * panel's weak properties.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.Component;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.gartarex.mpvtgui.prefs.workspace.IMapPanelSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtnb.actions.ActivatePropertiesWindow;
import org.gartarex.mpvtnb.actions.InheritParentMapProjectionSettings;
import org.gartarex.mpvtnb.actions.InheritParentPaletteSettings;
import org.gartarex.mpvtnb.actions.InheritParentScaleSettings;
import org.gartarex.mpvtnb.actions.SyncMaps;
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
 * View session panel
 */
public class MapPanelNode extends AbstractNode implements PropertyChangeListener {

    /**
     * Settings of the panel this node shows; they also send the "layersettingschanged" events
     * handled below.
     */
    IMapPanelSettings _mapPanelSettings;
    /**
     * Guards against re-entering the sheet rebuild while it is in progress.
     */
    boolean    _inGetProp = false;
    /**
     * True only while this node is in the explorer manager's current selection.
     */
    boolean    _nodeActive = false;
    /**
     * Cleared whenever the sheet must be rebuilt on the next getPropertySets call.
     */
    boolean    _propertySetsDefined = false;

    public MapPanelNode(IMapPanelSettings mapPanelSettings) {
        super(new MapPanelNodeContainer(mapPanelSettings));
        this._mapPanelSettings = mapPanelSettings;
        this._mapPanelSettings.addWeakPropertyChangeListener(this);
        setDisplayName(_mapPanelSettings.getName());
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/lightning.png");

        // Weak listener so the explorer manager does not keep this node alive; it delivers
        // "selectedNodes" changes.
        WorkstationTreeViewTopComponent.getDefault().getExplorerManager().
                addPropertyChangeListener(WeakListeners.propertyChange(this,null));

        // An active panel is placed into the session's map window when its node is built, but only
        // if that window exists and the panel has no component yet.
        if (_mapPanelSettings.isActive()) {
            // Null when the session has no open map window, in which case nothing is created here.
            ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
            if (tcMapWindow != null) {
                Component c = (Component) _mapPanelSettings.getWeakProperties().get("ViewRainSessionTopComponent");
                if (c == null)
                    // only add a new one if one doesn't exist.
                    tcMapWindow.addNewMapWindow(_mapPanelSettings);
            }
        }
    }

    public String getHtmlDisplayName() {
        StringBuilder sb = new StringBuilder();

        // Computing the label also updates the tooltip to match the active state.
        if (_mapPanelSettings.isActive())
            setShortDescription(_mapPanelSettings.getName() + " is active");
        else {
            // Inactive panels are prefixed with a font tag in the system's inactive text colour,
            // with the alpha byte masked off.
            sb.append("<font color=\"#");
            sb.append(Integer.toHexString(SystemColor.textInactiveText.getRGB() & 0x00ffffff));
            sb.append("\">");
            setShortDescription(_mapPanelSettings.getName() + " is inactive");
        }

        sb.append(_mapPanelSettings.getName());
        return sb.toString();
    }

    @Override
    public Action getPreferredAction() {
        // Double-click shows an open panel, or opens a closed one.
        if (_mapPanelSettings.isActive())
            return new BringMapToForeground();
        else
            return new OpenMapPanel();
    }

    /**
     * called when right-clicking on the node.
     */
    public Action[] getActions(boolean context) {
        ArrayList<Action> aList = new ArrayList<Action>();

        // This entry is shown through Presenter.Popup as a "Map" submenu, not as a plain item.
        aList.add(new MapPanelsMenu());
        aList.add(null);
        aList.add(new SyncMaps(_mapPanelSettings));

        aList.add(null);
        // The parent is named "Session" in each inherit action's label.
        aList.add(new InheritParentPaletteSettings(_mapPanelSettings, "Session"));
        aList.add(new InheritParentScaleSettings(_mapPanelSettings, "Session"));
        aList.add(new InheritParentMapProjectionSettings(_mapPanelSettings, "Session"));

        aList.add(null);

        // Open and show/close are exclusive, chosen by the active flag at the moment the menu is
        // built.
        if (!_mapPanelSettings.isActive()) {
            aList.add(new OpenMapPanel());
        } else {
            aList.add(new BringMapToForeground());
            aList.add(new CloseMapPanel());
        }

        aList.add(null);
        aList.add(new ActivatePropertiesWindow());

        return aList.toArray(new Action[]{});
    }

    @Override
    public PropertySet[] getPropertySets() {
        // Same lazy rule as for the common settings: build only when selected, not built and not
        // re-entered.
        if (!this._inGetProp && this._nodeActive && !this._propertySetsDefined) {
            try {
                this._inGetProp = true;
                final Sheet sheet = this.getSheet();
                // Existing workspace sets are removed before populating so they are not doubled.
                WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                WorkspaceSettingsPropertySet.populateWorkspaceSettingsPropertySet(_mapPanelSettings, sheet, true);
                return super.getPropertySets();
            } finally {
                // Marked built even if populating throws, so it is not retried until invalidated.
                this._propertySetsDefined = true;
                this._inGetProp = false;
            }
        } else {
            return super.getPropertySets();
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("layersettingschanged")) {
            this._propertySetsDefined =false;
            // The null-valued "propertySets" event prompts views to re-query, which triggers a
            // rebuild while the node is selected.
            this.firePropertyChange("propertySets", null, null);
        } else if (evt.getPropertyName().equals("selectedNodes")) {
            // Inactive unless this node is found in the new selection.
            _nodeActive = false;
            if (evt.getNewValue() instanceof Node[]) {
                Node[] nodes = (Node[]) evt.getNewValue();
                for (Node n : nodes) {
                    if (n == this) {
                        this._nodeActive = true;
                        break;
                    }
                }
            }
            // Leaving the selection strips this node's sets so a stale sheet is never shown and
            // the next selection rebuilds it.
            if (!this._nodeActive && evt.getOldValue() instanceof Node[]) {
                Node[] nodes = (Node[]) evt.getOldValue();
                for (Node n : nodes) {
                    if (n == this) {
                        _nodeActive = false;
                        final Sheet sheet = this.getSheet();
                        WorkspaceSettingsPropertySet.removeWorkspaceSettingsPropertySets(sheet);
                        this._propertySetsDefined = false;
                        break;
                    }
                }
            }
        }
    }

    /**
      * Shows Map Panel action
     * */
    protected class BringMapToForeground extends AbstractAction implements Presenter.Popup {

        /**
         * Enabled only while the panel is active.
         */
        public BringMapToForeground() {
            super("Show Map");
            setEnabled(_mapPanelSettings.isActive());
        }

        public JMenuItem getPopupPresenter() {
            final JMenuItem i = new JMenuItem(this);
            try {
                if (this.isEnabled()) {
                    // An enabled item is drawn in bold, like the node's default action.
                    Font f = new Font(i.getFont().getName(), Font.BOLD, i.getFont().getSize());
                    i.setFont(f);
                }
            } catch (Exception ex){}
            return i;
        }

        public void actionPerformed(ActionEvent e) {
            try {
                // Both the session window and the panel's component must exist; otherwise nothing
                // happens.
                ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
                if (tcMapWindow != null) {
                    Component c = (Component) _mapPanelSettings.getWeakProperties().get("ViewRainSessionTopComponent");
                    if (c != null) {
                        tcMapWindow.toFront();
                        tcMapWindow.requestActive();
                        // Z-order 0 puts the panel's component in front of its sibling panels
                        // within the same container.
                        c.getParent().setComponentZOrder(c,0);
                    }
                }

            } catch (Exception ex) {
                // failing to bring the map forward is ignored
            }

        }
    }

    /**
      * Clones Map Panel action
     * */
    protected class CloneMapPanel extends AbstractAction {

        /**
         * Offered from the "Map" submenu.
         */
        public CloneMapPanel() {
            super("Copy Map...");
        }

        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {

                // Null on cancel; names that are blank after trimming are ignored.
                String newMapPanelName = JOptionPane.showInputDialog(tc, "New Map Name:");
                if (newMapPanelName != null && newMapPanelName.trim().length() > 0) {
                    ArrayList<ErrorMessage> errors = new ArrayList<ErrorMessage>();
                    // The clone is made for the same session, and any problems are collected in
                    // errors instead of being thrown.
                    IMapPanelSettings newMapPanel = _mapPanelSettings.cloneMapPanel((IWorkSession) _mapPanelSettings.getParent(), newMapPanelName, errors);
                    // Errors are shown, but the clone is still added to its session and saved.
                    if (errors.size() > 0)
                        JOptionPane.showMessageDialog(tc, "Errors occurred while attempting to add a new map to the current session:\r\n" + ErrorMessage.errorsToString(errors), "Error Copying Map", JOptionPane.ERROR_MESSAGE);
                    ((IWorkSession)newMapPanel.getParent()).addMapPanel(newMapPanel);
                    // Saving the parent persists the session's new panel list.
                    newMapPanel.getParent().saveSettings();
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to add a new session:" + ex.getMessage(), "Error Creating Session", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
      * Open Map Panel action
     * */
    protected class OpenMapPanel extends AbstractAction implements Presenter.Popup {

        public OpenMapPanel() {
            super("Open Map");
            // Enabled only while the panel is inactive.
            setEnabled(!_mapPanelSettings.isActive());
        }

        public JMenuItem getPopupPresenter() {
            final JMenuItem i = new JMenuItem(this);
            try {
                if (this.isEnabled()) {
                    Font f = new Font(i.getFont().getName(), Font.BOLD, i.getFont().getSize());
                    i.setFont(f);
                }
            } catch (Exception ex){}
            return i;
        }

        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // Sets the active flag and then persists it; this action opens no window itself.
                _mapPanelSettings.setActive(true);
                _mapPanelSettings.saveSettings();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to open the map:" + ex.getMessage(), "Error Opening Map", JOptionPane.ERROR_MESSAGE);
            }

        }
    }

    /**
      * Close map window action
     * */
    protected class CloseMapPanel extends AbstractAction {
        public CloseMapPanel() {
            super("Close Map");
            // Enabled only while the panel is active.
            setEnabled(_mapPanelSettings.isActive());
        }

        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // The flag is cleared before the window is looked up, so it is cleared even when
                // no window exists.
                _mapPanelSettings.setActive(false);
                // perhaps the map window does not exist, if not just save the settings
                ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
                if (tcMapWindow != null)
                    tcMapWindow.closeMapWindow(_mapPanelSettings);
                else
                    _mapPanelSettings.saveSettings();
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to hide the session:" + ex.getMessage(), "Error Hiding Session", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
      * Hide map window action
     * */
    protected class HideMapPanel extends AbstractAction {

        public HideMapPanel() {
            super("Hide Map");
        }

        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // The hidden state is saved before the window is closed, so it persists even if
                // closing fails.
                _mapPanelSettings.setHidden(true);
                _mapPanelSettings.saveSettings();
                ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
                if (tcMapWindow != null)
                    tcMapWindow.closeMapWindow(_mapPanelSettings);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to hide the map:" + ex.getMessage(), "Error Hiding Map", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
      * Delete Map Panel action
     * */
    protected class DeleteMapPanel extends AbstractAction {
        public DeleteMapPanel() {
            super("Delete Map...");
            // Enabled only under a work session, since deleting casts the parent to IWorkSession.
            setEnabled(_mapPanelSettings.getParent() instanceof IWorkSession);
        }

        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();
            try {
                // 0 is the Yes choice; No, Cancel or closing the dialog deletes nothing.
                if (0 == JOptionPane.showConfirmDialog(tc, "Warning. This will delete the map permanently.\r\n\r\nDo you wish to Continue?")) {
                    // The panel is hidden and its window closed before it is removed from the
                    // session.
                    _mapPanelSettings.setHidden(true);
                    ViewRainSessionTopComponent tcMapWindow = (ViewRainSessionTopComponent) _mapPanelSettings.getParent().getWeakProperties().get("ViewRainSessionTopComponent");
                    if (tcMapWindow != null)
                        tcMapWindow.closeMapWindow(_mapPanelSettings);
                    IWorkSession parent = (IWorkSession)_mapPanelSettings.getParent();
                    parent.removeMapPanel(_mapPanelSettings);
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to delete the map:" + ex.getMessage(), "Error Deleting Map", JOptionPane.ERROR_MESSAGE);
            }
        }

    }

    /**
      * Pop-up menu item for Map Panels
     * */
    protected class MapPanelsMenu extends AbstractAction implements Presenter.Popup {

        public MapPanelsMenu() {
            super("Sessions and Maps");
        }

        /**
         * Never triggers anything itself; only the submenu items act.
         */
        public void actionPerformed(ActionEvent e) {
        }

        public JMenuItem getPopupPresenter() {
            // The submenu is labelled "Map" and holds hide, copy and delete, each built fresh
            // whenever the popup is shown.
            final JMenu m = new JMenu("Map");
            m.add(new HideMapPanel());
            m.add(new CloneMapPanel());
            m.add(new DeleteMapPanel());
            return m;
        }
    }
}
