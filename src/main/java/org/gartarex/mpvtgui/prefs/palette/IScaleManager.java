package org.gartarex.mpvtgui.prefs.palette;

/**
 * Holds the named scale definitions and marks one as preferred. A clone can keep or drop pending
 * changes. A refresh from the cache is skipped while changes are pending unless forced, and
 * updatePrefs writes the changes out. Lookup, cloning and deletion by name throw when the name is
 * unknown. Reading or setting the preferred scale throws when the preferences cannot be accessed.
 */
public interface IScaleManager {
    /**
     * Clones the manager object, with a flag to copy changes
     * 
     * @param copyChanges - flag to copy changes
     * @return cloned instance
     */
    public IScaleManager clone(boolean copyChanges);

    /**
     * Gets the list of available scales, sorted in alphabetical order.
     * 
     * @return the list of names
     */
    public String[] getScaleNames();

    /**
     * Gets the preferred scale.
     * 
     * @return the preferred scale
     * @throws Exception if preference file cannot be read
     */
    public abstract IScaleDefinition getPreferredScale() throws Exception;

    /**
     * Sets the preferred scale to the new scale name.
     * 
     * @param scaleName the preferred scale
     * @return previous scaleName
     * @throws Exception if prefs file cannot be updated
     */
    public String setPreferredScale(String scaleName) throws Exception;

    /**
     * Gets the scale with the specified name
     * 
     * @param dataUnitName name of the scale
     * @return the scale definition
     * @throws Exception if scale is not found
     */
    public abstract IScaleDefinition getScale(String dataUnitName)
            throws Exception;

    /**
     * Creates a clone of the scale with the specified name and place it in the
     * list as the specified clone scale name.
     * 
     * @param dataUnitName name of the scale
     * @param cloneScaleName name for the cloned scale
     * @return the scale definition
     * @throws Exception if scale is not found
     */
    public abstract IScaleDefinition cloneScale(String dataUnitName,
            String cloneScaleName) throws Exception;

    /**
     * Refreshes the scales from the cache, but only if no pending
     * changes exist, as indicated by a forceFlush flag = false parameter.
     * 
     * @param forceFlush whether to perform flush regardless of pending changes
     *            in the current user interface.
     */
    public abstract void refreshScalesFromCache(boolean forceFlush);

    /**
     * Updates the user preferences.
     * 
     * @param updatePreferences flag for updating the user preference level
     * @throws Exception if update failed
     */
    public abstract void updatePrefs(boolean updatePreferences) throws Exception;

    /**
     * Removes the specified scale from the scale list.
     * 
     * @param paletteName scale name
     * @throws Exception if scale was not found
     */
    public abstract void deleteScale(String paletteName) throws Exception;

    /**
     * Add the scale definition to this scale manager.
     * 
     * @param pDef the scale definition to add
     * @throws Exception if scale could not be added
     */
    public abstract void addScale(IScaleDefinition pDef) throws Exception;

}
