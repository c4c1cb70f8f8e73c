/*
 * Builds the explorer-tree node that summarises a settings level's basin average map files and
 * holds the menu actions that edit that list. Its children come from
 * BasinAverageMapsAggregateNodeContainer, and every action works on the shared
 * ICommonWorkspaceSettings in _commonSettings through the basin average getters and setters. The
 * select and order actions first call NodeHelper.checkInheritance with the basin warning key and
 * stop on false. The inherit action passes null to the setter. The container rebuilds the children
 * and resets the node's name on the settings' basin average change event, so views re-read the
 * label built here.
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

public class BasinAverageMapsAggregateNode extends AbstractNode
{
    /**
     * Settings level whose basin average list this node shows and every action edits.
     */
    ICommonWorkspaceSettings _commonSettings;
    /**
     * Set to "Session" or "WorkStation" from the parent's type when the list is not inherited;
     * otherwise, or for any other parent type, it stays null and the inherit text gets no suffix.
     */
    String _parentParentType = null;

    public BasinAverageMapsAggregateNode(ICommonWorkspaceSettings commonSettings)
    {
        super(new BasinAverageMapsAggregateNodeContainer(commonSettings));
        _commonSettings = commonSettings;
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/camera.png");

        // Evaluated once at construction, so later inheritance changes do not alter this suffix.
        if (!_commonSettings.isBasinAverageBordersAndLayersInherited())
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
        if (!_commonSettings.isBasinAverageBordersAndLayersInherited())
        {
            // Bold marks a level that defines its own basin average list.
            sb.append("<b>");
            // The tooltip is reset on every label request to match the current inheritance state.
            this.setShortDescription("Map information used for descendant levels");
        }
        else
        {
            this.setShortDescription("Map information inherited");
        }

        if (_commonSettings.getBasinAverageBordersAndLayers().isEmpty())
        {
            // An empty list is reported as plain text and keeps the layers icon; no warning icon
            // is used.
            sb.append("No basin average map data (shapefiles) specified.");
            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
        }
        else
        {
            // Counts the active entries; 4 files with 1 active give "1 active basin average file
            // (3 inactive)".
            int activeCnt = 0;
            for (IGeoData g : _commonSettings.getBasinAverageBordersAndLayers())
            {
                if (g.isActive())
                {
                    activeCnt++;
                }
            }

            sb.append(activeCnt).append(" active basin average file");

            // Any count but 1, zero included, takes the plural.
            if (activeCnt != 1)
            {
                sb.append("s");
            }

            if (activeCnt != _commonSettings.getBasinAverageBordersAndLayers().size())
            {
                sb.append(" (").append(_commonSettings.getBasinAverageBordersAndLayers().size() - activeCnt).append(" inactive)");
            }

            setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
        }

        return sb.toString();
    }

    @Override
    public Action[] getActions(boolean context)
    {
        // Three actions: select, order, and inherit map data; this node has no attribute
        // inheritance entry.
        return new Action[]
                {
                    new SelectMaps(),
                    new OrderMaps(),
                    new UseParentMapData()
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
            // The activated window is the parent of the dialog and of error messages.
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try
            {
                // Uses the basin-specific warning key; a false result leaves the settings as they
                // were.
                if (!NodeHelper.checkInheritance(_commonSettings, "warnings/askbasinmapfilesinheritancequestion"))  //NOI18N
                {
                    return;
                }

                // Editing happens on a clone, so Cancel leaves the stored list alone.
                List<IGeoData> cloneList = GeoDataPersister.clone(_commonSettings.getBasinAverageBordersAndLayers());

                MapObjectsDialog dlg = new MapObjectsDialog(SwingUtilities.windowForComponent(tc),
                        true,
                        _commonSettings.getTempfilesLocation(),
                        _commonSettings.getBasinAverageMapFilesLocation(),
                        cloneList, _commonSettings.getAttributeManager().getPreferredSchema());

                dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
                dlg.setVisible(true);

                if (dlg.getExitOption() == JOptionPane.OK_OPTION)
                {
                    // The basin average search location is kept on OK whether or not the list
                    // changed.
                    _commonSettings.setBasinAverageMapFilesLocation(dlg.getMapInfo().getFileSearchLocation());

                    // Checks element by element in order with equals; only a difference in size or
                    // in some element triggers the setter, so an OK with no edits skips it.
                    boolean matches = false;
                    if (cloneList.size() == _commonSettings.getBasinAverageBordersAndLayers().size())
                    {
                        matches = true;
                        for (int i = 0; matches && i < cloneList.size(); i++)
                        {
                            if (!cloneList.get(i).equals(_commonSettings.getBasinAverageBordersAndLayers().get(i)))
                            {
                                matches = false;
                            }
                        }
                    }

                    if (!matches)
                    {
                        _commonSettings.setBasinAverageBordersAndLayers(cloneList);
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
                if (!NodeHelper.checkInheritance(_commonSettings, "warnings/askbasinmapfilesinheritancequestion"))  //NOI18N
                {
                    return;
                }

                // The live list is taken here; on OK it is cleared, refilled in the dialog's
                // order, and passed to the setter.
                List<IGeoData> geoList = _commonSettings.getBasinAverageBordersAndLayers();
                List<IOrderingSupport> orderList = new ArrayList<>();

                for (IGeoData g : geoList)
                {
                    // Entries that do not implement IOrderingSupport are not shown and are not
                    // re-added on OK.
                    if (g instanceof IOrderingSupport)
                    {
                        orderList.add((IOrderingSupport) g);
                    }
                }

                ObjectOrderingDialog dlg = new ObjectOrderingDialog(SwingUtilities.windowForComponent(tc),
                        true,
                        "Map Ordering and Enabling",
                        orderList,
                        true);

                dlg.setLocationRelativeTo(SwingUtilities.windowForComponent(tc));
                // The captions describe computing order rather than plotting order.
                dlg.setButtonLabels(new String[]
                        {
                            "Compute First", "Compute Earlier", "Compute Later", "Compute Last"
                        });  //NOI18N
                dlg.setVisible(true);

                if (dlg.getExitOption() == JOptionPane.OK_OPTION)
                {
                    geoList.clear();
                    for (IOrderingSupport g : orderList)
                    {
                        geoList.add((IGeoData) g);
                    }

                    _commonSettings.setBasinAverageBordersAndLayers(geoList);
                }
            }
            catch (Exception exception)
            {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to order maps for display:"
                        + exception.getMessage(), "Error Selecting Maps", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    protected class UseParentMapData extends AbstractAction
    {
        public UseParentMapData()
        {
            super("Inherit Map data " + (_parentParentType == null ? "" : " from " + _parentParentType));
            // Enabled only when this level has its own list and a parent exists.
            setEnabled(!_commonSettings.isBasinAverageBordersAndLayersInherited() && _commonSettings.getParent() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            TopComponent tc = TopComponent.getRegistry().getActivated();

            try
            {
                // Null removes this level's own basin average list, and the action's text ties
                // that to inheriting the parent's list.
                _commonSettings.setBasinAverageBordersAndLayers(null);
            }
            catch (Exception exception)
            {
                JOptionPane.showMessageDialog(tc, "An exception occurred while attempting to revert to inheriting settings:" +
                        exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
