package org.gartarex.mpvtutil.geometry;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.Util;

/**
 * <p>
 * The Class PolygonGeometry. Contains utility functions used to compute various geometric values
 * related to polygons such as area, average z value and centroid.
 * </p>
 */
public class PolygonGeometry {

    /** List of points that comprise the original polygon. */
    private final List<? extends ILatLonPoint> _polygonPointsLL;

    /** List of the XY equivalents for the points that comprise the polygon. */
    private final List<IXYPoint> _polygonPointsXY;

    /** Coordinate conversion instance used computing the XY values of the precision LL objects comprising the polygon geometry. */
    private final ICoordinateConversion _cc;

    /** The min and max extent of the polygon in geographic coordinates. */
    private MinMaxBoxLL _polygonExtentLL;

    /** The min and max extent of the polygon in world coordinates. */
    private MinMaxBox _polygonExtentXY;

    /** The polygon geometry related data. */
    private PolygonGeometryData _polygonGeometryData = null;

    /** Bit map value for no triangle vertex points crossed. */
    private static final int NO_POINTS_CROSSED = 0;

    /** Array index of the triangle area element. */
    private static final int AREAINDEX = 0;

    /** Array index of the avg z value for the triangle area element. */
    private static final int ZVALUEINDEX = 1;

    /**
     * Instantiates a new polygon geometry object and initializes it with a list of LL points used to define an operational polygon.
     * 
     * @param polygonPoints the polygon points
     * @param cc  Coordinate conversion instance used computing the XY values of the precision LL objects comprising the polygon geometry.
     * @throws Exception if the polygon is not closed
     */
    public PolygonGeometry(List<? extends ILatLonPoint> polygonPoints, ICoordinateConversion cc) throws Exception{
        // The list is kept as given, and every later computation reads from it.
        _polygonPointsLL = polygonPoints;
        _cc = cc;
        _polygonPointsXY = new ArrayList<>(_polygonPointsLL.size());

        // First check to make sure the passed in polygon is closed.
        ILatLonPoint p1 = _polygonPointsLL.get(0);
        // An empty list fails at get(0). Closure requires exactly equal lon and lat.
        ILatLonPoint p2 = _polygonPointsLL.get(_polygonPointsLL.size() - 1);
        if ((p1.getLon() != p2.getLon()) || (p1.getLat() != p2.getLat())) {
                throw new Exception("Polygon passed to the PolygonGeometry class must be closed.");
        }
        init();
    }

    /**
     * Returns a reference to the polygon geometry data object. The geometry data is computed if needed.
     *
     * @return the polygon geometry
     */
    public PolygonGeometryData getPolygonGeometry() {
        // Computed on first request and reused afterwards.
        if (_polygonGeometryData == null) {
            computeGeometry();
        }
        return _polygonGeometryData;
    }

    /**
     * Initializes internal objects and computes polygon extents. Usually called from the constructor but can be called externally if/as needed.
     */
    public void init() {
        _polygonExtentLL = new MinMaxBoxLL();
        _polygonExtentXY = new MinMaxBox();
        _polygonPointsXY.clear();

        // _polygonPointsXY is filled in the same order as the LL list, so index i refers to the
        // same vertex in both.
        for (ILatLonPoint p : _polygonPointsLL) {
            IXYPoint pxy = p.getXY(_cc);
            _polygonPointsXY.add(pxy);

            // Adjust extents (box in XY and LL) if needed.
            {
            	if (pxy.getX() < _polygonExtentXY.min().getX()) {
            		_polygonExtentXY.min().setX(pxy.getX());
            	}
            	if (pxy.getY() < _polygonExtentXY.min().getY()) {
            		_polygonExtentXY.min().setY(pxy.getY());
            	}
            	if (pxy.getX() > _polygonExtentXY.max().getX()) {
            		_polygonExtentXY.max().setX(pxy.getX());
            	}
            	if (pxy.getY() > _polygonExtentXY.max().getY()) {
            		_polygonExtentXY.max().setY(pxy.getY());
            	}
            }
            {
            	if (p.getLon() < _polygonExtentLL.min().getLon()) {
            		_polygonExtentLL.min().setLon(p.getLon());
            	}
            	if (p.getLat() < _polygonExtentLL.min().getLat()) {
            		_polygonExtentLL.min().setLat(p.getLat());
            	}
            	if (p.getLon() > _polygonExtentLL.max().getLon()) {
            		_polygonExtentLL.max().setLon(p.getLon());
            	}
            	if (p.getLat() > _polygonExtentLL.max().getLat()) {
            		_polygonExtentLL.max().setLat(p.getLat());
            	}
            }
        }
    }

