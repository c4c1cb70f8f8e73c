package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

import org.gartarex.mpvtbase.geo.io.ShapeFileReader;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.IGeoData;

/**
 * Removes, activates or deactivates the map that matches _map in the border list, the polygon
 * (basin average) list, or both, as set by the layer type.
 */
public class MapModifyAction extends AbstractAction
{
	private ActionType _actionType;
	private MapLayerType _layerTypeToModify;
	private ICommonWorkspaceSettings _settings;
	private IGeoData _map;

	public enum ActionType
	{
		Remove,
		Deactivate,
		Activate
	}

	public enum MapLayerType
	{
		Border,
		Polygon,
		Both
	}

	public MapModifyAction(ActionType actionType, MapLayerType layerTypeToModify, ICommonWorkspaceSettings settings, IGeoData map)
	{
		// The menu name comes from the enum constant, so Remove gives "Remove map".
		super(actionType.toString() + " map");

		_actionType = actionType;
		_layerTypeToModify = layerTypeToModify;
		_settings = settings;
		_map = map;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (_layerTypeToModify == MapLayerType.Border || _layerTypeToModify == MapLayerType.Both)
		{
			List<IGeoData> files = _settings.getBordersAndLayers();
			IGeoData mapToUse = null;
			for (IGeoData g : files)
			{
				// The match uses equalsLaxCheck, and the instance stored in settings is the one
				// changed, not _map itself.
				if (g.equalsLaxCheck(_map))
				{
					mapToUse = g;
					break;
				}
			}

			if (mapToUse != null)
			{
				if (_actionType == ActionType.Remove)
				{
					// ensure we discard any cache associated with the file
					ShapeFileReader.removeMapFromCache(mapToUse);
					// List.remove compares with equals, not equalsLaxCheck, and returns false once
					// no equal element is left, which ends the loop.
					while (files.remove(mapToUse))
						; // remove all references to the file (in case of dups)

					// update settings
					_settings.setBordersAndLayers(files);
				}

				// Remove fires no event in this block; setBordersAndLayers is the only call made
				// for it.
				if (_actionType == ActionType.Activate)
				{
					mapToUse.setActive(true);
					_settings.fireBordersAndLayersPropertyChangedEvent();
				}
				else if (_actionType == ActionType.Deactivate)
				{
					ShapeFileReader.removeMapFromCache(mapToUse); // ensure we discard any cache associated with the file
					mapToUse.setActive(false);
					_settings.fireBordersAndLayersPropertyChangedEvent();
				}
			}
		}

		// This is not an else: with Both, each list is searched and changed on its own, and a map
		// found in only one list changes only that list.
		if (_layerTypeToModify == MapLayerType.Polygon || _layerTypeToModify == MapLayerType.Both)
		{
			List<IGeoData> files = _settings.getBasinAverageBordersAndLayers();
			IGeoData mapToUse = null;
			for (IGeoData g : files)
			{
				if (g.equalsLaxCheck(_map))
				{
					mapToUse = g;
					break;
				}
			}

			if (mapToUse != null)
			{
				if (_actionType == ActionType.Remove)
				{
					// ensure we discard any cache associated with the file
					ShapeFileReader.removeMapFromCache(mapToUse);
					while (files.remove(mapToUse))
						; // remove all references to the file (in case of dups)

					// update settings
					_settings.setBasinAverageBordersAndLayers(files);
				}

				if (_actionType == ActionType.Activate)
				{
					mapToUse.setActive(true);
					_settings.fireBasinAverageBordersAndLayersPropertyChangedEvent();
				}
				else if (_actionType == ActionType.Deactivate)
				{
					ShapeFileReader.removeMapFromCache(mapToUse); // ensure we discard any cache associated with the file
					mapToUse.setActive(false);
					_settings.fireBasinAverageBordersAndLayersPropertyChangedEvent();
				}
			}
		}
	}
}
