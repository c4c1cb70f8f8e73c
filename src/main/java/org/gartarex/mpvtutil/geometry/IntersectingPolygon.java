package org.gartarex.mpvtutil.geometry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.Util;
import org.gartarex.mpvtutil.util.MathUtil;

/**
 * Static helpers that trace a closed lat/lon ring across a TIN, producing points tagged with the
 * triangle and side they lie on.
 */
public class IntersectingPolygon {
    /**
     * 2^-23 is about 1.19e-7. It serves as a per-axis x/y tolerance for matching a vertex and as a
     * squared-distance threshold; as the latter it allows a distance of about 3.45e-4.
     */
    private static final double VERTEX_SLACK_COMPUTATION = Math.pow(2, -23);/* Used for floating point slack for equality */
    private static final Logger _logger = Logger.getLogger(IntersectingPolygon.class.toString());

	/**
	 * Determines which triangles intersect the specified polygon (in the form of a ring)
	 * @param polygon Closed ring in the form of a list of lat/lon points
	 * @param tinGrid The triangulated irregular network used to compute intersections
	 * @param polygonResult Used to reduce garbage collection
	 * @param trianglesInRange - list of triangles that are "possible" intersecting triangles.
	 *         If null, tinGrid.getTriangles() result is used
	 * @param polygonTrianglePntIdxXref - map that contains previous couplings. If null then
	 *         the tinGrid.getStartingSeedPoint is called for each polygon
	 * @param cc The coordinate conversion implementation to use when converting lat/lons to x/y
	 * @return intersecting set of polygon points and triangles.  Consecutive duplicate points are removed.
	 * @throws Exception if the polygon does not close
	 */
	public static List<PolygonTriangleIntersectionPoint> makeIntersectingPolygon(
			List<ILatLonPoint> polygon, ITINGrid tinGrid,
			ArrayList<PolygonTriangleIntersectionPoint> polygonResult, List<Triangle> trianglesInRange,
			Map<Integer, Integer> polygonTrianglePntIdxXref, ICoordinateConversion cc) throws Exception {
				// The polygon needs at least one point, or get(0) throws. Closing is checked by
				// exact equality of the first and last lon and lat. tinGrid and cc are
				// dereferenced, so they must be non-null.
				ArrayList<Triangle> edgeTriangles = null;
				if(_logger.getLevel()!=null && _logger.getLevel().intValue()<=Level.ALL.intValue()) {
				}
		boolean verboseLogging=false;
		
		// Make sure the polygon is closed
		if (polygon.get(0).getLon() != polygon.get(polygon.size()-1).getLon() || polygon.get(0).getLat() != polygon.get(polygon.size()-1).getLat())
			throw new Exception("Polygon must close"); 
		
		// Setup result - assume the worse case
		if (polygonResult == null)
			polygonResult = new ArrayList<PolygonTriangleIntersectionPoint>(polygon.size()*2);
		
		else
			polygonResult.ensureCapacity(polygon.size()*2);
		
		// The list is cleared after sizing, so a caller's list loses its earlier contents; that
		// same list object is returned.
		polygonResult.clear(); // Clear any previous contents

		// Determine if the polygon intersects the tinGrid
        MinMaxBox polygonExtentXY = new MinMaxBox();
        // Compute min/max of polygon
        for (ILatLonPoint p : polygon) {
            IXYPoint pxy = p.getXY(cc);
            polygonExtentXY.min().setX(MathUtil.min(polygonExtentXY.min().getX(), pxy.getX()));
            polygonExtentXY.min().setY(MathUtil.min(polygonExtentXY.min().getY(), pxy.getY()));
            polygonExtentXY.max().setX(MathUtil.max(polygonExtentXY.max().getX(), pxy.getX()));
            polygonExtentXY.max().setY(MathUtil.max(polygonExtentXY.max().getY(), pxy.getY()));
        }

        // Compute min/max of tin
        MinMaxBox hullExtentXY = tinGrid.getHullExtentXY(cc);

        // See if min/max of this polygon intersects min/max of the Grid
        // rather than trying to determine intersection of the entire list of triangles
        if( polygonExtentXY.min().getX() >= hullExtentXY.max().getX() ||
                polygonExtentXY.max().getX() <= hullExtentXY.min().getX() ||
                polygonExtentXY.min().getY() >= hullExtentXY.max().getY() ||
                polygonExtentXY.max().getY() <= hullExtentXY.min().getY()) {
			// If polygon outside mesh grid then make quick polygon result and return
			for(ILatLonPoint p : polygon) {
				// Extents that only touch count as disjoint. Every vertex, including the closing
				// one, is copied with no triangle. The duplicate pass and the rotation below do
				// not run on this path.
				PolygonTriangleIntersectionPoint ip = new PolygonTriangleIntersectionPoint(p.getLon(),p.getLat());
				polygonResult.add(ip);
			}
			return polygonResult;
		} 
			

		if (trianglesInRange == null)
			trianglesInRange = tinGrid.getTriangles(); // Get list of triangles in range
		
		// First step is to determine the triangle in which the starting polygon point is in
		// The following is an optimization so that a cache of first point triangle intersections can be made
		boolean foundStart = false;
		// The key is computed only when the cache map is given; the puts below happen only then
		// too.
		int polygonHash = 0;

		if (polygonTrianglePntIdxXref != null) {
			// The cache key puts the vertex count in the high bits and ORs in the hash of the
			// first vertex's lon*lat product; for example, 5 points give 5<<3 = 40 before the OR.
			// Distinct polygons can share a key, so a hit is only a hint.
			polygonHash = (polygon.size() << 3) | new Double(polygon.get(0).getLon() * polygon.get(0).getLat()).hashCode();
			Integer idx = polygonTrianglePntIdxXref.get(polygonHash);
			// A cached index is used only if it lies inside trianglesInRange and that triangle
			// still contains the first vertex. Stale entries and key collisions fall through to
			// the searches below.
			if (idx != null && idx.intValue() >= 0 && idx.intValue() < trianglesInRange.size() &&
			    trianglesInRange.get(idx).isPointInTriangle(polygon.get(0), cc)) {
					polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(0).getLon(),
									polygon.get(0).getLat(), trianglesInRange.get(idx)));
					foundStart = true;
					
					// Log what we found
					if(verboseLogging)
						_logger.log(Level.ALL,polygonResult.get(polygonResult.size()-1).toString());
				}
		} 

		if (!foundStart) {
			// If point not found in xref then look among the triangles that share the
			// starting seed point for the one containing the first polygon point
			ILatLonPoint startingSeedPoint = tinGrid.getStartingSeedPoint(polygon.get(0));
			// Vertices are matched by reference, so only triangles holding the same vertex object
			// as the seed point qualify.
			for (int i=0; i < trianglesInRange.size();i++) {
				Triangle t = trianglesInRange.get(i);
				if ((t.getPoint(0) == startingSeedPoint || t.getPoint(1) == startingSeedPoint || 
						t.getPoint(2) == startingSeedPoint) && t.isPointInTriangle(polygon.get(0), cc)) {
					// The first vertex is in this triangle so add it to the result
					polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(0).getLon(),polygon.get(0).getLat(),
							t));
					foundStart = true;
					// If xref available add it
					if (polygonTrianglePntIdxXref != null) {
						polygonTrianglePntIdxXref.put(polygonHash, i);
					}
					// Log what we found
					if(verboseLogging)
						_logger.log(Level.ALL,polygonResult.get(polygonResult.size()-1).toString());
					break;  // leave we found it
				}
			}
		}
				
		// Probably covered in the previous section but just in
		// case the code doing the starting seed point fails.... 
		if (!foundStart) {
			// This replaces trianglesInRange with the whole grid for the rest of the call. The
			// edge-triangle list built later and the index cached below then both refer to
			// tinGrid.getTriangles(), not to the caller's list.
			trianglesInRange = tinGrid.getTriangles();
			for (int i=0; i < trianglesInRange.size();i++) {
				Triangle t = trianglesInRange.get(i);
				if (t.isPointInTriangle(polygon.get(0), cc)) {
                    polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(0).getLon(),polygon.get(0).getLat(),
                    		t));
					foundStart = true;
					// If xref available add it
					if (polygonTrianglePntIdxXref != null) {
						polygonTrianglePntIdxXref.put(polygonHash, i);
					}
					// Log what we found
					if(verboseLogging)
						_logger.log(Level.ALL,polygonResult.get(polygonResult.size()-1).toString());
					break;  // leave we found it
				}
			}
		}
		
		if (polygonResult.isEmpty()) {
			// If still polygon result is empty then just add polygon start twice
			// This is a indication that somthing went wrong so polygon may not be matched
			// to the TIN properly
			polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(0).getLon(),polygon.get(0).getLat()));
			// The start is added twice so the list always holds at least two entries. The boundary
			// search reads the entry before the last one, and that read would fail with only one
			// entry. The duplicate is dropped again by the consecutive-duplicate pass at the end.
			polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(0).getLon(),polygon.get(0).getLat()));
			// Log what we found
			if(verboseLogging){
				_logger.log(Level.ALL,polygonResult.get(polygonResult.size()-2).toString());
				_logger.log(Level.ALL,polygonResult.get(polygonResult.size()-1).toString());
			}
		} 

		int actualPointsRemoved = 0;  // Track # of points removed from polygon due to computation errors
		// Trace polygon walking adjacent triangles and computing the appropriate intersections
		// with the current triangle boundary.

		for (int polygonIdx = 1; polygonIdx < polygon.size(); ) {
			// If previous point was not on a triangle or is boundary then we need to
			// see if this point is on the edge of a triangle
			int outCount = 0;  // detect infinite loop
            // Each pass either appends points and keeps tracing the same vertex, or advances
            // polygonIdx and breaks. outCount limits repeated exits off the mesh for one vertex.
            while (true) {
            	PolygonTriangleIntersectionPoint previousPoint = polygonResult.get(polygonResult.size()-1);
            	// A null triangle means previousPoint is off the mesh. The segment to the current
            	// vertex must then be tested against boundary triangles for a way back in.
            	if (previousPoint.getBoundingTriangle() == null)  {
					// If this is the case then the previous point of the polygon
					// was not in on a triangle.  Need to look on the boundary of triangles
					// for the first side intersection and add that point + the
					// next points as an intersection.
					
					// if first time then compute the triangles on the boundary of the mesh.
					// Line segment interior to polygon that cross triangles that have a common
					// edge will always find an alternate entry point on the other
					// triangle.  Therefore, the search only needs to be done for
					// edges on the boundary of the mesh.
					if (edgeTriangles == null) {
						// A triangle with at least one missing neighbour lies on the mesh
						// boundary; the break keeps each triangle in the list only once. The list
						// is built once per call from trianglesInRange as it stands at that
						// moment.
						edgeTriangles = new ArrayList<Triangle>();
						for (Triangle t : trianglesInRange) {
							for (int i = 0; i < 3; i++)
								if (t.getAdjacentTriangle(i) == null) { 
									edgeTriangles.add(t);
									break;
								}
						}
					}
					// Find the closest boundary edge that intersects the line segment (current polygon point
					// to previous polygon point)
					
					double closestDistance = Double.POSITIVE_INFINITY;
					ILatLonPoint intersectionPoint = null;
					Triangle closestTriangle = null;
                    Triangle.TRIANGLESIDE closestTriangleSide = Triangle.TRIANGLESIDE.SideUndefined;
                    MinMaxBoxLL triExtents = null;
                    // The triangle of the entry before previousPoint is skipped; that read needs
                    // at least two entries in the result.
                    for (Triangle t : edgeTriangles) {
                    	
                    	// check to see if it is the same line segment
                    	if (t == polygonResult.get(polygonResult.size()-2).getBoundingTriangle())
                    		continue;   // do not check the same triangle as the previous one
                    	
                    	// Quick exit - are both points on the same side outside the triangle extents
                    	triExtents = t.getTriangleLLExtents(triExtents);
                    	// Cheap rejection in lat/lon: if both segment ends lie beyond the same
                    	// edge of t's extents, the segment cannot reach t. The crossing test
                    	// itself runs in projected x/y.
                    	if ((previousPoint.getLon() < triExtents.min().getLon() && polygon.get(polygonIdx).getLon() < triExtents.min().getLon())||
                    		(previousPoint.getLon() > triExtents.max().getLon() && polygon.get(polygonIdx).getLon() > triExtents.max().getLon())||
                    		(previousPoint.getLat() < triExtents.min().getLat() && polygon.get(polygonIdx).getLat() < triExtents.min().getLat())||
                    		(previousPoint.getLat() > triExtents.max().getLat() && polygon.get(polygonIdx).getLat() > triExtents.max().getLat())) {
    						
                    		// skip to next triangle
                    		continue;
    					}
                    	
                    	// Crossings are computed against all three sides of t, so the chosen point
                    	// can lie on any of its sides. crossList does not depend on i, so a
                    	// triangle with several open sides recomputes the same result.
                    	for (int i = 0; i < 3; i++)
    							if (t.getAdjacentTriangle(i) == null) {
    								// Need to use line segment to line segment intersection since line segment is
    								// between these points on the polygon line
    								ILatLonPoint[] crossList = lineSegmentTriangleCrossing(previousPoint, polygon.get(polygonIdx),
    										t,cc);
    								int crossCount = getCrossCount(crossList);
    								
    								if (crossCount == 0) {
    									// crossList is the same for every i, so no crossing here
    									// means t has none at all.
    									break; // no instersection
    								}
    									// Missing sides get positive infinity so they never win
    									// the minimum. A crossing within the slack of
    									// previousPoint scores zero and so is preferred. Ties
    									// favour a later side.
    									double[] distances = getSquaredDistanceToCrossedSides(previousPoint, crossList, Double.POSITIVE_INFINITY,cc);
    									// Find closest intersection, only recorded if closer than any yet found
    									if (distances[0] < distances[1] && distances[0] < distances[2] && distances[0] < closestDistance) {
                                                intersectionPoint = crossList[0];
                                                closestDistance   = distances[0];
                                                closestTriangle = t;
                                                closestTriangleSide = Triangle.TRIANGLESIDE.SideAB;
    									} else if (distances[1] < distances[2] && distances[1] < closestDistance) {
                                                intersectionPoint = crossList[1];
                                                closestDistance   = distances[1];
                                                closestTriangle = t;
                                                closestTriangleSide = Triangle.TRIANGLESIDE.SideBC;
    									} else if (distances[2] < closestDistance) {
                                                intersectionPoint = crossList[2];
                                                closestDistance   = distances[2];
                                                closestTriangle = t;
                                                closestTriangleSide = Triangle.TRIANGLESIDE.SideCA;
    									}
    							}
                    }
    					
    				// if closestTriangle != null then there is an intersection somewhere
    				if (closestTriangle != null) {
                        polygonResult.add(new PolygonTriangleIntersectionPoint(intersectionPoint.getLon(),intersectionPoint.getLat(),
    						closestTriangle,closestTriangleSide));
                        previousPoint = polygonResult.get(polygonResult.size()-1);
                        // log what we found
						if(verboseLogging)
							_logger.log(Level.ALL,previousPoint.toString());
						// The entry point carries a triangle, so the next pass traces the same
						// vertex inside the mesh.
						continue;   // continue tracing the same polygon point from the entry point
    				} else {
    					// Just left not on triangle valid.  Just go with it
                        polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(polygonIdx).getLon(), polygon.get(polygonIdx).getLat()));
                        previousPoint = polygonResult.get(polygonResult.size()-1);
                        // Log what we found
						if(verboseLogging)
							_logger.log(Level.ALL,previousPoint.toString());
						// The vertex was added with no triangle, so the next segment also starts
						// off the mesh.
						polygonIdx++;
						break;  // get the next polygon point
    				}  // end if closestTriangle

				}  // end look for entry point at boundary of triangle

				
				// First check to see if the point is contained in the current triangle
				// if so then there is no crossing and the next polygon point can be
				// used.
				if (previousPoint.getBoundingTriangle().isPointInTriangle(polygon.get(polygonIdx), cc)) {
					// If the point is in the current triangle then the current point is,
					// in effect, an intersection point with the triangle
					polygonResult.add(new PolygonTriangleIntersectionPoint(polygon.get(polygonIdx).getLon(),
							polygon.get(polygonIdx).getLat(), previousPoint.getBoundingTriangle()));
					// The vertex lies inside the current triangle, so it is added with that
					// triangle and tracing moves on to the next vertex.
					previousPoint = polygonResult.get(polygonResult.size()-1);

				} else { // need to find an adjacent triangle
					// Create a line segment that represents the path between
					// the previous point and the current polygon point.
					
					ILatLonPoint[] crossList = lineSegmentTriangleCrossing(previousPoint, polygon.get(polygonIdx), 
							previousPoint.getBoundingTriangle(), cc);
					
					int crossCount = getCrossCount(crossList);
                    // Missing sides get negative infinity so they never win the maximum. The entry
                    // side normally scores zero because previousPoint lies on it, so the farthest
                    // crossing is the exit.
                    double[] distances = getSquaredDistanceToCrossedSides(previousPoint, crossList, Double.NEGATIVE_INFINITY,cc);    

					// Pick the side with the farthest crossing
					Triangle.TRIANGLESIDE side;
					double distToSide;
					// Strict comparisons send ties to the later side. With no crossings at all,
					// every entry is negative infinity, so SideCA is picked with an infinite
					// distance, which the check below catches.
					if (distances[0] > distances[1] && distances[0] > distances[2]) {
						side = Triangle.TRIANGLESIDE.SideAB;
						distToSide = distances[0];
					} else if (distances[1] > distances[2]) {
						side = Triangle.TRIANGLESIDE.SideBC;
						distToSide = distances[1];
					} else {
						side = Triangle.TRIANGLESIDE.SideCA;
						distToSide = distances[2];
					}
					
					// Handle the case where slope point is exactly on a vertex but does not exit out of triangle
					if (side == previousPoint.getBoundingTriangleSide() && crossCount > 1) {
						// Then we need to be a little creative on how to handle this case
						if (previousPoint.getBoundingTriangleSide() == Triangle.TRIANGLESIDE.SideAB) {
							// When the chosen side is the one the point entered through and
							// another side is also crossed, that other side is taken instead.
							// Candidates are checked in the order AB, BC, CA, skipping the entry
							// side.
							if (crossList[1] != null) {
								side = Triangle.TRIANGLESIDE.SideBC;
							} else if (crossList[2] != null) {
								side = Triangle.TRIANGLESIDE.SideCA;
							}
						} else if (previousPoint.getBoundingTriangleSide() == Triangle.TRIANGLESIDE.SideBC) {
							if (crossList[0] != null) {
								side = Triangle.TRIANGLESIDE.SideAB;
							} else if (crossList[2] != null) {
								side = Triangle.TRIANGLESIDE.SideCA;
							}
						} else {  // Previous point is on side CA
							if (crossList[0] != null) {
								side = Triangle.TRIANGLESIDE.SideAB;
							} else if (crossList[1] != null) {
								side = Triangle.TRIANGLESIDE.SideBC;
							}
						}
					}
					 
					
					    // Negative infinity means no side was crossed, and zero means the only
					    // crossing is within the slack of previousPoint; either way the path made
					    // no progress. Trailing points that carry a side are popped, stopping at
					    // one without a side or at the last remaining entry. The current vertex is
					    // not added.
					    if (Double.isInfinite(distToSide) || distToSide == 0d ) {
						// No usable crossing: remove anything between the current location and the
						// previous crossed side and go onto the next polygon point
						while (polygonResult.size() > 1 && 
								polygonResult.get(polygonResult.size()-1)._boundingTriangleSide != Triangle.TRIANGLESIDE.SideUndefined) {
							polygonResult.remove(polygonResult.size()-1);
						}
						previousPoint = polygonResult.get(polygonResult.size()-1);
						
						// Increment the number of actual points removed
						actualPointsRemoved++;

						// Compare the x,y distances of the previous point and of the current polygon point
						// to their closest triangle vertices.  If the current point is farther away, back up
						// further and trace the current polygon point again.
						if (previousPoint.getBoundingTriangle() != null && polygonResult.size() > 1) {
							IXYPoint ppv = previousPoint.getBoundingTriangle().getClosestTrianglePoint(previousPoint, cc).getXY(cc); // triangle point
							IXYPoint pp = previousPoint.getXY(cc);  // previous point
							IXYPoint cpv = previousPoint.getBoundingTriangle().getClosestTrianglePoint(polygon.get(polygonIdx), cc).getXY(cc); // triangle point
							IXYPoint cp = polygon.get(polygonIdx).getXY(cc);
							
							double ppd2 = (pp.getX() - ppv.getX()) * (pp.getX() - ppv.getX()) + (pp.getY() - ppv.getY()) * (pp.getY() - ppv.getY());
							double cpd2 = (cp.getX() - cpv.getX()) * (cp.getX() - cpv.getX()) + (cp.getY() - cpv.getY()) * (cp.getY() - cpv.getY());

							// If previousPoint is nearer its closest vertex than the current
							// vertex is, previousPoint is dropped as well and the current vertex
							// is retraced from the earlier point. polygonIdx does not advance on
							// this path.
							if (ppd2 < cpd2) {
								// the previous point is closer than the current point so here we go again
								polygonResult.remove(polygonResult.size()-1);
								while (polygonResult.size() > 1 && 
										polygonResult.get(polygonResult.size()-1)._boundingTriangleSide != Triangle.TRIANGLESIDE.SideUndefined) {
									polygonResult.remove(polygonResult.size()-1);
								}
								previousPoint = polygonResult.get(polygonResult.size()-1);
								continue;
							}
						}
					} else {
						
						// Add a new point from the list
                        polygonResult.add(new PolygonTriangleIntersectionPoint(
								crossList[side.get()].getLon(),crossList[side.get()].getLat(),
								previousPoint.getBoundingTriangle(),side));
						// The exit crossing was just added with the old triangle and side. The
						// same coordinates are added again below with the neighbouring triangle so
						// tracing continues there.
						previousPoint = polygonResult.get(polygonResult.size()-1);
						// Log what we found
						if(verboseLogging)
							_logger.log(Level.ALL,previousPoint.toString());
						
						// Use the adjacent triangle
						Triangle newTriangle = previousPoint.getBoundingTriangle().getAdjacentTriangle(side);
						// getTriangleSide finds which side of the neighbour shares the crossed
						// edge; a null neighbour gives SideUndefined.
						Triangle.TRIANGLESIDE newSide = getTriangleSide(previousPoint.getBoundingTriangle(), 
								side,newTriangle);
						
						polygonResult.add(new PolygonTriangleIntersectionPoint(
								crossList[side.get()].getLon(),crossList[side.get()].getLat(),newTriangle,newSide));
						
						// Log what we found
						previousPoint = polygonResult.get(polygonResult.size()-1);
						if(verboseLogging)
							_logger.log(Level.ALL,previousPoint.toString());
						
						// How do we handle the situation where the path bleeds off the mesh of triangles? 
						// Just go on to the next polygon point after two nulls as any additional points can not
						// be positively added to the polygon since does not intersect actual triangle
						if (newTriangle == null) {
							// A null neighbour means the path left the mesh. The point just added
							// has no triangle, so the next pass runs the boundary search. On the
							// second exit for the same vertex, tracing stops and that vertex is
							// skipped without being added.
							outCount++;
						}
						
						
						// detect infinite looping, otherwise keep tracing in the new triangle
						if (outCount <= 1)
							continue;
					}
				} // end point in current triangle

				// get the next polygon point
				polygonIdx++;
				break;
            }
		} //each polygon input point
		
		if (actualPointsRemoved > 0) {
			_logger.log(Level.FINEST, "Polygon had " + polygon.size() + " points and " + actualPointsRemoved + 
					" were removed during computations because of slope-intercept convergence issue.");
		}

		// Just make sure than there are no duplicate points that are next to each other in this list.
		// This could be possible if a point was added onto a triangle point or placed between two 
		// sides that randomly ended up being the same x,y or lon/lat point on different sides.  This
		// can occur because of some rounding errors in the conversion of lat/lon to projected x/y.
		for (int i=polygonResult.size()-1; i>0;i--) {
			// Walks backwards so removals do not shift entries that are still to be compared.
			if (polygonResult.get(i).isPointEqual(polygonResult.get(i-1))) {
				polygonResult.remove(i);
			}
			
		}
		
		// If entire polygon result is only on the TIN mesh then we need to close polygon on itself
		// Need to sequentially start at a point on the border
		int i = 0;
		// Scans on-mesh points for the first one carrying a side, skipping interior points and
		// stopping at the first off-mesh point. A side on the very first point returns the list
		// unrotated. Scanning continues only while the previous entry is on the same triangle.
		for (;i < polygonResult.size() && polygonResult.get(i).getBoundingTriangle() != null; i++) {
			if (polygonResult.get(i).getBoundingTriangleSide() == Triangle.TRIANGLESIDE.SideUndefined)
				continue;
			// Found a border point - if it is the first point then all points exist on exterior edges
			// and holes will not be found
			if (i == 0)
				return polygonResult;
			// We have a border point. If previous border point is on the same triangle then we have processed this
			if (polygonResult.get(i-1).getBoundingTriangle() == null || 
					polygonResult.get(i).getBoundingTriangle() != polygonResult.get(i-1).getBoundingTriangle())
				break;
		}
		// Rotate the list so that it starts at the border point found
		if (i < polygonResult.size() && polygonResult.get(i).getBoundingTriangle() != null) {
			// Rotates the list to start at i; for example, 5 entries with i = 2 become 2, 3, 4, 0,
			// 1. The result is copied back into the same list, so the caller's object is the one
			// returned.
			ArrayList<PolygonTriangleIntersectionPoint> x = new ArrayList<PolygonTriangleIntersectionPoint>(polygonResult.size());
			for (int j=i; j < polygonResult.size();j++) {
				x.add(polygonResult.get(j));
			}
			for (int j = 0; j < i; j++) {
				x.add(polygonResult.get(j));
			}
			polygonResult.clear();
			polygonResult.addAll(x);
		}

        return polygonResult;
    }
	
	/**
	 * Maps the crossed side of oldTri to its two end vertices and asks newTri which of its sides
	 * joins them. Any side other than AB or BC, including SideUndefined, is read as CA.
	 */
	private static Triangle.TRIANGLESIDE getTriangleSide(Triangle oldTri, Triangle.TRIANGLESIDE oldSide, Triangle newTri) {
		Triangle.TRIANGLESIDE newSide = Triangle.TRIANGLESIDE.SideUndefined;
		
		if (newTri != null) {
			ILatLonPoint p1;
			ILatLonPoint p2;
			
			if (oldSide == Triangle.TRIANGLESIDE.SideAB) {
				p1 = oldTri.getPoint(Triangle.TRIANGLEVERTEX.PointA);
				p2 = oldTri.getPoint(Triangle.TRIANGLEVERTEX.PointB);
			} else if (oldSide == Triangle.TRIANGLESIDE.SideBC) {
				p1 = oldTri.getPoint(Triangle.TRIANGLEVERTEX.PointB);
				p2 = oldTri.getPoint(Triangle.TRIANGLEVERTEX.PointC);
			} else {
				p1 = oldTri.getPoint(Triangle.TRIANGLEVERTEX.PointC);
				p2 = oldTri.getPoint(Triangle.TRIANGLEVERTEX.PointA);
			}
			
			newSide = newTri.getTriangleSide(p1, p2);
		}
		return newSide;
	}
	

	/**
	 * Computes the ill or well condition line segment to line segment intersections with a side of a triangle.
	 * @param lineEnd1 Start point of single line segment
	 * @param lineEnd2 End point of single line segment (order does not matter)
	 * @param t Triangle to compute line segment intersection with
     * @param cc The coordinate conversion scheme to use when converting lat/lons to x/y and back.
	 * @return ILatLonPoint[]  where array contains the intersection ILatLonPoint that the line segment makes with each of the 
	 *   triangle sides.  The triangle side order is A-B, B-C and C-A.  If element is null then no intersection
	 *   was detected on the given boundary.
	 */
    private static ILatLonPoint[] lineSegmentTriangleCrossing(
			ILatLonPoint lineEnd1, ILatLonPoint lineEnd2, Triangle t, ICoordinateConversion cc) {
		// A side counts as crossed when both orientation products are <= 0: the segment ends lie
		// on opposite sides of the edge line, and the edge ends lie on opposite sides of the
		// segment line. Zero admits touching and collinear cases. A null from getIntersectionPoint
		// leaves that side null.
		ILatLonPoint[] crossings = new ILatLonPoint[3];
		ILatLonPoint pntA = t.getPoint(Triangle.TRIANGLEVERTEX.PointA);
		ILatLonPoint pntB = t.getPoint(Triangle.TRIANGLEVERTEX.PointB);
		ILatLonPoint pntC = t.getPoint(Triangle.TRIANGLEVERTEX.PointC);
		// convert all point to double x,y
		IXYPoint pntAxy = pntA.getXY(cc);
		IXYPoint pntBxy = pntB.getXY(cc);
		IXYPoint pntCxy = pntC.getXY(cc);
		IXYPoint lineEnd1xy = lineEnd1.getXY(cc);
		IXYPoint lineEnd2xy = lineEnd2.getXY(cc);
		
		// Line segment to side A-B
		if (Util.ccWise(pntAxy, pntBxy, lineEnd1xy) * Util.ccWise(pntAxy, pntBxy, lineEnd2xy) <= 0 &&  // line segment on both sides of triangles side
		     Util.ccWise(lineEnd1xy, lineEnd2xy, pntAxy)  * Util.ccWise(lineEnd1xy, lineEnd2xy, pntBxy)  <= 0) {  // triangles side on both sides of line segment
	     	   IXYPoint intersectionPoint = Util.getIntersectionPoint(pntAxy, pntBxy, lineEnd1xy, lineEnd2xy);
	     	   crossings[0] = (intersectionPoint == null ? null : intersectionPoint.getLatLon(cc));
	    }
		
		// Line segment to side B-C
		if (Util.ccWise(pntBxy, pntCxy, lineEnd1xy) * Util.ccWise(pntBxy, pntCxy, lineEnd2xy) <= 0 &&  // line segment on both sides of triangles side
		     Util.ccWise(lineEnd1xy, lineEnd2xy, pntBxy)  * Util.ccWise(lineEnd1xy, lineEnd2xy, pntCxy)  <= 0) {  // triangles side on both sides of line segment
	     	   IXYPoint intersectionPoint = Util.getIntersectionPoint(pntBxy, pntCxy, lineEnd1xy, lineEnd2xy);
	     	   crossings[1] = (intersectionPoint == null ? null : intersectionPoint.getLatLon(cc));
	    }
		
		// Line segment to side C-A
		if (Util.ccWise(pntAxy, pntCxy, lineEnd1xy) * Util.ccWise(pntAxy, pntCxy, lineEnd2xy) <= 0 &&  // line segment on both sides of triangles side
		    	 Util.ccWise(lineEnd1xy, lineEnd2xy, pntAxy)  * Util.ccWise(lineEnd1xy, lineEnd2xy, pntCxy)   <= 0) {  // triangles side on both sides of line segment
	     	   IXYPoint intersectionPoint = Util.getIntersectionPoint(pntAxy, pntCxy, lineEnd1xy, lineEnd2xy);
	     	   crossings[2] = (intersectionPoint == null ? null : intersectionPoint.getLatLon(cc));
	    }
		
		int crossCnt = getCrossCount(crossings);
		// With fewer than two crossings, a segment start lying within the slack of a vertex in
		// both x and y counts as crossing both sides that meet at that vertex, overwriting any
		// computed value there. Only lineEnd1 is checked.
		if (crossCnt < 2) {
			// One or zero hits - check for hit on a point of the triangle
			if(Math.abs(lineEnd1xy.getX() - pntAxy.getX()) < VERTEX_SLACK_COMPUTATION && 
					Math.abs(lineEnd1xy.getY() - pntAxy.getY()) < VERTEX_SLACK_COMPUTATION){
				crossings[0] = new LatLonPoint(pntA.getLon(),pntA.getLat());
			    crossings[2] = new LatLonPoint(pntA.getLon(),pntA.getLat());
			}
			if(Math.abs(lineEnd1xy.getX() - pntBxy.getX()) < VERTEX_SLACK_COMPUTATION && 
					Math.abs(lineEnd1xy.getY() - pntBxy.getY()) < VERTEX_SLACK_COMPUTATION){
				crossings[0] = new LatLonPoint(pntB.getLon(),pntB.getLat());
			    crossings[1] = new LatLonPoint(pntB.getLon(),pntB.getLat());
			}
			if(Math.abs(lineEnd1xy.getX() - pntCxy.getX()) < VERTEX_SLACK_COMPUTATION && 
					Math.abs(lineEnd1xy.getY() - pntCxy.getY()) < VERTEX_SLACK_COMPUTATION){
				crossings[1] = new LatLonPoint(pntC.getLon(),pntC.getLat());
			    crossings[2] = new LatLonPoint(pntC.getLon(),pntC.getLat());
			}
		}
		return crossings;
	}

	/**
	 * Number of non-null sides, from 0 to 3.
	 */
	private static int getCrossCount(ILatLonPoint[] crossList) {
		int crossCnt = 0;
		for (ILatLonPoint cross : crossList) {
			if (cross != null) {
				crossCnt++;
			}
		}
		return crossCnt;
	}

    private static double[] getSquaredDistanceToCrossedSides(ILatLonPoint pnt, ILatLonPoint[] triangleIntersections, 
    		double defaultDistance, ICoordinateConversion cc) {
		// Squared x/y distance from the point to the intersection on each side (A-B, B-C, C-A).
		// Sides without an intersection get the default distance and distances within the
		// vertex slack are set to zero.
		double[] distance = new double[3];
        IXYPoint pntxy = pnt.getXY(cc);

		for (int i=0; i < 3; i++) {
			if (triangleIntersections[i] != null) {
                IXYPoint ti = triangleIntersections[i].getXY(cc);
				distance[i] = (pntxy.getX()  - ti.getX()) * (pntxy.getX() - ti.getX()) +
				               (pntxy.getY() - ti.getY()) * (pntxy.getY() - ti.getY());
				// This is compared to a squared distance: points 1e-4 apart give 1e-8, which is
				// under the slack, so that crossing counts as zero.
				if (distance[i] <= VERTEX_SLACK_COMPUTATION) {
					distance[i] = 0;
				}
			} else {
				distance[i] = defaultDistance;
			}
		}
		return distance;
	} // end getSquaredDistanceToCrossedSides
}
