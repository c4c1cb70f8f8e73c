package org.gartarex.mpvtgui.prefs.palette;

/**
 * Interface defining the basic functionality expected of any scale
 * definition.
 * 
 */

public interface IScaleDefinition {

    /**
     * Enumeration for attribute types
     * 
     */
    public enum AttributeType {
        /**
         * Each scale definition's toString writes this constant's name as its first field.
         */
        Linear, Logarithmic, Explicit
    };

    /**
     * Enumeration of potential palette rules in relationship to the
     * number of levels defined in the palette compared to the number of levels
     * that need to be replicated out in the array of return values from the
     * scale definition.
     * 
     */
    public enum PaletteLevelExceedanceRule {
        /**
         * Saved definitions carry the constant name, which is read back with valueOf. Matching is
         * exact, so a renamed constant or a value like "yes" falls back to RecycleColorPalette,
         * the default in both implementations.
         */
        RecycleColorPalette, UseTopPaletteLevelForExceedance, QuitAtTopPaletteLevel;
    }

    /**
     * Get scale type.
     * 
     * @return {@link AttributeType} attribute type enumeration.
     */
    public abstract AttributeType getScaleType();

    /**
     * Gets the scale name.
     * 
     * @return scale name
     */
    public String getScaleName();

    /**
     * Create a clone of the definition with the specified name.
     * 
     * @param newName new name for the scale definition.
     * @return scale definition clone
     */
    public abstract IScaleDefinition clone(String newName);

    /**
     * Get the pending changes flag
     * 
     * @return the value of changes pending flag
     */
    public boolean isChanged();

    /**
     * Set the pending changes flag
     * 
     * @param changed the value to set for pending changed
     */
    public void setChanged(boolean changed);

    /**
     * Get scale to apply - list of double values to define the attribute scale.
     * 
     * @param minValue min data value of the max-min range of scale to return
     * @param maxValue max data value of the max-min range of scale to return
     * @param maxLevelsToReturn max levels to include in the returned value set
     * 
     * @return array of double values defining scale
     */
    public abstract double[] getScale(double minValue, double maxValue,
            int maxLevelsToReturn);

    /**
     * Get the exceedance rule for the scale definition in relationship to the
     * associated color palette.
     * 
     * @return the paletteLevelExceedanceRule
     */
    public abstract PaletteLevelExceedanceRule getPaletteLevelExceedanceRule();

    /**
     * Set the exceedance rule of the scale definition in relationship to the
     * associated color palette.
     * 
     * @param paletteLevelExceedanceRule the paletteLevelExceedanceRule to set
     */
    public abstract void setPaletteLevelExceedanceRule(
            PaletteLevelExceedanceRule paletteLevelExceedanceRule);


}
