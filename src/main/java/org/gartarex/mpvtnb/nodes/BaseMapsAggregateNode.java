/*
 * Builds the explorer-tree node that summarises one settings level's border and layer map files
 * and holds the menu actions that edit them. The node's children come from
 * BaseMapsAggregateNodeContainer, and every action reads and writes the same
 * ICommonWorkspaceSettings kept in _commonSettings. The select and order actions first call
 * NodeHelper.checkInheritance and stop if it returns false. The two inherit actions pass null to
 * the matching setter. The container rebuilds the children when the settings fire a
 * bordersandlayerschanged event, and views then re-read the label built here.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gartarex.mpvtgui.dialogs.helpers.ObjectOrderingDialog;
import org.gartarex.mpvtgui.dialogs.maplayers.MapObjectsDialog;
import org.gartarex.mpvtgui.prefs.workspace.GeoDataPersister;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.IWorkSession;
import org.gartarex.mpvtgui.prefs.workspace.IWorkstationManager;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.IOrderingSupport;
import org.openide.nodes.AbstractNode;
import org.openide.windows.TopComponent;

public class BaseMapsAggregateNode extends AbstractNode
{
    /**
     * Settings level shown by this node, passed to the child container as well, and read again
     * each time the label is built or an action runs.
     */
    ICommonWorkspaceSettings _commonSettings;
    /**
     * Suffix for the inherit action's text, "Session" or "WorkStation" by the parent's type; it
     * stays null when the maps are inherited, when there is no parent, or when the parent is of
     * another type.
     */
    String _parentParentType = null;

    public BaseMapsAggregateNode(ICommonWorkspaceSettings commonSettings)
    {
        super(new BaseMapsAggregateNodeContainer(commonSettings));
        _commonSettings = commonSettings;
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/camera.png");

        // Computed once here, so the inherit action's text reflects the inheritance state at
        // construction, not at the time the menu is opened.
        if (!_commonSettings.isBordersAndLayersInherited())
        {
            ICommonWorkspaceSettings parent = _commonSettings.getParent();

            if (parent instanceof IWorkSession)
            {
                _parentParentType = "Session";
            }
            else if (parent instanceof IWorkstationManager)
            {
                _parentParentType = "WorkStation";
            }
        }
    }

    @Override
    @SuppressWarnings("element-type-mismatch")
    public String getHtmlDisplayName()
    {
        StringBuilder sb = new StringBuilder();
        if (!_commonSettings.isBordersAndLayersInherited())
        {
            // An opening bold tag marks a level that defines its own maps; it is also the marker
            // tested before returning.
            sb.append("<b>");
            // The tooltip is reset as a side effect of each label request, so it follows the
            // current inheritance state.
            this.setShortDescription("Map information used for descendant levels");
        }
        else
        {
            this.setShortDescription("Map information inherited");
        }

        if (_commonSettings.getBordersAndLayers().isEmpty())
        {
            // With an empty list the label becomes a red warning and the icon switches to an
            // exclamation mark; the other branch puts the layers icon back once files exist.
            sb.append("<font color=\"!#ff0000\">Warning. No map data (shapefiles) specified.</font>");
            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/exclamation.png");
        }
        else
        {
            // Counts the active files; with 5 files of which 3 are active the label reads "3
            // active mapping files (2 inactive)".
            int activeCnt = 0;
            for (IGeoData g : _commonSettings.getBordersAndLayers())
            {
                if (g.isActive())
                {
                    activeCnt++;
                }
            }

            sb.append(activeCnt).append(" active mapping file");  //NOI18N

            // Every count other than 1 takes the plural, zero included: "0 active mapping files".
            if (activeCnt != 1)
            {
                sb.append("s");
            }

            if (activeCnt != _commonSettings.getBordersAndLayers().size())
            {
                sb.append(" (").append(_commonSettings.getBordersAndLayers().size() - activeCnt ).append(" inactive)");
            }

            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
        }

        // Closes the bold tag only when it was opened above; sb always holds at least the three
        // characters compared, because every branch appends text.
        if (sb.substring(0,3).equals("<b>"))
        {
            sb.append("</b>");
        }

        return sb.toString();
    }

    @Override
    public Action[] getActions(boolean context)
    {
        // The null entry shows as a separator in the context menu, setting the attribute action
        // apart from the map actions.
        return new Action[]{
                    new SelectMaps(),
                    new OrderMaps(),
                    new UseParentMapData(),
                    null,
                    new UseParentAttributeSettings()
                };
    }

    protected class SelectMaps extends AbstractAction
    {
        public SelectMaps()
        {
            super("Select Maps...");
        }

        @Override
        @SuppressWarnings("ConvertToStringSwitch")
        public void actionPerformed(ActionEvent e)
        {
            // The activated window is the parent of the dialog and of any error message box.
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try
            {
                // Gives the user a way to back out when this level currently inherits its maps; on
                // false nothing is changed.
                if (!NodeHelper.checkInheritance(_commonSettings, "warnings/askmapfilesinheritancequestion"))  //NOI18N
                {
                    return;
                }

                // The dialog edits a clone, so cancelling leaves the stored list untouched.
                List<IGeoData> cloneList = GeoDataPersister.clone(_commonSettings.getBordersAndLayers());

                MapObjectsDialog dlg = new MapObjectsDialog (SwingUtilities.windowForComponent(tc), true,  //NOI18N
                                                             _commonSettings.getTempfilesLocation(),
                                                             _commonSettings.getMapFilesLocation(),
                                                             cloneList, _commonSettings.getAttributeManager().getPreferredSchema());

                dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
                dlg.setVisible(true);

                if (dlg.getExitOption() == JOptionPane.OK_OPTION)
                {
                    // The search location is saved on OK even when the file list itself ends up
                    // unchanged.
                    _commonSettings.setMapFilesLocation(dlg.getMapInfo().getFileSearchLocation());

                    // Compares the edited clone with the stored list position by position with
                    // equals; the setter runs only if the size or any element differs, so the same
                    // three files in a new order still count as a change.
                    boolean matches = false;
                    if (cloneList.size() == _commonSettings.getBordersAndLayers().size())
                    {
                        matches = true;
                        for (int i = 0; matches && i < cloneList.size(); i++)
                        {
                            if (!cloneList.get(i).equals(_commonSettings.getBordersAndLayers().get(i)))
                            {
                                matches = false;
                            }
                        }
                    }

                    if (!matches)
                    {
                        _commonSettings.setBordersAndLayers(cloneList);
                    }
                }
            }
            catch (Exception exception)
            {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to select maps for display:" +
                                              exception.getMessage(), "Error Selecting Maps", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class OrderMaps extends AbstractAction
    {
        public OrderMaps()
        {
            super("Map ordering/enabling...");
        }

        @Override
        @SuppressWarnings("ConvertToStringSwitch")
        public void actionPerformed(ActionEvent e)
        {
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try
            {
                if (!NodeHelper.checkInheritance(_commonSettings, "warnings/askmapfilesinheritancequestion"))  //NOI18N
                {
                    return;
                }

                // The stored list object is reused: on OK it is cleared, refilled in the dialog's
                // order, and passed back to the setter.
                List<IGeoData> geoList = _commonSettings.getBordersAndLayers();

                ArrayList<IOrderingSupport> orderList = new ArrayList<IOrderingSupport>();

                // Only entries that implement IOrderingSupport go into the dialog, and only those
                // are put back into the list on OK.
                for (IGeoData g : geoList)
                {
                    if (g instanceof IOrderingSupport)
                    {
                        orderList.add((IOrderingSupport)g);
                    }
                }

                ObjectOrderingDialog dlg = new ObjectOrderingDialog(SwingUtilities.windowForComponent(tc),
                                                                    true,
                                                                    "Map Ordering and Enabling",
                                                                    orderList,
                                                                    true);

                dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
                // The dialog receives four captions, which name each move in terms of plotting
                // order.
                dlg.setButtonLabels(new String[]{"Plot First", "Plot Earlier", "Plot Later", "Plot Last"});  //NOI18N
                dlg.setVisible(true);

                if (dlg.getExitOption() == JOptionPane.OK_OPTION)
                {
                    geoList.clear();
                    for (IOrderingSupport g : orderList)
                    {
                        geoList.add((IGeoData)g);
                    }

                    _commonSettings.setBordersAndLayers(geoList);
                }
            }
            catch (Exception exception)
            {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to order maps for display:" +
                                              exception.getMessage(), "Error Selecting Maps", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class UseParentMapData extends AbstractAction
    {
        public UseParentMapData()
        {
            super("Inherit Map data " + (_parentParentType == null ? "" : " from " + _parentParentType));
            // Enabled only when this level holds its own maps and has a parent to inherit from.
            setEnabled(!_commonSettings.isBordersAndLayersInherited() && _commonSettings.getParent() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try
            {
                // Null drops this level's own list; the action's text and enabling rule tie this
                // to taking the parent's maps.
                _commonSettings.setBordersAndLayers(null);
            }
            catch (Exception exception)
            {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting settings:" +
                                              exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class UseParentAttributeSettings extends AbstractAction
    {
        public UseParentAttributeSettings()
        {
            super("Inherit Attribute data from parent");
            // Same enabling rule as the map action, but tested against the attribute schema name.
            setEnabled(!_commonSettings.isAttributeSchemaNameInherited() && _commonSettings.getParent() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try
            {
                // Null clears this level's own schema name in the same way the map data is
                // cleared.
                _commonSettings.setAttributeSchemaName(null);
            }
            catch (Exception exception)
            {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting attribute settings:" +
                                              exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
