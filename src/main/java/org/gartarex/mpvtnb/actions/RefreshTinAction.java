/*
 * Forces the workspace's cached TIN grid to be rebuilt and then redraws the map panel of the same
 * workspace, if one is open. Any exception ends the action silently, which also skips the redraw.
 */
package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtnb.helpers.SessionAndMapPanelHelpers;
import org.gartarex.mpvtnb.ui.MapPanel;

public class RefreshTinAction extends AbstractAction
{
	ICommonWorkspaceSettings _workspaceSettings;

	public RefreshTinAction(ICommonWorkspaceSettings workspaceSettings)
	{
		super("Refresh TIN(s) from datastore");
		_workspaceSettings = workspaceSettings;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Marks cached data stale, permits a refresh and drops the held grid before asking for
			// a grid again, so the following getTinGrid call starts without the old grid.
			_workspaceSettings.getTinFileSelectionSettingsCache().setResultantDataObjectsStale(true);
			_workspaceSettings.getTinFileSelectionSettingsCache().setOkToRefreshResultantDataObjects(true);
			_workspaceSettings.getTinFileSelectionSettingsCache().setTinGrid(null);
			_workspaceSettings.getTinFileSelectionSettingsCache().getTinGrid(true, true, false, false);

			// Matched by parent workspace name and this workspace's name; null when no open panel
			// matches.
			MapPanel mapPanel = SessionAndMapPanelHelpers.findAssociatedMapPanel(_workspaceSettings.getParent().getName(), _workspaceSettings.getName());
			if (mapPanel != null)
			{
				mapPanel.invalidateMap();
			}
		}
		catch (Exception ignored)
		{
		}
	}
}
