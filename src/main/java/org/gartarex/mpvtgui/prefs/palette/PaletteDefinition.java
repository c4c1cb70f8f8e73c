package org.gartarex.mpvtgui.prefs.palette;

import java.awt.Color;
import java.util.ArrayList;

import org.gartarex.mpvtutil.util.PrefsHelper;

/**
 * Object that enables storage and definition of a palette. Palette stored as a
 * collection of PaletteLevel objects. The class also includes other settings used
 * for configuring the contours generated from this data.
 */
public class PaletteDefinition implements IPaletteDefinition {
    /**
     * Layout is four flags, six reserved placeholders, then one parenthesised six-field tuple per
     * level: primary color, secondary color, fill, line width, line style, use-background flag.
     * The parentheses are stripped before splitting.
     */
    public static final String DEFAULTPALETTEDEFINITION = "true, false, true, false," +
                                                          "x,x,x,x,x,x," +	// reserved for future expansion
                                                          "(0x00408000, 0x00ffffff, Solid, 1, solid, false),(0x00666700, " +
                                                          "0x00ffffff, Solid, 1, solid, false),(0x008c4d00, 0x00ffffff, " +
                                                          "Solid, 1, solid, false),(0x00b23400, 0x00ffffff, Solid, 1, " +
                                                          "solid, false),(0x00db2424, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x00b74848, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x00926d6d, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x006e9191, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x0049b6b6, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x0025dada, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x0000ffff, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x0000aaff, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x000055ff, 0x00ffffff, Solid, 1, solid, " +
                                                          "false),(0x000000ff, 0x00ffffff, Solid, 1, solid, false)";

    protected boolean _shadeContours = true;
    /**
     * List position is the level number used by every index-based accessor.
     */
    protected ArrayList<IPaletteLevel> _paletteLevels = new ArrayList<IPaletteLevel>();
    protected String _paletteName = "unknown";
    protected boolean _isChanged = false;
    protected boolean _outlineContours = false;
    // specifies that the alpha value is ignored when determining color band separators
    // e.g. ignore the user defined transparency when computing the areas to shade with various colors
    protected boolean _ignoreTransparencyForOutline = true;
    protected boolean _useFullPaletteForContouring = false;

    /**
     * Default contructor. Create a new palette definition (not decoded from a string).
     */
    public PaletteDefinition() {
        super();
    }

    /**
     * Create a new palette definition (not decoded from a string) and set it's name to
     * the one provided.
     */
    public PaletteDefinition(final String paletteName) {
        super();
        _paletteName = paletteName;
        // A palette created by name starts marked changed, as it has never been saved.
        setChanged(true);
    }

    /**
     * Clone the provided palette definition and create a new copy of it. This is not
     * just a copy of the object reference that is returned, the associated subobjects (
     * palette levels) are cloned as well.
     */
    public PaletteDefinition(final PaletteDefinition paletteDefToClone) {
        // Levels are copied with clone(), so editing the copy does not alter the source's level
        // objects. A copy always starts marked changed.
        super();
        _paletteName = paletteDefToClone._paletteName;
        setChanged(true);
        _shadeContours = paletteDefToClone._shadeContours;
        _outlineContours = paletteDefToClone._outlineContours;
        _ignoreTransparencyForOutline = paletteDefToClone._ignoreTransparencyForOutline;
        _useFullPaletteForContouring = paletteDefToClone._useFullPaletteForContouring;

        for (int i = 0; i < paletteDefToClone._paletteLevels.size(); i++)
            _paletteLevels.add(paletteDefToClone._paletteLevels.get(i).clone());
    }

    /**
     * Create a palette definition based on the provided string. If the string is not
     * decodable, then an exception is thrown with the appropriate error message in it.
     */
    public PaletteDefinition(final String paletteName, final String stringToDecode) throws Exception {
        // remove any parens
        final String trimmed = stringToDecode.replaceAll("\\(|\\)", "");
        String[] sParts;
        // split as comma separated
        sParts = PrefsHelper.PropertySplit(trimmed, ",");
        // Once the parentheses are gone, level tuples are plain consecutive fields that
        // decodePalette walks in steps of six.
        decodePalette(paletteName, sParts);
    }