    /**
     * Test if point is inside polygon.
     * 
     * @param p - geographic point.
     * @return true if the geographic point falls within the polygon, false otherwise.
     */
    public boolean isPointInPolygon(ILatLonPoint p) {
        // Note: points very near or on the edge of the polygon may or may not get flagged as being inside the polygon.

        // First see if it is even in the extent.
        IXYPoint pxy = p.getXY(_cc);
        // Cheap rejection by the XY bounding box. Points lying exactly on the box boundary go on
        // to the crossing test.
        if ((pxy.getX() < _polygonExtentXY.min().getX()) || (pxy.getX() > _polygonExtentXY.max().getX())
                || (pxy.getY() < _polygonExtentXY.min().getY()) || (pxy.getY() > _polygonExtentXY.max().getY())) {
            return false;
        }

        // Test intersections of all segments that make up the polygon border.
        int cnt = 0;
        // Only consecutive pairs are tested. The closing edge is still included because the last
        // point equals the first, as the constructor enforces.
        for (int i = 1; i < _polygonPointsXY.size(); i++) {
            if (Util.isPointUnderLine(_polygonPointsXY.get(i-1), _polygonPointsXY.get(i), pxy)) {
                cnt++;
            }
        }

        // If the number of intersections is odd, then the point is inside the polygon.
        return (cnt % 2) == 1;
    }

