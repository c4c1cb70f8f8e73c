/*
 * Shows the TIN data selection of one settings level in the node tree. The children come from
 * TinFilesAggregateNodeContainer, which takes its keys from the level's
 * TinFileSelectionSettingsCache and resets them when the level reports a selection change. Each
 * key becomes a TinFileNode, which reads the TIN header only when its property sheet is built. The
 * node's actions change the selection: SelectTinData confirms through NodeHelper.checkInheritance,
 * runs the selection dialog and stores a cache owned by this level, while UseParentTinData clears
 * the level's own cache. Neither action touches the children; the container updates them when it
 * hears the level's change event.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtgui.dialogs.fileselectors.TinFileSelectionDialog;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtgui.prefs.workspace.TinFileSelectionSettingsCache;
import org.gartarex.mpvtnb.actions.RefreshTinAction;
import org.gartarex.mpvtnb.propertyeditors.WorkspaceSettingsPropertySet;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.windows.TopComponent;

/**
 * Tree node that summarises the TIN data selection (files or DSS grids) of one settings level. Its
 * menu opens the TIN data selection dialog; its children, one per selected data set, show the TIN
 * header in the Properties window, where the image begin and end times can be edited.
 */
public class TinFilesAggregateNode extends AbstractNode {

    /**
     * The level shown. The display name and the actions read it again on each use, so they reflect
     * its current selection.
     */
    ICommonWorkspaceSettings _commonSettings;
    /**
     * Word used in the label of the inherit action. It is set only for a level that owns its
     * selection and whose parent is a session or the workstation manager. Otherwise it stays null
     * and the label has no "from" part.
     */
    String _parentParentType = null;

    public TinFilesAggregateNode(ICommonWorkspaceSettings commonSettings) {
        super(new TinFilesAggregateNodeContainer(commonSettings));
        _commonSettings = commonSettings;
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/lightning.png");

        // Decided once, in the constructor, from the level's state at that moment.
        if (!_commonSettings.isTinFileSelectionSettingsCacheInherited()) {
            ICommonWorkspaceSettings parent = _commonSettings.getParent();
            if (parent instanceof IWorkSession) {
                _parentParentType = "Session";
            } else if (parent instanceof IWorkstationManager) {
                _parentParentType = "WorkStation";
            }
        }
    }

    /**
     * Rebuilt on every call. Bold marks a level whose TIN data selection is its own.
     */
    @Override
    public String getHtmlDisplayName() {
        // Example: an owned selection of 3 data sets gives "<b>3 TIN data sets selected</b>", and
        // an inherited selection of 1 gives "1 TIN data set selected".
        StringBuilder sb = new StringBuilder();
        if (!_commonSettings.isTinFileSelectionSettingsCacheInherited()) {
            sb.append("<b>");
            // The tooltip and the icon are set here as side effects, so they are updated each time
            // the tree asks for the name.
            setShortDescription("TIN data selection used for descendant levels");
        } else {
            setShortDescription("TIN data selection inherited");
        }

        // Counts only the data objects of the active types, which is also what the container uses
        // as child keys.
        int count = _commonSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes().length;
        if (count == 0) {
            sb.append("No TIN data selected.");
            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/exclamation.png");
        } else {
            sb.append(count).append(" TIN data set");
            if (count != 1) {
                sb.append("s");
            }
            sb.append(" selected");
            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/lightning.png");
        }

        // The bold tag is closed only if it was opened; by this point the builder always holds
        // more than three characters.
        if (sb.substring(0, 3).equals("<b>")) {
            sb.append("</b>");
        }
        return sb.toString();
    }

    @Override
    public Action getPreferredAction() {
        // The default action opens the same selection dialog as the first menu item.
        return new SelectTinData();
    }

    @Override
    public Action[] getActions(boolean context) {
        // New action objects are made on every call, so the enabled state of UseParentTinData
        // reflects the level at the moment the menu is built.
        return new Action[]{
                    new SelectTinData(),
                    new RefreshTinAction(_commonSettings),
                    new UseParentTinData()
                };
    }

    protected class SelectTinData extends AbstractAction {

