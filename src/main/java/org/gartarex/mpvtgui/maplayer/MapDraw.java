package org.gartarex.mpvtgui.maplayer;

import hec.map.MapScale;
import hec.map.aishape.AiShapeObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.Area;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtgui.bkgdraw.IBackgroundPaintable;
import org.gartarex.mpvtgui.prefs.attribute.IAttributeDefinition;
import org.gartarex.mpvtgui.prefs.attribute.LineAttribute;
import org.gartarex.mpvtgui.prefs.attribute.PointAttribute;
import org.gartarex.mpvtgui.prefs.attribute.PolygonAttribute;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.GeoDataHelper;
import org.gartarex.mpvtutil.util.PrefsHelper;
import org.gartarex.mpvtutil.util.SoftHashMap;

import rma.util.RmaSymbol;

/**
 * Paints maps onto a graphics context.
 */
public class MapDraw implements IBackgroundPaintable, IBlackWhiteSwitchable {

    /**
     * If true, then kill the tread drawing this object.
     */
    private boolean _killDraw = false;
    /**
     * True if this map is enabled.
     */
    private boolean _enabled = true;
    /**
     * True if black and white is switched and the black and white attribute
     * definitions should be used instead of the default.
     */
    private boolean _switchBlackWhite = false;
    /**
     * True after paint completes, will not be true if kill draw was called
     * before this completes.
     */
    private boolean _paintCompleted = false;
    /**
     * The map scale to use when drawing.
     */
    private final MapScale _mapScale;
    /**
     * Unitless scale. This is the ratio of the current map scale to the
     * unitless scale specified in the mapping definition.
     */
    private final double _unitlessMapScale;
    /**
     * True if we are ignoring the scaling attributes of all Attribute
     * definitions.
     */
    private final boolean _ignoreVisibilityThresholds;
    /**
     * The list of maps to be displayed, these are instances of IGeoData.
     */
    private final List<IGeoData> _mapObjects;
    /**
     * The coordinate converter that describes the transform between the
     * graphics coordinate system and the spatial coordinate system. This is
     * used when converting spatial coordinates into graphics coordinates.
     */
    private final ICoordinateConversion _cc;
    /**
     * List of attributes defined for this mapobject. These are defaults.
     */
    private Map<String, IAttributeDefinition> _attributeDefinitions = null;
    /**
     * The default point attribute. If the mapobject lacks one, this one is used
     * instead.
     */
    private IAttributeDefinition _defaultPointAttribute = PointAttribute.getDefaultAttribute();
    /**
     * The default line attribute. If the mapobject lacks one, this one is used
     * instead.
     */
    private IAttributeDefinition _defaultLineAttribute = LineAttribute.getDefaultAttribute();
    /**
     * The default polygon attribute. If the mapobject lacks one, this one is
     * used instead.
     */
    private IAttributeDefinition _defaultPolygonAttribute = PolygonAttribute.getDefaultAttribute();

    /**
     * Cache of cached fonts.
     */
    private Map<PointAttribute, Font> _fontCache = new SoftHashMap<>();

    /**
     * Cache of bassic strokes.
     */
    private Map<LineAttribute, LineCache> _lineCache = new SoftHashMap<>();
    /**
     * Drawing points.
     */
    private int[] _xpoints = null;
    /**
     * Drawing points.
     */
    private int[] _ypoints = null;
    /**
     * Full screen resolution.
     */
    private int _windowResolution;

    /**
     * Class used to draw maps on a map panel.
     *
     * @param mapScale describes how large or small a pixel is in real-world
     * coordinates.
     * @param unitlessMapScale this is the ratio of the current map scale to the
     * unitless scale specified in the mapping definition.
     * @param ignoreVisibilityThresholds if true then we are ignoring the
     * scaling attributes of all Attribute definitions.
     * @param mapObjects List of maps objects to display.
     * @param attributeDefs List of default attributes to use when drawing map
     * elements.
     * @param cc The coordinate converter that should be used when converting
     * from graphics coordinates to spatial coordinates.
     */
    public MapDraw(MapScale mapScale,
            double unitlessMapScale,
            boolean ignoreVisibilityThresholds,
            List<IGeoData> mapObjects,
            Map<String, IAttributeDefinition> attributeDefs,
            ICoordinateConversion cc) {
        _mapScale = mapScale;
        _unitlessMapScale = unitlessMapScale;
        _ignoreVisibilityThresholds = ignoreVisibilityThresholds;
        // Any failure leaves _attributeDefinitions null. Every shape then falls back to the
        // map-independent default attributes.
        try {
            setAttributeDefinitions(attributeDefs);
        } catch (Exception ex) {
        }
        _mapObjects = mapObjects;
        _cc = cc;
    }

    /**
     * Signals the draw object to quit.
     *
     * @param killDraw
     * @return true if the object has informed the draw object that it needs to
     * abort.
     * @throws Exception
     */
    @Override
    public boolean kill(boolean killDraw) throws Exception {
        // This method is not synchronized, unlike paint, so it can be called while a paint is in
        // progress. The drawing loops check the flag between steps.
        _killDraw = killDraw;
        return _killDraw;
    }

