/*
 * Zooms the session's maps to the current lat/lon bounds of the map frame stored under the
 * "ViewRainSessionTopComponent" weak property. The bounds are passed to the workspace parent's
 * zoom event, and the action does nothing when that property is missing or is not a
 * MapInternalFrame.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.ui.MapInternalFrame;

public class SyncMaps extends AbstractAction {

    ICommonWorkspaceSettings _workspaceSettings;

    public SyncMaps(ICommonWorkspaceSettings workspaceSettings) {
        super("Sync Session Maps To This");
        _workspaceSettings = workspaceSettings;

        Object o = _workspaceSettings.getWeakProperties().get("ViewRainSessionTopComponent");

        // The enabled state is decided once, at construction, from whether the weak property holds
        // a MapInternalFrame.
        setEnabled(o != null && o instanceof MapInternalFrame);
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {
            Object o = _workspaceSettings.getWeakProperties().get("ViewRainSessionTopComponent");

            if (o == null || o instanceof MapInternalFrame == false) {
                return;
            }

            MapInternalFrame mif = (MapInternalFrame) o;

            mif.getMapPanel().getCurrentLLBounds();

            // The parent settings broadcast the zoom so that other maps follow this frame's
            // bounds; any exception is ignored and nothing is reported.
            _workspaceSettings.getParent()
                    .fireZoomToMapEvent(
                            ((MapInternalFrame) o).getMapPanel().getCurrentLLBounds());
        } catch (Exception ex) {
        }
    }

}
