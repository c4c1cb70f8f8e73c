/*
 * Shows one basin average map file as a leaf in the explorer tree, labelled with its map name or,
 * failing that, its identifier. The node keeps the settings level and the IGeoData it was built
 * from. Its default and context actions are MapModifyAction and ZoomToMap instances made from that
 * pair, and every MapModifyAction uses the Polygon layer type.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.SystemColor;

import javax.swing.Action;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.actions.MapModifyAction;
import org.gartarex.mpvtnb.actions.ZoomToMap;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

public class BasinAverageMapFileNode extends AbstractNode
{
    ICommonWorkspaceSettings _commonSettings;
    IGeoData _file;

    BasinAverageMapFileNode(ICommonWorkspaceSettings commonSettings, IGeoData file)
    {
        super(Children.LEAF);
        this._commonSettings = commonSettings;
        this._file = file;
        // The tooltip is the map identifier, fixed when the node is created.
        this.setShortDescription(_file.getMapIdentifier().toString());
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
    }

    @Override
    public String getHtmlDisplayName()
    {
        StringBuilder sb = new StringBuilder();
        // Bold when this level owns its basin average list rather than inheriting it.
        if (!this._commonSettings.isBasinAverageBordersAndLayersInherited())
        {
            sb.append("<b>");
        }
        if (!_file.isActive())
        {
            // Inactive files take the system inactive-text colour; masking with 0x00FFFFFF drops
            // the alpha byte, so 0xFF808080 gives 808080.
            sb.append("<font color=\"#").// NOI18N
                    append(Integer.toHexString(SystemColor.textInactiveText.getRGB() & 0x00FFFFFF)).
                    append("\">"); // NOI18N
        }

        // Falls back to the identifier when no map name is set.
        String mapName = _file.getMapName() == null ? _file.getMapIdentifier().toString() : _file.getMapName();
        sb.append(mapName);

        return sb.toString();
    }

    @Override
    public Action getPreferredAction()
    {
        // The default action toggles the file: an active file gets Deactivate, an inactive one
        // gets Activate.
        return new MapModifyAction(_file.isActive() ? MapModifyAction.ActionType.Deactivate : MapModifyAction.ActionType.Activate,
                                   MapModifyAction.MapLayerType.Polygon,
                                   this._commonSettings,
                                   this._file);
    }

    @Override
    public Action[] getActions(boolean context)
    {
        // The menu holds zoom, the same toggle as the default action, and removal, and all three
        // work on this file.
        return new Action[]{
                    new ZoomToMap(this._commonSettings, "Zoom To This Map",_file),
                    new MapModifyAction(_file.isActive() ? MapModifyAction.ActionType.Deactivate : MapModifyAction.ActionType.Activate,
                                        MapModifyAction.MapLayerType.Polygon,
                                        this._commonSettings,
                                        this._file),
                    new MapModifyAction(MapModifyAction.ActionType.Remove,
                                        MapModifyAction.MapLayerType.Polygon,
                                        this._commonSettings,
                                        this._file)
                };
    }
}