        public SelectTinData() {
            super("Select TIN Data...");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The activated window is used only to find the dialog's owner and as the parent of
            // the error message.
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try {
                // Declining the inheritance question returns before the dialog opens, leaving the
                // selection as it was.
                if (!NodeHelper.checkInheritance(_commonSettings, IWorkstationManager.ASKTINFILESINHERITANCEQUESTION)) {
                    return;
                }

                // The dialog edits a copy, so Cancel leaves the stored selection unchanged.
                TinFileSelectionDialog dlg = new TinFileSelectionDialog(SwingUtilities.windowForComponent(tc), true,
                        _commonSettings.getTinFileSelectionSettingsCache());
                dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
                dlg.setVisible(true);

                // Any other exit, such as Cancel or closing the dialog, throws away the dialog's
                // copy.
                if (dlg.getExitOption() == JOptionPane.OK_OPTION) {
                    TinFileSelectionSettingsCache tfsc = dlg.getTinFileSelectionSettingsCache();
                    // An inherited selection was copied under the parent's preferences node; this
                    // level gets its own copy under its own node.
                    if (tfsc.getParent() != _commonSettings) {
                        tfsc = new TinFileSelectionSettingsCache(_commonSettings, tfsc);
                    }
                    // Storing the cache on the level makes the selection the level's own. The
                    // children are not touched here.
                    _commonSettings.setTinFileSelectionSettingsCache(tfsc);
                }
            } catch (Exception exception) {
                // Failures from the question, the dialog or the store are shown to the user and
                // are not passed out of the action.
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to select TIN data for display:"
                        + exception.getMessage(), "Error Selecting TIN Data", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class UseParentTinData extends AbstractAction {

        public UseParentTinData() {
            super("Inherit TIN data" + (_parentParentType == null ? "" : " from " + _parentParentType));
            // Disabled when there is nothing to undo: either the level already inherits, or it has
            // no parent.
            setEnabled(!_commonSettings.isTinFileSelectionSettingsCacheInherited() && _commonSettings.getParent() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try {
                // Null drops this level's own selection so that it inherits again.
                _commonSettings.setTinFileSelectionSettingsCache(null);
            } catch (Exception exception) {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting settings:"
                        + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * One child per selected data set. The keys follow the selection of the settings level.
     */
    static class TinFilesAggregateNodeContainer extends Children.Keys<Object> implements PropertyChangeListener {

        private final ICommonWorkspaceSettings _workspaceSettings;

        TinFilesAggregateNodeContainer(ICommonWorkspaceSettings workspaceSettings) {
            _workspaceSettings = workspaceSettings;
            // Registered once, at construction, so later selection changes reach the container
            // whether or not the children have been shown yet.
            _workspaceSettings.addWeakPropertyChangeListener(this);
        }

        @Override
        protected void addNotify() {
            // Keys are loaded when the children are first needed, one key per data object. On
            // later setKeys calls, keys that are still present keep their existing nodes.
            setKeys(_workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes());
        }

        @Override
        protected Node[] createNodes(Object key) {
            // The key is the data object itself, which may be a File, a path String or some other
            // object.
            return new Node[]{new TinFileNode(key)};
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events with any other property name are ignored.
            if (evt.getPropertyName().equals("tinfileselectionsettingscachechanged")) {
                // Renaming the parent makes the tree draw its summary again.
                Node node = getNode();
                if (node != null) {
                    node.setName("");
                }
                setKeys(_workspaceSettings.getTinFileSelectionSettingsCache().getResultantDataObjectsForActiveTypes());
            }
        }
    }

    /**
     * One TIN data set. Its properties are the TIN header's metadata and the image begin and end
     * times, which are written back to the data set when edited.
     */
    static class TinFileNode extends AbstractNode {

        private final Object _dataObject;

        TinFileNode(Object dataObject) {
            super(Children.LEAF);
            _dataObject = dataObject;
            // Example: a File or the path string "dir/a.tin" is shown as "a.tin", with the full
            // value as the tooltip; any other object is shown through its String.valueOf.
            String name = (dataObject instanceof File) ? ((File) dataObject).getName()
                    : (dataObject instanceof String) ? new File((String) dataObject).getName() : String.valueOf(dataObject);
            setDisplayName(name);
            setShortDescription(String.valueOf(dataObject));
            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
        }

        @Override
        protected Sheet createSheet() {
            Sheet sheet = Sheet.createDefault();
            ITINMetaData tinHeader = null;
            try {
                // The header is read again every time the sheet is built, so the sheet shows what
                // is currently stored in the data set.
                tinHeader = TINFactory.readTINHeader(null, _dataObject);
            } catch (Exception exception) {
                // Unreadable header: the sheet says the properties are unavailable.
            }
            WorkspaceSettingsPropertySet.populateTinFilePropertySet(tinHeader, sheet);
            // The two date properties are added only when a header was read, because editing them
            // writes into that header. The final boolean selects the begin time (true) or the end
            // time (false).
            if (tinHeader != null) {
                Sheet.Set set = sheet.get(Sheet.PROPERTIES);
                set.put(new WorkspaceSettingsPropertySet.RWTinHeaderDateProp("begtime", "Image begin time",
                        "Begin time of the image, written to the TIN header", tinHeader, true));
                set.put(new WorkspaceSettingsPropertySet.RWTinHeaderDateProp("endtime", "Image end time",
                        "End time of the image, written to the TIN header", tinHeader, false));
            }
            return sheet;
        }
    }
}
