package org.gartarex.mpvtgui.prefs.palette;

/**
 * Interface to accessing palette packages.
 * 
 */
public interface IPaletteManager {
    /**
     * Clone the palette manager.
     * @param includeChanges - flag if include changes
     * @return cloned instance
     */
    public IPaletteManager clone(boolean includeChanges);
    
    /**
     * Gets the list of available palettes, sorted in alphabetical order.
     * 
     * @return the palette name list
     */
    public String[] getPaletteNames();

    /**
     * Set the preferred palette.
     * 
     * @param paletteName palette name to set
     * @return the previous palette name
     * @throws Exception if prefs file cannot be updated (or some other
     *             properties layer could not be updated)
     */
    public String setPreferredPalette(String paletteName) throws Exception;

    /**
     * Gets the preferred palette.
     * 
     * @return the preferred palette
     * @throws Exception if preference file cannot be read
     */
    public IPaletteDefinition getPreferredPalette() throws Exception;

    /**
     * Gets the palette specified by the palette name.
     * 
     * @param paletteName palette name
     * @return the palette
     * @throws Exception if palette was not found
     */
    public IPaletteDefinition getPalette(String paletteName)
            throws Exception;

    /**
     * Clones the palette specified by the palette name and returns the clone.
     * If newName is not null, then the palette definition name will be updated
     * to the new name.
     * 
     * @param paletteName palette name
     * @param newName name for the cloned palette
     * @return the palette
     * @throws Exception if palette was not found
     */
    public IPaletteDefinition clonePalette(String paletteName, String newName)
            throws Exception;

    /**
     * Refreshes the set of palettes known locally with a set of local
     * palettes retrieved from the cache, if no changes are pending.
     * 
     * @param force whether to perform a refresh even if there are local changes
     *            pending
     */
    public void refreshPalettesFromCache(boolean force);

    /**
     * Updates the palette preferences.
     * 
     * @param save flag to save updates to preferences
     * 
     * @throws Exception if prefs cannot be written
     */
    public void updatePrefs(boolean save) throws Exception;

    /**
     * Removes the specified palette from the palette list.
     * 
     * @param paletteName palette name
     * @throws Exception if palette was not found
     */
    public void deletePalette(String paletteName) throws Exception;

    /**
     * Add the palette definition to this palette manager.
     * 
     * @param pDef the palette definition to add
     * @throws Exception if palette could not be added
     */
    public void addPalette(IPaletteDefinition pDef) throws Exception;

}
