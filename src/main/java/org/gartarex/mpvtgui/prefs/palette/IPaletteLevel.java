package org.gartarex.mpvtgui.prefs.palette;

import java.awt.Color;

/**
 * Interface defining the basic functionality expected of any attribute level
 * within a palette definition.
 * 
 */
public interface IPaletteLevel {

    /**
     * Get the fill pattern for the given the level. In the legend, the line
     * color is used with the fill pattern to fill in the polygon symbol fill
     * pattern.
     * 
     * @return the fill pattern
     */
    public int getFillPattern();

    /**
     * Sets the fill pattern for the given level.
     * 
     * @param fillPattern the fillPattern to set
     */
    public void setFillPattern(int fillPattern);

    /**
     * Get the line weight, which is usually an integer from 1-9
     * 
     * @return the lineWeight
     */
    public int getLineWidth();

    /**
     * Sets the line weight for the given level.
     * 
     * @param lineWidth the line weight to set
     */
    public void setLineWidth(int lineWidth);

    /**
     * Get the line type representation in float array form.
     * 
     * @return the lineType
     */
    public float[] getLineType();

    /**
     * Sets lineType style for the given level.
     * 
     * @param lineType the lineType to set
     */
    public void setLineType(float[] lineType);

    /**
     * Make a deep clone of the palette level.
     * 
     * @return the IPaletteLevel clone
     */
    public IPaletteLevel clone();

    /**
     * Flag to use the line background to draw the outline around the inside of
     * the polygon. This flag applies only to the creation on contours, and when  
     * the contours are shaded, and when the shading consistuent is itself enabled.
     * 
     * @param useBackground whether or not to use the line background.
     */
    public void useBackgroundForLine(boolean useBackground);

    /**
     * Determine if the line background drawn is to be the same as the
     * line color.
     * 
     * @return boolean true if the line background color is to be used.
     */
    public boolean isBackgroundUsedForLine();
    
    /**
     * Gets the line color.
     * 
     * @return the primary color (line color)
     */
    public Color getPrimaryColor ();

    /**
     * Gets the line color.
     * 
     * @param useTransparency indicates to use the alpha transparency values for
     *            use in the canvas; set to false to keep transparency values
     *            for display in palette editors
     * @return the primary color (line color)
     */
    public Color getPrimaryColor (boolean useTransparency);
  
    /**
     * Sets the line color.
     * 
     * @param primaryColor color to set
     */
    public void setPrimaryColor (Color primaryColor);

    /**
     * Gets the fill color.
     * 
     * @return the secondary color (fill color)
     */
    public Color getSecondaryColor ();

    /**
     * Gets the fill color.
     * 
     * @param useTransparency indicates to use the alpha transparency values; 
     *            set to false to keep transparency values
     *            for display in palette editors
     * 
     * @return the secondary color (fill color)
     */
    public Color getSecondaryColor (boolean useTransparency);
  
    /**
     * Sets the fill color.
     * 
     * @param secondaryColor color to set
     */
    public void setSecondaryColor (Color secondaryColor);

    /**
     * Determine if the level definition has changed.
     * 
     * @return true if the level definition has changed; false otherwise
     */
    public boolean isLevelChanged();

    /**
     * Set the levelChanged flag with the indicated value being true or false.
     * 
     * @param levelChanged true if the level has changed; false otherwise
     */
    public void setLevelChanged(boolean levelChanged);

}