    /**
     * Create a palette definition based on the provided string. If the string is not
     * decodable, then an exception is thrown with the appropriate error message in it.
     */
    public PaletteDefinition(final String paletteName, final String[] sParts) throws Exception {
        // Expects the same flat field layout the string constructor produces after stripping
        // parentheses and splitting.
        decodePalette(paletteName, sParts);
    }

    /**
     * Helper method that does the heavy lifting in decoding a palette from string elements
     * and storing it into the appropriate properties. Helper method called by other
     * constructors after they decide which flavor of string needs to be decoded.
     */
    private void decodePalette(final String paletteName, final String[] sParts) throws Exception {
        _paletteName = paletteName;
        // 13 is 4 flags plus 6 reserved fields plus at least 3 more; shorter input fails before
        // any flag is read.
        if (sParts.length < 13)
            throw new Exception("Palette definitions must contain fill flag, outline flag, ignore transparency flag, line width " +
                                        "and linestyle specifiers along with 6 reserved fields and " +
                                        "then 1 or more 3-tuple specifiers for the background and foreground colors and " +
                                        "fill pattern for the individual levels.");
        // Flags 0 to 2 are required; a failure parsing them is not caught and ends the decode.
        _shadeContours = PrefsHelper.ParseBooleanLax(sParts[0]);
        _outlineContours = PrefsHelper.ParseBooleanLax(sParts[1]);
        _ignoreTransparencyForOutline = PrefsHelper.ParseBooleanLax(sParts[2]);

        // Field 3 is optional in effect: a parse failure is swallowed and the field keeps its
        // initializer value, false.
        try {
            _useFullPaletteForContouring = PrefsHelper.ParseBooleanLax(sParts[3]);
        } catch (final Exception e) {
            // ignore
        }
        // 4 - 9 are reserved for future expansion

        // now decode the rest of the string to get as many palette levels as are defined in the string
        try {
            // Levels start at field 10 and take six fields each, so the default string yields 14
            // levels from fields 10 to 93. A level is attempted while at least three fields
            // remain. One or two trailing fields are ignored, and three to five make PaletteLevel
            // throw.
            for (int i = 10; i < (sParts.length - 2); i += 6)
                _paletteLevels.add(new PaletteLevel(sParts, i));
        } catch (final Exception ex) {
            // Reports the 1-based number of the failing level (levels already parsed plus one) and
            // keeps the parse error as the cause.
            throw new Exception("The definition for this palette level " + Integer.valueOf(_paletteLevels.size() + 1).toString() + " is in error", ex);
        }
    }

    /**
     * Convert the values contained in the palette object to a string representation
     * that can be easily saved and/or restored into another object.
     */
    @Override
    public String toString() {
        // Fields are written in the order decodePalette reads them. The six "reserved" words fill
        // fields 4 to 9, which the decoder skips.
        final StringBuilder sb = new StringBuilder();

        // create fixed elements first
        sb.append(_shadeContours).append(',');
        sb.append(_outlineContours).append(',');
        sb.append(_ignoreTransparencyForOutline).append(',');
        sb.append(_useFullPaletteForContouring).append(',');

        // add reserved fields
        sb.append("reserved, reserved, reserved, reserved, reserved, reserved,");

        // walk the _paletteLevels list and append the definition from each level to the end
        // of the output stream
        for (final IPaletteLevel level : _paletteLevels)
            sb.append(level.toString()).append(",");

        return sb.toString();
    }


    @Override
    public IPaletteLevel getPaletteLevel(final int level) {
        // Out-of-range indexes give null instead of throwing, so callers must check.
        if ((level < 0) || (level >= _paletteLevels.size()))
            return null;

        return _paletteLevels.get(level);
    }


    /**
     * Add a palette level to the palette definition
     */
    @Override
    public boolean addPaletteLevel(final int level, final IPaletteLevel palette) {
        // The index may equal the size to append. Any other out-of-range index returns false and
        // leaves the list and change flag untouched.
        if ((level < 0) || (level > _paletteLevels.size()))
            return false;

        _paletteLevels.add(level, palette);
        setChanged(true);
        return true;
    }


