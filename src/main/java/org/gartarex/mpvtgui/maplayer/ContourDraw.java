/*
 * Renders contour bands and contour lines of a triangulated grid onto the map, using the
 * contouring walk it inherits from Contour. paint checks its inputs and turns the visible clip
 * area into a map-coordinate box. It then works out which contour levels have solid lines and
 * calls drawContours. drawContourBand overrides a Contour method: it converts the geometry it
 * receives to pixels and fills or strokes it with strokes and colors cached per palette level. The
 * graphics copy sits in a field only while paint runs, and paint and the setters are synchronized
 * on the instance. Changing the palette or the black-and-white flag discards the cache.
 */
package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.contour.Contour;
import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.PrefsHelper;

import rma.util.FillPatternFactory;

public class ContourDraw extends Contour implements IBackgroundPaintable, IBlackWhiteSwitchable {
    static final String SETWHILEPAINTERROR   = "Cannot set value while painting is in progress";
    //
    // Drawing properties
    //
    protected boolean                          _enabled                     = true;
    protected boolean                          _switchBlackWhite            = false;
    protected boolean                          _paintCompleted              = false;
    //
    // Drawing Parameters
    //
    protected Graphics2D                       _g2d;
    protected IPaletteDefinition               _paletteDef                  = null;
    /**
     * Palette levels actually used for contour colors. When full-palette contouring is off and
     * there are more than two levels, the first and last levels of the definition are dropped.
     */
    protected List<IPaletteLevel>              _paletteLevels;
    /**
     * When false, bands whose upper scale index is past the last palette level are left undrawn
     * instead of wrapping back to the first color.
     */
    protected boolean                          _recycleColorPalette         = true;
    /**
     * Strokes and colors per palette level, built when first needed. The colors include the
     * black-and-white switch, so the map is cleared or replaced when that flag or the palette
     * changes.
     */
    private Map<IPaletteLevel, DrawCache>      _drawCacheMap                = null;
    protected MapScale                         _mapScale                    = null;
    protected ITINGrid                         _tinGrid                     = null;
    /**
     * Contour level values; their count sets the size of the solid-line table built in paint.
     */
    protected double[]                         _scale                       = null;
    protected boolean                          _smoothContours              = true;
    protected int                              _contourFilletPointCount     = 7;
    protected int                              _filletFactor                = 100;
    protected boolean                          _strokeContour               = false;
    protected boolean                          _fillContour                 = true;
    /**
     * Pixel buffers reused for every band. They only grow, so their length can be larger than the
     * current point count.
     */
    protected int[]                            _xpoints                     = null;
    protected int[]                            _ypoints                     = null;

    public ContourDraw(MapScale mapScale, ITINGrid tinGrid, double[] scale, IPaletteDefinition paletteDef, boolean smoothContours, int contourFilletPointCount, int filletFactor, boolean strokeContour, boolean fillContour, ICoordinateConversion cc) {
        super(cc);

        _mapScale = mapScale;
        _tinGrid = tinGrid;
        _scale = scale;
        _paletteDef = paletteDef;
        _smoothContours = smoothContours;
        _contourFilletPointCount = contourFilletPointCount;
        _filletFactor = filletFactor;
        _strokeContour = strokeContour;
        _fillContour = fillContour;

        // A capacity of twice the level count stays under the default load factor, so the map does
        // not rehash as levels are added.
        _drawCacheMap = new HashMap<IPaletteLevel, DrawCache>(_paletteDef.getPaletteLevels().size() * 2);

        _paletteLevels = _paletteDef.getPaletteLevels();
        // Example: a five-level palette without full-palette contouring keeps levels 1 to 3. The
        // removals work on a copy, so the definition's own list is unchanged; with two or fewer
        // levels nothing is dropped.
        if (!_paletteDef.getUseFullPaletteForContouring() && (_paletteLevels.size() > 2)) {
            _paletteLevels = new ArrayList<IPaletteLevel>(_paletteLevels);
            _paletteLevels.remove(0);
            _paletteLevels.remove(_paletteLevels.size() - 1);
        }
    }

