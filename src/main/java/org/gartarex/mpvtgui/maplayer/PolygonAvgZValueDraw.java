package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;
import hec.map.aishape.AiShapeObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.prefs.palette.IPaletteDefinition;
import org.gartarex.mpvtgui.prefs.palette.IPaletteLevel;
import org.gartarex.mpvtgui.prefs.workspace.LayerControlSettings;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.GeoDataHelper;
import org.gartarex.mpvtutil.util.PrefsHelper;
import org.gartarex.mpvtutil.util.SoftHashMap;
import org.gartarex.mpvtutil.util.UnitConversion;

import rma.util.FillPatternFactory;

/**
 * For drawing average Z calculations over polygons.
 *
 */
public class PolygonAvgZValueDraw implements IBackgroundPaintable, IBlackWhiteSwitchable {

    /*VARIABLES*/
    private boolean _killDraw = false;
    private boolean _enabled = true;
    private boolean _switchBlackWhite = false;
    private boolean _paintCompleted = false;

    private final MapScale _mapScale;
    private final List<IGeoData> _mapObjects;
    private final List<PolygonTinOverlapContainer> _spatialAverages;
    private final ArrayList<LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs> _drawAttribs;
    private final LayerControlSettings.PrimaryPolygonDrawOrder _polygonDrawOrder;

    private final ICoordinateConversion _cc;

    private final double[] _zScale;
    private final IPaletteDefinition _paletteDef;
    private ArrayList<IPaletteLevel> _paletteLevels;

    private final UnitConversion.UNITFAMILY _outputUnits;


    private final boolean _ignorePaletteTransparency;
    private final Font _font;
    private final boolean _useSolidBackgroundUnderText;
    private final boolean _ignorePaletteFillPatterns;
    private final boolean _showPolygonNames;
    private final boolean _showPolygonAvgZValues;
    private final boolean _showPolygonVolumeEquivalents;
    private final boolean _useSpecifiedFontColor;
    private final Color _specifiedFontColor;

    private Map<IPaletteLevel, Font> _fontCache = new SoftHashMap<>();

    //declare as class level for reuse
    private int[] _xpoints = null;
    private int[] _ypoints = null;


    public PolygonAvgZValueDraw(final MapScale mapScale, final List<IGeoData> mapObjects, final ArrayList<LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs> drawAttribs, final LayerControlSettings.PrimaryPolygonDrawOrder polygonDrawOrder,
                                final List<PolygonTinOverlapContainer> spatialAverages, final ICoordinateConversion cc, double[] zScale, final IPaletteDefinition paletteDef,
                                final UnitConversion.UNITFAMILY outputUnits,

                                final boolean ignorePaletteTransparency, final Font font, final boolean useSolidBackgroundUnderText,
                                final boolean ignorePaletteFillPatterns, final boolean showPolygonNames, final boolean showPolygonAvgZValues,
                                final boolean showPolygonVolumeEquivalents, final boolean useSpecifiedFontColor, final Color specifiedFontColor)
    {
        _mapScale = mapScale;
        _mapObjects = mapObjects;
        _drawAttribs = drawAttribs;
        _polygonDrawOrder = polygonDrawOrder;
        _spatialAverages = spatialAverages;
        _cc = cc;
        _zScale = zScale;
        _paletteDef = paletteDef;
        _outputUnits = outputUnits;

        _ignorePaletteTransparency = ignorePaletteTransparency;

        // A null font falls back to plain Arial at size 12.
        if (font != null)
        {
            _font = font;
        }
        else
        {
            _font = new Font("Arial",Font.PLAIN,12);
        }

        _useSolidBackgroundUnderText = useSolidBackgroundUnderText;
        _ignorePaletteFillPatterns = ignorePaletteFillPatterns;
        _showPolygonNames = showPolygonNames;
        _showPolygonAvgZValues = showPolygonAvgZValues;
        _showPolygonVolumeEquivalents = showPolygonVolumeEquivalents;
        _useSpecifiedFontColor = useSpecifiedFontColor;
        _specifiedFontColor = specifiedFontColor;

        _paletteLevels = _paletteDef.getPaletteLevels();

        // The end levels are removed from a new copy, so the list returned by the palette
        // definition is not changed. With two or fewer levels, nothing is trimmed.
        if (!_paletteDef.getUseFullPaletteForContouring() && _paletteLevels.size() > 2)
        {
            //ignore out of range values by removing the end levels from our local list of palette levels.
            _paletteLevels = new ArrayList(_paletteLevels);
            _paletteLevels.remove(0);
            _paletteLevels.remove(_paletteLevels.size()-1);
        }

    }