    /**
     * Returns true if paint is complete. This will not be true if kill draw was
     * called before painting completed.
     *
     * @return true if paint is completed.
     */
    @Override
    public boolean paintCompleted() {
        return _paintCompleted;
    }

    /**
     * Sets whether this map is enabled to be drawn.
     *
     * @param enable true if this map should be drawn.
     */
    @Override
    public void setEnabled(boolean enable) {
        _enabled = enable;
    }

    /**
     * True if this map is enabled for drawing.
     *
     * @return
     */
    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * True if switching black and White. If true we are using black and white
     * versions of all the fonts,
     * pens, etc. This is false if we are using the normal versions.
     *
     * @return
     */
    @Override
    public boolean getBlackAndWhiteSwitched() {
        return _switchBlackWhite;
    }

    /**
     * Decides if black and white is switched.
     *
     * @param switchBlackWhite
     */
    @Override
    public void setBlackAndWhiteSwitched(boolean switchBlackWhite) {
        // The caches are cleared only on a real change, because cached fonts have the text colors
        // for the current mode built in.
        if (_switchBlackWhite != switchBlackWhite) {
            _switchBlackWhite = switchBlackWhite;
            _fontCache.clear();
            _lineCache.clear();
        }
    }

    /**
     * Main override of this method.
     *
     * @param g the panel on which to draw.
     *
     * @throws java.lang.Exception
     */
    @Override
    public synchronized void paint(Graphics g)
            throws Exception {
        _paintCompleted = false;
        // This works on a copy so that changes to paint, stroke, font or XOR mode never reach the
        // caller's context. The copy is disposed in the finally block.
        Graphics2D g2d = (Graphics2D) g.create();
        try {
            if (null == _mapScale) {
                throw new Exception("Mapscale is not defined.");
            }
            if (null == _mapObjects) {
                throw new Exception("Maps are not defined.");
            }
            if (null == _cc) {
                throw new Exception("Map object coordinate converter (ICoordinateConverter) is not defined..");
            }
            //get bounds of cliping area in graphics coordinates.
            Rectangle r = g2d.getClipBounds();
            // A null clip means nothing is clipped, so the whole device area is used.
            if (r == null) {
                r = g2d.getDeviceConfiguration().getBounds();
            }
            //Turn clipping box into an absolute bounding box.
            MinMaxBox mmbScreenXY = new MinMaxBox(new XYPoint(_mapScale.x2e(r.x),
                    _mapScale.y2n(r.y + r.height)),
                    new XYPoint(_mapScale.x2e(r.width + r.x),
                            _mapScale.y2n(r.y)));
            //Convert to lat-lon bounding box.
            MinMaxBoxLL mmbScreenLL = mmbScreenXY.getMinMaxBoxInGivenCoordSystem(_cc);

            // Screen DPI scales marker sizes, so markers keep the same physical size across
            // displays.
            _windowResolution = Toolkit.getDefaultToolkit().getScreenResolution();

            //Go through maps and draw then in order.
            for (IGeoData map : _mapObjects) {
                // Each map has its own try block, so one failing map is logged and the rest are
                // still drawn.
                try {
                    //if we stopped midway saying we should quit, stop!
                    if (_killDraw) {
                        // Returning here still runs both finally blocks, so this map's footprint
                        // is minimized and the buffers and caches are released.
                        return;
                    }
                    // Inactive maps are skipped.
                    if (!map.isActive()) {
                        continue;
                    }
                    DrawMap(g2d, map, mmbScreenXY, mmbScreenLL);
                } catch (Exception ex) {
                    Logger.getLogger(this.toString()).log(Level.INFO,
                            "File " + map.getMapName()
                            + " could not be drawn.", ex);
                } finally {
                    //Regardless if we were able to draw the mapping object or not, inform it that we don't need it any more.
                    try {
                        // Exceptions here are swallowed so cleanup of one map cannot stop the
                        // loop.
                        map.minimizeMemoryFootprint();
                    } catch (Exception ex) {
                    }
                }
            }
        } finally {
            // if this fails then this should be set to false.
            if (!_killDraw) {
                // the whole shebang was drawn.
                _paintCompleted = true;
            }
            // The scratch arrays and the font and stroke caches live only for one paint and are
            // rebuilt on the next.
            _xpoints = null;
            _ypoints = null;
            _fontCache.clear();
            _lineCache.clear();
            g2d.dispose();
            // now we have finished.
            _killDraw = false;
        }
    }

