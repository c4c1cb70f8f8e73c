package org.gartarex.mpvtnb.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtutil.interfaces.IGeoData;

/**
 * Action to remove a map container from a given workstation settings object, activate the map container/selected data objects, or deactive the map container/selected data objects
 */
public class MapContainerModifyAction extends AbstractAction
{
    /**
     * The type of action to perform
     */
    public static enum ActionType
    {
        /**
         * Remove map container/selected items from the workstation settings
         */
        Remove,
        /**
         * Deactivate map container/selected data objects in the workstation settings
         */
        Deactivate,
        /**
         * Activate map container/selected data objects in the workstation settings
         */
        Activate
    }

    /**
     * The map layer type to modify/action.
     */
    public static enum MapLayerType
    {
        /**
         * Items in the map's border (parent) layer is affected by the action
         */
        Border,
        /**
         * Items in the map's polygon (child) layer is affected by the action
         */
        Polygon,
        /**
         * Items in both the map's border (parent) and polygon (child) layer is affected by the action
         */
        Both
    }

    // action to perform and the layer(s) it applies to
    private ActionType _actionType;
    private MapLayerType _layerTypeToModify;
    // settings to modify
    private ICommonWorkspaceSettings _settings;

    // the map container name of items to change
    private String _mapContainerName;
    
    /**
     * Create a new action for modifying a given workstation settings object
     * @param actionType the {@link ActionType} to perform on items.
     * @param layerTypeToModify the {@link MapLayerType} to performe the {@link ActionType} against
     * @param settings the workstation settings to modify
     * @param mapContainerName the container name of items to be modified
     */
    public MapContainerModifyAction(ActionType actionType, MapLayerType layerTypeToModify, ICommonWorkspaceSettings settings, String mapContainerName)
    {
        // The menu text is the constant name, e.g. "Remove map container".
        super(actionType.toString() + " map container");
        _actionType = actionType;
        _layerTypeToModify = layerTypeToModify;
        _settings = settings;
        _mapContainerName = mapContainerName;
    }

    /**
     * Modifies the workstation settings object to remove, activate or deactivate items of the map container in the selected layer(s).
     * Generates correct property changed events so that the item listening for the change can update itself
     * @param e the triggering event
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {
        // gather all items in the specified layer(s) to act on
        ArrayList<IGeoData> filesToActOn = new ArrayList<>();
        
        // With Both, this border block runs first and then the polygon block, and each fires its
        // own change event.
        if(_layerTypeToModify == MapLayerType.Border || _layerTypeToModify == MapLayerType.Both)
        {
            List<IGeoData> files = _settings.getBordersAndLayers();
            for(IGeoData g: files)
            {
                // Matching is by exact, case-sensitive display name. Items whose display name is
                // null never match.
                if(_mapContainerName.equals(g.getMapContainerDisplayName()))
                    filesToActOn.add(g);
            }

            // When nothing matches, no item changes and no event is fired.
            if(filesToActOn.isEmpty() == false)
            {
                for(IGeoData g: filesToActOn)
                {
                    if(_actionType == ActionType.Remove)
                    {
                        // Removes every occurrence, duplicates included, from the list the
                        // settings returned. That list is then passed back through the setter,
                        // once per matched item.
                        while(files.remove(g) == true)
                            ;
                        _settings.setBordersAndLayers(files);
                    }
                    else
                    {
                        if(_actionType == ActionType.Activate)
                        {
                            g.setActive(true);
                        }
                        else
                        {
                            if(_actionType == ActionType.Deactivate)
                            {
                                g.setActive(false);
                            }
                        }
                    }
                }

                // Fired once after all matches are changed, so listeners refresh once for this
                // layer.
                _settings.fireBordersAndLayersPropertyChangedEvent();
            }
        }
    
        if(_layerTypeToModify == MapLayerType.Polygon|| _layerTypeToModify == MapLayerType.Both)
        {
            List<IGeoData> files = _settings.getBasinAverageBordersAndLayers();
            // The match list is reused from the border block, so it is cleared first. Otherwise
            // border matches would be acted on again here.
            filesToActOn.clear();
            for(IGeoData g: files)
            {
                if(_mapContainerName.equals(g.getMapContainerDisplayName()))
                    filesToActOn.add(g);
            }

            if(filesToActOn.isEmpty() == false)
            {
                for(IGeoData g: filesToActOn)
                {
                    if(_actionType == ActionType.Remove)
                    {
                        while(files.remove(g) == true);
                        // Same rule as the border layer: every occurrence is removed, and the
                        // setter is called once per matched item.
                        _settings.setBasinAverageBordersAndLayers(files);
                    }
                    else
                    {
                        if(_actionType == ActionType.Activate)
                        {
                            g.setActive(true);
                        }
                        else
                        {
                            if(_actionType == ActionType.Deactivate)
                            {
                                g.setActive(false);
                            }
                        }
                    }
                }

                // Fired once after all polygon matches are changed.
                _settings.fireBasinAverageBordersAndLayersPropertyChangedEvent();
            }
        }
    }
}
