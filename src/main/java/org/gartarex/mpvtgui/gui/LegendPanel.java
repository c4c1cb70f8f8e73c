/*
 * Draws a legend of the current palette and scale for the loaded TIN grid, where each element
 * pairs a color block or contour line sample with its scale value or value range. paintComponent
 * reads the palette, scale and grid from the shared workspace settings. It then calls
 * computeLayout, which sizes the font, the element cell and a grid of rows and columns fitted to
 * the visible rectangle. The elements are drawn from the highest scale value down, filling each
 * column top to bottom. computeLayout leaves its results in instance fields that paintComponent
 * reads right after, so both must run in that order on the same graphics; print sets a flag that
 * stops resizing and reserves room for a title.
 */
package org.gartarex.mpvtgui.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtgui.maplayer.IBlackWhiteSwitchable;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtgui.prefs.palette.IScaleDefinition;
import org.gartarex.mpvtgui.prefs.palette.ScaleManager;
import org.gartarex.mpvtgui.prefs.workspace.ICommonWorkspaceSettings;
import org.gartarex.mpvtgui.prefs.workspace.WorkstationManager;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.FillPatternFactory;

/**
 * This component provides a graphical representation of the palette/scale combination.
 */
public class LegendPanel extends javax.swing.JPanel implements
        IBlackWhiteSwitchable {

    /**
     * Widths are multiples of the width of the letter W in the legend font: the color block is 5 W
     * wide and 1 W separates block and text.
     */
    private static final int COLORBLOCKWIDTHMULT = 5;
    private static final int INTERGAPMULT = 1;
    private static final int POSTFIXGAPMULT = 2;
    /**
     * Source of the TIN grid, palette, scale and background color; while it is null or holds no
     * grid, only the default background is painted.
     */
    private ICommonWorkspaceSettings _commonSettings = null;
    protected boolean _switchBlackWhite = false;
    /**
     * Decimal places used for every label, chosen over the whole scale so all labels line up.
     */
    private int _decimalCount;
    /**
     * Pixel width and height of the widest label text, measured with _font.
     */
    private Dimension _legendElementTextSize;
    /**
     * Width of the letter W, the unit for block width, gaps and left margin.
     */
    private int _legendElementWWidth;
    /**
     * Full cell width: 8 W for block and gaps plus the widest label, so W = 10 and a 60 pixel
     * label give 140.
     */
    private int _legendElementWidth;
    /**
     * Cell height of one and a half text heights, e.g. 24 for 16 pixel text.
     */
    private int _legendElementHeight;
    /**
     * Left margin of 3 W, and top margin of half a text height plus room for the title when
     * printing.
     */
    private int _columnLeading;
    private int _rowLeading;
    /**
     * Grid shape chosen in computeLayout; columns times rows is at least the number of scale
     * values.
     */
    private int _columns;
    private int _rows;
    /**
     * Size the layout asks for; it is compared with its previous value on each paint to detect
     * when the panel must be resized.
     */
    private Dimension _sizeNeeded = new Dimension();
    private Font _font;
    /**
     * True only while print runs, so the panel is not resized mid-print and a title is drawn.
     */
    private boolean _isPrinting = false;

    public LegendPanel() {
        // Opaque because paintComponent fills its whole clip with the background color.
        this.setOpaque(true);
        initComponents();
    }

    private void initComponents() {

        // A single flexible gap per axis gives a preferred size of 400 by 300 and lets the panel
        // shrink to zero or grow without limit; paintComponent later sets the real size.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE));
    }

    public void setCommonSettings(ICommonWorkspaceSettings settings) {
        // Takes effect on the next paint; no repaint is requested here.
        _commonSettings = settings;
    }

    /**
     * Builds the printed title as the data type, a space, then the units in parentheses, so Depth
     * and ft give "Depth (ft)". Each missing part is left out: a null data type yields "(ft)",
     * null units leave the type with a trailing space, and any missing link from settings down to
     * the metadata yields an empty string.
     */
    public static String getTitleFragment(ICommonWorkspaceSettings settings) {
        StringBuilder sb = new StringBuilder();
        if (settings != null) {
            ITINGrid tinGrid = settings.getTinFileSelectionSettingsCache().getTinGrid();
            if (tinGrid != null) {
                ITINMetaData tinMetaData = tinGrid.getTINMetaData();
                if (tinMetaData != null) {
                    String units = tinMetaData.getZUnits();
                    String datatype = tinMetaData.getDataType();
                    if (datatype != null) {
                        sb.append(datatype).append(" ");
                    }
                    if (units != null) {
                        sb.append('(').append(units).append(')');
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void print(Graphics g) {
        // The flag makes paintComponent skip resizing and reserve space for a title; the finally
        // clears it even if printing throws.
        try {
            _isPrinting = true;
            super.print(g);
        }
        finally {
            _isPrinting = false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void paintComponent(Graphics g) {
        try {

            Graphics2D g2d = (Graphics2D) g;
            if (_commonSettings == null || _commonSettings.getTinFileSelectionSettingsCache().getTinGrid() == null) {
                // no TIN so simply clear background (using default bg vs preferred)
                super.paintComponent(g2d);
                return;

            }
            IPaletteDefinition palette = _commonSettings.getPaletteManager().getPalette(_commonSettings.getPaletteName());
            List<IPaletteLevel> paletteLevels = palette.getPaletteLevels();
            // When the palette is not used in full for contouring and has more than two levels, a
            // copy drops the first and last, so seven levels become five; with two or fewer, all
            // are kept and the palette's list is not touched.
            if (!palette.getUseFullPaletteForContouring() && paletteLevels.size() > 2) {
                paletteLevels = new ArrayList<IPaletteLevel>(paletteLevels);    // copy list
                paletteLevels.remove(0); // remove first palette level
                paletteLevels.remove(paletteLevels.size() - 1); // remove last palette level
            }


            // view window rectangle & settings cache
            Rectangle visibleRect = getVisibleRect();


            // preferred: at least as large as visible rect; size that is optimal for viewport
            java.awt.Dimension oldSize = new Dimension(_sizeNeeded);


            // optimum sizing/positing of legend elements
            computeLayout(g2d, visibleRect, paletteLevels, palette.areContoursShaded());
            // A changed size means the layout no longer fits the component. The panel is resized
            // to at least the visible area and given the new preferred size so an enclosing
            // container can adapt, then painted again with the same graphics. With an unchanged
            // visible rectangle the second pass finds the same size and draws instead of
            // recursing. While printing this step is skipped so the printed bounds stay as they
            // are.
            if (!_isPrinting && (_sizeNeeded.height != oldSize.getHeight() || _sizeNeeded.width != oldSize.getWidth())) {
                // size needed different from current size; make adjustments
                this.setSize(_sizeNeeded.width > visibleRect.width ? _sizeNeeded.width : visibleRect.width,
                        _sizeNeeded.height > visibleRect.height ? _sizeNeeded.height : visibleRect.height);
                this.setPreferredSize(_sizeNeeded);
                this.revalidate();
                this.paintComponent(g);
                return;
            }

            // 1st fill background with the map window background color
            Color color = _commonSettings.getMapWindowBackgroundColor();
            if (_switchBlackWhite) {
                color = PrefsHelper.switchBlackAndWhite(color, false);
            }
            g2d.setColor(color);
            // Only the clip area is filled, which covers what Swing asks to repaint.
            Rectangle r = g.getClipBounds();
            g2d.fillRect(r.x, r.y, r.width, r.height);

            Dimension currentSize = this.getSize();

            IScaleDefinition scaleDef = _commonSettings.getScaleManager().getScale(_commonSettings.getScaleName());
            ITINGrid tinGrid = _commonSettings.getTinFileSelectionSettingsCache().getTinGrid();
            // The scale is rebuilt exactly as in computeLayout, so the element count and label
            // widths match the layout just computed.
            double[] zScale = scaleDef.getScale(tinGrid.getZRange().getMin(), tinGrid.getZRange().getMax(), paletteLevels.size());
            zScale = ScaleManager.trimZScale(zScale, null, tinGrid.getZRange().getMax(), 5);    // trim scale
            zScale = ScaleManager.adjustZScaleForExceedanceRule(scaleDef.getPaletteLevelExceedanceRule(), zScale, paletteLevels.size());

            g2d.setFont(_font);

            // Space left after margins and cells is spread evenly, one share per column or row: a
            // 500 wide panel with a 30 margin and 3 columns of 140 gives (500-30-420)/3 = 16. A
            // negative result, when the panel is smaller than the layout, is clamped to 0 so cells
            // stay at their natural pitch.
            int interSpaceX = (currentSize.width - _columnLeading - (_legendElementWidth * _columns)) / _columns;
            int interSpaceY = (currentSize.height - _rowLeading - (_legendElementHeight * _rows)) / _rows;
            if (interSpaceX < 0) {
                interSpaceX = 0;
            }
            if (interSpaceY < 0) {
                interSpaceY = 0;
            }
            int scaleIdx = zScale.length - 1;

            // A shaded element covers the range from zScale[i] to zScale[i+1], so n scale values
            // give n-1 shaded elements and drawing starts at index n-2.
            if (palette.areContoursShaded()) {
                scaleIdx--; // shaded elements span two scale values
            }

            // Columns are filled top to bottom before moving right. Once the index drops below
            // zero the inner loop breaks, and every later column breaks at once too.
            for (int curcol = 0; curcol < _columns; curcol++) {
                for (int currow = 0; currow < _rows; currow++) {
                    int x1 = _columnLeading + (curcol * (_legendElementWidth + interSpaceX));
                    int y1 = _rowLeading + (currow * (_legendElementHeight + interSpaceY));
                    try {
                        if (scaleIdx >= 0) {

                            // draw base element for shaded or contoured
                            IPaletteLevel lvl = paletteLevels.get(scaleIdx % paletteLevels.size());
                            // Shaded element: a solid block in the primary color, then, for a
                            // nonzero pattern, the pattern painted over it in the secondary color.
                            if (palette.areContoursShaded() && scaleIdx >= 0) {
                                color = lvl.getPrimaryColor();
                                if (_switchBlackWhite) {
                                    color = PrefsHelper.switchBlackAndWhite(color, true);
                                }
                                g2d.setColor(color);
                                g2d.fillRect(x1,
                                        y1,
                                        COLORBLOCKWIDTHMULT * _legendElementWWidth,
                                        _legendElementHeight);
                                // draw pattern if not equal to 0 (solid)
                                if (lvl.getFillPattern() != 0) {
                                    color = lvl.getSecondaryColor();
                                    if (_switchBlackWhite) {
                                        color = PrefsHelper.switchBlackAndWhite(color, true);
                                    }
                                    Paint fillPattern = FillPatternFactory.createFillPattern(lvl.getFillPattern(),
                                            color);
                                    g2d.setPaint(fillPattern);

                                    g2d.fillRect(x1,
                                            y1,
                                            COLORBLOCKWIDTHMULT * _legendElementWWidth,
                                            _legendElementHeight);
                                    g2d.setPaint(null);
                                }
                            }

                            // draw line for shaded +  contour
                            // OR just line for contour (omit 1st row for contour)
                            if (palette.areContoursOutlined() && ((palette.areContoursShaded() && scaleIdx < zScale.length - 1) || (!palette.areContoursShaded() && scaleIdx >= 0))) {
                                int yAdder = palette.areContoursShaded() ? 0 : _legendElementHeight / 2;

                                BasicStroke lineBkg = null;
                                BasicStroke lineFg = null;
                                // add background line if line pattern other than solid
                                boolean isLinBkgUsed = lvl.isBackgroundUsedForLine() && !PrefsHelper.isLineSolid(lvl.getLineType());
                                if (isLinBkgUsed) {
                                    lineBkg = new BasicStroke(lvl.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, PrefsHelper.LineStyleValues.get(0), 0.0f);  // solid line background
                                    lineFg = new BasicStroke(lvl.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, lvl.getLineType(), 0.0f);
                                } else {
                                    lineFg = new BasicStroke(lvl.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10.0f, lvl.getLineType(), 0.0f);
                                }
                                // Outline colors may ignore the level's transparency when the
                                // palette asks for that.
                                Color primaryLineColor = lvl.getPrimaryColor(palette.isTransparencyForOutlineIgnored());
                                Color backGroundLineColor = lvl.getSecondaryColor(palette.isTransparencyForOutlineIgnored());

                                if (_switchBlackWhite) {
                                    primaryLineColor = PrefsHelper.switchBlackAndWhite(primaryLineColor, true);
                                    backGroundLineColor = PrefsHelper.switchBlackAndWhite(backGroundLineColor, true);
                                }
                                int x2 = x1 + COLORBLOCKWIDTHMULT * _legendElementWWidth;

                                if (lineBkg != null) {
                                    g2d.setColor(backGroundLineColor);
                                    g2d.setStroke(lineBkg);
                                    g2d.drawLine(x1, y1 + yAdder, x2, y1 + yAdder);
                                }

                                g2d.setColor(primaryLineColor);
                                g2d.setStroke(lineFg);
                                g2d.drawLine(x1, y1 + yAdder, x2, y1 + yAdder);

                            }

                            if (palette.areContoursShaded() && scaleIdx >= 0) {
                                // Text starts one W right of the block, and a baseline at half of
                                // cell height plus text height roughly centers it: cell 24 and
                                // text 16 put it 20 below the cell top. Shaded elements show a
                                // range, outlined ones a single value.
                                g2d.drawString(formatElement(zScale[scaleIdx], zScale[scaleIdx + 1], _decimalCount),
                                        x1 + (COLORBLOCKWIDTHMULT + INTERGAPMULT) * _legendElementWWidth,
                                        y1 + (_legendElementHeight + _legendElementTextSize.height) / 2);
                            } else if (!palette.areContoursShaded() && scaleIdx >= 0) {
                                g2d.drawString(formatElement(zScale[scaleIdx], _decimalCount),
                                        x1 + (COLORBLOCKWIDTHMULT + INTERGAPMULT) * _legendElementWWidth,
                                        y1 + (_legendElementHeight + _legendElementTextSize.height) / 2);
                            }

                        } else {
                            break;
                        }
			}
                    catch (Exception ex) {
                    }
			finally {
		        // Decrementing in the finally moves past every cell, including one whose drawing
		        // threw, so a failed element is skipped instead of repeated.
		        scaleIdx--;
			}
                }
            }
            // The title is centered horizontally and placed halfway into the top margin, which
            // computeLayout enlarged for it when printing.
            if (_isPrinting && WorkstationManager.getWorkstationManager().isPrintingAddTitle()) {
                Color c = WorkstationManager.getWorkstationManager().getPrintingFontColor();
                if (_switchBlackWhite) {
                    c = PrefsHelper.switchBlackAndWhite(c, true);
                }
                g2d.setColor(c);                

                String title = getTitleFragment(_commonSettings);
                int stringWidth = g2d.getFontMetrics().stringWidth(title);
                g2d.drawString(title,
                        (currentSize.width - stringWidth) / 2,
                        _rowLeading / 2);
            }
        }
        catch (Exception ex) {
        }
        finally {
            g.dispose();            
        }
    }

    @SuppressWarnings("deprecation")
    private void computeLayout(Graphics2D g2d, Rectangle optimalRect, List<IPaletteLevel> paletteLevels, boolean shadedContours) {
        // Without settings, and likewise after any exception below, the layout fields keep their
        // earlier values.
        if (_commonSettings == null) {
            return;
        }
        try {
            IScaleDefinition scaleDef = _commonSettings.getScaleManager().getScale(_commonSettings.getScaleName());
            ITINGrid tinGrid = _commonSettings.getTinFileSelectionSettingsCache().getTinGrid();
            double[] zScale = scaleDef.getScale(tinGrid.getZRange().getMin(), tinGrid.getZRange().getMax(), paletteLevels.size());
            zScale = ScaleManager.trimZScale(zScale, null, tinGrid.getZRange().getMax(), 5);    // trim scale
            zScale = ScaleManager.adjustZScaleForExceedanceRule(scaleDef.getPaletteLevelExceedanceRule(), zScale, paletteLevels.size());

            // The legend font copies the family and size of the current font and adds a foreground
            // set to the inverse of the map background, itself switched when black and white are
            // swapped.
            Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
            map.put(TextAttribute.FAMILY, g2d.getFont().getFamily());

            Color c = PrefsHelper.invertColor(_commonSettings.getMapWindowBackgroundColor(), false);
            if (_switchBlackWhite) {
                c = PrefsHelper.switchBlackAndWhite(c, false);
            }
            map.put(TextAttribute.FOREGROUND, c);

            map.put(TextAttribute.SIZE, g2d.getFont().getSize());
            _font = new Font(map);
            g2d.setFont(_font);

            // Decimal places are chosen from all scale values so every label uses the same count.
            _decimalCount = ScaleManager.getPreferredDecimalCount(zScale, zScale.length);      // use entire zScale

            _legendElementTextSize = getLegendElementSize(g2d,
                    zScale,
                    zScale.length,
                    _decimalCount,
                    shadedContours);

            _legendElementWWidth = g2d.getFontMetrics().stringWidth("W");
            // 8 W covers the 5 W block, the 1 W gap before the text and 2 W of spacing after it.
            _legendElementWidth = _legendElementWWidth * (COLORBLOCKWIDTHMULT + 3) + _legendElementTextSize.width;
            _legendElementHeight = (_legendElementTextSize.height * 3) / 2;
            _columnLeading = 3 * _legendElementWWidth;
            _rowLeading = _legendElementTextSize.height / 2;

            if (_isPrinting && WorkstationManager.getWorkstationManager().isPrintingAddTitle()) {
                // When printing with a title, the top margin grows by one and a half text heights
                // to make room for it.
                _rowLeading += (3 * _legendElementTextSize.height) / 2;
            }

            // Taller views start from one column with a row per scale value. Columns are added
            // while the layout is taller than the view, more than one row remains and one more
            // column still fits across, with rows recomputed by rounding up. For 10 values, cell
            // height 24, top margin 8 and a 300 by 150 view, one column needs 248; if two columns
            // fit, rows become 5 and height 128, which fits and ends the loop.
            if (optimalRect.getHeight() > optimalRect.getWidth()) {
                // size window to avoid horizontal scrolling
                _columns = 1;
                _rows = zScale.length;
                _sizeNeeded.height = _rowLeading + (_legendElementHeight * zScale.length);
                _sizeNeeded.width = optimalRect.width;
                // note: there must be at least 2 elements to have vertical scroll



                while ((_rows > 1) && (_sizeNeeded.height > optimalRect.getHeight())
                        && (_columnLeading + (_columns + 1) * _legendElementWidth < optimalRect.getWidth())) {
                    _columns++;
                    _rows = (int) Math.ceil((double) zScale.length / _columns);
                    _sizeNeeded.height = _rowLeading + (_legendElementHeight * _rows);
                }
            } else {
                // size window to avoid vertical scrolling
                _columns = zScale.length;
                _rows = 1;                
                _sizeNeeded.height = optimalRect.height;
                _sizeNeeded.width = _columnLeading + (_legendElementWidth * zScale.length);

                while ((_columns > 1) && (_sizeNeeded.width > optimalRect.getWidth()) 
                        && (_rowLeading + (_rows + 1) * _legendElementHeight < optimalRect.getHeight())) {
                    _rows++;
                    _columns = (int) Math.ceil((double) zScale.length / _rows);
                    _sizeNeeded.width = _columnLeading + (_legendElementWidth * _columns);
                }
            }


        } catch (Exception x) {
        }

    }

    /** Computes the pixel size needed for drawing 1 legend element */
    @SuppressWarnings("deprecation")
    public static Dimension getLegendElementSize(Graphics2D g2d, double[] zScale, int numLevelsToShow, int decimalCount, boolean shadedContours) {


        // get max # of chars used for printing "nnnnn - mmmm" style entry
        double value = Math.abs(zScale[0]);
        // Starts from the magnitude of the first value, then takes any larger-magnitude nonzero
        // value among the first numLevelsToShow entries with its sign, so a minus sign is counted
        // in the width. An empty scale throws ArrayIndexOutOfBoundsException at the first read.
        for (int i = 0; i < numLevelsToShow && i < zScale.length; i++) {
            double testval = zScale[i];
            if (testval != 0.0 && Math.abs(testval) > Math.abs(value)) {
                value = testval;
            }
        }

        String textSample;
        if (shadedContours) {
            // The sample is formatted in the same style as the labels; shaded entries repeat the
            // value to measure a full range.
            textSample = formatElement(value, value, decimalCount);
        } else {
            textSample = formatElement(value, decimalCount);
        }

        // Height is the font's full line height, not only the glyph height.
        return new Dimension(g2d.getFontMetrics().stringWidth(textSample), g2d.getFontMetrics().getHeight());

    }

    private static String formatElement(double n1, double n2, int decimalCount) {
        String formatString;
        // Magnitudes of 1.0E10 or more switch both bounds to scientific notation. Otherwise the #
        // flag keeps the decimal point even for zero decimals: 2 decimals give "1.50 - 2.75", 0
        // give "1. - 3.".
        if (Math.abs(n1) >= 1.0E10 || Math.abs(n2) >= 1.0E10) {
            formatString = "%E - %E";
        } else {
            formatString = String.format("%%#.%df - %%#.%df", decimalCount, decimalCount);
        }
        return String.format(formatString, n1, n2);
    }

    private static String formatElement(double n1, int decimalCount) {
        // Single values use no # flag and no scientific switch, so 0 decimals give "2" and large
        // values print in full.
        String formatString = String.format("%%.%df", decimalCount);
        return String.format(formatString, n1);
    }

    /** Returns true if black and white colors are switched */
    @Override
    public boolean getBlackAndWhiteSwitched() {
        return _switchBlackWhite;
    }

    @Override
    public void setBlackAndWhiteSwitched(boolean switchBlackWhite) {
        // Only stores the flag; colors change on the next paint.
        _switchBlackWhite = switchBlackWhite;
    }
}