    /**
     * Draws an individual map.
     *
     * @param g2d the core graphics stream to display. Note some fonts may need
     * to be turned to graphics coordinates (-y) orientation.
     * @param map the map to draw
     * @throws Exception
     */
    private void DrawMap(Graphics2D g2d, IGeoData map, MinMaxBox mmbScreenXY, MinMaxBoxLL mmbScreenLL) throws Exception {

        List<AiShapeObject> shapes = map.getShapesRaw();
        List<ILatLonPoint> pointList = new ArrayList<>();
        MinMaxBox mmbShapeXY = new MinMaxBox();
        MinMaxBoxLL mmbShapeLL = new MinMaxBoxLL();
        shapeLoop:
        for (int i = 0; i < shapes.size(); i++) {
            try {
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
                // The extent boxes are passed back in to be reused across shapes rather than
                // allocated per shape.
                mmbShapeLL = map.getShapeExtentsLL(shapes.get(i), mmbShapeLL);
                mmbShapeXY = map.getShapeExtentsXY(_cc, shapes.get(i), mmbShapeXY);
                // A shape is skipped only when both the lat-lon test and the projected XY test say
                // it is off screen. Either test alone is enough to keep it.
                if (!isLLShapeInBox(mmbScreenLL, mmbShapeLL) && !isXYShapeInBox(mmbScreenXY, mmbShapeXY)) {
                    continue;
                }
                //Before we do any heavy work, see if this is a shape type we support.
                IGeoData.SHAPETYPE shapeType = map.getShapeType(shapes.get(i));
                // The metadata and attribute are read once per shape and apply to every segment of
                // it.
                int shapeSegmentCount = map.getShapeSegmentCount(shapes.get(i));
                Map<String, Object> segmentMetaData = map.getSegmentMetaData(shapes.get(i));
                IAttributeDefinition curAttrib = getAttribute(segmentMetaData, shapeType, map);

                if (curAttrib == null) {
                    System.err.println("Segment " + i + " of mapping object " + map.getMapIdentifier() + " is not recognized as a valid shape type.");
                    continue;
                }
                // Line and polygon attributes may stand in for each other, with a warning. Any
                // mismatch involving a point is skipped, because the point and line drawers cast
                // to different attribute classes.
                if (curAttrib.getAttributeType() != shapeType) {
                    if ((curAttrib.getAttributeType() == IGeoData.SHAPETYPE.line || curAttrib.getAttributeType() == IGeoData.SHAPETYPE.polygon) && (shapeType == IGeoData.SHAPETYPE.line || shapeType == IGeoData.SHAPETYPE.polygon)) {
                        System.err.println("Warning. Segment " + i + " of mapping object "
                                + map.getMapIdentifier().toString()
                                + " has an invalid identifier associated with it that does not match it's encode type in the mapping object. e.g. the attribute definition indicates that "
                                + curAttrib.getAttributeName() + " is a " + curAttrib.getAttributeType()
                                + " but the shape type indicates it is a "
                                + shapeType + ". Using the attribute type that is defined even though they are mismatched.");
                    } else {
                        System.err.println("Error. Segment " + i + " of mapping object "
                                + map.getMapIdentifier().toString()
                                + " has an invalid identifier associated with it that does not match it's encode type in the mapping object. e.g. the attribute definition indicates that "
                                + curAttrib.getAttributeName() + " is a " + curAttrib.getAttributeType()
                                + " but the shape type indicates it is a "
                                + shapeType);
                        continue;
                    }
                }
                // A threshold of zero or below means no bound on that side. Example: loScale 0.5
                // and hiScale 4 hide the shape at 0.25, show it at 2 and hide it at 5. Setting
                // _ignoreVisibilityThresholds bypasses both bounds, but the visible flag still
                // applies.
                if (!curAttrib.isVisible() || ((false == _ignoreVisibilityThresholds)
                        && (((curAttrib.getLoScale() > 0)
                        && (_unitlessMapScale < curAttrib.getLoScale()))
                        || ((curAttrib.getHiScale() > 0)
                        && (_unitlessMapScale > curAttrib.getHiScale()))))) {
                    continue;
                }
                //filled shapes with multiple segments are combined into one area, negative segments are cut out as holes.
                if ((shapeSegmentCount > 1) && ((shapeType == IGeoData.SHAPETYPE.polygon) || (shapeType == IGeoData.SHAPETYPE.line)) && ((LineAttribute) curAttrib).isLineFilled()) {
                    Area atotal = new Area();
                    boolean processPositives = true;
                    boolean positivesFound = false;
                    // Each segment is added to the area at most once. Empty or null segments are
                    // marked done so the second pass does not convert them again.
                    boolean[] processed = new boolean[shapeSegmentCount];
                    double[] area = new double[shapeSegmentCount];
                    // Runs exactly two passes over the segments: first all positive rings, then
                    // all negative ones. Holes can only be subtracted after every outer ring is
                    // already in the area. Subtracting first would cut from an empty area and the
                    // hole would be lost.
                    while (true) {
                        int segnum;
                        for (segnum = 0; segnum < shapeSegmentCount; segnum++) {
                            if (_killDraw) {
                                //adios amigo.
                                return;
                            }
                            if (!processed[segnum]) {
                                // pointList is handed in as a reusable buffer and the returned
                                // list replaces it. The result may be null.
                                pointList = map.convertRawShapeToLL(shapes.get(i), segnum, pointList, (shapeType == IGeoData.SHAPETYPE.polygon));
                                if ((pointList == null) || pointList.isEmpty()) {
                                    processed[segnum] = true;
                                } else {
                                    IXYPoint pXy1 = null;
                                    IXYPoint pXy2 = null;
                                    //calculate the signed area of the segment if needed.
                                    if ((area[segnum] == 0) && (pointList.size() > 1)) {
                                        pXy1 = pointList.get(0).getXY(_cc, pXy1);
                                        for (int pidx = 1; pidx < pointList.size(); pidx++) {
                                            pXy2 = pointList.get(pidx).getXY(_cc, pXy2);
                                            // Shoelace term: summing (y1 - y2) * (x1 + x2) / 2
                                            // over consecutive points gives the signed area in
                                            // projected XY units. Example:
                                            // (0,0),(0,1),(1,1),(1,0),(0,0) sums to +1, and the
                                            // reverse order sums to -1. Positive segments are
                                            // treated as outer rings and negative ones as holes.
                                            // The ring is closed only if the list repeats its
                                            // first point.
                                            area[segnum] += ((pXy1.getY() - pXy2.getY()) * (pXy1.getX() + pXy2.getX())) / 2.0;
                                            IXYPoint tp = pXy1;
                                            pXy1 = pXy2;
                                            pXy2 = tp;
                                        }
                                    }
                                    //If we are looking at the positive and we don't have a positive area, or we are looking at the negative and we don't have a negative area then skip the calculations.
                                    if (((area[segnum] > 0) && !processPositives) || ((area[segnum] < 0) && processPositives)) {
                                        continue;
                                    }
                                    allocateDrawPoints(pointList.size());
                                    for (int pntIdx = 0; pntIdx < pointList.size(); pntIdx++) {
                                        pXy1 = pointList.get(pntIdx).getXY(_cc, pXy1);
                                        _xpoints[pntIdx] = _mapScale.e2x(pXy1.getX());
                                        _ypoints[pntIdx] = _mapScale.n2y(pXy1.getY());
                                    }

                                    // The count is passed explicitly because the shared arrays may
                                    // be longer than this segment.
                                    Shape s = new java.awt.Polygon(_xpoints, _ypoints, pointList.size());

                                    if (area[segnum] > 0) {
                                        atotal.add(new Area(s));
                                        positivesFound = true;
                                    } else if (positivesFound) {
                                        atotal.subtract(new Area(s));
                                    } else {
                                        //no positive area found yet, so add it instead of cutting it out.
                                        atotal.add(new Area(s));
                                    }
                                    processed[segnum] = true;
                                }
                            }
                        }
                        if (processPositives) {
                            //now do negative shapes
                            processPositives = !processPositives;
                            continue;
                        }
                        if (_killDraw) {
                            //adios amigo.
                            return;
                        }
                        drawPolygon(g2d, atotal, segmentMetaData, curAttrib);
                        //skip drawing the individual shapes.
                        continue shapeLoop;
                    }
                }

                // Segments are drawn one by one using the attribute's type rather than the shape's
                // type, so a mismatched line or polygon uses the attribute's drawer.
                for (int segnum = 0; segnum < shapeSegmentCount; segnum++) {
                    pointList = map.convertRawShapeToLL(shapes.get(i), segnum, pointList, (shapeType == IGeoData.SHAPETYPE.polygon));
                    if ((pointList == null) || pointList.isEmpty()) {
                        continue;
                    }
                    if (curAttrib.getAttributeType() == IGeoData.SHAPETYPE.line) {
                        drawLine(g2d, pointList, segmentMetaData, curAttrib);
                    } else if (curAttrib.getAttributeType() == IGeoData.SHAPETYPE.polygon) {
                        drawPolygon(g2d, pointList, segmentMetaData, curAttrib);
                    } else if (curAttrib.getAttributeType() == IGeoData.SHAPETYPE.point) {
                        drawPoint(g2d, pointList, segmentMetaData, curAttrib);
                    }
                }
            } catch (Exception ex) {
                // A failing shape prints its message and drawing goes on with the next shape of
                // this map.
                System.err.println(ex.getMessage());
                //not fatal, keep going with the next shape.
            }
        }
    }

