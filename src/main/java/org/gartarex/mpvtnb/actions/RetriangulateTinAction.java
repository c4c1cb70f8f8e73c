/*
 * Rebuilds the triangulation of the map panel's current TIN grid and redraws basin polygons and
 * the map, showing a wait cursor meanwhile.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtnb.ui.MapPanel;
import org.gartarex.mpvtutil.interfaces.ITINGrid;

public class RetriangulateTinAction extends AbstractAction
{
	MapPanel _mapPanel;

	public RetriangulateTinAction(MapPanel mapPanel)
	{
		super("Retriangulate TIN");
		_mapPanel = mapPanel;
	}

	@Override
	public boolean isEnabled()
	{
		// Evaluated on each query, so the action is disabled whenever the panel holds no grid.
		return _mapPanel.getTinGrid() != null;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Cursor cursor = _mapPanel.getCursor();
		try
		{
			_mapPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			ITINGrid tinGrid = _mapPanel.getTinGrid();
			if (tinGrid != null)
			{
				// Contigs are rebuilt before triangulating, both with the panel's coordinate
				// converter; cached basin polygons and the map are then invalidated so they are
				// redrawn.
				tinGrid.makeContigs(_mapPanel.getCoordinateConverter());
				tinGrid.triangulate(false, _mapPanel.getCoordinateConverter());
				_mapPanel.invalidateBasinPolygons();
				_mapPanel.invalidateMap();
			}
		}
		catch (Exception ex)
		{
		}
		finally
		{
			// Restores the earlier cursor even when retriangulation throws, since exceptions are
			// swallowed.
			_mapPanel.setCursor(cursor);
		}
	}
}
