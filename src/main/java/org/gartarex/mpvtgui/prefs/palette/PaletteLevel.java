package org.gartarex.mpvtgui.prefs.palette;

import java.awt.Color;

import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.RmaDrawConst;

/**
 * Object that stores the primary (foreground) and secondary (background) colors and
 * the fill pattern that make up a palette level. Also stores information used in the
 * outlining of a contour.
 */
public class PaletteLevel implements IPaletteLevel {
    private Color _primaryColor = Color.BLACK, _secondaryColor = Color.WHITE;
    private int _fillPattern = 0, _lineWidth = 1;
    /**
     * The default shares the constant array instance rather than a copy of it.
     */
    private float[] _lineType = RmaDrawConst.SOLID_STYLE_PATTERN;
    private boolean _useBackgroundForLine = false;
    private boolean _levelChanged = false;

    /**
     * Create an empty palette level. Used when we need to define a palette level
     * and then fill in the contents a bit later
     */
    public PaletteLevel() {
        super();
    }

    /**
     * Create a palette level and set the contents to the values provided
     */
    public PaletteLevel(final Color secondaryColor, final Color primaryColor, final int fillPattern, final int lineWidth, final float[] lineType, final boolean useBackgroundForLine) {
        super();

        _primaryColor = primaryColor;
        _secondaryColor = secondaryColor;
        _fillPattern = fillPattern;
        _lineWidth = lineWidth;
        _lineType = lineType;
        _useBackgroundForLine = useBackgroundForLine;
    }

    /**
     * Clone the provided palette level and create a new copy of it.
     */
    public PaletteLevel(final PaletteLevel objectToClone) {
        super();

        // Colors are shared by reference; only the line-type array is copied.
        _primaryColor = objectToClone._primaryColor;
        _secondaryColor = objectToClone._secondaryColor;

        _fillPattern = objectToClone._fillPattern;
        _lineWidth = objectToClone._lineWidth;

        // we clone it to avoid a reference to an object that is part of another list
        _lineType = objectToClone._lineType == null ? null : objectToClone._lineType.clone();
        _useBackgroundForLine = objectToClone._useBackgroundForLine;
    }

    /**
     * Create a palette level from the provided definition. The primary purpose of this
     * method is to take a string residing in the preferences and turn it into a palette
     * level definition.
     * 
     * @throws Exception
     *            for any number of problems decoding the def passed in.
     */
    public PaletteLevel(final String def) throws Exception {
        // Strips the parentheses so a single tuple can be read from index 0.
        this(PrefsHelper.PropertySplit(def.replaceAll("\\(|\\)", ""), ","), 0);
    }

    /**
     * 
     * Create a palette level from the provided array elements. The primary purpose
     * of this method is to take a string that has been decoded and split into 6-element
     * tuples and place it into the palette level.
     * 
     * @param def
     *            the array of elements containing multiple level definitions that
     *            have have been decoded into string elements.
     * @param startIdxForDef
     *            the index into the array where this level's definition begins.
     * @throws Exception
     *             if not all elements for this level exist, or
     *             if one or more of the elements contain invalid data.
     */
    public PaletteLevel(final String[] def, final int startIdxForDef) throws Exception {
        super();

        // Needs six fields from the start index; fields beyond those six are left for the next
        // level.
        if (def.length < startIdxForDef + 6)
            throw new Exception("The definition for this palette level is incomplete. " +
                                        "Not enough array elements left ot decode.");

        _primaryColor = PrefsHelper.ParseColor(def[startIdxForDef]);
        _secondaryColor = PrefsHelper.ParseColor(def[startIdxForDef + 1]);
        // The fill field may be a pattern name known to RmaDrawConst or a plain integer. When the
        // name lookup gives an index outside BRUSH_NAMES, the field is parsed as an integer. A
        // field that is neither throws NumberFormatException from parseInt.
        _fillPattern = RmaDrawConst.lookupFillPattern(def[startIdxForDef + 2]);
        if ((_fillPattern < 0) || (_fillPattern > (RmaDrawConst.BRUSH_NAMES.length - 1)))
            _fillPattern = Integer.parseInt(def[startIdxForDef + 2]);

        // Width must be a plain integer; parseInt throws otherwise.
        _lineWidth = Integer.parseInt(def[startIdxForDef + 3]);
        _lineType = PrefsHelper.ParseLineStyle(def[startIdxForDef + 4]);
        _useBackgroundForLine = PrefsHelper.ParseBooleanLax(def[startIdxForDef + 5]);
    }