    /*METHODS*/


    /**
     * Request that execution of the running paint method on this instance be interrupted. This method will not wait for the
     * kill request to be fulfilled.
     *
     * @param killDraw true to kill the draw; false to reverse the kill
     */
    @Override
    public boolean kill(boolean killDraw) throws Exception
    {
        // This only sets the flag and returns the new value. The draw loops check the flag between
        // averages and between segments.
        _killDraw = killDraw;
        return(_killDraw);
    }


    /**
     * Reports true when the class is NOT actively building the background layer. This does not wait around for a currently
     * running paint to complete but simply reports the current state of the class at the time this method is accessed.
     *
     * @return true if the class is NOT actively building the background layer.
     */
    @Override
    public boolean paintCompleted()
    {
        return(_paintCompleted);
    }


    /**
     * Sets the enable state. If set true, the paint method will run. If false, the paint method will NOT paint the background.
     *
     * @param enable true to enable the paint method; false to disable the paint method
     */
    @Override
    public void setEnabled(boolean enable)
    {
        _enabled = enable;
    }

    /**
     * Reports the current enable state.
     * If set true, the class will run its paint method. If false, the paint method will NOT edit the background in any manner.
     *
     * @return true if the class paint method is set to enabled
     */
    @Override
    public boolean isEnabled()
    {
        return(_enabled);
    }


    @Override
    public boolean getBlackAndWhiteSwitched()
    {
        return(_switchBlackWhite);
    }

    @Override
    public void setBlackAndWhiteSwitched(boolean switchBlackWhite)
    {
        // The cache is cleared only on a real change, because cached fonts hold colours that
        // already reflect the black/white switch.
        if (_switchBlackWhite != switchBlackWhite)
        {
            _switchBlackWhite = switchBlackWhite;
            _fontCache.clear();
        }
    }