    /**
     * Remove a palette level from the palette definition
     */
    @Override
    public boolean removePaletteLevel(final int level) {
        // An out-of-range index returns false with no change.
        if ((level < 0) || (level >= _paletteLevels.size()))
            return false;
        _paletteLevels.remove(level);
        setChanged(true);
        return true;
    }

    @Override
    public ArrayList<IPaletteLevel> getPaletteLevels() {
        // Returns the internal list itself; adding or removing through it does not call
        // setChanged.
        return _paletteLevels;
    }


    /**
     * Get the name assigned to this palette definition. Helps humans manage palette
     * definition lists.
     */
    @Override
    public String getPaletteName() {
        return _paletteName;
    }


    /**
     * Set the name assigned to this palette definition. Helps humans manage palette
     * definition lists.
     */
    @Override
    public void setPaletteName(final String paletteName) {
        // Marks the palette changed only when the name actually differs.
        if (!_paletteName.equals(paletteName))
            setChanged(true);
        _paletteName = paletteName;
    }

    /**
     * Check some or all of the properties of this palette definition to see if it has
     * changed since it was last saved (or since it was created if never saved).
     */
    @Override
    public boolean isChanged() {
        // A change found in a polled level is latched into _isChanged and stays set until
        // setChanged(false).
        for (int i = 0; !_isChanged && (i < getPaletteLevels().size()); i++)
            if (getPaletteLevel(i).isLevelChanged()) _isChanged = true;
        return _isChanged;
    }


    /**
     * Set or clear the change indicator for this palette definition. Clearing it (passing
     * in false) will clear all child palette level objects.
     */
    @Override
    public final void setChanged(final boolean changed) {
        // Only clearing touches the levels; setChanged(true) leaves their flags as they are.
        _isChanged = changed;
        if (!_isChanged)
            for (int i = 0; i < getPaletteLevels().size(); i++)
                getPaletteLevel(i).setLevelChanged(_isChanged);
    }

    @Override
    public IPaletteDefinition clone(final String newPaletteName) {
        // The copy constructor already marks the copy changed; renaming does not clear it.
        final IPaletteDefinition paletteDef = new PaletteDefinition(this);
        paletteDef.setPaletteName(newPaletteName);
        return paletteDef;

    }

    /**
     * Check to see if the contours should be outlined.
     */
    @Override
    public boolean areContoursOutlined() {
        return _outlineContours;
    }

    /**
     * Check to see if the contours should be shaded.
     */
    @Override
    public boolean areContoursShaded() {
        return _shadeContours;
    }


    /**
     * enable or disable contour outlining
     */
    @Override
    public void enableContourOutlining(final boolean outlineContours) {
        // Setting _isChanged directly has the same effect as setChanged(true), which never touches
        // the levels.
        if (_outlineContours != outlineContours)
            _isChanged = true;
        _outlineContours = outlineContours;
    }


    /**
     * enable or disable contour shading
     */
    @Override
    public void enableContourShading(final boolean shadeContours) {
        if (_shadeContours != shadeContours)
            setChanged(true);
        _shadeContours = shadeContours;
    }

    /**
     * Specify whether transparency is ignored when checking to see if the color area
     * boundaries are transparent (means don't draw them).
     */
    @Override
    public void ignoreTransparencyForOutline(final boolean ignoreTransparency) {
        if (_ignoreTransparencyForOutline != ignoreTransparency)
            setChanged(true);
        _ignoreTransparencyForOutline = ignoreTransparency;
    }


    /**
     * Check whether transparency is ignored when checking to see if the color area
     * boundaries are transparent (means don't draw them).
     */
    @Override
    public boolean isTransparencyForOutlineIgnored() {
        return _ignoreTransparencyForOutline;
    }

    /**
     * Determine if the full palette should be used in deriving contours or only a few
     * levels
     */
    @Override
    public boolean getUseFullPaletteForContouring() {
        return _useFullPaletteForContouring;
    }