    /**
     * Compute the geometric intersection of the TIN mesh and the polygon.
     * 
     * @param tinGrid the TIN grid.
     * @return polygon geometry data
     * @throws Exception if the polygon points are not of type PolygonTriangleIntersectionPoint
     */
    public PolygonGeometryData computePolygonTinUnion(ITINGrid tinGrid) throws Exception{

        // Pre-Processing..........................


        // The list of polygon points must be comprised of PolygonTriangleIntersectionPoint objects since the bounding triangle knowledge is required by this algorithm.
        if (!(_polygonPointsLL.get(0) instanceof PolygonTriangleIntersectionPoint)) {
            // Only the first point is checked. A later point of another type fails with
            // ClassCastException at the cast below.
            throw new Exception("The polygon points used by PolygonGeometry::computePolygonTinUnion() MUST be of type PolygonTriangleIntersectionPoint " +
                    "even though the class accepts base class arrays for some computations such as area and centroid.");
        }

        // Obtain a dictionary for all TIN triangles intersected by the polygon. Each dictionary contains a list of the points established when the polygon and
        // triangle intersected.
        HashMap<Triangle, ArrayList<PolygonTriangleIntersectionPoint>> processedTriangles = new HashMap<>(_polygonPointsLL.size());

        // Cache of whether each triangle vertex is inside the polygon, for quick reference during the main polygon calculation loop.
        HashMap<ILatLonPoint, Boolean> tinPointsInPolygonCache = new HashMap<>(tinGrid.getTinPoints().size());

        // Initialize data used to accumulate results of main polygon calculation loop.
        double area = 0.0;
        double zvalue = 0.0;
        boolean complexPolygonDetected = false;

        // Traverse the entire list of intersection points and populate/merge them in the intersected triangle dictionary.
        for (int i = 0; i < _polygonPointsLL.size(); i++) {
            PolygonTriangleIntersectionPoint p1 = (PolygonTriangleIntersectionPoint) _polygonPointsLL.get(i);

            // Ignore points without a bounding triangle or on a deleted triangle.
            if (p1.getBoundingTriangle() != null && !p1.getBoundingTriangle().isTriangleDeleted()) {
                // Cache the in-polygon state of each vertex of the bounding triangle.
                for (int j = 0; j < 3; j++) {
                    // Neighbouring triangles share vertices, so each inside test runs only once
                    // per vertex.
                    ITINPoint key = (ITINPoint) p1.getBoundingTriangle().getPoint(j);
                    if (!tinPointsInPolygonCache.containsKey(key)) {
                        tinPointsInPolygonCache.put(key, isPointInPolygon(key));
                    }
                }

                // Build out the intersection data for each triangle.
                if (!processedTriangles.containsKey(p1.getBoundingTriangle())) {
                    // Points are appended in polygon order, so each triangle's list keeps the
                    // order in which the border passes through it.
                    processedTriangles.put(p1.getBoundingTriangle(), new ArrayList<PolygonTriangleIntersectionPoint>());
                }
                processedTriangles.get(p1.getBoundingTriangle()).add(p1);
            }
        }

        // Process the polygon/triangle intersections.
        Iterator<Triangle> iter = processedTriangles.keySet().iterator();
        // Shared across triangles, and detectComplexPolygon clears it before each use.
        Map<ILatLonPoint, Object> togglePoints = new HashMap<>();
        while(iter.hasNext()) {
            // Declared outside the try so the catch block can retry the same triangle.
            Triangle tri = null;
            try {
                tri = iter.next();

                // Get the list of polygon intersection points relative to the current triangle.
                ArrayList<PolygonTriangleIntersectionPoint> pntList = processedTriangles.get(tri);

                // Detect if the polygon edges cross each other within the triangle.
                // Points in togglePoints reverse the traversal direction around the triangle.
                boolean polygonIsComplex = detectComplexPolygon(pntList, togglePoints);

                // Compute the incremental polygon/triangle geometry.
                PolygonGeometryData incrementalData = computeTriangleIntersectionGeometry(tri, pntList, true, tinPointsInPolygonCache, togglePoints);
                if (polygonIsComplex) {
                    incrementalData.setComplexPolygonDetected(Boolean.TRUE);
                }

                // Accumulate the avg z value for the volume and the area.
                zvalue += incrementalData.getAvgZ() * incrementalData.getArea();
                area += incrementalData.getArea();

                if(incrementalData.getComplexPolygonDetected() != null){
                    if(incrementalData.getComplexPolygonDetected() == Boolean.TRUE){
                        complexPolygonDetected = true;
                    }
                }

            } catch(Exception ex) {
                // On failure, retry the same triangle once; if it fails again it is skipped.
                // The retry repeats the identical computation, and detectComplexPolygon clears
                // togglePoints again. If the retry fails too, nothing from this triangle is added.
                try{
                    // Get the list of polygon intersection points relative to the current triangle.
                    ArrayList<PolygonTriangleIntersectionPoint> pntList = processedTriangles.get(tri);

                    // Detect if the polygon edges cross each other within the triangle.
                    boolean polygonIsComplex = detectComplexPolygon(pntList, togglePoints);

                    // Compute the incremental polygon/triangle geometry.
                    PolygonGeometryData incrementalData = computeTriangleIntersectionGeometry(tri, pntList, true, tinPointsInPolygonCache, togglePoints);

                    if (polygonIsComplex){
                        incrementalData.setComplexPolygonDetected(Boolean.TRUE);
                    }

                    // Accumulate the avg z value for the volume and the area.
                    zvalue += incrementalData.getAvgZ() * incrementalData.getArea();
                    area += incrementalData.getArea();

                    if(incrementalData.getComplexPolygonDetected() != null){
                        if(incrementalData.getComplexPolygonDetected() == Boolean.TRUE){
                            complexPolygonDetected = true;
                        }
                    }
                } catch(Exception ex2) {
                    // The triangle is left out of the result.
                }
            }
        }

        // For every intersected triangle, BFS traversal out from fully enclosed triangle edges until no more contiguous internal triangles are found.
        Triangle[] intersectedTriangles = processedTriangles.keySet().toArray(new Triangle[0]);
        // One queue serves all intersected triangles and is drained before the next one is
        // examined.
        ArrayDeque<Triangle> internalTriangles = new ArrayDeque<Triangle>();
        for (Triangle t : intersectedTriangles) {
            // Check all three sides for an edge whose two vertices are both inside the polygon.
            for (int i = 0; i < 3; i++) {
                // Side i is taken as the edge from vertex i to vertex (i + 1) % 3. If both ends
                // are inside, the neighbour across it counts as wholly inside unless it is already
                // intersected. containsKey guards each get, so an uncached vertex never unboxes
                // null.
                if(tinPointsInPolygonCache.containsKey(t.getPoint(i))){
                    if(tinPointsInPolygonCache.get(t.getPoint(i))){
                        if(tinPointsInPolygonCache.containsKey(t.getPoint((i + 1) % 3))){
                            if(tinPointsInPolygonCache.get(t.getPoint((i + 1) % 3))){
                                Triangle adjTriangle = t.getAdjacentTriangle(i);
                                if (adjTriangle != null && !adjTriangle.isTriangleDeleted()) {
                                    if (!processedTriangles.containsKey(adjTriangle)) {
                                        // Found a new internal triangle to keep traversing outward from.
                                        internalTriangles.add(adjTriangle);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Keep traversing until we exhaust the internal triangles we can traverse from.
            while (!internalTriangles.isEmpty()) {
                // A triangle can be queued several times before it is reached. This check keeps
                // its area from being counted twice.
                Triangle tInternal = internalTriangles.remove();
                if (processedTriangles.containsKey(tInternal)) {
                    continue;
                }

                // Add this triangle as entirely inside the polygon.
                // The null entry signifies it should not be processed as an intersected triangle.
                processedTriangles.put(tInternal, null);
                PolygonGeometryData entireTriangleData = tInternal.getGeometryData(_cc);

                // Accumulate the avg z value for the volume and the area.
                zvalue += entireTriangleData.getAvgZ() * entireTriangleData.getArea();
                area += entireTriangleData.getArea();

                // Get all adjacent triangles; if they have not already been considered, add them to the queue to keep the traversal moving forward.
                for (int i = 0; i < 3; i++) {
                    Triangle adjTriangle = tInternal.getAdjacentTriangle(i);
                    if (adjTriangle != null && !adjTriangle.isTriangleDeleted()) {
                        if (!processedTriangles.containsKey(adjTriangle)) {
                            internalTriangles.add(adjTriangle);
                        }
                    }
                }
            }
        }

        // Compute final avg z value for the polygon.
        if (area > 0.000001) {
            zvalue /= area;
        }

        PolygonGeometryData aggregateData = new PolygonGeometryData();
        aggregateData.setAvgZ(zvalue);
        aggregateData.setArea(area);
        aggregateData.setComplexPolygonDetected(complexPolygonDetected);

        return aggregateData;
    }

    /**
     * Incremental computation for a polygon/triangle intersection by using the state information in the polygon intersection list to drive the
     * geometric and z value computations needed for the geometric intersection.
     * 
     * @param tri      Pointer to the TIN triangle being intersected by a polygon.
     * @param pntList  List of polygon intersection points related to triangle {@code tri}
     * @param goForward      The <code>goForward</code> flag specifies the direction we're moving around the triangle
     * @param tinPointsInPolygonCache Map of TIN points to {@link Boolean} values which reflect whether the corresponding point is inside the polygon
     * @param complexPolygonIntersectionArray Points at which the traversal direction is toggled
     * @return  {@link PolygonGeometryData} object
     * @throws Exception the exception
     */
    private PolygonGeometryData computeTriangleIntersectionGeometry(Triangle tri, ArrayList<PolygonTriangleIntersectionPoint> pntList, boolean goForward, Map<ILatLonPoint, Boolean> tinPointsInPolygonCache, Map<ILatLonPoint, Object> complexPolygonIntersectionArray) throws Exception {
        // The initial call must pass goForward as true; the recursive retry passes false.
        boolean firstTry = goForward;

        // Local data used to control geometric calculations.
        PolygonGeometryAccumulationData intersectedTriangleAccum = new PolygonGeometryAccumulationData(_cc);

        // Number of times each triangle vertex was passed while connecting points along the triangle perimeter.
        int[] vertexCrossCount = new int[3];

        // Loop through the polygon points in the extracted intersection point list.
        boolean lookingForEdge = false;
        // Edge points come in pairs. The first of a pair adds the polygon segment running through
        // the triangle, and the second joins the next edge point along the triangle perimeter.
        for (int i = 0; i < pntList.size(); i++) {
            // The current polygon point and the next point which may or may not exist on a triangle edge.
            PolygonTriangleIntersectionPoint p1 = pntList.get(i);
            // The modulo wraps from the last point back to the first, closing the loop.
            PolygonTriangleIntersectionPoint p2 = pntList.get((i + 1) % pntList.size());

            if (p1.getBoundingTriangleSide() != Triangle.TRIANGLESIDE.SideUndefined) {
                if(lookingForEdge) {
                    // Second edge point of a pair: connect it to the next edge point along the triangle perimeter.
                    lookingForEdge = false;

                    // The next point must also lie on a triangle side.
                    if(p2.getBoundingTriangleSide() == Triangle.TRIANGLESIDE.SideUndefined) {
                        throw new Exception("Polygon definition error. Every polygon exit point must have a corresponding polygon entry point");
                    }

                    // Get the segment(s) to connect the points on the triangle perimeter.
                    List<ILatLonPoint> perimeterSegs = connectSeg(tri, p1, p2, goForward, intersectedTriangleAccum, vertexCrossCount, +1);
                    // Consecutive perimeter points become segments. For example, [p1, v1, v2, p2]
                    // gives three segments.
                    for(int j=0; j<perimeterSegs.size()-1; j++) {
                        intersectedTriangleAccum.addNewSegment(perimeterSegs.get(j), perimeterSegs.get(j + 1));
                    }

                    // Toggle the traversal direction at a toggle point of a complex polygon.
                    if(complexPolygonIntersectionArray.containsKey(p2)) {
                        // Reverses the direction used for the following perimeter connections.
                        goForward = !goForward;
                    }
                } else {
                    // First edge point of a pair: add the polygon segment starting there.
                    lookingForEdge = true;
                    intersectedTriangleAccum.addNewSegment(p1, p2);
                }
            } else {
                // The point does not lie on a triangle side; simply add the polygon segment.
                intersectedTriangleAccum.addNewSegment(p1, p2);
            }
        }

        PolygonGeometryData intersectedTriangle = intersectedTriangleAccum.getResultOfAccumulation(false, false);
        PolygonGeometryData entireTriangle = tri.getGeometryData(_cc);

        // While a vertex was crossed more than once or the intersected area exceeds the whole triangle by more than 0.1%,
        // add a perimeter connection in the reverse direction (at most once per intersection point).
        int tooMany = 0;   
        // At most pntList.size() corrections are made. The ratio test fires when the intersected
        // area exceeds the triangle by more than 0.1%; for example, triangle 100 and intersection
        // 100.2 give 0.002.
        while(tooMany++ < pntList.size() &&
        		(vertexCrossCount[0] > 1 || vertexCrossCount[1] > 1 || vertexCrossCount[2] > 1 || ((intersectedTriangle.getArea() - entireTriangle.getArea()) / entireTriangle.getArea()) > 0.001)) {
            // Connecting the first point to itself backwards passes all three vertices, because
            // equal distances fail the strict test in isTestPointCloserToVertex. A vertexAdder of
            // -1 then lowers each vertex count by one.
            List<ILatLonPoint> perimeterSegs = connectSeg(tri, pntList.get(0), pntList.get(0), !goForward, intersectedTriangleAccum, vertexCrossCount, -1);
            for(int j=0; j<perimeterSegs.size()-1; j++) {
                intersectedTriangleAccum.addNewSegment(perimeterSegs.get(j), perimeterSegs.get(j + 1));
            }
            intersectedTriangle = intersectedTriangleAccum.getResultOfAccumulation(false, false);
        }

        // Compare the triangle vertices inside the polygon with the vertices crossed during traversal (as 3 bit maps).
        int pointsFromTriInPolygon = 0;
        for (int i = 0; i < 3; i++) {
        	if (tinPointsInPolygonCache.get(tri.getPoint(i)) == Boolean.TRUE) {
        		pointsFromTriInPolygon |= 1 << i ;
        	}
        }

        int pointsCrossedDuringTraversal = 0;
        boolean forceReverseTraversal = false;
        for (int i = 0; i < 3; i++) {
        	if (vertexCrossCount[i] > 0) {
        		pointsCrossedDuringTraversal |= 1 << i ;
        	}
            // A vertex crossed more than once requires a retry in the opposite direction.
            if (vertexCrossCount[i] > 1) {
                forceReverseTraversal = true;
            }
        }
        // This is the second pass, so no further retry happens. A mismatch between the two bit
        // maps replaces the computed area with 0 or with the whole triangle's area.
        if (!firstTry) {


        	if (pointsFromTriInPolygon != pointsCrossedDuringTraversal) {
                if((pointsFromTriInPolygon == 0) && (pointsCrossedDuringTraversal == 7)) {
                    // No vertex is inside the polygon but the traversal crossed all three: treat the intersection as empty.
                    intersectedTriangle.setArea(0);
                } else {
                    intersectedTriangle.setArea(entireTriangle.getArea());
                }
            }
            return intersectedTriangle;
        }

        if (pointsFromTriInPolygon != pointsCrossedDuringTraversal) {
        	forceReverseTraversal = true;
        }

        // If the traversed vertices don't match the vertices inside the polygon, retry in the opposite direction.
        if (forceReverseTraversal) {
            // firstTry is true here, so the retry runs with goForward false and returns through
            // the branch above. Recursion is therefore at most one level deep.
            intersectedTriangle = computeTriangleIntersectionGeometry(tri, pntList, !firstTry, tinPointsInPolygonCache, complexPolygonIntersectionArray);
        }

        // If no valid average z value could be computed, use the triangle's z value at the centroid of the intersection.
        if(Double.isNaN(intersectedTriangle.getAvgZ())) {
            ILatLonPoint llp = _cc.XYToLL(intersectedTriangle.getCentroidX(), intersectedTriangle.getCentroidY());
            intersectedTriangle.setAvgZ(tri.calculateZValue(llp, _cc));
        }

        return intersectedTriangle;
    }

    /**
     * Detects whether the polygon segments between consecutive edge points inside a triangle cross each other.
     * 
     * @param pntList - list of {@link PolygonTriangleIntersectionPoint} objects
     * @param togglePoints - Tracking map for polygon edges relative to a TIN triangle; cleared by this method
     * @return true/false by complexity
     */
    private boolean detectComplexPolygon(ArrayList<PolygonTriangleIntersectionPoint> pntList, Map<ILatLonPoint, Object> togglePoints) {
        // Cleared so that entries from a previous triangle do not reverse traversal for this one.
        togglePoints.clear();

        boolean complexPolygon = false;

        // Pull together a list of the exit/re-entry points on the triangle border.
        List<ILatLonPoint> edgePoints = new ArrayList<>();
        for (int i = 0; i < pntList.size(); i++) {
            PolygonTriangleIntersectionPoint p1 = pntList.get(i);
            if (p1.getBoundingTriangleSide() != Triangle.TRIANGLESIDE.SideUndefined) {
                // j runs up to size inclusive and wraps, so a pair can close across the end of the
                // list. Setting i to j skips the points already consumed.
                for (int j = i + 1; j < pntList.size() + 1; j++) {
                    PolygonTriangleIntersectionPoint p2 = pntList.get(j % pntList.size());
                    if (p2.getBoundingTriangleSide() != Triangle.TRIANGLESIDE.SideUndefined) {
                        edgePoints.add(p1);
                        edgePoints.add(p2);
                        i = j;
                        break;
                    }
                }
            }
        }

        // Brute force cross check of all the segments that exit/re-enter the triangle perimeter.
        for (int i = 0; i < edgePoints.size() - 1; i += 2) {
            IXYPoint epi1 = edgePoints.get(i).getXY(_cc);
            IXYPoint epi2 = edgePoints.get(i + 1).getXY(_cc);
            for (int j = i + 2; j < edgePoints.size() - 1; j += 2) {
                IXYPoint epj1 = edgePoints.get(j).getXY(_cc);
                IXYPoint epj2 = edgePoints.get(j + 1).getXY(_cc);
                if (Util.LINECROSSING.LINE_A_B_NOT_CROSSED != Util.checkIntersection(epi1, epi2, epj1, epj2)) {
                    complexPolygon = true;
                }
            }
        }
        return complexPolygon;
    }

    /**
     * Returns the list of points connecting two intersection points along the perimeter of a TIN triangle.
     * 
     * @param tri the triangle object pointer
     * @param p1 the starting point on a triangle side
     * @param p2 the ending point on a triangle side
     * @param goForward Specifies the direction we're moving around the triangle
     * @param intersectedTriangleAccum the intersected triangle geometry segments previously accumulated
     * @param vertexCrossCount array of counts by vertex
     * @param vertexAdder amount added to the count of each vertex passed (+1 or -1)
     * @return List of {@link ILatLonPoint} objects
     * @throws Exception the exception
     */
    private List<ILatLonPoint> connectSeg(Triangle tri, PolygonTriangleIntersectionPoint p1, PolygonTriangleIntersectionPoint p2, boolean goForward, PolygonGeometryAccumulationData intersectedTriangleAccum, int[] vertexCrossCount, int vertexAdder) throws Exception {
        // The result always starts with p1 and ends with p2. A direct connection yields just [p1,
        // p2].
        List<ILatLonPoint> perimeter = new ArrayList<>();
        perimeter.add(p1);

        boolean connected = false;

        int count = 0;
        if(goForward) {
            // Forward travel treats side s as running from vertex s to vertex (s + 1) % 3, so
            // leaving side s passes vertex (s + 1) % 3.
            int curSide = p1.getBoundingTriangleSide().get();

            // If both points are on the same side and p2 lies between p1 and the next vertex, connect them directly.
            if((curSide == p2.getBoundingTriangleSide().get()) &&
                    isTestPointCloserToVertex(p1, p2, tri.getPoint((curSide + 1) % 3))) {
                connected = true;
            }
            if(!connected) {
                // count == 0 forces at least one step, so two points on the same side that cannot
                // be joined directly go all the way round. For example, going from side 0 to side
                // 2 adds vertices 1 and 2.
                while (count == 0 || curSide != p2.getBoundingTriangleSide().get()) {
                    curSide = (curSide + 1) % 3;
                    perimeter.add(tri.getPoint(curSide));
                    vertexCrossCount[curSide] += vertexAdder;
                    count++;
                }
            }
        } else {
            int curSide = p1.getBoundingTriangleSide().get();

            // If both points are on the same side and p2 lies between p1 and the side's vertex, connect them directly.
            if((curSide == p2.getBoundingTriangleSide().get()) &&
                    isTestPointCloserToVertex(p1, p2, tri.getPoint(curSide))) {
                connected = true;
            }
            if(!connected) {
                // Backward travel passes vertex s and then moves to side (s + 2) % 3. For example,
                // going from side 1 to side 2 adds vertex 1 and then vertex 0.
                do {
                    perimeter.add(tri.getPoint(curSide));
                    vertexCrossCount[curSide] += vertexAdder;
                    curSide = (curSide + 2) % 3;
                } while (curSide != p2.getBoundingTriangleSide().get());
            }
        }
        perimeter.add(p2);

        return perimeter;
    }

    /**
     * Determines whether the test point is closer to the vertex than the current point.
     * 
     * @param curPoint - current polygon point being evaluated to connect to a test point.
     * @param tstPoint - test point being considered (generally the ending point in connect polygon edge ops).
     * @param triangleVertex - the vertex the distances are measured against.
     * @return true if the test point is closer to the vertex than the current point.
     */
    private boolean isTestPointCloserToVertex(ILatLonPoint curPoint, ILatLonPoint tstPoint, ILatLonPoint triangleVertex) {
        IXYPoint cp = curPoint.getXY(_cc);
        IXYPoint tp = tstPoint.getXY(_cc);
        IXYPoint tv = triangleVertex.getXY(_cc);

        // Squared distances are compared. The strict comparison returns false when both points are
        // equally far, including when they are the same point.
        return (((tv.getX() - cp.getX())*(tv.getX() - cp.getX()) + (tv.getY() - cp.getY())*(tv.getY() - cp.getY())) >
                ((tv.getX() - tp.getX())*(tv.getX() - tp.getX()) + (tv.getY() - tp.getY())*(tv.getY() - tp.getY())));
    }

    /**
     * Compute all geometric elements of the polygon. Calculations are done in world XY coordinates.
     */
    private void computeGeometry() {
        // Use the accumulator to iterate through the segments to generate the stats needed for the calculation.
        PolygonGeometryAccumulationData accum = new PolygonGeometryAccumulationData(_cc);
        accum.addNewSegmentLL(_polygonPointsLL);
        // The result is stored here and then returned by getPolygonGeometry on every later call.
        _polygonGeometryData = accum.getResultOfAccumulation(true, true);
    }
}