    /**
     * Convert the values contained in the palette level to a string representation
     * that can be easily saved and/or restored into another object.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        // Field order matches the array constructor: primary, secondary, fill, width, line style,
        // background flag.
        sb.append('(').append(PrefsHelper.ColorAsString(_primaryColor)).append(',');
        sb.append(PrefsHelper.ColorAsString(_secondaryColor)).append(',');
        // Writes the pattern name when one exists, otherwise the number; these are the two forms
        // the decoder accepts.
        String fill = RmaDrawConst.lookupFillPatternName(_fillPattern);
        if (fill == null) fill = Integer.toString(_fillPattern);
        sb.append(fill).append(',');
        sb.append(_lineWidth).append(',');
        sb.append(PrefsHelper.LineStyleAsString(_lineType)).append(',');
        sb.append(Boolean.toString(_useBackgroundForLine));
        sb.append(')');
        return sb.toString();
    }

    /**
     * Get the fill pattern
     */
    @Override
    public int getFillPattern() {
        return _fillPattern;
    }

    /**
     * Set the fill pattern
     */
    @Override
    public void setFillPattern(final int fillPattern) {
        if (_fillPattern != fillPattern) _levelChanged = true;
        _fillPattern = fillPattern;
    }

    /**
     * Clone the palette level.
     */
    @Override
    public IPaletteLevel clone() {
        // The copy constructor clones the line-type array, so the copy and this level hold
        // separate arrays.
        final IPaletteLevel level = new PaletteLevel(this);
        _levelChanged = true;

        return level;
    }


    /**
     * Get the line style (the pattern for the dashes and gaps in a dashed line)
     */
    @Override
    public float[] getLineType() {
        return _lineType;
    }

    /**
     * Set the line style (the pattern for the dashes and gaps in a dashed line)
     */
    @Override
    public void setLineType(final float[] lineType) {
        // Compared by content, but the caller's array is stored as is, not copied.
        if (!PrefsHelper.areLinesEqual(_lineType, lineType))
            _levelChanged = true;
        _lineType = lineType;
    }

    /**
     * Get the line width instruction. Used in the drawing of various lines and shapes.
     */
    @Override
    public int getLineWidth() {
        return _lineWidth;
    }

    /**
     * Set the line width instruction. Used in the drawing of various lines and shapes.
     */
    @Override
    public void setLineWidth(final int lineWidth) {
        if (_lineWidth != lineWidth)
            _levelChanged = true;
        _lineWidth = lineWidth;
    }

    /**
     * Set the flag to specify if we should use the secondary (background) color when
     * drawing a line.
     */
    @Override
    public void useBackgroundForLine(final boolean useBackgroundForLine) {
        if (_useBackgroundForLine != useBackgroundForLine)
            _levelChanged = true;
        _useBackgroundForLine = useBackgroundForLine;
    }

    /**
     * Check the flag that specifies if we should use the secondary (background) color
     * when drawing a line.
     */
    @Override
    public boolean isBackgroundUsedForLine() {
        return _useBackgroundForLine;
    }

    @Override
    public Color getPrimaryColor() {
        return getPrimaryColor(false);
    }

    @Override
    public Color getPrimaryColor(final boolean ignoreAlpha) {
        // Builds a new Color on each call. With ignoreAlpha the alpha bits are dropped and the
        // result is fully opaque.
        return new Color(_primaryColor.getRGB(), !ignoreAlpha);
    }

    @Override
    public Color getSecondaryColor() {
        return getSecondaryColor(false);
    }

    @Override
    public Color getSecondaryColor(final boolean ignoreAlpha) {
        return new Color(_secondaryColor.getRGB(), !ignoreAlpha);
    }

    @Override
    public void setPrimaryColor(final Color color) {
        // Compares references, so a different Color instance with the same value still flags the
        // level changed.
        if (_primaryColor != color)
            _levelChanged = true;
        _primaryColor = color;
    }

    @Override
    public void setSecondaryColor(final Color color) {
        if (_secondaryColor != color)
            _levelChanged = true;
        _secondaryColor = color;
    }

    /**
     * Check to see if this entry has changed since it was last saved.
     */
    @Override
    public boolean isLevelChanged() {
        return _levelChanged;
    }

    /**
     * Set or clear the change indicator for this palette level object.
     */
    @Override
    public void setLevelChanged(final boolean levelChanged) {
        _levelChanged = levelChanged;
    }

}