    /**
     * Return true if any part of the min max box defined by
     * mmbShapeLL is in the min
     * max box defined by mmbScreenLL.
     *
     * @param mmbScreenLL min max box defining the screen extents.
     * @param mmbShapeLL min max box defining the shape extents.
     * @return true if min max box define by mmbShapeLL any portion within the area defined by min max box define by mmbScreenLL.
     */
    public boolean isLLShapeInBox(MinMaxBoxLL mmbScreenLL, MinMaxBoxLL mmbShapeLL) {
        // Touching edges count as overlapping, because only strict comparisons reject a box.
        if ((mmbShapeLL.max().getLon() < mmbScreenLL.min().getLon())
                || (mmbShapeLL.min().getLon() > mmbScreenLL.max().getLon())
                || (mmbShapeLL.max().getLat() < mmbScreenLL.min().getLat())
                || (mmbShapeLL.min().getLat() > mmbScreenLL.max().getLat())) {

            // The shift writes into the caller's box, so later shapes in the same paint are tested
            // against the shifted longitudes. Example: a screen range of 190..220 becomes
            // -170..-140.
            while ((mmbScreenLL.min().getLon() > 180) || (mmbScreenLL.max().getLon() > 180)) {
                // The long literal is widened to double by the subtraction, so no precision is
                // lost.
                mmbScreenLL.min().setLon(mmbScreenLL.min().getLon() - 360L);
                mmbScreenLL.max().setLon(mmbScreenLL.max().getLon() - 360L);
            }
            // check again to see if we are in if we were off the table, this means we still might be in it and we need to check again.
            if ((mmbShapeLL.max().getLon() < mmbScreenLL.min().getLon())
                    || (mmbShapeLL.min().getLon() > mmbScreenLL.max().getLon())
                    || (mmbShapeLL.max().getLat() < mmbScreenLL.min().getLat())
                    || (mmbShapeLL.min().getLat() > mmbScreenLL.max().getLat())) {
                //we could be over the seem so lets move the other way once.
                while ((mmbScreenLL.min().getLon() < -180) || (mmbScreenLL.max().getLon() < -180)) {
                    mmbScreenLL.min().setLon(mmbScreenLL.min().getLon() + 360L);
                    mmbScreenLL.max().setLon(mmbScreenLL.max().getLon() + 360L);
                }
                // check again to see if we are in if we were off the table, this means we still might be in it and we need to check again.
                if ((mmbShapeLL.max().getLon() < mmbScreenLL.min().getLon())
                        || (mmbShapeLL.min().getLon() > mmbScreenLL.max().getLon())
                        || (mmbShapeLL.max().getLat() < mmbScreenLL.min().getLat())
                        || (mmbShapeLL.min().getLat() > mmbScreenLL.max().getLat())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Return true if any part of the min max box defined by
     * mmbShapeXY is in the min
     * max box defined by mmbScreenXY.
     *
     * @param mmbScreenXY min max box defining the screen extents.
     * @param mmbShapeXY min max box defining the shape extents.
     * @return true if min max box define by mmbShapeXY any portion within the area defined by min max box define by mmbScreenXY.
     */
    public boolean isXYShapeInBox(MinMaxBox mmbScreenXY, MinMaxBox mmbShapeXY) {
        // Same rule as the lat-lon test: a box that only shares an edge with the screen is still
        // drawn.
        if ((mmbShapeXY.max().getX() < mmbScreenXY.min().getX())
                || (mmbShapeXY.min().getX() > mmbScreenXY.max().getX())
                || (mmbShapeXY.max().getY() < mmbScreenXY.min().getY())
                || (mmbShapeXY.min().getY() > mmbScreenXY.max().getY())) {
            return false;
        }
        return true;
    }

    private IAttributeDefinition getAttribute(Map<String, Object> segmentMetaData, IGeoData.SHAPETYPE shapeType, IGeoData map) {
        //Find the proper attribute definition.
        IAttributeDefinition attrib = null;
        // Only String metadata values are used as keys, and they are lower-cased to match the
        // stored keys. A missing or non-String value falls through to the map's default type.
        Object o = segmentMetaData.get(map.getMapMetaDataAttributeTypeName());
        if (_attributeDefinitions != null) {
            if ((o != null) && (o instanceof String)) {
                attrib = _attributeDefinitions.get(o.toString().toLowerCase());
            }
        }
        if (_attributeDefinitions != null) {
            if ((attrib == null) && (null != map.getMapDefaultAttributeType())) {
                //oh well, lets use the map's default.
                attrib = _attributeDefinitions.get(map.getMapDefaultAttributeType().toLowerCase());
            }
        }

        // The last fallback is chosen by geometry type. Any other shape type returns null and the
        // caller skips the shape.
        if (attrib == null) {
            //we cannot find an attribute for this shape in this file! lets give it one.
            if (shapeType == IGeoData.SHAPETYPE.point) {
                // point
                attrib = _defaultPointAttribute;
            } else if (shapeType == IGeoData.SHAPETYPE.line) {
                //line
                attrib = _defaultLineAttribute;
            } else if (shapeType == IGeoData.SHAPETYPE.polygon) {
                //polygon.
                attrib = _defaultPolygonAttribute;
            }
        }
        return attrib;
    }

    /**
     * Draws point based map objects
     *
     * @param g2d the core graphics stream to display. Note some fonts may need
     * to be turned to graphics coordinates (-y) orientation.
     * @param pointList the points to draw.
     * @param segmentMetaData the meta data of the segment, used for the label.
     * @param curAttrib the attribute used to draw the points.
     */
    private void drawPoint(Graphics2D g2d, List<ILatLonPoint> pointList, Map<String, Object> segmentMetaData, IAttributeDefinition curAttrib) {
        PointAttribute attrib = (PointAttribute) curAttrib;
        //get the display attributes.
        Color outlineColor = attrib.isMarkerOutlined() ? attrib.getMarkerColor() : null;
        Color fillColor = attrib.isMarkerFilled() ? attrib.getMarkerFillColor() : null;
        if (_switchBlackWhite) {
            fillColor = PrefsHelper.switchBlackAndWhite(fillColor, false);
            outlineColor = PrefsHelper.switchBlackAndWhite(outlineColor, false);
        }
        //get the marker size.
        double markerSize = (attrib.getMarkerSize() * _windowResolution) / 100;
        // A point that is filled but not outlined gets no marker, only its label. drawLine has no
        // such rule.
        if (!attrib.isMarkerOutlined() && attrib.isMarkerFilled()) {
            //no marker is drawn if it is filled but not outlined.
            markerSize = 0;
        }
        //Get the font.
        Font font = null;
        if (attrib.isPointLabeled()) {
            font = getCachedFont(attrib, true);
        }
        //now draw that point.
        //cache our current settings for the Graphics2D accelerator.
        Font cachedFont = g2d.getFont();
        Paint paintCache = g2d.getPaint();
        Stroke strokeCache = g2d.getStroke();
        Composite compositeCache = g2d.getComposite();
        try {
            //fill and border.
            IXYPoint pxy = null;
            for (ILatLonPoint p : pointList) {
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
                //get the cached version
                pxy = p.getXY(_cc, pxy);
                int x = _mapScale.e2x(pxy.getX());
                int y = _mapScale.n2y(pxy.getY());
                if (markerSize > 0) {
                    RmaSymbol.draw(g2d, x, y, attrib.getMarkerType(), outlineColor, fillColor, (float) markerSize);
                }
                if (font != null) {
                    // The label starts half a marker to the right. It is moved down half the font
                    // size because drawString places the text baseline at y.
                    x += (int) (markerSize / 2);
                    y += font.getSize() / 2;
                    // The label comes from the segment metadata, so every point of the segment
                    // gets the same text.
                    Object o = GeoDataHelper.getMapObjectLocationName(segmentMetaData);
                    if (o != null) {
                        String label = o.toString();
                        if (label.length() > 0) {
                            g2d.setFont(font);
                            g2d.drawString(label, x, y);
                        }
                    }
                }
            }

        } finally {
            //waste not, want not...
            g2d.setComposite(compositeCache);
            g2d.setPaint(paintCache);
            g2d.setStroke(strokeCache);
            //now restore the font.
            g2d.setFont(cachedFont);
        }
    }

    /**
     *
     * @param g2d the core graphics stream to display. Note some fonts may need
     * to be turned to graphics coordinates (-y) orientation.
     * @param pointList the points of the line to draw.
     * @param segmentMetaData the meta data of the segment.
     * @param curAttrib the attribute used to draw the line.
     */
    private void drawLine(Graphics2D g2d, List<ILatLonPoint> pointList, Map<String, Object> segmentMetaData, IAttributeDefinition curAttrib) {
        LineAttribute attrib = (LineAttribute) curAttrib;
        allocateDrawPoints(pointList.size());
        LineCache lineCache = getLineCache(attrib);
        IXYPoint pxy = null;
        for (int i = 0; i < pointList.size(); i++) {
            pxy = pointList.get(i).getXY(_cc, pxy);
            _xpoints[i] = _mapScale.e2x(pxy.getX());
            _ypoints[i] = _mapScale.n2y(pxy.getY());
        }
        //cache our current settings for the Graphics2D accelerator.
        Font cachedFont = g2d.getFont();
        Paint paintCache = g2d.getPaint();
        Stroke strokeCache = g2d.getStroke();
        Composite compositeCache = g2d.getComposite();
        try {
            //fill.
            if (attrib.isLineFilled()) {
                Color color = attrib.getLineFillColor();
                if (_switchBlackWhite) {
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                }
                g2d.setPaint(color);
                // fillPolygon closes the outline itself, so filled lines need no repeated end
                // point.
                g2d.fillPolygon(_xpoints, _ypoints, pointList.size());
                g2d.setPaint(null);
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
            }
            //background
            if (lineCache._lineBkg != null) {
                Color color = attrib.getLineBackgroundColor();
                if (_switchBlackWhite) {
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                }
                // XOR mode stays active until setPaintMode below. Drawing the same pixels twice in
                // XOR restores them.
                if (attrib.isLineXored()) {
                    g2d.setXORMode(color);
                } else {
                    g2d.setColor(color);
                }
                g2d.setStroke(lineCache._lineBkg);
                g2d.drawPolyline(_xpoints, _ypoints, pointList.size());
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
            }
            //foreground line.
            if (lineCache._lineFg != null) {
                Color color = attrib.getLineColor();
                if (_switchBlackWhite) {
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                }
                if (attrib.isLineXored()) {
                    g2d.setXORMode(color);
                } else {
                    g2d.setColor(color);
                }
                g2d.setStroke(lineCache._lineFg);
                g2d.drawPolyline(_xpoints, _ypoints, pointList.size());
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
            }
            //point markers. Save to wait until the end so the markers always overlap everything else, this makes them easier to find.
            g2d.setStroke(strokeCache);
            // Back to normal paint mode so markers are drawn opaque even when the line was XORed.
            g2d.setPaintMode();
            // Returning here still restores the graphics state in the finally block.
            if (!attrib.isMarkerOutlined() && !attrib.isMarkerFilled()) {
                return;
            }
            //get the display attributes.
            Color outlineColor = attrib.isMarkerOutlined() ? attrib.getMarkerColor() : null;
            Color fillColor = attrib.isMarkerFilled() ? attrib.getMarkerFillColor() : null;
            if (_switchBlackWhite) {
                fillColor = PrefsHelper.switchBlackAndWhite(fillColor, false);
                outlineColor = PrefsHelper.switchBlackAndWhite(outlineColor, false);
            }
            //get the marker size.
            double markerSize = (attrib.getMarkerSize() * _windowResolution) / 100;
            if ((markerSize > 0) && (attrib.isMarkerOutlined() || attrib.isMarkerFilled())) {
                //now draw that point.
                for (int i = 0; i < pointList.size(); i++) {
                    RmaSymbol.draw(g2d, _xpoints[i], _ypoints[i], attrib.getMarkerType(), outlineColor, fillColor, (float) markerSize);
                    if (_killDraw) {
                        //adios amigo.
                        return;
                    }
                }
            }
        } finally {
            //restore the graphics state.
            g2d.setComposite(compositeCache);
            g2d.setPaint(paintCache);
            g2d.setStroke(strokeCache);
            g2d.setFont(cachedFont);
            g2d.setPaintMode();
        }

    }

    /**
     *
     * @param g2d the core graphics stream to display. Note some fonts may need
     * to be turned to graphics coordinates (-y) orientation.
     * @param pointList the points of the polygon to draw.
     * @param segmentMetaData the meta data of the segment.
     * @param curAttrib the attribute used to draw the polygon.
     */
    private void drawPolygon(Graphics2D g2d, List<ILatLonPoint> pointList, Map<String, Object> segmentMetaData, IAttributeDefinition curAttrib) {
        // Polygons are drawn with drawLine: drawPolyline joins the given points only and does not
        // add a closing edge.
        drawLine(g2d, pointList, segmentMetaData, curAttrib);
    }

    /**
     * The shape is already in screen coordinates, since it was built from e2x/n2y values. Only
     * strokes and markers are applied here.
     */
    private void drawPolygon(Graphics2D g2d, Shape shape, Map<String, Object> segmentMetaData, IAttributeDefinition curAttrib) {
        LineAttribute attrib = (LineAttribute) curAttrib;
        LineCache lineCache = getLineCache(attrib);
        //cache our current settings for the Graphics2D accelerator.
        Font cachedFont = g2d.getFont();
        Paint paintCache = g2d.getPaint();
        Stroke strokeCache = g2d.getStroke();
        Composite compositeCache = g2d.getComposite();
        try {
            //fill.
            if (attrib.isLineFilled()) {
                Color color = attrib.getLineFillColor();
                if (_switchBlackWhite) {
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                }
                g2d.setPaint(color);
                g2d.fill(shape);
                g2d.setPaint(null);
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
            }
            //background line.
            if (lineCache._lineBkg != null) {
                Color color = attrib.getLineBackgroundColor();
                if (_switchBlackWhite) {
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                }
                if (attrib.isLineXored()) {
                    g2d.setXORMode(color);
                } else {
                    g2d.setColor(color);
                }
                g2d.setStroke(lineCache._lineBkg);
                g2d.draw(shape);
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
            }
            //foreground line.
            if (lineCache._lineFg != null) {
                Color color = attrib.getLineColor();
                if (_switchBlackWhite) {
                    color = PrefsHelper.switchBlackAndWhite(color, false);
                }
                if (attrib.isLineXored()) {
                    g2d.setXORMode(color);
                } else {
                    g2d.setColor(color);
                }
                g2d.setStroke(lineCache._lineFg);
                g2d.draw(shape);
                if (_killDraw) {
                    //adios amigo.
                    return;
                }
            }
            //point markers. Save to wait until the end so the markers always overlap everything else, this makes them easier to find.
            g2d.setStroke(strokeCache);
            g2d.setPaintMode();
            if (!attrib.isMarkerOutlined() && !attrib.isMarkerFilled()) {
                return;
            }
            //get the display attributes.
            Color outlineColor = attrib.isMarkerOutlined() ? attrib.getMarkerColor() : null;
            Color fillColor = attrib.isMarkerFilled() ? attrib.getMarkerFillColor() : null;
            if (_switchBlackWhite) {
                fillColor = PrefsHelper.switchBlackAndWhite(fillColor, false);
                outlineColor = PrefsHelper.switchBlackAndWhite(outlineColor, false);
            }
            //get the marker size.
            double markerSize = (attrib.getMarkerSize() * _windowResolution) / 100;
            //buffer for the path segment coordinates.
            double pnt[] = new double[6];
            if ((markerSize > 0) && (attrib.isMarkerOutlined() || attrib.isMarkerFilled())) {
                PathIterator pathIterator = shape.getPathIterator(null);

                while (!pathIterator.isDone()) {
                    int type = pathIterator.currentSegment(pnt);
                    // Markers go only on MOVETO and LINETO vertices of the combined area,
                    // including hole vertices. Vertices that disappeared in the union get no
                    // marker.
                    if ((type == PathIterator.SEG_MOVETO) || (type == PathIterator.SEG_LINETO)) {
                        //now draw that point.

                        RmaSymbol.draw(g2d, (int) pnt[0], (int) pnt[1], attrib.getMarkerType(), outlineColor, fillColor, (float) markerSize);
                        if (_killDraw) {
                            //adios amigo.
                            return;
                        }
                    }
                    pathIterator.next();
                }
            }
        } finally {
            //restore the graphics state.
            g2d.setComposite(compositeCache);
            g2d.setPaint(paintCache);
            g2d.setStroke(strokeCache);
            g2d.setFont(cachedFont);
            g2d.setPaintMode();
        }
    }

    /**
     * Ensures we have enough dimentions for the _xpoints and _ypoints volume
     * storage.
     *
     * @param pointCnt minimum volume needed
     */
    private void allocateDrawPoints(int pointCnt) {
        // The arrays only ever grow and their old contents are not kept. Every user must pass the
        // real point count instead of relying on the array length.
        if (_xpoints == null || _xpoints.length < pointCnt) {
            _xpoints = new int[pointCnt];
            _ypoints = new int[pointCnt];
        }
    }

    /**
     *
     * @param attrib the attribute to get the line cache for.
     * @return the line cache representing the stroks used to draw lines for
     * this attribute.
     */
    private LineCache getLineCache(LineAttribute attrib) {
        // The cache holds soft references and may lose entries under memory pressure. A missing
        // entry is simply rebuilt.
        LineCache lineCache = _lineCache.get(attrib);
        if (lineCache == null) {
            lineCache = new LineCache(attrib);
            _lineCache.put(attrib, lineCache);
        }
        return lineCache;
    }

    /**
     *
     * @param attrib the point attribute to get the font for.
     * @param returnDefaultFont
     * @return the font built from this objects' attributes. If we are using
     * black
     * and white, then we'll return the black and white version.
     */
    private Font getCachedFont(PointAttribute attrib, boolean returnDefaultFont) {
        // Fonts are cached per attribute with their colors built in, for the current black and
        // white mode.
        Font font = _fontCache.get(attrib);
        if (font == null) {
            Map<TextAttribute, Object> map = new HashMap<>();
            map.put(java.awt.font.TextAttribute.FAMILY, attrib.getFont());
            Color colorbg = attrib.getTextBackgroundColor();
            Color color = attrib.getTextColor();
            if (_switchBlackWhite) {
                colorbg = PrefsHelper.switchBlackAndWhite(colorbg, false);
                color = PrefsHelper.switchBlackAndWhite(color, false);
            }
            if (attrib.isTextBackgroundUsed()) {
                map.put(java.awt.font.TextAttribute.BACKGROUND, colorbg);
            }
            map.put(java.awt.font.TextAttribute.FOREGROUND, color);
            // TextAttribute.SIZE takes a Number in points.
            map.put(java.awt.font.TextAttribute.SIZE, attrib.getPointsize());
            font = new Font(map);
            _fontCache.put(attrib, font);
        }
        return font;

    }

    private synchronized void setAttributeDefinitions(Map<String, IAttributeDefinition> attributeDefinitions) throws Exception {
        _attributeDefinitions = null;
        if (attributeDefinitions == null) {
            return;
        }
        // Keys are lower-cased so lookups are case-insensitive. If two keys differ only in case,
        // whichever is iterated last wins, and HashMap gives no order.
        _attributeDefinitions = new HashMap<>(attributeDefinitions.size() * 2);
        for (String key : attributeDefinitions.keySet()) {
            _attributeDefinitions.put(key.toLowerCase(), attributeDefinitions.get(key));
        }
    }

    /**
     * Basic private class for drawing lines.
     */
    private class LineCache {

        public BasicStroke _lineBkg = null;
        public BasicStroke _lineFg = null;

        public LineCache(LineAttribute attrib) {

            // The background stroke is built only when the line is drawn and its type is not
            // solid. It takes its dash pattern from the first entry of LineStyleValues.
            if (attrib.isLineBackgroundDrawn() && attrib.isLineDrawn() && !PrefsHelper.isLineSolid(attrib.getLineType())) {
                //outline
                _lineBkg = new BasicStroke(attrib.getLineWidth(),
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL,
                        10.0f,
                        (float[]) PrefsHelper.LineStyleValues.get(0),
                        0.0f);
            }

            // A null foreground stroke means the line itself is not drawn, and drawLine then only
            // fills and marks.
            if (attrib.isLineDrawn()) {
                //interior.
                _lineFg = new BasicStroke(attrib.getLineWidth(),
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL,
                        10.0f,
                        attrib.getLineType(),
                        0.0f);
            }
        }
    }
}
