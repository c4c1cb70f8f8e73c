/*
 * Menu action that asks the common workspace settings to fire a zoom-to-map event for one map.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.IGeoData;

public class ZoomToMap extends AbstractAction {

    ICommonWorkspaceSettings _commonSettings;
    IGeoData _map;

    public ZoomToMap(ICommonWorkspaceSettings commonSettings, String menuText, IGeoData map) {
        super(menuText);
        _map = map;
        _commonSettings = commonSettings;
        // The enabled state is taken from the map once, at construction, and this class never
        // updates it afterwards.
        setEnabled(map.isActive());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        _commonSettings.fireZoomToMapEvent(_map);
    }
}