    /**
     * Required by interface IBackgroundPaintable. Paints the polygon averages onto the given graphics.
     *
     * @param g  An AWT Graphics handle
     */
    @Override
    public void paint(Graphics g) throws Exception
    {
        _paintCompleted = false;

        // These checks throw before the Graphics copy exists, so nothing needs disposing.
        if (_mapScale == null)
        {
            throw(new Exception("Mapscale is not defined."));
        }

        if (_zScale == null)
        {
            throw(new Exception("No Z Scale defined."));
        }

        if (_paletteDef == null)
        {
            throw(new Exception("No palette definition defined."));
        }

        // Working on a copy keeps clip, colour, paint and font changes away from the caller's
        // Graphics. The copy is disposed in finally.
        Graphics2D g2d = (Graphics2D)g.create();

        try {

            // An early return still runs finally, so an empty average list reports the paint as
            // completed.
            if (_spatialAverages == null || _spatialAverages.isEmpty())
                return;

            Rectangle r = g2d.getClipBounds();

            if (r == null)
                r = g2d.getDeviceConfiguration().getBounds();

            // Screen y grows downward. The bottom edge of the clip (r.y + r.height) becomes the
            // minimum northing, and the top edge becomes the maximum.
            MinMaxBox mmbScreenXY = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x), _mapScale.y2n(r.y + r.height)), new XYPoint(_mapScale.x2e(r.width + r.x), _mapScale.y2n(r.y)));

            //Draw the polygons according to settings the user set in controller.
            if (_polygonDrawOrder == LayerControlSettings.PrimaryPolygonDrawOrder.ByOrderEncountered)
            {
                //build a map for the polygon filter
                Map<String, Boolean> drawFilter = new HashMap<>(_drawAttribs.size() * 2);
                boolean drawUnknownAttributes = true;

                for(LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs dpza : _drawAttribs)
                {
                    // The unknown-type entry only sets the flag and is kept out of the filter map.
                    if (dpza.getAttributeName().equals(LayerControlSettings.PolygonAvgZValuesDisplaySettings.UNKNOWNPOLYGONTYPENAME))
                    {
                        drawUnknownAttributes = dpza.isDraw();
                        continue;
                    }

                    drawFilter.put(dpza.getAttributeName(), dpza.isDraw());
                }

                drawPolygonsUsingSuppliedFilter(g2d, mmbScreenXY, drawFilter, drawUnknownAttributes);

            }
            else
            {
                //drawing all polygons of one attribute type at a time.

                Map<String,Boolean> drawFilter = new HashMap<>(_drawAttribs.size() * 2);

                // Each enabled entry makes its own full pass over all averages. Polygons are
                // therefore painted grouped by attribute, in _drawAttribs order, and later passes
                // paint over earlier ones.
                for(LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs outer : _drawAttribs)
                {
                    if (!outer.isDraw())
                        continue;

                    boolean drawUnknownAttributes = false;
                    // Unknown-type shapes are drawn only on the pass for the unknown-type entry
                    // itself.
                    if (outer.getAttributeName().equals(LayerControlSettings.PolygonAvgZValuesDisplaySettings.UNKNOWNPOLYGONTYPENAME))
                    {
                        drawUnknownAttributes = outer.isDraw();
                    }

                    //build a filter just containing the current entry
                    for(LayerControlSettings.PolygonAvgZValuesDisplaySettings.DrawPolygonZAttribs dpza : _drawAttribs)
                    {
                        if (dpza.getAttributeName().equals(outer.getAttributeName()))
                        {
                            drawFilter.put(dpza.getAttributeName(), true);
                        }
                        else
                        {
                            drawFilter.put(dpza.getAttributeName(), false);
                        }
                    }

                    drawPolygonsUsingSuppliedFilter(g2d, mmbScreenXY, drawFilter, drawUnknownAttributes);

                }

            }

        }
        finally {
            // A kill leaves _paintCompleted false. The flag is cleared afterward, so a kill
            // applies only to the run in progress.
            if (!_killDraw)
            {
                _paintCompleted = true;
                //draw completed or at least no external kill request was made.
            }

            // The point buffers and the font cache are released after every paint, so each paint
            // starts fresh.
            _xpoints = null;
            _ypoints = null;
            _fontCache.clear();

            g2d.dispose();
            _killDraw = false;
        }


    }


    private void drawPolygonsUsingSuppliedFilter(Graphics2D g2d, MinMaxBox mmbScreenXY, Map<String,Boolean> drawFilter, boolean drawUnknownAttributes)
    {
        IGeoData matchingMapObject = null;

        //Iterate through all the polygons and paint each of them on screen.
        for (PolygonTinOverlapContainer spatialAvg : _spatialAverages)
        {
            if (spatialAvg.isErrorsEncountered())
            {
                //there were no tin polys that intersected this polygon - nothing to paint
                continue;
            }

            //get the geoData object behind the TIN we are currently working on
            if (matchingMapObject == null ||  matchingMapObject.getMapIdentifier() != spatialAvg.getMapIdentifier())
            {
                if (matchingMapObject != null)
                {
                    //we are moving on to a new geoData object. Minimize the one that was used up
                    //to this point.
                    matchingMapObject.minimizeMemoryFootprint();
                }

                matchingMapObject = null;

                //find the map for this tin by comparing the simple map identifier values
                for (IGeoData mapObject : _mapObjects)
                {
                    if (mapObject.getMapIdentifier() == spatialAvg.getMapIdentifier())
                    {
                        //found it
                        matchingMapObject = mapObject;
                        break;
                    }
                }
            }

            // Averages whose map identifier matches no map object are skipped.
            if (matchingMapObject == null)
                continue;

            try
            {
                //stop as soon as a kill was requested
                if (!_killDraw)
                {
                    //update the map properties of the underlying map object - we will need shape extents as part
                    //of the filter logic to quickly eliminate the current map object before even looking at its
                    //contents
                    matchingMapObject.getMapExtentsXY(_cc);

                    drawMapAverages(g2d, spatialAvg, matchingMapObject, drawFilter, drawUnknownAttributes, mmbScreenXY);

                    if (_killDraw)
                    {
                        break;
                    }

                }
                else
                {
                    break;
                }
            }
            catch (Exception ex)
            {
                // A failure on one average is printed, and drawing continues with the next.
                System.out.println(ex.getMessage());
            }
        }

        try
        {
            // The last map object used is minimized here, because the loop minimizes only when it
            // switches objects. Failures are ignored.
            if (matchingMapObject != null)
            {
                matchingMapObject.minimizeMemoryFootprint();
            }
        }
        catch (Exception _e)
        {

        }

    }

    /**
     * Draw geoData associated with a MPVT TIN
     *
     * @param spatialAvg the tin to draw
     * @param drawFilter a Map containing whether to draw polygons of each attribute
     * @param drawUnknownAttributes True if polygons with unknown attributes should be drawn. False if they should not.
     * @param mmbScreenXY the current screen extents
     */
    private void drawMapAverages(Graphics2D g2d, PolygonTinOverlapContainer spatialAvg, IGeoData map, Map<String,Boolean> drawFilter, boolean drawUnknownAttributes, final MinMaxBox mmbScreenXY) throws Exception
    {
        MinMaxBox mmbShapeXY = new MinMaxBox();
        List<AiShapeObject> shapes = map.getShapesRaw();

        int mapId = spatialAvg.getMapObjectId();

        // A mapId at or past the end of the list is skipped. A negative id passes this check and
        // then throws in get, and the catch below absorbs it.
        if ((shapes.size() - 1 ) < mapId)
        {
            //we have a problem. This map does not even have/contain this shape....
            return;
        }

        try
        {
            mmbShapeXY = map.getShapeExtentsXY(_cc, shapes.get(mapId), mmbShapeXY);


            // Two boxes overlap unless one lies wholly to one side of the other. Boxes whose edges
            // touch count as visible.
            if (!(mmbShapeXY.max().getX() < mmbScreenXY.min().getX()) && !(mmbShapeXY.min().getX() > mmbScreenXY.max().getX())
                    && !(mmbShapeXY.max().getY() < mmbScreenXY.min().getY()) && !(mmbShapeXY.min().getY() > mmbScreenXY.max().getY()))
            {
                //map object is visible on screen.
                IGeoData.SHAPETYPE shapeType = map.getShapeType(shapes.get(mapId));

                if (shapeType != IGeoData.SHAPETYPE.line && shapeType != IGeoData.SHAPETYPE.polygon)
                {
                    //code currently does not deal with dot (just 1 point) geometry
                    return;  //shape will be ignored
                }


                Map<String, Object> segmentMetaData =  map.getSegmentMetaData(shapes.get(mapId));

                //check for filter stuff. Before we calc any more info
                if (drawFilter.size() > 0 || drawUnknownAttributes)
                {
                    Object o = segmentMetaData.get(map.getMapMetaDataAttributeTypeName());

                    if (o != null)
                    {
                        //we have data for the desired attribute type in the metadata associated with this shape
                        Boolean draw = drawFilter.get(o.toString());
                        // The attribute value acts as the filter key. A value not in the filter
                        // counts as unknown, and an explicit false hides the shape. A shape with
                        // no such attribute (o == null) is drawn in every pass.
                        if ((draw == null && drawUnknownAttributes == false) || (draw != null && draw == false))
                        {
                            //this polygon should be ignored because it, or the ability to draw polygons
                            //of unknown type, was not selected for painting by user
                            //so - avoid decomposition and drawing this time around
                            return;
                        }
                    }

                }

                drawShape(g2d, map, shapes.get(mapId), segmentMetaData, spatialAvg);

            }

        }
        catch (Exception ex)
        {
            //whatever this shape is, we can't draw it.
            //just take it as invisible...
        }

    }

    /**
     * Converts the Shape from raw format to LatLon then XY and draws it on screen according to the given data. This implementation
     * handles holes/islands in the shapes vertices.
     *
     * @param g2d Graphics2D object to draw onto
     * @param map the map to which the shape given belongs to
     * @param shapeObject The RAW GEO shape to draw
     * @param segmentMetaData A Map containing segment metadata
     * @param spatialAvg The TIN for this data, used for segment areas and labels
     */
    private void drawShape(Graphics2D g2d, IGeoData map, AiShapeObject shapeObject, Map<String,Object> segmentMetaData, PolygonTinOverlapContainer spatialAvg)
    {
        List<ILatLonPoint> pointList = null;
        IXYPoint xy = null;

        try {

            pointList = new ArrayList<>();

            int shapeSegmentCount = map.getShapeSegmentCount(shapeObject);

            if (shapeSegmentCount > 1)
            {
                //polygons can have multiple segments. Islands and holes have special treatment
                //to make them look like holes instead of separate polygons. If a polygon shape contains
                //multiple segments, then areas with negative or 0 area are subtracted from the whole shape.

                //sequence for processing, however, is to process all positive area first. In this manner,
                //we will avoid having the 'Area.subtract' method remove any part of what was considered
                //a negative shape whenever parts of negative and positive shapes overlap.

                Area atotal = new Area();

                // All positive segments must be added before any subtraction, so overlapping parts
                // of a hole are not re-added by a later positive segment.
                boolean processPositives = true;
                //Go through this loop ONCE (processing positive area polygons, then a second time
                //processing negative polygons.
                do {

                    for (int i=0; i < shapeSegmentCount; i++)
                    {
                        // A kill stops the shape without drawing any partially built area.
                        if (this._killDraw)
                        {
                            return;
                        }

                        // Segment i of the shape is matched by index to segment i of the raw
                        // geometry data, so both must list segments in the same order. A segment
                        // with area exactly 0 passes both filters, so it is subtracted during the
                        // positive pass as well as the negative pass.
                        if (spatialAvg.getRawPolygonGeometrySegmentData().get(i).getArea() > 0.0 && !processPositives)
                        {
                            //positive shape and we are processing negatives. Bypass
                            continue;
                        }

                        if (spatialAvg.getRawPolygonGeometrySegmentData().get(i).getArea() < (0.0) && processPositives)
                        {
                            //negative shape and we are processing positives. Bypass
                            continue;
                        }

                        pointList = map.convertRawShapeToLL(shapeObject, i, pointList, true);

                        // The buffers only ever grow. Polygon reads only the first
                        // pointList.size() entries, so values left over from a longer earlier
                        // shape are ignored.
                        allocateDrawPoints(pointList.size());

                        for (int j=0; j < pointList.size(); j++)
                        {
                            xy = pointList.get(j).getXY(_cc, xy);
                            _xpoints[j] = _mapScale.e2x(xy.getX());
                            _ypoints[j] = _mapScale.n2y(xy.getY());
                        }

                        if (pointList != null)
                        {
                            Area s = new Area(new Polygon(_xpoints, _ypoints, pointList.size()));

                            if (spatialAvg.getRawPolygonGeometrySegmentData().get(i).getArea() > 0.0)
                            {
                                atotal.add(s);
                            }
                            else
                            {
                                atotal.subtract(s);
                            }
                        }


                    }

                    if (processPositives)
                    {
                        //set up to process negatives after processing positives
                        processPositives = false;
                    }
                    else
                    {
                        //we already processed positives and negatives.
                        break;
                    }


                }while (true);

                //Draw the updated shape
                this.drawPolygonShape(g2d, atotal, segmentMetaData, spatialAvg);

            }
            else
            {
                pointList = map.convertRawShapeToLL(shapeObject, 0, pointList, true);

                allocateDrawPoints(pointList.size());

                for (int j=0; j < pointList.size(); j++)
                {
                    xy = pointList.get(j).getXY(_cc, xy);
                    _xpoints[j] = _mapScale.e2x(xy.getX());
                    _ypoints[j] = _mapScale.n2y(xy.getY());
                }

                if (pointList != null)
                {
                    Shape s = new Polygon(_xpoints, _ypoints, pointList.size());
                    drawPolygonShape(g2d, s, segmentMetaData, spatialAvg);

                }

            }
        }
        catch (Exception _ex)
        {
            //the shape could not be drawn correctly; skip it.
        }

    }


    private void drawPolygonShape(Graphics2D g2d, Shape s, Map<String, Object> segmentMetaData, PolygonTinOverlapContainer spatialAvg)
    {
        try {

            String zUnits, vUnits;

            double zval = Double.NaN;
            double volume;

            if (_outputUnits == UnitConversion.UNITFAMILY.english)
            {
                //english style output shapes drawn as inches and acre-feet
                zval = UnitConversion.unitConvert(spatialAvg.getTinPolyUnionGeometryData().getAvgZ(), spatialAvg.getZUnits(), UnitConversion.UNITS.inches);
                double xyLinearFactor = UnitConversion.unitConvert(1.0, spatialAvg.getCoordinateSystemUsed().getUnitTranslation().GetXYUnits(), UnitConversion.UNITS.miles);
                double area = spatialAvg.getTinPolyUnionGeometryData().getArea() * xyLinearFactor * xyLinearFactor;
                // The area is in square miles because the linear factor is squared. Square miles ×
                // inches × 640 gives acre-inches, and dividing by 12 gives acre-feet. For example,
                // 1 mi² at 12 in gives 640 ac-ft.
                volume = area * zval * 640;// square miles*640 = acres. Inches / 12 = feet.
                volume = volume / 12.0;

                zUnits = "in";
                String aUnits = "mi^2";
                vUnits = "ac-ft";

            }
            else
            {
                //metric style output shapes drawn as millimeters and cubic meters
                zval = UnitConversion.unitConvert(spatialAvg.getTinPolyUnionGeometryData().getAvgZ(), spatialAvg.getZUnits(), UnitConversion.UNITS.millimeters);
                double xyLinearFactor = UnitConversion.unitConvert(1.0, spatialAvg.getCoordinateSystemUsed().getUnitTranslation().GetXYUnits(), UnitConversion.UNITS.kilometers);
                double area = spatialAvg.getTinPolyUnionGeometryData().getArea() * xyLinearFactor * xyLinearFactor;
                // 1 km² is 1e6 m² and 1 mm is 0.001 m, so each km²·mm is 1000 m³. For example, 2
                // km² at 5 mm gives 10000 m³.
                volume = area * zval * 1000.0;

                zUnits = "mm";
                String aUnits = "km^2";
                vUnits = "m^3";

            }


            //Volume is signed. Scale the average by the ratio of the tin/polygon union area to the raw polygon area.
            zval = zval * (spatialAvg.getTinPolyUnionGeometryData().getArea() / spatialAvg.getRawPolygonGeometryData().getArea());

            IPaletteLevel paletteLevel = getScaleColor(zval);

            ILatLonPoint centroid = spatialAvg.getCoordinateSystemUsed().XYToLL(spatialAvg.getRawPolygonGeometryData().getCentroidX(), spatialAvg.getRawPolygonGeometryData().getCentroidY());
            IXYPoint centroidXYNew = centroid.getXY(_cc);

            Color c = paletteLevel.getPrimaryColor(_ignorePaletteTransparency);

            if (_switchBlackWhite)
                c = PrefsHelper.switchBlackAndWhite(c, true);

            g2d.setColor(c);

            g2d.fill(s);

            // The pattern is painted over the solid primary fill, using the secondary colour.
            if (_ignorePaletteFillPatterns == false && paletteLevel.getFillPattern() != 0)
            {
                c = paletteLevel.getSecondaryColor();
                if (_switchBlackWhite)
                    c = PrefsHelper.switchBlackAndWhite(c, true);
                Paint fillPattern = FillPatternFactory.createFillPattern(paletteLevel.getFillPattern(), c);
                // The previous paint is restored after the patterned fill.
                Paint p2 = g2d.getPaint();
                g2d.setPaint(fillPattern);  //set it temporarily for filling
                g2d.fill(s);
                g2d.setPaint(p2);   //and reset pattern back to old one (solid filling now over)
            }

            //now restore color for outlining.
            c = paletteLevel.getSecondaryColor(_paletteDef.isTransparencyForOutlineIgnored());
            if (_switchBlackWhite)
                c = PrefsHelper.switchBlackAndWhite(c, true);
            g2d.setColor(c);

            g2d.draw(s);


            // Label colours and the background are set as attributes of the cached font, not
            // through g2d.setColor.
            Font f = getCachedFont(paletteLevel);
            g2d.setFont(f);

            int lineCount = 0;

            if (this._showPolygonNames)
            {
                lineCount++;
            }

            if (_showPolygonAvgZValues)
            {
                lineCount++;
            }

            if (_showPolygonVolumeEquivalents)
            {
                lineCount++;
            }

            int x = _mapScale.e2x(centroidXYNew.getX());
            int y = _mapScale.n2y(centroidXYNew.getY());

            Object o = GeoDataHelper.getMapObjectLocationName(segmentMetaData);

            // This centres the label block vertically on the centroid. For example, 3 lines at
            // size 12 give yoff 12, so the lines are drawn at y-12, y and y+12.
            int yoff = ((lineCount - 1) * _font.getSize()) / 2;

            if (_showPolygonNames)
            {
                if (o != null)
                {
                    String location = o.toString();

                    int width = g2d.getFontMetrics().stringWidth(location);

                    // Subtracting half the string width centres the text horizontally on the
                    // centroid.
                    g2d.drawString(location, x - width/2, y - yoff);
                }

                // The offset advances even when the name is missing, so the slot for the name line
                // stays empty.
                yoff -= _font.getSize();
            }


            String sval1;
            String sval2;

            if (Double.isNaN(zval))
            {
                sval1 = "Area Out";
                sval2 = "of Bounds";
            }
            else
            {
                sval1 = String.format("%.2f %s",zval,zUnits);
                sval2 = String.format("%.0f %s",volume,vUnits);
            }

            if (_showPolygonAvgZValues)
            {
                int width = g2d.getFontMetrics().stringWidth(sval1);

                g2d.drawString(sval1, x - width/2, y - yoff);
                yoff -= _font.getSize();
            }

            if (_showPolygonVolumeEquivalents)
            {
                int width = g2d.getFontMetrics().stringWidth(sval2);

                g2d.drawString(sval2, x - width/2, y - yoff);
            }

        }
        finally {
            //does nothing
        }

    }


    private IPaletteLevel getScaleColor(double zval)
    {
        IPaletteLevel paletteLevel = null;

        // _zScale must hold at least one value, or index 0 throws. NaN and values below the first
        // break take level 0 of the full palette definition. Values at or above the last break
        // take its last level, even when the end levels were removed from _paletteLevels.
        if (zval < _zScale[0] || Double.isNaN(zval))
        {
            paletteLevel = _paletteDef.getPaletteLevel(0);
        }
        else if (zval >= _zScale[_zScale.length -1])
        {
            paletteLevel = _paletteDef.getPaletteLevel(_paletteDef.getPaletteLevels().size() - 1);
        }
        else
        {
            // Buckets are half-open, [_zScale[j], _zScale[j+1]). For example, with breaks
            // {0,10,20}, a value of 15 picks j=1. The modulo wraps j when there are more breaks
            // than the trimmed levels.
            for (int j=0; j < _zScale.length - 1; j++)
            {
                if ((!(_zScale[j] > zval) && _zScale[j+1] > zval))
                {
                    paletteLevel = _paletteLevels.get(j % _paletteLevels.size());
                    break;
                }

            }

        }


        return(paletteLevel);
    }

    private Font getCachedFont(IPaletteLevel paletteLevel)
    {
        // The cache is keyed by palette level, and the font has that level's colours built in.
        // Entries may be dropped by the soft map and are then rebuilt.
        Font font = _fontCache.get(paletteLevel);

        if (font == null)
        {
            Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
            map.put(TextAttribute.FAMILY, _font.getFamily());

            if (_useSolidBackgroundUnderText)
            {
                // This passes true, the same argument the fill uses when
                // _ignorePaletteTransparency is set.
                Color color = paletteLevel.getPrimaryColor(true);
                if (_switchBlackWhite)
                    color = PrefsHelper.switchBlackAndWhite(color, true);
                map.put(TextAttribute.BACKGROUND, color);
            }

            if (_useSpecifiedFontColor)
            {
                Color color = _specifiedFontColor;
                if (_switchBlackWhite)
                    color = PrefsHelper.switchBlackAndWhite(color, true);
                map.put(TextAttribute.FOREGROUND, color);
            }
            else
            {
                //use inversed color of the palette.
                Color foregroundColor = PrefsHelper.invertColor(paletteLevel.getPrimaryColor(true), false);
                if (_switchBlackWhite)
                    foregroundColor = PrefsHelper.switchBlackAndWhite(foregroundColor, true);
                map.put(TextAttribute.FOREGROUND, foregroundColor);
            }

            map.put(TextAttribute.SIZE, _font.getSize());

            font = new Font(map);
            _fontCache.put(paletteLevel, font);
        }

        return(font);
    }


    private void allocateDrawPoints(int pointCnt)
    {
        // Both arrays are always reallocated together, so they keep the same length.
        if (_xpoints == null || _xpoints.length < pointCnt)
        {
            //Only allocate if we don't already have a buffer of sufficient size to use again here
            _xpoints = new int[pointCnt];
            _ypoints = new int[pointCnt];
        }
    }
}