    @Override
    public boolean kill(boolean killDraw) throws Exception {
        // Stopping is passed to the base class, and the argument is returned as given.
        super.killDraw(killDraw);

        return killDraw;
    }

    @Override
    public boolean paintCompleted() {
        return super.paintCompleted();
    }

    @Override
    public void setEnabled(boolean enable) {
        _enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }
    
    @Override
    public boolean getBlackAndWhiteSwitched() {
        return _switchBlackWhite;
    }

    @Override
    public void setBlackAndWhiteSwitched(boolean switchBlackWhite) {
        // The cached colors were built with the old flag, so they are discarded only when the flag
        // really changes.
        if (_switchBlackWhite != switchBlackWhite) {
            _switchBlackWhite = switchBlackWhite;
            _drawCacheMap.clear();
        }
    }

    @Override
    public synchronized void paint(Graphics g) throws Exception {
        _paintCompleted = false;
        
        if (_mapScale == null) {
            throw new Exception("Mapscale is not defined.");
        }

        if (_tinGrid == null) {
            throw new Exception("Contour grid is not defined.");
        }

        if (_scale == null) {
            throw new Exception("Contour Z scale is not defined.");
        }

        if (_paletteDef == null) {
            throw new Exception("Contour palette is not defined.");
        }

        try {
            _g2d = (Graphics2D) g.create();

            // With no clip, the whole device area is drawn.
            Rectangle r = _g2d.getClipBounds();
            if (r == null) {
                r = _g2d.getDeviceConfiguration().getBounds();
            }
            // Screen rows grow downward, so the bottom pixel row gives the smallest map y and the
            // top row the largest. Example: a clip at 0,0 sized 800 by 600 gives a minimum corner
            // from pixel (0, 600) and a maximum corner from pixel (800, 0).
            MinMaxBox mmb = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x), _mapScale.y2n(r.y + r.height)), new XYPoint(_mapScale.x2e(r.width + r.x), _mapScale.y2n(r.y)));

            boolean isContourLevelLineSolid[] = null;
            if (_strokeContour) {
                // Line types come from the full palette, not the trimmed list, and cycle by index.
                // Example: with ten scale values and four palette levels, scale index 5 uses
                // palette level 1.
                isContourLevelLineSolid = new boolean[_scale.length];
                for (int i = 0; i < _scale.length; i++) {
                    IPaletteLevel paletteLevel = _paletteDef.getPaletteLevel(i % _paletteDef.getPaletteLevels().size());
                    isContourLevelLineSolid[i] = PrefsHelper.isLineSolid(paletteLevel.getLineType());
                }
            }

            // drawContourBand draws through the _g2d set above, so it is only usable inside this
            // call.
            super.drawContours(_tinGrid, mmb, _scale, isContourLevelLineSolid, _smoothContours, _contourFilletPointCount, _filletFactor, _strokeContour, _fillContour);
        } finally {
            // The copy is released even when drawing throws.
            _g2d.dispose();
         }
    }
    
    private void allocateDrawPoints(int pointCnt) {
        // Both arrays are always replaced together, so they keep the same length. Example: buffers
        // of 50 are reused for 30 points, and new arrays of 80 replace them for 80 points.
        if ((_xpoints == null) || (_xpoints.length < pointCnt)) {
            _xpoints = new int[pointCnt];
            _ypoints = new int[pointCnt];
        }
    }
    
    /**
     * No per-triangle work is needed; all drawing happens in drawContourBand.
     */
    @Override
    protected void processingTriangle(Triangle t) { 
    }

    /**
     * Draws one piece of contour geometry given in map coordinates: a filled band when isPolygon
     * is set, otherwise a line. The palette level is chosen by the lower scale index modulo the
     * level count; example: with three levels, index 4 uses level 1. The point buffers may be
     * longer than the piece, so the count is always passed explicitly.
     */
    @Override
    protected void drawContourBand(Triangle triangle, ArrayList<IXYPoint> contourCoordinates, boolean isPolygon, int loScaleIndex, int hiScaleIndex, double scale[])
    {
        // Example: with four levels and recycling off, a band with upper index 4 is skipped.
        if (!_recycleColorPalette && (hiScaleIndex >= _paletteLevels.size()))
        {
         return;
        }
        
        allocateDrawPoints(contourCoordinates.size());

        for (int i=0; i<contourCoordinates.size(); i++)
        {
           _xpoints[i] = _mapScale.e2x(contourCoordinates.get(i).getX());
           _ypoints[i] = _mapScale.n2y(contourCoordinates.get(i).getY());
        }
        
        IPaletteLevel paletteLevel = _paletteLevels.get(loScaleIndex % _paletteLevels.size());
        DrawCache drawCache = getDrawCache(paletteLevel, _paletteDef.isTransparencyForOutlineIgnored());

        // The band is filled with its fill color first; any pattern is then painted over the same
        // area.
        if(isPolygon){
            _g2d.setColor(drawCache._polygonFillColor);
            _g2d.fillPolygon(_xpoints, _ypoints, contourCoordinates.size());
            
            if(drawCache._fillPattern != null){
                _g2d.setPaint(drawCache._fillPattern);
                _g2d.fillPolygon(_xpoints, _ypoints, contourCoordinates.size());
                _g2d.setPaint(null);
            }
        } else {
            // Patterned lines can have a background stroke, drawn first in the secondary color so
            // the foreground stroke lands on top of it.
            if (drawCache._lineBkg != null) {
                _g2d.setColor(drawCache._backGroundLineColor);
                _g2d.setStroke(drawCache._lineBkg);
                _g2d.drawPolyline(_xpoints, _ypoints, contourCoordinates.size());
            }
            
            _g2d.setColor(drawCache._primaryLineColor);
            _g2d.setStroke(drawCache._lineFg);
            _g2d.drawPolyline(_xpoints, _ypoints, contourCoordinates.size());
        }
   }
   
   /**
    * Builds a level's cache entry on first use and returns the stored entry after that;
    * ignoreAlphaForLine only matters when the entry is first built.
    */
   DrawCache getDrawCache(IPaletteLevel paletteLevel, boolean ignoreAlphaForLine) {
       
       if(!_drawCacheMap.containsKey(paletteLevel)){
           DrawCache drawCache = new DrawCache(paletteLevel, ignoreAlphaForLine);
           _drawCacheMap.put(paletteLevel, drawCache);
       }
      
      return _drawCacheMap.get(paletteLevel);
   }

    @Override
    protected void drawComplete() {
    }

    /**
     * Stroke, color and pattern settings for one palette level, computed once. As an inner class
     * it reads _switchBlackWhite only when constructed, which is why the map is cleared when that
     * flag changes.
     */
    private class DrawCache {
        public BasicStroke _lineBkg = null;
        public BasicStroke _lineFg = null;
        public Color       _polygonFillColor = null;
        public Color       _polygonPatternColor = null;
        public Color       _primaryLineColor = null;
        public Color       _backGroundLineColor = null;
        public Paint       _fillPattern = null;
        public boolean     _isLineBkgUsed = false;

        public DrawCache(IPaletteLevel paletteLevel, boolean ignoreAlphaForLine) {

            // A background stroke is used only when the level asks for one and its line is not
            // solid.
            _isLineBkgUsed = paletteLevel.isBackgroundUsedForLine() && !PrefsHelper.isLineSolid(paletteLevel.getLineType());

            int endStyle = BasicStroke.CAP_BUTT;
            int joinStyle = BasicStroke.JOIN_MITER;
            // Solid lines and lines narrower than 3 get round caps and joins; wider patterned
            // lines get butt caps and miter joins with a miter limit of 10.
            if(PrefsHelper.isLineSolid(paletteLevel.getLineType()) || (paletteLevel.getLineWidth() < 3)) {
                endStyle = BasicStroke.CAP_ROUND;
                joinStyle = BasicStroke.JOIN_ROUND;
            }
            
            if (_isLineBkgUsed) {
                _lineBkg = new BasicStroke(paletteLevel.getLineWidth(), endStyle, joinStyle, 10.0f, PrefsHelper.LineStyleValues.get(0), 0.0f);
            }

            // The level's line type is used directly as the dash array of the foreground stroke.
            _lineFg = new BasicStroke(paletteLevel.getLineWidth(), endStyle, joinStyle, 10.0f, paletteLevel.getLineType(), 0.0f);
            // Line colors take ignoreAlphaForLine into account, while the fill colors below are
            // fetched without it.
            _primaryLineColor = paletteLevel.getPrimaryColor(ignoreAlphaForLine);
            _backGroundLineColor = paletteLevel.getSecondaryColor(ignoreAlphaForLine);

            _polygonFillColor = paletteLevel.getPrimaryColor();
            _polygonPatternColor = paletteLevel.getSecondaryColor();
            
            if (_switchBlackWhite) {
                _primaryLineColor = PrefsHelper.switchBlackAndWhite(_primaryLineColor, true);
                _backGroundLineColor = PrefsHelper.switchBlackAndWhite(_backGroundLineColor, true);
                _polygonFillColor = PrefsHelper.switchBlackAndWhite(_polygonFillColor, true);
                _polygonPatternColor = PrefsHelper.switchBlackAndWhite(_polygonPatternColor, true);
             }

            // A fill pattern code of 0 means no pattern. Any other code builds the pattern in the
            // pattern color, after any black-and-white switch.
            if(paletteLevel.getFillPattern() != 0){
                _fillPattern = FillPatternFactory.createFillPattern(paletteLevel.getFillPattern(), _polygonPatternColor);
            }
        }
    }
    
    public IPaletteDefinition getPaletteDef() {
        return _paletteDef;
    }

    /**
     * Replaces the palette, trims the level list the same way as the constructor, and starts an
     * empty draw cache sized for the trimmed list.
     */
    public synchronized void setPaletteDef(IPaletteDefinition paletteDef) throws Exception {
        _paletteDef = paletteDef;

        _paletteLevels = _paletteDef.getPaletteLevels();
        if (!_paletteDef.getUseFullPaletteForContouring() && (_paletteLevels.size() > 2)) {
            _paletteLevels = new ArrayList<IPaletteLevel>(_paletteLevels);
            _paletteLevels.remove(0);
            _paletteLevels.remove(_paletteLevels.size() - 1);
        }

        _drawCacheMap = new HashMap<IPaletteLevel, DrawCache>(_paletteLevels.size() * 2);
    }

    public boolean areColorPalettesRecycled() {
        return _recycleColorPalette;
    }

    /**
     * This setter and the ones below are synchronized like paint, so a new value takes effect only
     * between paints.
     */
    public synchronized void setColorPaletteRecycled(boolean recycleColorPalette) throws Exception {
        _recycleColorPalette = recycleColorPalette;
    }
    
    public MapScale getMapScale() {
        return _mapScale;
    }

    public synchronized void setMapScale(MapScale mapScale) throws Exception {
        _mapScale = mapScale;
    }

    public ITINGrid getTinGrid() {
        return _tinGrid;
    }

    public synchronized void setTinGrid(ITINGrid tinGrid) throws Exception {
        _tinGrid = tinGrid;
    }

    public double[] getScale() {
        return _scale;
    }

    public synchronized void setScale(double[] scale) throws Exception {
        _scale = scale;
    }

    public boolean areContoursSmoothed() {
        return _smoothContours;
    }

    public synchronized void setContoursSmoothed(boolean smoothContours) throws Exception {
        _smoothContours = smoothContours;
    }

    public int getContourFilletPointCount() {
        return _contourFilletPointCount;
    }

    public synchronized void setContourFilletPointCount(int contourFilletPointCount) throws Exception {
        _contourFilletPointCount = contourFilletPointCount;
    }

    public int getFilletFactor() {
        return _filletFactor;
    }
    
    public synchronized void setFilletFactor(int filletFactor) throws Exception {
        _filletFactor = filletFactor;
    }
    
    public boolean areContoursStroked() {
        return _strokeContour;
    }

    public synchronized void setContoursStroked(boolean strokeContour) throws Exception {
        _strokeContour = strokeContour;
    }
    
    public boolean areContoursFilled() {
       return _fillContour;
    }

    public synchronized void setContoursFilled(boolean fillContour) throws Exception {
        _fillContour = fillContour;
    }    
}
