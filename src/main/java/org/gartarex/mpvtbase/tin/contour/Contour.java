package org.gartarex.mpvtbase.tin.contour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.Util;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.MathUtil;

/**
 * contour class - used to display a single tin rendition. Base class allows
 * derivative to define/override how the data is displayed.
 */
public abstract class Contour {

    private boolean _killDraw = false;
    private boolean _drawing = false;
    private boolean _paintCompleted = false;
    private boolean _print = false;
    private final ICoordinateConversion _cc;

    /**
     * constructs contour with given coordinate conversion mechanism.
     * 
     * @param cc coordinate system used to interpret X/Y or LatLon to each other.
     */
    public Contour(ICoordinateConversion cc) {
        _cc = cc;
    }

    /**
     * flag for terminating an in process draw (or potential future draw).
     *
     * @param killDraw flag to either kill or continue driwing a contour
     */
    public void killDraw(boolean killDraw) {
        _killDraw = killDraw;
        // When no draw is running, drawComplete is called at once. The flag stays set, so the next
        // drawContours returns from its loops at the first check.
        if (_killDraw && _drawing == false) {
            drawComplete();
        }
    }

    /**
     * True only after the last drawContours finished without being killed; cleared at the start of
     * each draw.
     */
    protected boolean paintCompleted() {
        return _paintCompleted;
    }

    /**
     * virtual function to define how a single contour band is to be drawn.
     *
     * @param triangle triangle that the contour band polygon is within
     * @param contourPoints polygon that the contour band is to be drawn within
     * @param contourBand true is solid fill of polygon (e.g. contourband),
     * otherwise stroking (linestring)
     * @param loLevelIndex scale array index of bottom border of contourband.
     * @param hiLevelIndex scale array index of top border of contourband.
     * @param scale array of elevation levels used for contouring. Borders of
     * contour band are adjacent array elements
     */
    protected abstract void drawContourBand(Triangle triangle, ArrayList<IXYPoint> contourPoints,
            boolean contourBand, int loLevelIndex, int hiLevelIndex, double[] scale);

    /**
     * virtual function called at the end of a contour to alter signal to
     * display that contouring is no longer repeating.
     */
    protected void drawComplete() {
    }

    /**
     * virtual function called just prior to start of the processing data for a
     * given triangle. May be overridden in descendant class to implement
     * display working messages.
     *
     * @param t - triangle that is about to be processed
     */
    protected void processingTriangle(Triangle t) {
    }

    /**
     * draws a full contour display
     *
     * @param tinGrid tin data to be contoured
     * @param extents minimum and maximum coords defining diaply extents in
     * coordinate system _cc
     * @param scale array of values to contour
     * @param isContourLevelLineSolid array of values defining if stroking
     * contour at a given level is to be solid line or some varying type of
     * broken line
     * @param smoothContours true if smoothed fillet is to be placed between
     * control points defining the linestring/polygon to be drawn
     * @param contourFilletPointCount number of points extra between contour
     * control points defining the linestring/polygon to be drawn
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @param strokeContour enable linestring drawing for contours
     * @param fillContour enable polygon draw for contours
     */
    protected void drawContours(ITINGrid tinGrid, MinMaxBox extents,
            double[] scale,
            boolean[] isContourLevelLineSolid,
            boolean smoothContours,
            int contourFilletPointCount,
            double filletFactor,
            boolean strokeContour,
            boolean fillContour) {

        // Missing or short per-level flags make every level non-solid. This runs before the try
        // block, so a null scale with stroking enabled throws to the caller.
        if (strokeContour
                && (isContourLevelLineSolid == null
                || scale.length > isContourLevelLineSolid.length)) {
            isContourLevelLineSolid = new boolean[scale.length];
            for (int i = 0; i < isContourLevelLineSolid.length; i++) {
                isContourLevelLineSolid[i] = false;
            }
        }

        // Any exception inside ends the whole draw without a report; the finally block still runs.
        try {
            _paintCompleted = false;
            _drawing = true;

            // A fillet count of zero or less turns smoothing off. Whenever smoothing is on, each
            // half-curve cache therefore has at least 5 slots.
            if (contourFilletPointCount <= 0) {
                contourFilletPointCount = 0;
                smoothContours = false;
            }

            if (smoothContours == false) {
                contourFilletPointCount = 0;
            }

            if (filletFactor < 0) {
                filletFactor = 0;
            } else if (filletFactor > 100) {
                filletFactor = 100;
            }

            // The percentage becomes a fraction: 25 gives 0.25, and anything above 100 gives 1.0,
            // which makeCurve treats as having no inner points.
            filletFactor /= 100;

            if (fillContour) {
                drawContourBands(tinGrid, extents, scale, smoothContours,
                        contourFilletPointCount, filletFactor);
            }

            if (strokeContour) {
                drawContourLinesSolid(tinGrid, extents, scale,
                        isContourLevelLineSolid, smoothContours,
                        contourFilletPointCount, filletFactor);

                drawContourLinesNonSolid(tinGrid, extents, scale,
                        isContourLevelLineSolid, smoothContours,
                        contourFilletPointCount, filletFactor);
            }

        } catch (Exception ex) {
        } finally {
            // A killed draw is never reported as completed. The kill flag is cleared afterwards,
            // so a kill applies to one draw only, including one requested while idle.
            if (_killDraw == false) {
                _paintCompleted = true;
            }
            _drawing = false;
            drawComplete();
            _killDraw = false;
        }
    }

