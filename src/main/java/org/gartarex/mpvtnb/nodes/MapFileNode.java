/*
 * Leaf tree node for one map file held by a workspace settings object. Its HTML label is bold when
 * that object's borders and layers are not inherited, and grey when the file is inactive.
 * Double-clicking toggles the file's active state, and the context menu offers zoom, toggle and
 * remove, each acting on the file through the settings object.
 */
package org.gartarex.mpvtnb.nodes;

import java.awt.Image;
import java.awt.SystemColor;

import javax.swing.Action;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.actions.MapModifyAction;
import org.gartarex.mpvtnb.actions.ZoomToMap;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;

/**
 * Map file
 */
public class MapFileNode extends AbstractNode {

    static Image CachedImage = null;
    ICommonWorkspaceSettings _commonSettings;
    IGeoData _file;


    MapFileNode(ICommonWorkspaceSettings commonSettings, IGeoData file) {
        super(Children.LEAF);
        _commonSettings = commonSettings;
        _file = file;
        // The tooltip always shows the identifier, even when a map name exists.
        setShortDescription(_file.getMapIdentifier().toString());
        setIconBaseWithExtension("org/gartarex/mpvt/resources/icons/layers.png");
    }

    public String getHtmlDisplayName() {
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");

        if (!_commonSettings.isBordersAndLayersInherited())
            sb.append("<b>");


        if (!this._file.isActive()) {
            sb.append("<font color=\"#");
            // Masking drops the alpha byte so only RGB is written; for example a grey of
            // 0xFF808080 becomes "808080".
            sb.append(Integer.toHexString(SystemColor.textInactiveText.getRGB() & 0x00ffffff));
            sb.append("\">");
        }
        // Falls back to the identifier's text when the file has no map name.
        String mapName = (_file.getMapName() == null ? _file.getMapIdentifier().toString() : _file.getMapName());
        sb.append(mapName);
        sb.append("</html>");
        return sb.toString();
    }

    @Override
    public Action getPreferredAction() {
        // Double-click toggles the file: an active file gets a Deactivate action and an inactive
        // one gets Activate, both on the Border layer type.
        return  new MapModifyAction(_file.isActive() ? MapModifyAction.ActionType.Deactivate : MapModifyAction.ActionType.Activate, MapModifyAction.MapLayerType.Border, _commonSettings, _file);
    }

    /**
    * called when right-clicking on the node.
    */
    public Action[] getActions(boolean context) {
        Action[] actions = new Action[]{
                new ZoomToMap(_commonSettings, "Zoom To This Map", _file),
                new MapModifyAction(_file.isActive() ? MapModifyAction.ActionType.Deactivate : MapModifyAction.ActionType.Activate, MapModifyAction.MapLayerType.Border, _commonSettings, _file),
                new MapModifyAction(MapModifyAction.ActionType.Remove, MapModifyAction.MapLayerType.Border, _commonSettings, _file)};

        return actions;
    }
}
