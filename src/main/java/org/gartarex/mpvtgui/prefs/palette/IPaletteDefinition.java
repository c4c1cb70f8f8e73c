package org.gartarex.mpvtgui.prefs.palette;

import java.util.ArrayList;

/**
 * Interface defining the basic functionality expected of any palette
 * definition.
 * 
 */

public interface IPaletteDefinition {

    /**
     * Gets the palette name.
     * 
     * @return palette name
     */
    public String getPaletteName();

    /**
     * Sets the palette name, for preference hierarchy or other name changes.
     * 
     * @param paletteName the palette name to set
     */
    public void setPaletteName(String paletteName);

    /**
     * Create a clone of the definition with the specified name.
     * 
     * @param newName new name for the palette definition.
     * @return palette definition clone
     */
    public IPaletteDefinition clone(String newName);

    /**
     * Get the changed flag
     * 
     * @return changed flag 
     */
    public boolean isChanged();

    /**
     * Set the changed flag
     * 
     * @param changed flag to set
     */
    public void setChanged(boolean changed);

    /**
     * Get palette level specified by index
     * 
     * @param index level index
     * @return palette level definition.
     */
    public IPaletteLevel getPaletteLevel(int index);

    /**
     * Remove palette level
     * 
     * @param index level to be removed
     * @return true if value removed false otherwise
     */
    public boolean removePaletteLevel(int index);

    /**
     * Add the specified palette level at the level specified by the index
     * position.
     * 
     * @param index level index
     * @param paletteLevel the palette level to add
     * @return true if value added false otherwise
     */
    public boolean addPaletteLevel(int index, IPaletteLevel paletteLevel);

    /**
     * Gets the list of palette levels.
     * 
     * @return the palette levels
     */
    public ArrayList<IPaletteLevel> getPaletteLevels();

    /**
     * Get flag for using the full palette or just the defined palette for non
     * shaded contours.
     * 
     * @return true for full palette, false if just use defined palette for non
     *         shaded contours
     */
    public boolean getUseFullPaletteForContouring();

    /**
     * Set flag to use the full palette or just the defined palette for non
     * shaded contours.
     * 
     * @param useFullPalette true for full palette, false if just use defined
     *            palette for non shaded contours
     */
    public void setUseFullPaletteForContouring(boolean useFullPalette);

    /**
     * Flag to shade (true) or not shade (false) contours.
     * 
     * @param contoursShaded true to shade, false otherwise
     */
    public void enableContourShading(boolean contoursShaded);

    /**
     * Determine if the contours should be shaded.
     * 
     * @return true to shade contours, false otherwise
     */
    public boolean areContoursShaded();

    /**
     * Flag to outline (true) or not outline (false) contours.
     * 
     * @param contoursOutlined true to outline, false otherwise
     */
    public void enableContourOutlining(boolean contoursOutlined);

    /**
     * Determine if the contours should be outlined.
     * 
     * @return true to outline contours, false otherwise
     */
    public boolean areContoursOutlined();

    /**
     * Determine if the contour line outline should receive the full color with
     * transparency or without transparency.
     * 
     * @param noTransparency true for full color, no transparency; false for
     *            partial transparency, if the color has transparency
     */
    public void ignoreTransparencyForOutline(boolean noTransparency);

    /**
     * Determine if the contour line outline should receive the full color with
     * no transparency or not.
     * 
     * @return true for full color, no transparency; false for partial
     *         transparency, if the color has transparency
     */
    public boolean isTransparencyForOutlineIgnored();

    /**
     * Determine if the Primary color (for enhanced palettes) are consistent
     * across the palette, or must be updated at each level.
     * 
     * @return true if they are consistent, false otherwise
     */
    public boolean isPrimaryColorTransparencyConsistent();

    /**
     * Determine if the Secondary color (for enhanced palettes) are consistent
     * across the palette, or must be updated at each level.
     * 
     * @return true if they are consistent, false otherwise
     */
    public boolean isSecondaryColorTransparencyConsistent();

    /**
     * Determine if the Line style (for enhanced palettes) are consistent
     * across the palette, or must be updated at each level.
     * 
     * @return true if they are consistent, false otherwise
     */
    public boolean isLineStyleConsistent();

    /**
     * Determine if the Line width (for enhanced palettes) are consistent across
     * the palette, or must be updated at each level.
     * 
     * @return true if they are consistent, false otherwise
     */
    public boolean isLineWidthConsistent();

    /**
     * Determine if the line background transparency color (for enhanced
     * palettes) are consistent across the palette, or must be updated at each
     * level.
     * 
     * @return true if they are consistent, false otherwise
     */
    public boolean isLineBackgroundTransparencyConsistent();

    /**
     * Determine if the fill patters (for enhanced palettes) are consistent
     * across the palette, or must be updated at each level.
     * 
     * @return true if they are consistent, false otherwise
     */
    public boolean isFillPatternConsistent();

    /**
     * Determine if the overall palette definition is consistent. Consistency
     * means that the attributes of the palette that define values for all
     * levels are really represented as scalars with the same value across all
     * the levels. By definition, a palette with only one level is considered to
     * be consistent.
     * 
     * @return true if the palette definition is consistent; false otherwise
     *         true also means there are only one or zero levels
     */
    public boolean isPaletteDefinitionConsistent();

    /**
     * Set the value as the primary color's transparency for every palette level
     * 
     * @param transValue the transparency value to set on all the palette levels
     */
    public void setPrimaryColorTransparencyConsistent(int transValue);

    /**
     * Set the value as the secondary color's transparency for every palette
     * level
     * 
     * @param transValue the transparency value to set on all the palette levels
     */
    public void
            setSecondaryColorTransparencyConsistent(int transValue);

    /**
     * Set the value as the line style for every palette level
     * 
     * @param value the line style value to set on all the palette levels
     */
    public void setLineStyleConsistent(int value);

    /**
     * Set the value as the line width for every palette level
     * 
     * @param value the line width value to set on all the palette levels
     */
    public void setLineWidthConsistent(int value);

    /**
     * Set the value as the line background transparency for every palette level
     * 
     * @param value the line background transparency value to set on all the
     *            palette levels
     */
    public void setLineBackgroundTransparencyConsistent(int value);

    /**
     * Set the value as the fill pattern for every palette level
     * 
     * @param value the fill pattern value to set on all the palette levels
     */
    public void setFillPatternConsistent(int value);

    /**
     * Set the value for all consistent palette level attributes.
     * 
     * @param intTransp transparency value that should be set for all consistent
     *            palette level attributes
     */
    public void setPaletteDefinitionConsistent(int intTransp);

}