    /**
     * Specify if the full palette should be used in deriving contours or only a few
     * levels
     */
    @Override
    public void setUseFullPaletteForContouring(final boolean useFullPaletteForContouring) {
        if (_useFullPaletteForContouring != useFullPaletteForContouring)
            setChanged(true);
        _useFullPaletteForContouring = useFullPaletteForContouring;
    }


    /**
     * Check to see if the primary color transparency value is the same for all of the
     * palette levels.
     */
    @Override
    public boolean isPrimaryColorTransparencyConsistent() {
        // An empty palette counts as consistent; every other level is compared with level 0.
        if (_paletteLevels.isEmpty()) return true;
        final int alpha = getPaletteLevel(0).getPrimaryColor().getAlpha();

        for (int i = 1; i < getPaletteLevels().size(); i++) {
            if (alpha != getPaletteLevel(i).getPrimaryColor().getAlpha()) return false;
        }

        return true;
    }

    /**
     * Check to see if the secondary color transparency value is the same for all of
     * the palette levels.
     */
    @Override
    public boolean isSecondaryColorTransparencyConsistent() {
        if (_paletteLevels.isEmpty()) return true;
        final int alpha = getPaletteLevel(0).getSecondaryColor().getAlpha();

        for (int i = 1; i < getPaletteLevels().size(); i++) {
            if (alpha != getPaletteLevel(i).getSecondaryColor().getAlpha()) return false;
        }
        return true;
    }


    /**
     * Check to see if the line type is the same for all of the palette levels.
     */
    @Override
    public boolean isLineStyleConsistent() {
        if (_paletteLevels.isEmpty()) return true;
        // Line types are arrays, so they are compared by content through areLinesEqual, not by
        // reference.
        final float[] linetype1 = getPaletteLevel(0).getLineType();
        float[] linetype2;

        for (int i = 1; i < getPaletteLevels().size(); i++) {
            linetype2 = getPaletteLevel(i).getLineType();
            if (!PrefsHelper.areLinesEqual(linetype1, linetype2)) return false;
        }
        return true;
    }


    /**
     * Check to see if the line width is the same for all of the palette levels.
     */
    @Override
    public boolean isLineWidthConsistent() {
        if (_paletteLevels.isEmpty()) return true;
        final int lineWidth = getPaletteLevel(0).getLineWidth();

        for (int i = 1; i < getPaletteLevels().size(); i++)
            if (lineWidth != getPaletteLevel(i).getLineWidth()) return false;

        return true;
    }


    /**
     * Check to see if the use background for line default value is the same for all
     * of the palette levels.
     */
    @Override
    public boolean isLineBackgroundTransparencyConsistent() {
        if (_paletteLevels.isEmpty()) return true;
        final boolean useBackground = getPaletteLevel(0).isBackgroundUsedForLine();

        for (int i = 1; i < getPaletteLevels().size(); i++) {
            if (useBackground != getPaletteLevel(i).isBackgroundUsedForLine()) return false;
        }

        return true;
    }


    /**
     * Check to see if the palette fill pattern value is the same for all of the palette
     * levels.
     */
    @Override
    public boolean isFillPatternConsistent() {
        if (_paletteLevels.size() == 0) return true;	// no levels, assume it's true
        final int fillPattern = getPaletteLevel(0).getFillPattern();

        for (int i = 1; i < getPaletteLevels().size(); i++) {
            if (fillPattern != getPaletteLevel(i).getFillPattern()) return false;
        }

        return true;
    }


    /**
     * Check to see if values that should be the same for all items in the current palette
     * are, in fact, the same.
     */
    @Override
    public boolean isPaletteDefinitionConsistent() {
        // check to see if all values that have to be consistent are
        if (!isTransparencyForOutlineIgnored()) return false;
        if (!isPrimaryColorTransparencyConsistent()) return false;
        if (!isSecondaryColorTransparencyConsistent()) return false;
        if (!isLineStyleConsistent()) return false;
        if (!isLineWidthConsistent()) return false;
        if (!isLineBackgroundTransparencyConsistent()) return false;
        if (!isFillPatternConsistent()) return false;
        return true;
    }