    /**
     * render contour bandwidth into polygons.
     *
     * @param tinGrid tin data to be contoured
     * @param mmbExtentsXY minimum and maximum coords defining diaply extents in
     * coordinate system _cc
     * @param scale array of values to contour
     * @param smoothContours true if smoothed fillet is to be placed between
     * control points defining the linestring/polygon to be drawn
     * @param contourFilletPointCount number of points extra between contour
     * control points defining the linestring/polygon to be drawn
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @throws Exception in event of computational error.
     */
    private void drawContourBands(ITINGrid tinGrid,
            MinMaxBox mmbExtentsXY,
            double[] scale,
            boolean smoothContours,
            int contourFilletPointCount,
            double filletFactor) throws Exception {
        List<Triangle> triangleList;

        try {
            triangleList = tinGrid.getTriangles();

            ArrayList<IXYPoint> contourPolygonBand;
            MinMaxBoxLL mmbExtentsLL = null;
            MinMaxBox mmbTriXY = null;
            MinMaxBoxLL mmbTriLL = null;
            MinMaxRange mmrTri = null;

            int loLevelIndexOrig = -1;
            int hiLevelIndexOrig = -1;
            int loLevelIndex = -1;
            int hiLevelIndex = -1;
            double loLevel;
            double hiLevel;
            boolean lastTriOut = true;

            contourPolygonBand = new ArrayList<>();

            // Both caches are allocated once and reused for every triangle and level.
            ContourCacheLine contourCacheHi = new ContourCacheLine(smoothContours,
                    contourFilletPointCount);
            ContourCacheLine contourCacheLo = new ContourCacheLine(smoothContours,
                    contourFilletPointCount);

            if (mmbExtentsXY != null) {
                mmbExtentsLL = mmbExtentsXY.getMinMaxBoxInGivenCoordSystem(_cc);
            }

            for (int curtri = 0, sz = triangleList.size(); curtri < sz; curtri++) {
                //  _killDraw can be set to true asynchronously at any time and can immediately exit this loop.
                if (_killDraw == true) {
                    return;
                }

                Triangle t = triangleList.get(curtri);

                if (trianglePointsValid(t) == false) {
                    continue;
                }

                mmrTri = t.getTriangleZExtents(mmrTri);

                // The first and last scale entries bound the whole scale, so scale must be
                // ascending. An empty scale throws here and ends band drawing.
                if (mmrTri.getMax() < scale[0] || mmrTri.getMin() > scale[scale.length - 1]) {
                    continue;
                }

                if (mmbExtentsXY != null) {
                    // The lat/lon bounds test runs only right after a rejected triangle. Once one
                    // passes, following triangles go straight to the XY test until one is rejected
                    // again.
                    if (lastTriOut == true) {
                        mmbTriLL = t.getTriangleLLExtents(mmbTriLL);
                        if (mmbTriLL.max().getLon() < mmbExtentsLL.min().getLon()
                                || mmbTriLL.min().getLon() > mmbExtentsLL.max().getLon()
                                || mmbTriLL.max().getLat() < mmbExtentsLL.min().getLat()
                                || mmbTriLL.min().getLat() > mmbExtentsLL.max().getLat()) {
                            lastTriOut = true;
                            continue;
                        }
                    }

                    mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);
                    if (mmbTriXY.max().getX() < mmbExtentsXY.min().getX()
                            || mmbTriXY.min().getX() > mmbExtentsXY.max().getX()
                            || mmbTriXY.max().getY() < mmbExtentsXY.min().getY()
                            || mmbTriXY.min().getY() > mmbExtentsXY.max().getY()) {
                        lastTriOut = true;
                        continue;
                    }
                }

                lastTriOut = false;

                // Stored cut points belong to one triangle and are cleared for each new one.
                contourCacheHi.resetContourIntersections();
                contourCacheLo.resetContourIntersections();

                for (int lvl = 1; lvl < scale.length; lvl++) {
                    {
                        // The caches swap at every level, so the previous level's upper curve
                        // becomes the lower curve of this band. defineContourPolygon then finds it
                        // already computed for this triangle and level and reuses it.
                        ContourCacheLine tmp = contourCacheLo;
                        contourCacheLo = contourCacheHi;
                        contourCacheHi = tmp;
                    }
                    loLevelIndexOrig = lvl - 1;
                    hiLevelIndexOrig = lvl;
                    loLevelIndex = loLevelIndexOrig;
                    hiLevelIndex = hiLevelIndexOrig;
                    loLevel = scale[loLevelIndex];
                    hiLevel = scale[hiLevelIndex];

                    // Called once per level, not once per triangle.
                    processingTriangle(t);

                    // A band lying wholly below the triangle is skipped, except the top band, so a
                    // triangle flat at the highest value still finds a band. Example: with scale
                    // {0,10,20}, a flat triangle at 10 skips band 0..10 and fills 10..20, and one
                    // at 20 also fills 10..20.
                    if (hiLevel <= mmrTri.getMin() && lvl < scale.length - 1) {
                        continue;
                    }
                    // With an ascending scale, no later band can touch the triangle.
                    if (loLevel > mmrTri.getMax()) {
                        break;
                    }

                    contourPolygonBand.clear();

                    try {
                        // Within 1e-07 the triangle lies wholly in the band, so the triangle
                        // itself is the polygon, closed by repeating its first vertex.
                        if (loLevel <= mmrTri.getMin() + 1e-07
                                && hiLevel >= mmrTri.getMax() - 1e-07) {
                            IXYPoint vertex0 = t.getPoint(0).getXY(_cc);
                            IXYPoint vertex1 = t.getPoint(1).getXY(_cc);
                            IXYPoint vertex2 = t.getPoint(2).getXY(_cc);
                            contourPolygonBand.add(vertex0);
                            contourPolygonBand.add(vertex1);
                            contourPolygonBand.add(vertex2);
                            contourPolygonBand.add(vertex0);
                        } else if (loLevel < mmrTri.getMax() - 1e-07
                                && hiLevel > mmrTri.getMin() + 1e-07) {
                            // The band cuts through the triangle, so its polygon is built from the
                            // band's boundary curves and the triangle corners between them.
                            defineContourPolygon(t, loLevel, hiLevel, filletFactor,
                                    contourCacheLo,
                                    contourCacheHi,
                                    contourPolygonBand);
                        } else {
                            // The band only touches the triangle within the tolerance, so nothing
                            // is drawn.
                            continue;
                        }
                    } catch (Exception ex) {
                        // A failing band is logged and skipped; other bands and triangles still
                        // draw.
                        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO,
                                "Exception at start triangle " + curtri + ". Preserve this TIN and submit it for bug resolution",
                                ex);
                        continue;
                    }

                    // The polygon list and the cache points it refers to are reused for the next
                    // band, so drawContourBand must finish with them before returning.
                    drawContourBand(t, contourPolygonBand, true,
                            loLevelIndexOrig, hiLevelIndexOrig, scale);
                }
            }
        } catch (Exception ex) {
            //  a failure ends band drawing only; line drawing still proceeds
        }
    }

    /**
     * process solid contours to be contoured in ArrayList of contour levels and
     * triangles, and to perform the display drawing for each desired contour
     * level.
     *
     * @param tinGrid tin data to be contoured
     * @param mmbExtentsXY minimum and maximum coords defining diaply extents in
     * coordinate system _cc
     * @param scale array of values to contour
     * @param isContourLevelLineSolid array of values defining if stroking
     * contour at a given level is to be solid line or some varying type of
     * broken line
     * @param smoothContours true if smoothed fillet is to be placed between
     * control points defining the linestring/polygon to be drawn
     * @param contourFilletPointCount number of points extra between contour
     * control points defining the linestring/polygon to be drawn
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @throws Exception in event of computational error.
     */
    private void drawContourLinesSolid(ITINGrid tinGrid,
            MinMaxBox mmbExtentsXY,
            double[] scale,
            boolean[] isContourLevelLineSolid,
            boolean smoothContours,
            int contourFilletPointCount,
            double filletFactor) throws Exception {
        List<Triangle> triangleList;
        triangleList = tinGrid.getTriangles();

        ArrayList<IXYPoint> contourPolygonLine;
        MinMaxBoxLL mmbExtentsLL = null;
        MinMaxBox mmbTriXY = null;
        MinMaxBoxLL mmbTriLL = null;
        MinMaxRange mmrTri = null;

        double adjLevel;
        boolean lastTriOut = true;

        contourPolygonLine = new ArrayList<>();

        // One cache serves all triangles and levels; the line points drawn each time are entries
        // of this cache.
        ContourCacheLine contourCache = new ContourCacheLine(smoothContours,
                contourFilletPointCount);

        if (mmbExtentsXY != null) {
            mmbExtentsLL = mmbExtentsXY.getMinMaxBoxInGivenCoordSystem(_cc);
        }

        for (int curtri = 0, sz = triangleList.size(); curtri < sz; curtri++) {
            //  _killDraw can be set to true asynchronously at any time and can immediately exit this loop.
            if (_killDraw == true) {
                return;
            }

            Triangle t = triangleList.get(curtri);

            if (trianglePointsValid(t) == false) {
                continue;
            }

            mmrTri = t.getTriangleZExtents(mmrTri);
            if (mmrTri.getMax() < scale[0] || mmrTri.getMin() > scale[scale.length - 1]) {
                continue;
            }

            if (mmbExtentsXY != null) {
                if (lastTriOut == true) {
                    mmbTriLL = t.getTriangleLLExtents(mmbTriLL);
                    if (mmbTriLL.max().getLon() < mmbExtentsLL.min().getLon()
                            || mmbTriLL.min().getLon() > mmbExtentsLL.max().getLon()
                            || mmbTriLL.max().getLat() < mmbExtentsLL.min().getLat()
                            || mmbTriLL.min().getLat() > mmbExtentsLL.max().getLat()) {
                        lastTriOut = true;
                        continue;
                    }
                }

                mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);
                if (mmbTriXY.max().getX() < mmbExtentsXY.min().getX()
                        || mmbTriXY.min().getX() > mmbExtentsXY.max().getX()
                        || mmbTriXY.max().getY() < mmbExtentsXY.min().getY()
                        || mmbTriXY.min().getY() > mmbExtentsXY.max().getY()) {
                    lastTriOut = true;
                    continue;
                }
            }

            lastTriOut = false;

            contourCache.resetContourIntersections();

            // Only levels flagged solid are stroked here; the rest are left to
            // drawContourLinesNonSolid.
            for (int lvl = 0; lvl < scale.length; lvl++) {
                if (isContourLevelLineSolid[lvl] == false) {
                    continue;
                }

                adjLevel = scale[lvl];
                processingTriangle(t);
                // Levels are ascending: below the triangle, try the next level; above it, no later
                // level can cross.
                if (adjLevel < mmrTri.getMin()) {
                    continue;
                }
                if (adjLevel > mmrTri.getMax()) {
                    break;
                }

                contourPolygonLine.clear();
                int pcnt = 0;
                try {
                    for (int i = 0; i < 3; i++) {
                        // Exact equality: two vertices at the level mean a whole edge lies on the
                        // contour, which followTriangleEdge draws instead of a crossing curve.
                        if (((ITINPoint) t.getPoint(i)).getZ() == adjLevel) {
                            pcnt++;
                        }
                    }

                    if (pcnt >= 2) {
                        followTriangleEdge(t, adjLevel,
                                contourPolygonLine, contourCache);
                    } else if (adjLevel > mmrTri.getMin() + 1e-07
                            && adjLevel < mmrTri.getMax() - 1e-07) {
                        // Each triangle draws its own segment with both ends cut at its sides;
                        // segments are not joined across triangles.
                        defineContourLine(t, adjLevel, filletFactor,
                                contourCache, contourPolygonLine);
                    } else {
                        // A level within 1e-07 of the triangle's lowest or highest Z, with fewer
                        // than two vertices on it, only touches a corner and is not drawn.
                        continue;
                    }
                } catch (Exception ex) {
                    // A failing triangle is skipped for this level only.
                    System.out.println(
                        "Exception at start triangle " + curtri + ". Preserve this TIN and submit it for bug resolution");
                    continue;
                }

                drawContourBand(t, contourPolygonLine, false,
                        lvl, lvl, scale);
            }
        }
    }

    /**
     * compute segment to be stroked in triangle along entire edges that lie on
     * the contour level.
     *
     * @param t tin triangle to contain segment
     * @param adjLevel contour level to be stroked
     * @param contourPolygonLine receives the found linestring
     * @param contourCache caches of computation data to save memory fragments
     * @return true if the linestring is not empty
     */
    private boolean followTriangleEdge(Triangle t,
            double adjLevel,
            ArrayList<IXYPoint> contourPolygonLine,
            ContourCacheLine contourCache) {
        // Edge i runs from vertex i to vertex (i + 1) % 3. An edge with both ends at the level is
        // drawn when the third vertex is off level, when the edge is on the TIN border, or when
        // the triangle is flat but the neighbour across the edge is not.
        boolean[] draw = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (((ITINPoint) t.getPoint(i)).getZ() != adjLevel
                    || ((ITINPoint) t.getPoint((i + 1) % 3)).getZ() != adjLevel) {
                continue;
            }
            Triangle adjt = t.getAdjacentTriangle(i);
            //  a shared edge is drawn only from one of its two triangles
            if (adjt != null && adjt.hashCode() < t.hashCode()) {
                continue;
            }

            if (((ITINPoint) t.getPoint((i + 2) % 3)).getZ() != adjLevel) {
                draw[i] = true;
                continue;
            }
            if (adjt == null) {
                draw[i] = true;
                continue;
            }

            // Finds the neighbour's vertex that is not on the shared edge; the flat edge is drawn
            // only if that vertex is off level.
            for (int j = 0; j < 3; j++) {
                if (adjt.getPoint(j) == t.getPoint(i)
                        || adjt.getPoint(j) == t.getPoint((i + 1) % 3)) {
                    continue;
                }
                if (((ITINPoint) adjt.getPoint(j)).getZ() != adjLevel) {
                    draw[i] = true;
                }
                break;
            }
        }

        // Drawing starts right after the last undrawn edge, so consecutive drawn edges chain into
        // one polyline. Example: draw {false, true, true} starts at edge 1 and gives vertices 1,
        // 2, 0.
        int idxBeg = 0;
        for (int i = 0; i < 3; i++) {
            if (draw[i] == false) {
                idxBeg = i + 1;
            }
        }

        boolean first = true;
        int curPnt = 0;
        for (int n = 0, i = idxBeg % 3; n < 3; n++, i = (i + 1) % 3) {
            if (draw[i] == false) {
                continue;
            }

            if (first) {
                first = false;
                // The points added are the cache's own objects, so the line holds only until this
                // cache computes again.
                t.getPoint(i).getXY(_cc, contourCache._pointCacheIn[curPnt]);
                contourPolygonLine.add(contourCache._pointCacheIn[curPnt]);
                curPnt++;
            }
            t.getPoint((i + 1) % 3).getXY(_cc, contourCache._pointCacheIn[curPnt]);
            // _triSideOut ends as the last drawn edge; followContourLine steps to the neighbour
            // across it.
            contourCache._triSideOut = i;
            contourPolygonLine.add(contourCache._pointCacheIn[curPnt]);
            curPnt++;
        }

        return contourPolygonLine.isEmpty() == false;
    }

    /**
     * Drawing each contour level that is specified for non solid display. This
     * is algorithmically more difficult then displaying solid. Non-solid tries
     * to remove obvious duplication where contour lines may be defined in
     * several polygons, but follows each unique contour line within a polygon
     * until it exits poly and attempts to follow in neighboring polygon.
     *
     * @param tinGrid tin data to be contoured
     * @param mmbExtentsXY minimum and maximum coords defining diaply extents in
     * coordinate system _cc
     * @param scale array of values to contour
     * @param isContourLevelLineSolid array of values defining if stroking
     * contour at a given level is to be solid line or some varying type of
     * broken line
     * @param smoothContours true if smoothed fillet is to be placed between
     * control points defining the linestring/polygon to be drawn
     * @param contourFilletPointCount number of points extra between contour
     * control points defining the linestring/polygon to be drawn
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @throws Exception in event of computational error.
     */
    private void drawContourLinesNonSolid(ITINGrid tinGrid,
            MinMaxBox mmbExtentsXY,
            double[] scale,
            boolean[] isContourLevelLineSolid,
            boolean smoothContours,
            int contourFilletPointCount,
            double filletFactor) throws Exception {
        List<Triangle> triangleList;
        triangleList = tinGrid.getTriangles();
        ContourCacheLine contourCache = new ContourCacheLine(smoothContours,
                contourFilletPointCount);

        Map<Triangle, Object> usedTriangles;
        // Sized so all triangles fit without rehashing: 1000 triangles request 1500, the table
        // rounds up to 2048, and it resizes only past 1536 entries. Values are unused; the map
        // acts as a set.
        usedTriangles = new HashMap<>((int) Math.ceil(1.5 * triangleList.size()));
        MinMaxBoxLL mmbExtentsLL = null;
        if (mmbExtentsXY != null) {
            mmbExtentsLL = mmbExtentsXY.getMinMaxBoxInGivenCoordSystem(_cc);
        }

        int loLevelIndexOrig = -1;
        double adjLevel;
        MinMaxBox mmbTriXY = null;
        MinMaxBoxLL mmbTriLL = null;
        MinMaxRange mmrTri = null;
        MinMaxRange mmrTin = new MinMaxRange();
        boolean lastTriOut = true;

        // The TIN-wide Z range comes from points not deleted; levels outside it are skipped
        // without visiting any triangle.
        for (ITINPoint pnt : tinGrid.getTinPoints()) {
            if (pnt.isDeleted()) {
                continue;
            }

            mmrTin.setMin(MathUtil.min(mmrTin.getMin(), pnt.getZ()));
            mmrTin.setMax(MathUtil.max(mmrTin.getMax(), pnt.getZ()));
        }

        for (int lvl = 0; lvl < scale.length; lvl++) {
            if (isContourLevelLineSolid[lvl] == true) {
                continue;
            }

            loLevelIndexOrig = lvl;
            adjLevel = scale[loLevelIndexOrig];
            if (adjLevel < mmrTin.getMin()) {
                continue;
            }
            if (adjLevel > mmrTin.getMax()) {
                break;
            }

            // Used triangles are tracked per level.
            usedTriangles.clear();
            for (int curtri = 0; curtri < triangleList.size(); curtri++) {
                //  _killDraw can be set to true asynchronously at any time and can immediately exit this loop.
                if (_killDraw == true) {
                    return;
                }

                Triangle t = triangleList.get(curtri);
                {
                    if (usedTriangles.containsKey(t)) {
                        continue;
                    }
                    if (trianglePointsValid(t) == false) {
                        // Triangles that cannot carry this level are marked used, so neither pass
                        // considers them again.
                        usedTriangles.put(t, null);
                        continue;
                    }
                    mmrTri = t.getTriangleZExtents(mmrTri);
                    if (adjLevel < mmrTri.getMin()) {
                        usedTriangles.put(t, null);
                        continue;
                    }
                    if (adjLevel > mmrTri.getMax()) {
                        usedTriangles.put(t, null);
                        continue;
                    }

                    mmbTriXY = t.getTriangleXYExtents(mmbTriXY, _cc);
                    if (mmbExtentsXY != null) {
                        if (lastTriOut == true) {
                            mmbTriLL = t.getTriangleLLExtents(mmbTriLL);
                            if (mmbTriLL.max().getLon() < mmbExtentsLL.min().getLon()
                                    || mmbTriLL.min().getLon() > mmbExtentsLL.max().getLon()
                                    || mmbTriLL.max().getLat() < mmbExtentsLL.min().getLat()
                                    || mmbTriLL.min().getLat() > mmbExtentsLL.max().getLat()) {
                                usedTriangles.put(t, null);
                                lastTriOut = true;
                                continue;
                            }
                        }

                        if (mmbTriXY.max().getX() < mmbExtentsXY.min().getX()
                                || mmbTriXY.min().getX() > mmbExtentsXY.max().getX()
                                || mmbTriXY.max().getY() < mmbExtentsXY.min().getY()
                                || mmbTriXY.min().getY() > mmbExtentsXY.max().getY()) {
                            usedTriangles.put(t, null);
                            lastTriOut = true;
                            continue;
                        }

                        //  start lines only in triangles crossing the extents border or at the TIN border
                        if ((mmbTriXY.min().getX() < mmbExtentsXY.min().getX()
                                && (mmbExtentsXY.min().getX() < mmbTriXY.max().getX()))
                                || ((mmbTriXY.min().getX() < mmbExtentsXY.max().getX())
                                && (mmbExtentsXY.max().getX() < mmbTriXY.max().getX()))
                                || ((mmbTriXY.min().getY() < mmbExtentsXY.min().getY())
                                && (mmbExtentsXY.min().getY() < mmbTriXY.max().getY()))
                                || ((mmbTriXY.min().getY() < mmbExtentsXY.max().getY())
                                && (mmbExtentsXY.max().getY() < mmbTriXY.max().getY()))
                                || t.getAdjacentTriangle(0) == null
                                || t.getAdjacentTriangle(1) == null
                                || t.getAdjacentTriangle(2) == null) {
                        } else {
                            // Interior triangles are not marked, so the second pass can still
                            // start there.
                            continue;
                        }
                    } else {
                        // Without extents, first-pass starts are limited to TIN border triangles.
                        if (t.getAdjacentTriangle(0) == null
                                || t.getAdjacentTriangle(1) == null
                                || t.getAdjacentTriangle(2) == null) {
                        } else {
                            continue;
                        }
                    }

                    lastTriOut = false;

                    try {
                        // Starting at a border follows an open contour line from one of its ends.
                        followContourLine(t, lvl, scale, adjLevel,
                                filletFactor, contourCache, usedTriangles,
                                mmbExtentsXY);
                    } catch (Exception ex) {
                        System.out.println("Exception at start triangle " + curtri + ". Preserve this TIN and submit it for bug resolution");
                        continue;
                    }
                }
            }

            // Second pass: a line not reached from a border, such as one closing on itself, is
            // started from its first unused triangle.
            for (int curtri = 0; curtri < triangleList.size(); curtri++) {
                //  _killDraw can be set to true asynchronously at any time and can immediately exit this loop.
                if (_killDraw == true) {
                    return;
                }

                Triangle t = triangleList.get(curtri);

                if (usedTriangles.containsKey(t)) {
                    continue;
                }
                try {
                    followContourLine(t, lvl, scale, adjLevel,
                            filletFactor, contourCache, usedTriangles,
                            mmbExtentsXY);
                } catch (Exception ex) {
                    System.out.println("Exception at start triangle " + curtri);
                    continue;
                }
            }
        }
    }

    /**
     * draws a continuous contour line in a given triangle
     *
     * @param startTri triangle that first part of contour line must processing
     * @param lvl scale array index of current contour level
     * @param scale array of values to contour
     * @param adjLevel contour level to be processed
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @param contourCache box of pre-allocated arrays forming polygon/line for
     * gcontouring
     * @param usedTriangles Map of triangles that have been completely processed
     * for the current non-solid level. No other triangle processing may occur
     * therefore.
     * @param extents minimum and maximum coords defining diaply extents in
     * coordinate system _cc
     * @throws Exception occurs in event of computation error
     */
    private void followContourLine(Triangle startTri,
            int lvl,
            double[] scale,
            double adjLevel,
            double filletFactor,
            ContourCacheLine contourCache,
            Map<Triangle, Object> usedTriangles,
            MinMaxBox extents) throws Exception {
        // Walks the contour from startTri through neighbours, drawing one piece per triangle and
        // marking each triangle used. It stops when no unused, valid neighbour inside the extents
        // continues the line.
        boolean first = true;
        int sideAlreadyUsed = -1;
        boolean drawThruTriangle;
        contourCache._triangleCached = startTri;
        contourCache._contourBandLevel = adjLevel;
        contourCache._contourBand.clear();
        contourCache.resetContourIntersections();

        for (;;) {
            //  _killDraw can be set to true asynchronously at any time and can immediately exit this loop.
            if (_killDraw == true) {
                return;
            }

            int cornerPointCount = 0;
            for (int i = 0; i < 3; i++) {
                if (((ITINPoint) contourCache._triangleCached.getPoint(i)).getZ() == adjLevel) {
                    cornerPointCount++;
                }
            }

            if (first) {
                contourCache._triSideIn = -1;
                contourCache._triSideOut = -1;

                // The first triangle computes both halves, with the entry half cut at its side, so
                // the line begins at the edge.
                if (cornerPointCount >= 2) {
                    drawThruTriangle = followTriangleEdge(contourCache._triangleCached, adjLevel,
                            contourCache._contourBand, contourCache);
                } else {
                    drawThruTriangle = makeCurveBothSides(contourCache,
                            null,
                            filletFactor,
                            true, false,
                            usedTriangles);
                }
            } else {
                // Later triangles only compute the exit half. When the previous triangle's exit
                // curve was not cut, it already ran into this triangle up to the middle of its
                // chord.
                contourCache._triSideOut = -1;

                if (cornerPointCount >= 2) {
                    drawThruTriangle = followTriangleEdge(contourCache._triangleCached, adjLevel,
                            contourCache._contourBand, contourCache);
                } else {
                    drawThruTriangle = makeCurveSingleSide(contourCache,
                            filletFactor,
                            sideAlreadyUsed,
                            false,
                            usedTriangles);
                }
            }

            // The triangle is marked before stepping, so the walk cannot come back into it. If no
            // exit side was found, _triSideOut stays -1, the triangle is unchanged, and this mark
            // ends the loop at the used check below.
            usedTriangles.put(contourCache._triangleCached, null);

            processingTriangle(contourCache._triangleCached);

            if (drawThruTriangle && cornerPointCount < 2) {
                // Only makeCurveBothSides sets the entry-cut flag, so the flag is read only for
                // the first triangle.
                if (first && contourCache._curveTruncatedAtEdgeIn) {
                    // If either end of the cut side lies exactly on the level, that vertex is
                    // prepended so the line meets the corner rather than stopping at the side.
                    if (((ITINPoint) contourCache._triangleCached.getPoint(contourCache._triSideIn)).getZ() == contourCache._contourBandLevel) {
                        contourCache._contourBand.add(0, contourCache._triangleCached.getPoint(contourCache._triSideIn).getXY(_cc));
                    } else {
                        if (((ITINPoint) contourCache._triangleCached.getPoint((contourCache._triSideIn + 1) % 3)).getZ() == contourCache._contourBandLevel) {
                            contourCache._contourBand.add(0, contourCache._triangleCached.getPoint((contourCache._triSideIn + 1) % 3).getXY(_cc));
                        }
                    }
                }
                // Same for the exit side, appending the vertex.
                if (contourCache._curveTruncatedAtEdgeOut) {
                    if (((ITINPoint) contourCache._triangleCached.getPoint(contourCache._triSideOut)).getZ() == contourCache._contourBandLevel) {
                        contourCache._contourBand.add(contourCache._triangleCached.getPoint(contourCache._triSideOut).getXY(_cc));
                    } else {
                        if (((ITINPoint) contourCache._triangleCached.getPoint((contourCache._triSideOut + 1) % 3)).getZ() == contourCache._contourBandLevel) {
                            contourCache._contourBand.add(contourCache._triangleCached.getPoint((contourCache._triSideOut + 1) % 3).getXY(_cc));
                        }
                    }
                }

                drawContourBand(contourCache._triangleCached, contourCache._contourBand, false,
                        lvl, lvl, scale);
            } else if (drawThruTriangle && cornerPointCount >= 2) {
                drawContourBand(contourCache._triangleCached, contourCache._contourBand, false,
                        lvl, lvl, scale);
            }

            contourCache._contourBand.clear();

            first = false;

            // sideAlreadyUsed becomes the neighbour's side that faces back to the previous
            // triangle.
            if (contourCache._triSideOut >= 0) {
                Triangle prevTri = contourCache._triangleCached;
                contourCache._triangleCached = prevTri.getAdjacentTriangle(contourCache._triSideOut);

                for (int j = 0;
                        j < 3 && contourCache._triangleCached != null;
                        j++) {
                    if (contourCache._triangleCached.getAdjacentTriangle(j) == prevTri) {
                        sideAlreadyUsed = j;
                        break;
                    }
                }
            }

            if (contourCache._triangleCached == null) {
                break;
            }

            if (trianglePointsValid(contourCache._triangleCached) == false) {
                break;
            }

            if (usedTriangles.containsKey(contourCache._triangleCached)) {
                break;
            }

            // A triangle outside the extents ends the line and is marked, so no later start uses
            // it.
            if (extents != null) {
                MinMaxBox mmbTri = contourCache._triangleCached.getTriangleXYExtents(_cc);
                if (mmbTri.max().getX() < extents.min().getX()
                        || mmbTri.min().getX() > extents.max().getX()
                        || mmbTri.max().getY() < extents.min().getY()
                        || mmbTri.min().getY() > extents.max().getY()) {
                    usedTriangles.put(contourCache._triangleCached, null);
                    break;
                }
            }

            contourCache._contourBandLevel = adjLevel;
        }
    }

    /**
     * define the tin contour polygon of a band between two levels within a
     * single triangle.
     *
     * @param t the tin triangle being processed
     * @param minLevel contour's lower limit
     * @param maxLevel contour's upper limit
     * @param filletFactor proximity from midpoint position between state of the
     * control points that fillet points are to be placed (percent)
     * @param contourCacheLo caches of computation data to save memory fragments
     * for lower level contour
     * @param contourCacheHi see contourCacheLo for hi level's cache equivalent
     * @param contourPolygonBand cohesive sets of vertices defining a single
     * polygon within the triangle, for contour polygon base rendering.
     * @throws Exception occurs in event of computation error
     */
    private void defineContourPolygon(Triangle t,
            double minLevel,
            double maxLevel,
            double filletFactor,
            ContourCacheLine contourCacheLo,
            ContourCacheLine contourCacheHi,
            ArrayList<IXYPoint> contourPolygonBand) throws Exception {
        int curSide;
        int origCurSide;
        boolean lookingForHiSide;
        boolean loSideExists;
        boolean hiSideExists;
        boolean needCorner;
        boolean closed;

        // The lower curve is recomputed only when the cache holds a different triangle or level.
        // Right after the per-level swap it normally already holds this triangle's curve at
        // minLevel.
        if (contourCacheLo._triangleCached != t
                || contourCacheLo._contourBandLevel != minLevel) {
            contourCacheLo._triangleCached = t;
            contourCacheLo._triSideIn = -1;
            contourCacheLo._triSideOut = -1;
            contourCacheLo.resetContourIntersections();
            contourCacheLo._contourBandLevel = minLevel;

            makeCurveBothSides(contourCacheLo,
                    null,
                    filletFactor,
                    true,
                    true,
                    null);
        }

        contourCacheHi._triangleCached = t;
        contourCacheHi._triSideIn = -1;
        contourCacheHi._triSideOut = -1;
        contourCacheHi.resetContourIntersections();
        contourCacheHi._contourBandLevel = maxLevel;

        // Both curves are cut at the triangle's sides. The lower curve's cut points are passed in
        // so the upper curve can take one that lies nearer a pivot vertex.
        makeCurveBothSides(contourCacheHi,
                contourCacheLo._contourIntersectionWithSide,
                filletFactor,
                true,
                true,
                null);

        contourPolygonBand.clear();

        closed = false;
        loSideExists = false;
        hiSideExists = false;
        needCorner = false;
        lookingForHiSide = false;

        // A curve exists only when both its entry and exit sides were found.
        if (contourCacheLo._triSideIn >= 0 && contourCacheLo._triSideOut >= 0) {
            loSideExists = true;
        }
        if (contourCacheHi._triSideIn >= 0 && contourCacheHi._triSideOut >= 0) {
            hiSideExists = true;
        }

        // The outline starts with the lower curve, goes round the corners to the upper curve, then
        // returns to the lower curve's start.
        if (loSideExists) {
            contourPolygonBand.addAll(contourCacheLo._contourBand);
            curSide = contourCacheLo._triSideOut;
            if (hiSideExists) {
                lookingForHiSide = true;
                needCorner = false;
            } else {
                lookingForHiSide = false;
                // With no upper curve, the corners between the lower curve's ends complete the
                // polygon, so a corner step must come first.
                needCorner = true;
            }
        } else if (hiSideExists) {
            contourPolygonBand.addAll(contourCacheHi._contourBand);
            curSide = contourCacheHi._triSideOut;
            // With no lower curve, the upper curve and the corners lying in the band close the
            // polygon.
            lookingForHiSide = true;
            needCorner = true;
        } else {
            // Caught in drawContourBands, which logs it and skips this band.
            throw new Exception("No contours defined but triangle is within range of min/max.\r\n" + "Triangle: "
                    + contourCacheLo._triangleCached.toString(true) + "\r\ncontourCacheLo:" + contourCacheLo.toString()
                    + "\r\ncontourCacheHi:" + contourCacheHi.toString());
        }

        // Bounds the walk, so an outline that cannot close throws instead of looping.
        for (int maxLoop = 0; closed == false; maxLoop++) {
            if (maxLoop > 10) {
                throw new Exception("Error, cannot close triangle contour.\r\n" + "Triangle: "
                        + contourCacheLo._triangleCached.toString(true) + "\r\ncontourCacheLo:" + contourCacheLo.toString()
                        + "\r\ncontourCacheHi:" + contourCacheHi.toString());
            }

            if (needCorner) {
                origCurSide = curSide;
                curSide = accumulateVertexes(t, curSide, contourCacheLo._contourBandLevel,
                        contourCacheHi._contourBandLevel,
                        contourPolygonBand);
                // A corner step that stays on the same side would repeat forever, so it fails at
                // once.
                if (origCurSide == curSide) {
                    throw new Exception();
                }
                needCorner = false;
            }

            if (loSideExists) {
                // Reaching the upper curve at its entry side appends it as is. Reaching it at its
                // exit side appends it backwards, so the outline stays continuous.
                if (lookingForHiSide && curSide == contourCacheHi._triSideIn) {
                    contourPolygonBand.addAll(contourCacheHi._contourBand);
                    curSide = contourCacheHi._triSideOut;
                    lookingForHiSide = false;
                } else if (lookingForHiSide && curSide == contourCacheHi._triSideOut) {
                    for (int i = contourCacheHi._contourBand.size() - 1; i >= 0; i--) {
                        contourPolygonBand.add(contourCacheHi._contourBand.get(i));
                    }
                    curSide = contourCacheHi._triSideIn;
                    lookingForHiSide = false;
                }

                // Closes by repeating the lower curve's first point, like the whole-triangle case.
                if (lookingForHiSide == false && curSide == contourCacheLo._triSideIn) {
                    contourPolygonBand.add(contourCacheLo._contourBand.get(0));
                    closed = true;
                }
            } else if (curSide == contourCacheHi._triSideIn) {
                contourPolygonBand.add(contourCacheHi._contourBand.get(0));
                closed = true;
            }

            // Otherwise walk on to the next corner and side.
            if (closed == false) {
                curSide = accumulateVertexes(t, curSide, contourCacheLo._contourBandLevel,
                        contourCacheHi._contourBandLevel,
                        contourPolygonBand);
            }
        }
    }

    /**
     * defines a line to be stroked as appropriate solid or non-solid rendition
     *
     * @param t  the tin triangle being processed
     * @param level contour elevation level to be processed
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @param contourCache caches of computation data to save memory fragments
     * for lower level contour
     * @param contourPolygonLine the currently cached line to be rendered
     * @throws Exception occurs in event of computation error
     */
    private void defineContourLine(Triangle t,
            double level,
            double filletFactor,
            ContourCacheLine contourCache,
            ArrayList<IXYPoint> contourPolygonLine) throws Exception {
        boolean drawThruTriangle;

        // Each call starts fresh for this triangle and level, and both ends are cut at the sides.
        contourCache._triangleCached = t;
        contourCache._triSideIn = -1;
        contourCache._triSideOut = -1;
        contourCache.resetContourIntersections();
        contourCache._contourBandLevel = level;

        drawThruTriangle = makeCurveBothSides(contourCache,
                null,
                filletFactor,
                true,
                true,
                null);

        processingTriangle(contourCache._triangleCached);

        if (drawThruTriangle) {
            if (contourCache._curveTruncatedAtEdgeIn) {
                if (((ITINPoint) contourCache._triangleCached.getPoint(contourCache._triSideIn)).getZ() == contourCache._contourBandLevel) {
                    contourCache._contourBand.add(0, contourCache._triangleCached.getPoint(contourCache._triSideIn).getXY(_cc));
                } else if (((ITINPoint) contourCache._triangleCached.getPoint((contourCache._triSideIn + 1) % 3)).getZ() == contourCache._contourBandLevel) {
                    contourCache._contourBand.add(0, contourCache._triangleCached.getPoint((contourCache._triSideIn + 1) % 3).getXY(_cc));
                }
            }
            if (contourCache._curveTruncatedAtEdgeOut) {
                if (((ITINPoint) contourCache._triangleCached.getPoint(contourCache._triSideOut)).getZ() == contourCache._contourBandLevel) {
                    contourCache._contourBand.add(contourCache._triangleCached.getPoint(contourCache._triSideOut).getXY(_cc));
                } else if (((ITINPoint) contourCache._triangleCached.getPoint((contourCache._triSideOut + 1) % 3)).getZ() == contourCache._contourBandLevel) {
                    contourCache._contourBand.add(contourCache._triangleCached.getPoint((contourCache._triSideOut + 1) % 3).getXY(_cc));
                }
            }
        }

        // The added points are cache objects and change when this cache computes again.
        contourPolygonLine.addAll(contourCache._contourBand);
    }

    /**
     * find a triangle vertex for contouring band edge. Sometimes multiple
     * triangle's edges support single edge of contour polygon band.
     *
     * @param t  the tin triangle being processed
     * @param curSide last side encountered for a vertex
     * @param loBand the contour's lower border elevation
     * @param hiBand the contour's upper border elevation
     * @param contourPolygonBand polygon under construction, receives the vertexes
     * @return the side to continue from
     */
    private int accumulateVertexes(Triangle t,
            int curSide,
            double loBand,
            double hiBand,
            ArrayList<IXYPoint> contourPolygonBand) {
        // Side curSide runs from vertex p1 to vertex p2. Vertices whose Z lies within the band are
        // added, and the walk moves to the side beyond the last one added: past p2 is side curSide
        // + 1, past p1 is side curSide + 2. Example: curSide 2 has p1 = vertex 2 and p2 = vertex
        // 0; moving on from p2 gives side 0, from p1 gives side 1. If neither vertex is in the
        // band, curSide is returned unchanged.
        ITINPoint p1 = (ITINPoint) t.getPoint(curSide);
        ITINPoint p2 = (ITINPoint) t.getPoint((curSide + 1) % 3);
        // The polygon must already hold at least one point; callers add a curve before walking
        // corners.
        IXYPoint pLast = contourPolygonBand.get(contourPolygonBand.size() - 1);
        IXYPoint p1xy = p1.getXY(_cc);
        IXYPoint p2xy = p2.getXY(_cc);

        if (loBand <= p1.getZ() && p1.getZ() <= hiBand) {
            if (loBand <= p2.getZ() && p2.getZ() <= hiBand) {
                double d1 = (p1xy.getX() - pLast.getX()) * (p1xy.getX() - pLast.getX())
                        + (p1xy.getY() - pLast.getY()) * (p1xy.getY() - pLast.getY());
                double d2 = (p2xy.getX() - pLast.getX()) * (p2xy.getX() - pLast.getX())
                        + (p2xy.getY() - pLast.getY()) * (p2xy.getY() - pLast.getY());
                // With both vertices in the band, the one nearer the last point is added first, so
                // the outline continues from where it stands.
                if (d1 < d2) {
                    if (pLast.hashCode() != p1.hashCode()) {
                        contourPolygonBand.add(p1xy);
                    }
                    if (pLast.hashCode() != p2.hashCode()) {
                        contourPolygonBand.add(p2xy);
                    }
                    curSide = (curSide + 1) % 3;
                } else {
                    if (pLast.hashCode() != p2.hashCode()) {
                        contourPolygonBand.add(p2xy);
                    }
                    if (pLast.hashCode() != p1.hashCode()) {
                        contourPolygonBand.add(p1xy);
                    }
                    curSide = (curSide + 2) % 3;
                }
            } else if (pLast.hashCode() != p1.hashCode()) {
                contourPolygonBand.add(p1xy);
                curSide = (curSide + 2) % 3;
            }
        } else if (loBand <= p2.getZ() && p2.getZ() <= hiBand) {
            if (pLast.hashCode() != p2.hashCode()) {
                contourPolygonBand.add(p2xy);
                curSide = (curSide + 1) % 3;
            }
        }

        return curSide;
    }

    /**
     * computed contour arc and fillet points for the second of two edges of a
     * triangle hosting a contour. Sometimes the initial first edge may be
     * preserved and more just the second case
     *
     * @param contourCache caches of computation data to save memory fragments
     * for lower level contour
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @param sideAlreadyUsed an edge previously used during processing return
     * value false (e.g. processing the side of a previous triangle).
     * @param trimOutgoing when true, curve is truncated to avoid hitting the
     * triangle side in question (used for isolation/unique displays)
     * @param usedTriangles triangles that are no longer open for displays
     * @return true if if line or polygons processable
     * @throws Exception occurs in event of computation error
     */
    private boolean makeCurveSingleSide(ContourCacheLine contourCache,
            double filletFactor,
            int sideAlreadyUsed,
            boolean trimOutgoing,
            Map<Triangle, Object> usedTriangles) throws Exception {
        int i;
        int i1;
        int i2;
        int directionAndIncrement;
        boolean retVal = false;
        contourCache._contourBand.clear();
        boolean found = false;

        directionAndIncrement = 1;

        // When the entry side's end vertex lies exactly on the level, the other sides are tried in
        // reverse order. Adding 3 to the start index keeps i % 3 non-negative. With side 1 used,
        // the forward order tries side 2 then 0, and the reverse order tries 0 then 2.
        if (sideAlreadyUsed >= 0) {
            ITINPoint p = (ITINPoint) contourCache._triangleCached.getPoint((sideAlreadyUsed + 1) % 3);
            if (p.getZ() == contourCache._contourBandLevel) {
                directionAndIncrement = -1;
            }
        }
        for (i = sideAlreadyUsed + 3 + directionAndIncrement;
                i % 3 != sideAlreadyUsed && found == false;
                i = i + directionAndIncrement) {
            if (sideAlreadyUsed == (i % 3)) {
                continue;
            }
            i1 = i % 3;
            i2 = (i + 1) % 3;
            ITINPoint p1 = (ITINPoint) contourCache._triangleCached.getPoint(i1);
            ITINPoint p2 = (ITINPoint) contourCache._triangleCached.getPoint(i2);
            // Same half-open crossing test as makeCurveBothSides.
            if ((p1.getZ() < contourCache._contourBandLevel && contourCache._contourBandLevel <= p2.getZ())
                    || (p1.getZ() > contourCache._contourBandLevel && contourCache._contourBandLevel >= p2.getZ())) {
                IXYPoint[] controlPoints;
                controlPoints = contourCache._controlPointOut;
                if (getContourLineSegmentControlPoints(
                        contourCache._triangleCached, i1,
                        null,
                        contourCache._contourBandLevel,
                        controlPoints, contourCache._workPoints) == true) {
                    contourCache._triSideOut = i1;
                    found = true;
                }
            }
        }

        if (found) {
            int midPoint;
            midPoint = makeCurveFromControlPoints(contourCache._pointCacheOut,
                    contourCache._controlPointOut, filletFactor, contourCache._smoothContours);

            Triangle nextTri = contourCache._triangleCached.getAdjacentTriangle(contourCache._triSideOut);
            // The exit is cut at the side when trimOutgoing is set, or when the next triangle is
            // missing, invalid or already used. Otherwise the full curve runs on into the
            // neighbour.
            if (trimOutgoing == false && nextTri != null
                    && trianglePointsValid(nextTri)
                    && (usedTriangles == null
                    || usedTriangles.containsKey(nextTri) == false)) {
                contourCache._curveTruncatedAtEdgeOut = false;

                // Consecutive equal points are dropped, including the duplicate a failed clip
                // leaves behind.
                for (i = 0; i < contourCache._pointCacheOut.length; i++) {
                    if (i == 0
                            || contourCache._pointCacheOut[i].getX() != contourCache._pointCacheOut[i - 1].getX()
                            || contourCache._pointCacheOut[i].getY() != contourCache._pointCacheOut[i - 1].getY()) {
                        contourCache._contourBand.add(contourCache._pointCacheOut[i]);
                    }
                }
                // An uncut side leaves no stored cut point.
                contourCache._contourIntersectionWithSide[contourCache._triSideOut].setX(Double.NaN);
                contourCache._contourIntersectionWithSide[contourCache._triSideOut].setY(Double.NaN);
            } else {
                contourCache._curveTruncatedAtEdgeOut = true;
                midPoint = findCurveTriangleIntersection(contourCache._triangleCached, contourCache._triSideOut,
                        contourCache._pointCacheOut, midPoint, contourCache._workPoints[0]);

                for (i = 0; i <= midPoint; i++) {
                    if (i == 0
                            || contourCache._pointCacheOut[i].getX() != contourCache._pointCacheOut[i - 1].getX()
                            || contourCache._pointCacheOut[i].getY() != contourCache._pointCacheOut[i - 1].getY()) {
                        contourCache._contourBand.add(contourCache._pointCacheOut[i]);
                    }
                }
            }

            retVal = true;
        }

        return retVal;
    }

    /**
     * computes contour arc and fillet points to be placed between the control
     * points. Arc and fillets are to make displays smoother. If the arc hits
     * the triangle, the arc is cut as the stroke of the triangle side carries.
     *
     * @param contourCache caches of computation data to save memory fragments
     * for lower level contour
     * @param previousContourIntersectionPoints previous triangle segment's
     * intersection segment data to be adjusted or reused in this context.
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @param trimIncoming when true, curve is truncated to avoid hitting the
     * triangle side in question (used for isolation/unique displays)
     * @param trimOutgoing when true, curve is truncated to avoid hitting the
     * triangle side in question (used for isolation/unique displays)
     * @param usedTriangles triangles that are no longer open for displays
     * @return true if if line or polygons processable
     * @throws Exception occurs in event of computation error
     */
    private boolean makeCurveBothSides(ContourCacheLine contourCache,
            IXYPoint[] previousContourIntersectionPoints,
            double filletFactor, boolean trimIncoming,
            boolean trimOutgoing,
            Map<Triangle, Object> usedTriangles) throws Exception {
        int i;
        int i1;
        int i2;
        boolean retVal = false;
        int foundCount = 0;
        contourCache._contourBand.clear();

        // The first crossing side found becomes the entry and the second the exit. A triangle with
        // fewer than two crossings produces nothing and returns false.
        for (i = 0; i < 3 && foundCount < 2; i++) {
            i1 = i;
            i2 = (i + 1) % 3;
            ITINPoint p1 = (ITINPoint) contourCache._triangleCached.getPoint(i1);
            ITINPoint p2 = (ITINPoint) contourCache._triangleCached.getPoint(i2);
            // Half-open crossing test: a vertex exactly at the level only counts for the side
            // ending at it, never for the side starting at it.
            if ((p1.getZ() < contourCache._contourBandLevel && contourCache._contourBandLevel <= p2.getZ())
                    || (p1.getZ() > contourCache._contourBandLevel && contourCache._contourBandLevel >= p2.getZ())) {
                IXYPoint[] controlPoints;
                controlPoints = (foundCount == 0)
                        ? contourCache._controlPointIn : contourCache._controlPointOut;
                if (getContourLineSegmentControlPoints(contourCache._triangleCached, i1,
                        previousContourIntersectionPoints, contourCache._contourBandLevel,
                        controlPoints, contourCache._workPoints) == true) {
                    if (foundCount == 0) {
                        contourCache._triSideIn = i1;
                    } else {
                        contourCache._triSideOut = i1;
                    }
                    foundCount++;
                }
            }
        }

        if (foundCount == 2) {
            int midPoint;
            midPoint = makeCurveFromControlPoints(contourCache._pointCacheIn, contourCache._controlPointIn,
                    filletFactor, contourCache._smoothContours);
            Triangle prevTri = contourCache._triangleCached.getAdjacentTriangle(contourCache._triSideIn);
            if (trimIncoming == false && prevTri != null
                    && trianglePointsValid(prevTri)
                    && (usedTriangles == null
                    || usedTriangles.containsKey(prevTri) == false)) {
                contourCache._curveTruncatedAtEdgeIn = false;

                // The entry half is appended backwards, so the polyline runs from the entry side
                // into the triangle. Both halves hold the middle of the entry-exit chord at index
                // 0, so the exit half continues from there.
                for (i = contourCache._pointCacheIn.length - 1; i >= 0; i--) {
                    if (i == contourCache._pointCacheIn.length - 1
                            || contourCache._pointCacheIn[i].getX() != contourCache._pointCacheIn[i + 1].getX()
                            || contourCache._pointCacheIn[i].getY() != contourCache._pointCacheIn[i + 1].getY()) {
                        contourCache._contourBand.add(contourCache._pointCacheIn[i]);
                    }
                }

                contourCache._contourIntersectionWithSide[contourCache._triSideIn].setX(Double.NaN);
                contourCache._contourIntersectionWithSide[contourCache._triSideIn].setY(Double.NaN);
            } else {
                contourCache._curveTruncatedAtEdgeIn = true;
                midPoint = findCurveTriangleIntersection(contourCache._triangleCached, contourCache._triSideIn,
                        contourCache._pointCacheIn, midPoint, contourCache._workPoints[0]);
                for (i = midPoint; i >= 0; i--) {
                    if (i == midPoint
                            || contourCache._pointCacheIn[i].getX() != contourCache._pointCacheIn[i + 1].getX()
                            || contourCache._pointCacheIn[i].getY() != contourCache._pointCacheIn[i + 1].getY()) {
                        contourCache._contourBand.add(contourCache._pointCacheIn[i]);
                    }
                }

                // The cut point is kept for this side. defineContourPolygon hands the lower
                // curve's kept points to the upper curve.
                contourCache._contourIntersectionWithSide[contourCache._triSideIn].setX(contourCache._pointCacheIn[midPoint].getX());
                contourCache._contourIntersectionWithSide[contourCache._triSideIn].setY(contourCache._pointCacheIn[midPoint].getY());
            }

            midPoint = makeCurveFromControlPoints(contourCache._pointCacheOut, contourCache._controlPointOut,
                    filletFactor, contourCache._smoothContours);

            Triangle nextTri = contourCache._triangleCached.getAdjacentTriangle(contourCache._triSideOut);
            if (trimOutgoing == false && nextTri != null
                    && trianglePointsValid(nextTri)
                    && (usedTriangles == null
                    || usedTriangles.containsKey(nextTri) == false)) {
                contourCache._curveTruncatedAtEdgeOut = false;

                for (i = 0; i < contourCache._pointCacheOut.length; i++) {
                    if (i == 0
                            || contourCache._pointCacheOut[i].getX() != contourCache._pointCacheOut[i - 1].getX()
                            || contourCache._pointCacheOut[i].getY() != contourCache._pointCacheOut[i - 1].getY()) {
                        contourCache._contourBand.add(contourCache._pointCacheOut[i]);
                    }
                }
                contourCache._contourIntersectionWithSide[contourCache._triSideOut].setX(Double.NaN);
                contourCache._contourIntersectionWithSide[contourCache._triSideOut].setY(Double.NaN);
            } else {
                contourCache._curveTruncatedAtEdgeOut = true;
                midPoint = findCurveTriangleIntersection(contourCache._triangleCached, contourCache._triSideOut,
                        contourCache._pointCacheOut, midPoint, contourCache._workPoints[0]);

                for (i = 0; i <= midPoint; i++) {
                    if (i == 0
                            || contourCache._pointCacheOut[i].getX() != contourCache._pointCacheOut[i - 1].getX()
                            || contourCache._pointCacheOut[i].getY() != contourCache._pointCacheOut[i - 1].getY()) {
                        contourCache._contourBand.add(contourCache._pointCacheOut[i]);
                    }
                }

                contourCache._contourIntersectionWithSide[contourCache._triSideOut].setX(contourCache._pointCacheOut[midPoint].getX());
                contourCache._contourIntersectionWithSide[contourCache._triSideOut].setY(contourCache._pointCacheOut[midPoint].getY());
            }

            retVal = true;
        }

        return retVal;
    }

    /**
     * compute display linestring for filleted control points.
     *
     * @param pointCache pre-allocated array to receive curve points
     * @param controlPoints points to be partially used to determine curve
     * @param filletFactor proximity from midpoint position between stare of the
     * control points that fillet points are to be placed (percent)
     * @param smoothContour true when smoothing is desired
     * @return index of the curve's middle point in pointCache
     */
    private int makeCurveFromControlPoints(IXYPoint[] pointCache,
            IXYPoint[] controlPoints,
            double filletFactor,
            boolean smoothContour) {
        int midPoint;

        if (smoothContour) {
            //  The curve is always built starting from the inner control point with the lower X (then lower Y),
            //  and reversed afterwards when needed, so both directions give the same points.
            if (controlPoints[1].getX() < controlPoints[3].getX()
                    || (controlPoints[1].getX() == controlPoints[3].getX() && controlPoints[1].getY() < controlPoints[3].getY())) {
                pointCache[0].setX(controlPoints[0].getX());
                pointCache[0].setY(controlPoints[0].getY());
                pointCache[pointCache.length - 1].setX(controlPoints[4].getX());
                pointCache[pointCache.length - 1].setY(controlPoints[4].getY());
                midPoint = makeCurve(1, pointCache.length - 2,
                        controlPoints[1], controlPoints[2],
                        controlPoints[3], pointCache, filletFactor);
            } else {
                pointCache[0].setX(controlPoints[4].getX());
                pointCache[0].setY(controlPoints[4].getY());
                pointCache[pointCache.length - 1].setX(controlPoints[0].getX());
                pointCache[pointCache.length - 1].setY(controlPoints[0].getY());
                midPoint = makeCurve(1, pointCache.length - 2,
                        controlPoints[3], controlPoints[2],
                        controlPoints[1], pointCache, filletFactor);
                reverseCurve(pointCache);
                // reverseCurve swaps the point objects end for end, so the middle index is
                // mirrored. With 7 slots, middle 2 becomes 4 and middle 3 stays 3.
                if (midPoint >= 0) {
                    midPoint = pointCache.length - midPoint - 1;
                }
            }
        } else {
            // Without smoothing the cache has exactly 3 slots, holding control points 0, 2 and 4;
            // the side crossing sits at index 1.
            pointCache[0].setX(controlPoints[0].getX());
            pointCache[0].setY(controlPoints[0].getY());
            pointCache[1].setX(controlPoints[2].getX());
            pointCache[1].setY(controlPoints[2].getY());
            pointCache[pointCache.length - 1].setX(controlPoints[4].getX());
            pointCache[pointCache.length - 1].setY(controlPoints[4].getY());
            midPoint = 1;
        }

        return midPoint;
    }

    /**
     * truncate the curve where it leaves the triangle across the given side.
     * Searches outward from the hint point for the last point inside and the
     * first point outside the triangle, and moves the outside point onto the
     * triangle side.
     *
     * @param triangle the tin triangle being processed
     * @param triside the edge in triangle to truncate along
     * @param curve polyline cache of the filleted linestring to be drawn
     * @param curveHintPoint index of special point in the polyline that is
     * known to be inside the triangle.
     * @param workPoint computational scratchpad used for finding truncation
     * point.
     * @return index of the last point of the truncated curve.
     * @throws Exception in event of computation error
     */
    private int findCurveTriangleIntersection(Triangle triangle,
            int triside,
            IXYPoint[] curve,
            int curveHintPoint,
            IXYPoint workPoint) throws Exception {
        int pointInIdx;
        int pointOutIdx;
        ILatLonPoint p;

        pointInIdx = -1;
        pointOutIdx = -1;

        // Searches back from the hint until a point is inside, then forward until one is outside.
        // When both are found, they sit on neighbouring indices where the curve crosses the
        // triangle boundary.
        for (int i = curveHintPoint; pointInIdx < 0 && i >= 0; i--) {
            p = curve[i].getLatLon(_cc);
            if (triangle.isPointInTriangle(p, _cc)) {
                pointInIdx = i;
            } else {
                pointOutIdx = i;
            }
        }

        for (int i = curveHintPoint + 1; pointOutIdx < 0 && i < curve.length; i++) {
            p = curve[i].getLatLon(_cc);
            if (triangle.isPointInTriangle(p, _cc)) {
                pointInIdx = i;
            } else {
                pointOutIdx = i;
            }
        }

        if (pointInIdx < 0) {
            if (pointOutIdx < 0) {
                throw new Exception("Curve computation error in Contour::findCurveTriangleIntersection");
            }
        } else {
            // No point after the hint lies outside, so the curve is kept up to the last inside
            // point.
            if (pointOutIdx < 0) {
                pointOutIdx = pointInIdx;
            } else {
                IXYPoint p1 = curve[pointInIdx];
                IXYPoint p2 = curve[pointOutIdx];
                IXYPoint p3 = triangle.getPoint(triside).getXY(_cc);
                IXYPoint p4 = triangle.getPoint((triside + 1) % 3).getXY(_cc);
                IXYPoint intersection = Util.getIntersectionPoint(p1, p2, p3, p4, workPoint, true);
                if (intersection == null) {
                    // No intersection with the side: the outside point is moved onto the inside
                    // point, and callers drop the resulting duplicate.
                    curve[pointOutIdx].setX(curve[pointInIdx].getX());
                    curve[pointOutIdx].setY(curve[pointInIdx].getY());
                } else {
                    curve[pointOutIdx].setX(workPoint.getX());
                    curve[pointOutIdx].setY(workPoint.getY());
                }
            }
        }

        // Callers keep points 0 through this index.
        return pointOutIdx;
    }

    /**
     * reverses the order of points in the polyline
     *
     * @param a polyline cache of the filleted linestring to be drawn
     */
    private void reverseCurve(IXYPoint[] a) {
        int alen = a.length;
        // An odd length leaves the centre element in place; example: length 5 swaps 0 with 4 and 1
        // with 3.
        int midpoint = alen / 2;
        for (int i = 0; i < midpoint; i++) {
            IXYPoint tmp = a[alen - i - 1];
            a[alen - i - 1] = a[i];
            a[i] = tmp;
        }
    }

    /**
     * compute segment to be stroked in triangle that matches desired contour
     * segment level.
     *
     * @param t1 the tin triangle in question
     * @param triSideIdx operate on a single side of a triangle (in fact, split
     * between two adjacent triangles, but different techniques used)
     * @param previousContourIntersectionPoints list of the last segments
     * stroked
     * @param level the triangle elevation to find segment for
     * @param resultArray the returned resulting segment
     * @param workPointArray scratch points used during the computation
     * @return true when successful.
     */
    private boolean getContourLineSegmentControlPoints(Triangle t1,
            int triSideIdx,
            IXYPoint[] previousContourIntersectionPoints,
            double level,
            IXYPoint[] resultArray,
            IXYPoint[] workPointArray) {
        // The five result points describe one curve across the shared side. Index 2 is where the
        // contour crosses side triSideIdx. Index 0 is the next crossing inside t1, and index 4 is
        // the far crossing inside the neighbour. After halving, 0 and 4 sit at the middles of
        // those two chords, and 1 and 3 are the inner control points set by the concavity step.
        // Example: 0 at (0,0), 2 at (4,2) and 4 at (8,0) become 0 at (2,1) and 4 at (6,1).
        assert resultArray.length >= 5 : "result array must have at least 5 elements";
        assert workPointArray.length >= 3 : "result array must have at least 3 elements";

        boolean performConcavityCheck = true;
        ILatLonPoint p1;
        IXYPoint p1Xy;
        IXYPoint p2Xy;

        if (getContourLineSegmentControlPoints(t1, triSideIdx, level,
                workPointArray[0], resultArray, 0) == false) {
            return false;
        }

        // The neighbour's pass writes index 2 again, from its own side of the same shared edge,
        // and fills index 4 with its far crossing.
        Triangle adjTri = t1.getAdjacentTriangle(triSideIdx);

        // The neighbour must also have valid points; otherwise the end point is made up below.
        if (adjTri != null
                && trianglePointsValid(adjTri)) {
            for (int i = 0; i < 3; i++) {
                if (t1.getAdjacentTriangle(triSideIdx).getAdjacentTriangle(i) == t1) {
                    if (getContourLineSegmentControlPoints(t1.getAdjacentTriangle(triSideIdx), i,
                            level, workPointArray[0], resultArray, 4) == false) {
                        return false;
                    }
                    break;
                }
            }
        } else {
            //  If there is no valid adjacent triangle to connect with just make up a last point.  This is necessary for contours near edge.
            resultArray[4].setX(resultArray[2].getX() + (resultArray[2].getX() - resultArray[0].getX()));
            resultArray[4].setY(resultArray[2].getY() + (resultArray[2].getY() - resultArray[0].getY()));
            // Example: with 0 at (0,0) and 2 at (2,1), the made-up end point is (4,2), a straight
            // continuation. There is no real neighbour segment to bend against, so the concavity
            // step is skipped.
            performConcavityCheck = false;
        }

        //  If the control points are the same point, then we know that the control radius is 0 and the curve will be a point
        if (resultArray[0].getX() == resultArray[2].getX()
                && resultArray[0].getY() == resultArray[2].getY()) {
            performConcavityCheck = false;
        } else if (resultArray[4].getX() == resultArray[2].getX()
                && resultArray[4].getY() == resultArray[2].getY()) {
            // Same for a zero-length segment on the neighbour's side, as produced by the corner
            // case of the other overload.
            performConcavityCheck = false;
        }

        //  Cut the control radius in half
        resultArray[0].setX((resultArray[0].getX() + resultArray[2].getX()) / 2);
        resultArray[0].setY((resultArray[0].getY() + resultArray[2].getY()) / 2);
        resultArray[4].setX((resultArray[4].getX() + resultArray[2].getX()) / 2);
        resultArray[4].setY((resultArray[4].getY() + resultArray[2].getY()) / 2);

        p1 = t1.getPoint(triSideIdx);
        ILatLonPoint p2 = t1.getPoint((triSideIdx + 1) % 3);
        p1Xy = p1.getXY(_cc);
        p2Xy = p2.getXY(_cc);

        //  Quadratic curves must have the elbow on the same side as the triangle edge.  Otherwise we will self-intersect.
        if (performConcavityCheck == true
                && Util.checkIntersection(resultArray[0], resultArray[4],
                        p1Xy, p2Xy) == Util.LINECROSSING.LINE_A_B_NOT_CROSSED) {
            // The pivot is the end vertex of side triSideIdx lying on the same side of line 0-2 as
            // point 4. The inner control points are pulled back to a line through that vertex.
            boolean edgePoint1IsPivot = false;
            if (Util.ccWise(resultArray[0], resultArray[2], resultArray[4])
                    == Util.ccWise(resultArray[0], resultArray[2], p1Xy)) {
                edgePoint1IsPivot = true;
            }

            IXYPoint perpendicular1;
            IXYPoint perpendicular2;
            // dOld starts at the largest double and dNew at 0, so dOld < dNew can only hold once a
            // stored intersection for this side was measured. The previous array is read only in
            // that case.
            double dOld = Double.MAX_VALUE;
            double dNew = 0;
            perpendicular1 = workPointArray[0];
            perpendicular2 = workPointArray[1];

            if (edgePoint1IsPivot) {
                // perpendicular1 and perpendicular2 span a line through the pivot parallel to
                // chord 0-4, one chord length each way. Example: pivot (5,0), 0 at (2,1) and 4 at
                // (6,1) give a line from (1,0) to (9,0).
                perpendicular1.setX(p1Xy.getX() + (resultArray[0].getX() - resultArray[4].getX()));
                perpendicular1.setY(p1Xy.getY() + (resultArray[0].getY() - resultArray[4].getY()));
                perpendicular2.setX(p1Xy.getX() - (resultArray[0].getX() - resultArray[4].getX()));
                perpendicular2.setY(p1Xy.getY() - (resultArray[0].getY() - resultArray[4].getY()));

                if (previousContourIntersectionPoints != null
                        && !Double.isNaN(previousContourIntersectionPoints[triSideIdx].getX())
                        && !Double.isNaN(previousContourIntersectionPoints[triSideIdx].getY())) {
                    dOld = (p1Xy.getX() - previousContourIntersectionPoints[triSideIdx].getX())
                            * (p1Xy.getX() - previousContourIntersectionPoints[triSideIdx].getX())
                            + (p1Xy.getY() - previousContourIntersectionPoints[triSideIdx].getY())
                            * (p1Xy.getY() - previousContourIntersectionPoints[triSideIdx].getY());
                    dNew = (p1Xy.getX() - resultArray[2].getX()) * (p1Xy.getX() - resultArray[2].getX())
                            + (p1Xy.getY() - resultArray[2].getY()) * (p1Xy.getY() - resultArray[2].getY());
                }
            } else {
                perpendicular1.setX(p2Xy.getX() + (resultArray[0].getX() - resultArray[4].getX()));
                perpendicular1.setY(p2Xy.getY() + (resultArray[0].getY() - resultArray[4].getY()));
                perpendicular2.setX(p2Xy.getX() - (resultArray[0].getX() - resultArray[4].getX()));
                perpendicular2.setY(p2Xy.getY() - (resultArray[0].getY() - resultArray[4].getY()));

                if (previousContourIntersectionPoints != null
                        && !Double.isNaN(previousContourIntersectionPoints[triSideIdx].getX())
                        && !Double.isNaN(previousContourIntersectionPoints[triSideIdx].getY())) {
                    dOld = (p2Xy.getX() - previousContourIntersectionPoints[triSideIdx].getX())
                            * (p2Xy.getX() - previousContourIntersectionPoints[triSideIdx].getX())
                            + (p2Xy.getY() - previousContourIntersectionPoints[triSideIdx].getY())
                            * (p2Xy.getY() - previousContourIntersectionPoints[triSideIdx].getY());
                    dNew = (p2Xy.getX() - resultArray[2].getX()) * (p2Xy.getX() - resultArray[2].getX())
                            + (p2Xy.getY() - resultArray[2].getY()) * (p2Xy.getY() - resultArray[2].getY());
                }
            }

            IXYPoint p;
            // Where segment 0-2 reaches the pivot line, inner control point 1 is placed at that
            // crossing. A null intersection leaves it on point 0.
            if (Util.LINECROSSING.LINE_A_B_NOT_CROSSED != Util.checkIntersection(resultArray[0], resultArray[2],
                    perpendicular1, perpendicular2)) {
                p = Util.getIntersectionPoint(resultArray[0], resultArray[2], perpendicular1, perpendicular2, workPointArray[2], true);
                if (p == null) {
                    resultArray[1].setX(resultArray[0].getX());
                    resultArray[1].setY(resultArray[0].getY());
                } else {
                    resultArray[1].setX(p.getX());
                    resultArray[1].setY(p.getY());
                }
            } else {
                // When the pivot line is not reached, a stored intersection lying nearer the pivot
                // than the new crossing replaces point 2, and the inner control point collapses
                // onto point 2.
                if (dOld < dNew) {
                    resultArray[2].setX(previousContourIntersectionPoints[triSideIdx].getX());
                    resultArray[2].setY(previousContourIntersectionPoints[triSideIdx].getY());
                }
                resultArray[1].setX(resultArray[2].getX());
                resultArray[1].setY(resultArray[2].getY());
            }

            if (Util.LINECROSSING.LINE_A_B_NOT_CROSSED != Util.checkIntersection(resultArray[4], resultArray[2],
                    perpendicular1, perpendicular2)) {
                p = Util.getIntersectionPoint(resultArray[4], resultArray[2], perpendicular1, perpendicular2, workPointArray[2], true);
                if (p == null) {
                    resultArray[3].setX(resultArray[4].getX());
                    resultArray[3].setY(resultArray[4].getY());
                } else {
                    resultArray[3].setX(p.getX());
                    resultArray[3].setY(p.getY());
                }
            } else {
                if (dOld < dNew) {
                    resultArray[2].setX(previousContourIntersectionPoints[triSideIdx].getX());
                    resultArray[2].setY(previousContourIntersectionPoints[triSideIdx].getY());
                }

                resultArray[3].setX(resultArray[2].getX());
                resultArray[3].setY(resultArray[2].getY());
            }
        } else {
            //  No concavity correction: the inner control points coincide with the end points.
            resultArray[1].setX(resultArray[0].getX());
            resultArray[1].setY(resultArray[0].getY());
            resultArray[3].setX(resultArray[4].getX());
            resultArray[3].setY(resultArray[4].getY());
            assert (resultArray[0].getX() == resultArray[1].getX() && resultArray[0].getY() == resultArray[1].getY()) : "Impossible";
            assert (resultArray[3].getX() == resultArray[4].getX() && resultArray[3].getY() == resultArray[4].getY()) : "Impossible";
        }

        return true;
    }

    /**
     * verify desired triangle is not marked for deletion and contains valid
     * points
     *
     * @param tri the tin triangle to be validated for contouring
     * @return true if the three points in triangle have valid Z coordinates
     */
    private boolean trianglePointsValid(Triangle tri) {
        // A missing neighbour counts as invalid.
        if (tri == null) {
            return false;
        }
        ITINPoint p1 = (ITINPoint) tri.getPoint(0);
        ITINPoint p2 = (ITINPoint) tri.getPoint(1);
        ITINPoint p3 = (ITINPoint) tri.getPoint(2);

        if (p1.isDeleted() || p2.isDeleted() || p3.isDeleted()) {
            return false;
        }
        // A NaN Z would make every level comparison false.
        if (Double.isNaN(p1.getZ())
                || Double.isNaN(p2.getZ())
                || Double.isNaN(p3.getZ())) {
            return false;
        }

        return true;
    }

    /**
     * compute segment to be stroked in triangle for desired contour of double
     * segment level.
     *
     * @param t1 the tin triangle in question
     * @param triSideIdx operate on a single side of a triangle (in fact, split
     * between two adjacent triangles, but different techniques used)
     * @param level the triangle elevation to find segment for
     * @param workPoint computational scratchpad used for finding / produce
     * segment
     * @param resultArray the returned resulting segment
     * @param endPntIdx which point of an array is the current point to fill in
     * @return true when successful.
     */
    private boolean getContourLineSegmentControlPoints(Triangle t1,
            int triSideIdx,
            double level,
            IXYPoint workPoint,
            IXYPoint[] resultArray,
            int endPntIdx) {
        boolean retval = false;

        int crossCount;
        boolean cornerPointCrossed;
        int sideIdx;
        ILatLonPoint p;

        cornerPointCrossed = false;
        crossCount = 0;
        // Sides are visited starting at triSideIdx and wrapping once; example: triSideIdx 2 visits
        // 2, 0, 1 and stops when i reaches 5. The first crossing after side triSideIdx that
        // differs from index 2 becomes the end point.
        for (int i = triSideIdx; i < 6; i++) {
            sideIdx = i % 3;
            if (sideIdx == triSideIdx && i > triSideIdx) {
                break;
            }
            p = new LatLonPoint();
            if (t1.getTriangleSideIntersectionPoint(sideIdx, level, p, _cc) == true) {
                p.getXY(_cc, workPoint);
                if (triSideIdx == sideIdx) {
                    resultArray[2].setX(workPoint.getX());
                    resultArray[2].setY(workPoint.getY());
                    crossCount++;
                } else if (resultArray[2].getX() != workPoint.getX() || resultArray[2].getY() != workPoint.getY()) {
                    resultArray[endPntIdx].setX(workPoint.getX());
                    resultArray[endPntIdx].setY(workPoint.getY());
                    crossCount++;
                    break;
                } else {
                    cornerPointCrossed = true;
                }
            }
        }
        // Only one distinct crossing means the level passes exactly through the vertex shared by
        // triSideIdx and the next side, which reports the same point. The end point is copied from
        // index 2 to give a zero-length segment, so the call still succeeds.
        if (crossCount == 1 && cornerPointCrossed) {
            resultArray[endPntIdx].setX(resultArray[2].getX());
            resultArray[endPntIdx].setY(resultArray[2].getY());
            crossCount++;
        }

        if (crossCount == 2) {
            retval = true;
        }

        return retval;
    }

    /**
     * compute a curve between two end points bending toward a control point.
     *
     * @param idxA first endpoint array index of arc to be filled in
     * @param idxB second endpoint array index of arc to be filled in
     * @param pa first endpoint array point of arc to be filled in
     * @param midPoint control point the curve bends toward
     * @param pb second endpoint array point of arc to be filled in
     * @param pntList array to be filled in with angular/linestring points
     * @param factor fraction of the way from the control point back to the end
     * points at which the first inner points are placed
     * @return index of the curve's middle point, or -1 if none was placed
     */
    private int makeCurve(int idxA, int idxB, IXYPoint pa, IXYPoint midPoint, IXYPoint pb,
            IXYPoint[] pntList, double factor) {
        assert (pntList[idxA] instanceof IXYPoint) : "all points should be allocated prior to call";
        assert (pntList[idxA] instanceof IXYPoint) : "all points should be allocated prior to call";
        // Slots idxA through idxB must already hold allocated points; only their coordinates are
        // written.
        pntList[idxA].setX(pa.getX());
        pntList[idxA].setY(pa.getY());
        pntList[idxB].setX(pb.getX());
        pntList[idxB].setY(pb.getY());

        // With factor 1.0 the inner points would coincide with pa and pb, so this step is skipped
        // and the fillets start from the end points. Example: pa (0,0), control (2,2) and factor
        // 0.25 put the first inner point at (1.5,1.5).
        if (factor != 1.0) {
            idxA++;
            idxB--;
            pntList[idxA].setX(pa.getX() + (midPoint.getX() - pa.getX()) * (1.0 - factor));
            pntList[idxA].setY(pa.getY() + (midPoint.getY() - pa.getY()) * (1.0 - factor));
            pntList[idxB].setX(pb.getX() + (midPoint.getX() - pb.getX()) * (1.0 - factor));
            pntList[idxB].setY(pb.getY() + (midPoint.getY() - pb.getY()) * (1.0 - factor));
        }

        return makeFillet(idxA, idxB, midPoint, pntList);
    }

    /**
     * recursively places fillet points between two end points; each point lies
     * halfway between the end points' middle and the given control point.
     *
     * @param idxA first end point at which to place fillet
     * @param idxB second end point at which to place fillet
     * @param midPoint control point the fillet bends toward
     * @param pntList point list on which arc and fillet points set
     * @return array index of the middle point set, or -1 if none was set
     */
    private int makeFillet(int idxA, int idxB, IXYPoint midPoint, IXYPoint[] pntList) {
        // Equal or adjacent indices leave no slot between them; -1 marks that no middle point was
        // set.
        if (Math.abs(idxA - idxB) <= 1) {
            return -1;
        }

        // Example: ends (0,0) at index 1 and (4,0) at index 5 with control (2,2). Slot 3 gets the
        // chord middle (2,0) moved halfway toward the control, giving (2,1). The halves then
        // recurse with controls (1,1) and (3,1).
        int arrayLoc = (idxA + idxB) / 2;
        double xloc = (pntList[idxA].getX() + pntList[idxB].getX()) / 2;
        double yloc = (pntList[idxA].getY() + pntList[idxB].getY()) / 2;

        assert (pntList[arrayLoc] instanceof IXYPoint) : "all points should be allocated prior to call";

        pntList[arrayLoc].setX(xloc + (midPoint.getX() - xloc) * 0.5);
        pntList[arrayLoc].setY(yloc + (midPoint.getY() - yloc) * 0.5);

        IXYPoint p = new XYPoint();
        p.setX(pntList[idxA].getX() + (midPoint.getX() - pntList[idxA].getX()) * 0.5);
        p.setY(pntList[idxA].getY() + (midPoint.getY() - pntList[idxA].getY()) * 0.5);

        // The right half is passed as (idxB, arrayLoc). Only the middle of the two indices is
        // used, so the reversed order fills the same slots.
        makeFillet(idxA, arrayLoc, p, pntList);
        p.setX(pntList[idxB].getX() + (midPoint.getX() - pntList[idxB].getX()) * 0.5);
        p.setY(pntList[idxB].getY() + (midPoint.getY() - pntList[idxB].getY()) * 0.5);

        makeFillet(idxB, arrayLoc, p, pntList);

        return arrayLoc;
    }

    /**
     * encapsulation of caching points, line segments, etc. to make repetitious
     * contouring faster due to grandular continuous nature of drawing contours.
     * Caching of recently drawn line segment data is necessary.
     */
    private class ContourCacheLine {

        /**
         * Five control points per half-curve: two chord middles, two inner points and the side
         * crossing. getContourLineSegmentControlPoints asserts this size.
         */
        static final int CONTROLPOINTCOUNT = 5;
        private int _contourFilletPointCount;
        private boolean _smoothContours;
        Triangle _triangleCached = null;
        /**
         * Negative infinity never equals a real level, so defineContourPolygon never takes a new
         * cache for a computed one.
         */
        double _contourBandLevel = Double.NEGATIVE_INFINITY;
        IXYPoint[] _controlPointIn;
        IXYPoint[] _controlPointOut;
        IXYPoint[] _pointCacheIn;
        IXYPoint[] _pointCacheOut;
        IXYPoint[] _workPoints;
        int _triSideIn = -1;
        int _triSideOut = -1;
        /**
         * Holds references to the point caches, not copies, so its contents change whenever this
         * cache computes again.
         */
        ArrayList<IXYPoint> _contourBand = new ArrayList<>();
        boolean _curveTruncatedAtEdgeIn;
        boolean _curveTruncatedAtEdgeOut;
        /**
         * One entry per triangle side; NaN coordinates mean no cut point is stored for that side.
         */
        IXYPoint[] _contourIntersectionWithSide;

        public ContourCacheLine(boolean smoothContours, int contourFilletPointCount) {
            _smoothContours = smoothContours;
            _contourFilletPointCount = _smoothContours ? contourFilletPointCount : 0;

            _controlPointIn = new XYPoint[CONTROLPOINTCOUNT];
            _controlPointOut = new XYPoint[CONTROLPOINTCOUNT];

            if (_smoothContours) {
                // Example: with a fillet count of 3, each half-curve has 7 slots. Slots 0 and 6
                // take control points 0 and 4, slots 1 and 5 take control points 1 and 3, and
                // makeCurve fills slots 2 to 4.
                _pointCacheIn = new XYPoint[4 + _contourFilletPointCount];
                _pointCacheOut = new XYPoint[4 + _contourFilletPointCount];
            } else {
                _pointCacheIn = new XYPoint[3];
                _pointCacheOut = new XYPoint[3];
            }

            _workPoints = new XYPoint[3];
            _contourIntersectionWithSide = new XYPoint[3];

            for (int i = 0; i < _controlPointIn.length; i++) {
                _controlPointIn[i] = new XYPoint();
            }
            for (int i = 0; i < _controlPointOut.length; i++) {
                _controlPointOut[i] = new XYPoint();
            }
            for (int i = 0; i < _pointCacheIn.length; i++) {
                _pointCacheIn[i] = new XYPoint();
            }
            for (int i = 0; i < _pointCacheOut.length; i++) {
                _pointCacheOut[i] = new XYPoint();
            }
            for (int i = 0; i < _workPoints.length; i++) {
                _workPoints[i] = new XYPoint();
            }
            for (int i = 0; i < _contourIntersectionWithSide.length; i++) {
                _contourIntersectionWithSide[i] = new XYPoint();
            }
        }

        public void resetArrays() {
            for (int i = 0; i < _controlPointIn.length; i++) {
                _controlPointIn[i].setX(Double.NaN);
                _controlPointIn[i].setY(Double.NaN);
            }
            for (int i = 0; i < _controlPointOut.length; i++) {
                _controlPointOut[i].setX(Double.NaN);
                _controlPointOut[i].setY(Double.NaN);
            }
            for (int i = 0; i < _pointCacheIn.length; i++) {
                _pointCacheIn[i].setX(Double.NaN);
                _pointCacheIn[i].setY(Double.NaN);
            }
            for (int i = 0; i < _pointCacheOut.length; i++) {
                _pointCacheOut[i].setX(Double.NaN);
                _pointCacheOut[i].setY(Double.NaN);
            }
            for (int i = 0; i < _workPoints.length; i++) {
                _workPoints[i].setX(Double.NaN);
                _workPoints[i].setY(Double.NaN);
            }
        }

        public void resetContourIntersections() {
            for (int i = 0; i < _contourIntersectionWithSide.length; i++) {
                _contourIntersectionWithSide[i].setX(Double.NaN);
                _contourIntersectionWithSide[i].setY(Double.NaN);
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("ContourBandLevel:").append(_contourBandLevel).append("\t").append("TriangleSideContourBeg:").append(_triSideIn).append("\t").append("TriangleSideContourEnd:").append(_triSideOut);
            sb.append("\r\n\tControl Points side 1 (warning: may be stale from previous computations):");
            if (_triSideIn >= 0) {
                for (int i = 0; i < _controlPointIn.length; i++) {
                    sb.append("\t").append(_controlPointIn[i]);
                }
            } else {
                sb.append("N/A");
            }
            sb.append("\r\n\tControl Points side 2 (warning: may be stale from previous computations):");
            if (_triSideOut >= 0) {
                for (int i = 0; i < _controlPointOut.length; i++) {
                    sb.append("\t").append(_controlPointOut[i]);
                }
            } else {
                sb.append("N/A");
            }

            return sb.toString();
        }
    }
}
