/*
 * Listens for an action event and deletes a fixed set of TIN points from a map panel's TIN through
 * the panel's editor, then marks the map stale and repaints it.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ITINPoint;

public class DeletePointsAction implements ActionListener {

    MapPanel _mapPanel;
    List<ITINPoint> _pnts;


    public DeletePointsAction(MapPanel mapPanel, ITINPoint pnt)
    {
        _mapPanel = mapPanel;
        _pnts = new ArrayList<ITINPoint>();
        _pnts.add(pnt);
    }

    public DeletePointsAction(MapPanel mapPanel, List<ITINPoint> pnts )
    {
        _mapPanel = mapPanel;
        // The list is kept by reference, so later changes by the caller alter which points get
        // deleted.
        _pnts = pnts;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            TinEditor tinEditor = _mapPanel.getTinEditor();
            if (tinEditor != null) {
                // Point positions are interpreted through the panel's coordinate converter; basin
                // polygons are invalidated only when an edit actually ran.
                tinEditor.deletePoints(_pnts, _mapPanel.getCoordinateConverter());
                _mapPanel.invalidateBasinPolygons();
            }
            // The map is invalidated and repainted even when the panel has no editor.
            _mapPanel.invalidateMap();
            _mapPanel.repaint();
        } catch (Exception ex) {
            final int i = 10;
        }
    }

}