    /**
     * Set the primary color value so that it is consistent for all palette levels.
     */
    @Override
    public void setPrimaryColorTransparencyConsistent(final int levelToCloneFrom) {
        // A level index at or past the end leaves every level unchanged.
        if (_paletteLevels.size() <= levelToCloneFrom) return;
        final int alpha = getPaletteLevel(levelToCloneFrom).getPrimaryColor().getAlpha();

        Color color;
        for (int i = 0; i < getPaletteLevels().size(); i++) {
            color = getPaletteLevel(i).getPrimaryColor();
            // Only levels whose alpha differs get a new Color, built from their own RGB and the
            // source alpha.
            if (color.getAlpha() != alpha) {
                color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
                getPaletteLevel(i).setPrimaryColor(color);
            }
        }
    }

    /**
     * Set the secondary color value so that it is consistent for all palette levels.
     */
    @Override
    public void setSecondaryColorTransparencyConsistent(final int levelToCloneFrom) {
        if (_paletteLevels.size() <= levelToCloneFrom) return;
        final int alpha = getPaletteLevel(levelToCloneFrom).getSecondaryColor().getAlpha();

        Color color;
        for (int i = 0; i < getPaletteLevels().size(); i++) {
            color = getPaletteLevel(i).getSecondaryColor();
            if (color.getAlpha() != alpha) {
                color = new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
                getPaletteLevel(i).setSecondaryColor(color);
            }
        }
    }

    /**
     * Set the line type so that it is consistent for all palette levels.
     */
    @Override
    public void setLineStyleConsistent(final int levelToCloneFrom) {
        if (_paletteLevels.size() <= levelToCloneFrom) return;
        final float[] linestyle = getPaletteLevel(levelToCloneFrom).getLineType();

        for (int i = 0; i < getPaletteLevels().size(); i++) {
            // Every level ends up holding the same array instance, so changing its contents
            // through one level changes them for all.
            getPaletteLevel(i).setLineType(linestyle);
        }
    }

    /**
     * Set the line width so that it is consistent for all palette levels.
     */
    @Override
    public void setLineWidthConsistent(final int levelToCloneFrom) {
        if (_paletteLevels.size() <= levelToCloneFrom) return;
        final int width = getPaletteLevel(levelToCloneFrom).getLineWidth();

        for (int i = 0; i < getPaletteLevels().size(); i++) {
            getPaletteLevel(i).setLineWidth(width);
        }
    }

    /**
     * Set the use background transparency value so that it is consistent for all palette
     * levels.
     */
    @Override
    public void setLineBackgroundTransparencyConsistent(final int levelToCloneFrom) {
        if (_paletteLevels.size() <= levelToCloneFrom) return;
        final boolean useBackground = getPaletteLevel(levelToCloneFrom).isBackgroundUsedForLine();

        for (int i = 0; i < getPaletteLevels().size(); i++) {
            getPaletteLevel(i).useBackgroundForLine(useBackground);
        }
    }

    /**
     * Set the fill pattern so that it is consistent for all palette levels.
     */
    @Override
    public void setFillPatternConsistent(final int levelToCloneFrom) {
        if (_paletteLevels.size() <= levelToCloneFrom) return;
        final int fill = getPaletteLevel(levelToCloneFrom).getFillPattern();

        for (int i = 0; i < getPaletteLevels().size(); i++) {
            getPaletteLevel(i).setFillPattern(fill);
        }
    }

    /**
     * Set the color transparency values, fill pattern and line settings so that they
     * are all consistent for all palette levels. The value that should be used is the
     * one taken from the layer specified in levelToCloneFrom.
     */
    @Override
    public void setPaletteDefinitionConsistent(final int levelToCloneFrom) {
        // Each step repeats the bounds check, so an out-of-range index changes nothing.
        setPrimaryColorTransparencyConsistent(levelToCloneFrom);
        setSecondaryColorTransparencyConsistent(levelToCloneFrom);
        setLineStyleConsistent(levelToCloneFrom);
        setLineWidthConsistent(levelToCloneFrom);
        setFillPatternConsistent(levelToCloneFrom);
        setLineBackgroundTransparencyConsistent(levelToCloneFrom);
    }
}
