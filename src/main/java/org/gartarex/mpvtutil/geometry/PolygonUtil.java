package org.gartarex.mpvtutil.geometry;

import hec.map.aishape.AiShapeObject;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.GeometryData;

/**
 * The polygon util static class contains utility methods that can be performed on polygons.
 */
public class PolygonUtil
{
	/**
	 * Preprocesses a polygon shape to eliminate successive duplicate points and collinear sets of points.
	 * Points are represented as java awt points.  The polygon is only forced to be closed if closePolygon
	 * is true.  Otherwise the polygon could be a line, which is valid within shapefiles.
	 * 
	 * @param pntList the list of points to process.
	 * @param closePolygon if true the closing point of a polygon is guaranteed to equal the starting point.
	 */
	public static void removeExcessPoints(ArrayList<Point> pntList, boolean closePolygon)
	{
		// Walks backwards so removing index i never shifts an index still to be visited. A run of
		// equal points collapses to a single point.
		for (int i = pntList.size() - 1; i > 0; i--)
		{
			if (pntList.get(i).equals(pntList.get(i - 1)))
				pntList.remove(i);
		}
		
		// Only interior points can be removed, because index 0 and the last point are never the
		// middle of a tested triple.
		for (int i = 0; i < pntList.size() - 2; i++)
		{
			// The test also holds when the middle point doubles back on the same line, so
			// (0,0),(2,0),(1,0) loses (2,0).
			if (collinear(pntList.get(i), pntList.get(i + 1), pntList.get(i + 2)))
			{
				pntList.remove(i + 1);
				// After a removal, i comes back to the same value, so the new neighbour is tested
				// against the same start point. For example, (0,0),(1,0),(2,0),(3,0) shrinks to
				// (0,0),(3,0).
				i -= 1;
			}
		}
		
		// Needs at least one point when closePolygon is true, otherwise get(0) throws
		// IndexOutOfBoundsException.
		if (closePolygon && !pntList.get(0).equals(pntList.get(pntList.size() - 1)))
			pntList.add(pntList.get(0));
	}
	
	/**
	 * Is the set of 3 points collinear, that is are all three on the same line.
	 * If the three points are collinear this method return true.  However since this is
	 * being used in floating point comparisons it is unreliable.  Some collinear sets will be 
	 * detected as being not collinear, however any set detected as collinear is in fact collinear.
	 * 
	 * @param a the first point.
	 * @param b the second point.
	 * @param c the third point.
	 * 
	 * @return true if the three points are collinear.
	 */
	private static boolean collinear(Point a, Point b, Point c)
	{
		// The cross product dx1*dy2 - dx2*dy1 is zero exactly when the points are collinear. For
		// example, (0,0),(1,1),(3,3) gives 1*3 = 3*1. With int coordinates each product stays
		// exact in a double while the differences stay below 2^26 in magnitude.
		double dx1 = b.getX() - a.getX();
		double dy1 = b.getY() - a.getY();
		double dx2 = c.getX() - a.getX();
		double dy2 = c.getY() - a.getY();
		if (dx1 * dy2 > dx2 * dy1)
			return false;
		else if (dx1 * dy2 < dx2 * dy1)
			return false;
		else
			return true;
	}

	/**
	 * Calculates the center of mass of a TINGrid over space.  This may be a weighted spatial average if the
	 * useWeightPoints parameter is true.
	 * 
	 * @param tinGrid the tinGrid to calculate the center of mass for.
	 * @param useWeightedPoints if true then z values act as point weights for averaging.
	 * Otherwise an equal spatial averaging is done.  Triangles without a defined weighted z are skipped
	 * in the former case.
	 * @param cc the projection coordinate system to use for area, centroid, and other geometry calculations (not for the rendering).
	 * @return a two dimensional point with the center of mass.
	 */
	public static IXYPoint getTinCenterOfMass(ITINGrid tinGrid, boolean useWeightedPoints, ICoordinateConversion cc)
	{
		GeometryData tgd = null;
		double numeratorX = 0;
		double numeratorY = 0;
		double denominator = 0;
		
		double denomLocal;
		// Each triangle adds its weight w (area, or area times weighted z) and its centroid scaled
		// by w, so the result is sum(w*c)/sum(w).
		for (Triangle t : tinGrid.getTriangles())
		{
			tgd = t.getWeightedGeometryData(tgd, useWeightedPoints, cc);
			if (!Double.isNaN(tgd.getArea()))
			{
				if (useWeightedPoints)
				{
					// Triangles with an undefined weighted z are skipped only in weighted mode.
					// Triangles with a NaN area are always skipped.
					if (!Double.isNaN(tgd.getWeightedZ()))
						denomLocal = tgd.getArea() * tgd.getWeightedZ();
					else
						continue;
				}
				else
					denomLocal = tgd.getArea();
				
				numeratorX += denomLocal * tgd.getCentroid().getX();
				numeratorY += denomLocal * tgd.getCentroid().getY();
				denominator += denomLocal;
			}
		}
		// If no triangle contributes, the denominator is 0 and both coordinates come out NaN.
		return new XYPoint(numeratorX / denominator, numeratorY / denominator);
	}

	
	/**
	 * Calculates the area weighted centroid of the polygon data list passed in (actually a list of polygon lists).  If
	 * excludeNonPolygonData is true then any data that is not polygon is excluded.  Otherwise it is assumed that the list of polygon data
	 * contains only polygon data.
	 * 
	 * @param polygonFiles the list of polygon shape files.
	 * @param excludeNonPolygonData if true then only polygons are considered.
	 * @param coordConverter the projection coordinate system for the centroid and area calculations.
	 * 
	 * @return a list of geometry data objects with the area and area weighted centroid of the polygons in each polygon file, and aggregated as
	 * the last entry in the list.
	 */
	public static List<GeometryData> getPolygonCentroids(List<IGeoData> polygonFiles, boolean excludeNonPolygonData, ICoordinateConversion coordConverter)
		throws Exception
	{
		// Maps each file to the indices of its non-polygon shapes. A file holding only polygons
		// gets no entry, which the exclude filter treats as keeping every shape.
		Map<IGeoData, Set<Integer>> filter = new HashMap<IGeoData, Set<Integer>>();
		if (excludeNonPolygonData)
		{
			for (IGeoData geoData : polygonFiles)
			{
				List<AiShapeObject> shapes = geoData.getShapesRaw();
				for (int shapeNumber = 0; shapeNumber < shapes.size(); shapeNumber++)
				{
					if (geoData.getShapeType(shapes.get(shapeNumber)) != IGeoData.SHAPETYPE.polygon)
					{
						Set<Integer> shapeFilter = filter.get(geoData);
						if (shapeFilter == null)
						{
							shapeFilter = new HashSet<Integer>();
							filter.put(geoData, shapeFilter);
						}
						shapeFilter.add(shapeNumber);
					}
				}
			}
		}
		// Passed as an exclude filter: listed shapes are dropped and everything else is kept.
		return getPolygonCentroids(polygonFiles, filter, false, coordConverter);
	}
	
	
	/**
	 * Calculates the area weighted centroid of the polygon data list passed in (actually a list of polygon lists).
	 * 
	 * @param polygonFiles the list of polygon shape files.
	 * @param filter specifies which shapes to exclude or include for the center of mass calculation.
	 * @param filterIsIncludeFilter specifies how the filter set is interpreted.
	 * @param coordConverter the projection coordinate system for the centroid and area calculations.
	 * 
	 * @return a list of geometry data objects with the area and area weighted centroid of the polygons in each polygon file, and aggregated as
	 * the last entry in the list.
	 */
	public static List<GeometryData> getPolygonCentroids(List<IGeoData> polygonFiles, Map<IGeoData, Set<Integer>> filter, boolean filterIsIncludeFilter, ICoordinateConversion coordConverter)
		throws Exception
	{
		// Holds one entry per file in input order, plus the aggregate last, so its size is always
		// the file count plus one. Skipped files and files with no positive area get null.
		List<GeometryData> gdList = new ArrayList<GeometryData>();
		double aggregateArea = 0.0, aggregateCx = 0.0, aggregateCy = 0.0; //values used to calculate aggregate centroid
		for (IGeoData geoData : polygonFiles)
		{
			Set<Integer> shapeFilter = null;
			if (filter != null)
			{
				shapeFilter = filter.get(geoData);
				// With an include filter, a file missing from the map contributes nothing. With an
				// exclude filter, the same file contributes every shape.
				if (filterIsIncludeFilter  && shapeFilter == null)
				{
					gdList.add(null);
					continue;
				}
			}
			double fileArea = 0.0, fileCx = 0.0, fileCy = 0.0; //values used to calculate centroid for a file
			
			
			List<AiShapeObject> shapes = geoData.getShapesRaw();
			List<ILatLonPoint> pointList = new ArrayList<ILatLonPoint>();
			for (int shapeNumber = 0; shapeNumber < shapes.size(); shapeNumber++)
			{
				// Include mode keeps the listed shapes and exclude mode keeps the unlisted ones.
				// For example, an exclude set of {2} drops only shape 2.
				if (shapeFilter == null || filterIsIncludeFilter == shapeFilter.contains(shapeNumber)) //the filter lists shapes to include or exclude
				{
					double shapeArea = 0.0, shapeCx = 0.0, shapeCy = 0.0; //values used to calculate centroid for a shape.
					
					int validPolygonSegmentsInShape = 0; //used to determine if we first subtract off an inner ring for shapes with multiple segments.
					
					int polygonSegmentCount = geoData.getShapeSegmentCount(shapes.get(shapeNumber));
					for (int segNum = 0; segNum < polygonSegmentCount; segNum++)
					{
						// The returned list replaces pointList and is passed back in for the next
						// segment.
						pointList = geoData.convertRawShapeToLL(shapes.get(shapeNumber), segNum, pointList, true);

						// Segments with three or fewer points are skipped and are not counted as
						// valid.
						if (pointList != null && pointList.size() > 3)
						{
							PolygonGeometryAccumulationData pgad = new PolygonGeometryAccumulationData(coordConverter);
							pgad.addNewSegmentLL(pointList);
							PolygonGeometryData pgd = pgad.getResultOfAccumulation(true, true);
							// Segment areas and moments are summed with their sign, so a ring
							// wound opposite to the outer one subtracts.
							shapeArea += pgd.getArea();
							shapeCx += pgd.getCentroidX() * pgd.getArea();
							shapeCy += pgd.getCentroidY() * pgd.getArea();
							validPolygonSegmentsInShape++;
						}
					}
					// A lone segment wound the other way gives a negative area. Negating the area
					// and both moments together keeps the centroid, since centroid = moment /
					// area.
					if (validPolygonSegmentsInShape == 1 && shapeArea < 0)
					{
						shapeArea *= -1.0;
						shapeCx *= -1.0;
						shapeCy *= -1.0;
					}
					// Converts the moments to a centroid. The next lines multiply back by area, so
					// files and the aggregate weight each shape by its area.
					if (shapeArea != 0.0)
					{
						shapeCx /= shapeArea;
						shapeCy /= shapeArea;
					}
					fileArea += shapeArea;
					fileCx += shapeCx * shapeArea;
					fileCy += shapeCy * shapeArea;
				}
			}
			if (fileArea > 0)
			{
				fileCx /= fileArea;
				fileCy /= fileArea;
				GeometryData gdSaveFile = new GeometryData();
				gdSaveFile.setArea(fileArea);
				gdSaveFile.getCentroid().setX(fileCx);
				gdSaveFile.getCentroid().setY(fileCy);
				gdList.add(gdSaveFile);
			}
			else
			{
				gdList.add(null);
			}
			// Files skipped by an include filter never reach here, so they add nothing to the
			// aggregate.
			aggregateArea += fileArea;
			aggregateCx += fileCx * fileArea;
			aggregateCy += fileCy * fileArea;
		}
		if (aggregateArea > 0)
		{
			aggregateCx /= aggregateArea;
			aggregateCy /= aggregateArea;
			GeometryData gdSaveAggregate = new GeometryData();
			gdSaveAggregate.setArea(aggregateArea);
			gdSaveAggregate.getCentroid().setX(aggregateCx);
			gdSaveAggregate.getCentroid().setY(aggregateCy);
			
			gdList.add(gdSaveAggregate);
		}
		else
		{
			gdList.add(null);
		}
		return gdList;
	}

	/**
	 * Calculates the area of the TIN grid exceeding each of the measurement values passed in.
	 * Triangles with deleted vertices are not considered.
	 * 
	 * @param tinGrid the tingrid to consider
	 * @param measurements a list of ascending measurement values, for which to get areas exceeding.
	 * @param cc the coordinate conversion for area calculation
	 * 
	 * @return the areas exceeding each measurement for the measurement list passed in.
	 */
	public static TreeMap<Double, Double> getTinAreasExceedingMeasurements(ITINGrid tinGrid, List<Double> measurements, ICoordinateConversion cc)
		throws Exception
	{
		// Sized to 1.5 times the triangle count so the default load factor of 0.75 is not
		// exceeded. For example, 100 triangles give a capacity of 150.
		Set<Triangle> triangles = new HashSet<Triangle>(tinGrid.getTriangles().size() * 3 / 2);
		TreeMap<Double, Double> measurementAreas = new TreeMap<Double, Double>();
		// Collects the triangles to drop after the loop over the set, because removing from the
		// set while iterating it throws ConcurrentModificationException.
		List<Triangle> toRemove = new ArrayList<Triangle>();
		double mLast = Double.NaN;
		
		//filter the triangle array so we don't consider triangles with deleted vertices
		for (Triangle t : tinGrid.getTriangles())
		{
			// Every vertex must be an ITINPoint, otherwise the cast throws ClassCastException.
			if (!((ITINPoint)t.getPoint(0)).isDeleted() && !((ITINPoint)t.getPoint(1)).isDeleted() && !((ITINPoint)t.getPoint(2)).isDeleted())
				triangles.add(t);
		}
		for (double m : measurements)
		{
			// Equal neighbours pass because the test is strict. A repeated measurement overwrites
			// its key with the same area.
			if (!Double.isNaN(mLast) && m < mLast)
				throw new Exception("For efficiency purposes measurements must be ascending");
			mLast = m;
			
			// A triangle with no area above the previous, lower measurement cannot exceed a higher
			// one, so it is dropped here. This relies on the ascending order checked above.
			for (Triangle t : toRemove)
				triangles.remove(t);
			toRemove.clear();
			
			double areaTot = 0;
			for (Triangle t : triangles)
			{
				double area = t.getTriangleAreaExceedingZ(m, cc);
				if (!Double.isNaN(area) && area > 0)
					areaTot += area;
				else
					toRemove.add(t);
			}
			measurementAreas.put(m, areaTot);
		}
		return measurementAreas;
	}

	/**
	 * Convenience overload for a single file. The result holds that file's entry followed by the
	 * aggregate.
	 */
	@SuppressWarnings("unused")
	public static List<InertiaData> getPolygonInertiaInfo(IGeoData polygonFile, boolean excludeNonPolygonData, ILatLonPoint origin, ICoordinateConversion cc)
		throws Exception
	{
		List<IGeoData> polygonFiles = new ArrayList<IGeoData>();
		polygonFiles.add(polygonFile);
		return getPolygonInertiaInfo(polygonFiles, excludeNonPolygonData, origin, cc);
	}
	
	/**
	 * Calculates the moments of inertia (with respect to the origin) and the angle at which 
	 * minumum inertia would be achieved.
	 * 
	 * @param polygonFiles the list of polygon shape files to get inertia info for.
	 * @param excludeNonPolygonData if true then only polygons are considered.  If false this function results
	 * in undefined behavior if data passed in is not all polygon shape files.
	 * @param origin the origin to use for the moment of inertia information.  Inertia is always taken with respect to the x,y plane.
	 * @param cc the projection coordinate system for the inertia calculations.
	 * 
	 * @return a list of inertia info for the polygons in each polygon file, and aggregated as
	 * the last entry in the list.
	 */
	@SuppressWarnings("unused")
	public static List<InertiaData> getPolygonInertiaInfo(List<IGeoData> polygonFiles, boolean excludeNonPolygonData, ILatLonPoint origin, ICoordinateConversion cc)
		throws Exception
	{
		// Same filter as for centroids: the indices of non-polygon shapes per file, used as an
		// exclude filter.
		Map<IGeoData, Set<Integer>> filter = new HashMap<IGeoData, Set<Integer>>();
		if (excludeNonPolygonData)
		{
			for (IGeoData geoData : polygonFiles)
			{
				List<AiShapeObject> shapes = geoData.getShapesRaw();
				for (int shapeNumber = 0; shapeNumber < shapes.size(); shapeNumber++)
				{
					if (geoData.getShapeType(shapes.get(shapeNumber)) != IGeoData.SHAPETYPE.polygon)
					{
						Set<Integer> shapeFilter = filter.get(geoData);
						if (shapeFilter == null)
						{
							shapeFilter = new HashSet<Integer>();
							filter.put(geoData, shapeFilter);
						}
						shapeFilter.add(shapeNumber);
					}
				}
			}
		}
		return getPolygonInertiaInfo(polygonFiles, filter, false, origin, cc);
	}
	
	/**
	 * Calculates the moments of inertia (with respect to the origin) and the angle at which 
	 * minumum inertia would be achieved.
	 * 
	 * @param polygonFiles the list of polygon shape files to get inertia info for.
	 * @param filter specifies which shapes to exclude or include in the calculatons.
	 * @param filterIsIncludeFilter specifies how the filter set is to be interpreted.
	 * @param origin the origin to use for the moment of inertia information.  Inertia is always taken with respect to the x,y plane.
	 * @param cc the projection coordinate system for the inertia calculations.
	 * 
	 * @return a list of inertia info for the polygons in each polygon file, and aggregated as
	 * the last entry in the list.
	 */
	@SuppressWarnings("unused")
	public static List<InertiaData> getPolygonInertiaInfo(List<IGeoData> polygonFiles, Map<IGeoData, Set<Integer>> filter, boolean filterIsIncludeFilter, ILatLonPoint origin, ICoordinateConversion cc)
		throws Exception
	{
		List<InertiaData> iList = new ArrayList<InertiaData>();
		// All second moments are taken about this projected origin, not about the centroid.
		IXYPoint originXy = origin.getXY(cc);
		double aggregateIx = 0.0, aggregateIy = 0.0, aggregateIxy = 0.0; //values used to calculate aggregate inertia
		for (IGeoData geoData : polygonFiles)
		{
			Set<Integer> shapeFilter = null;
			if (filter != null)
			{
				shapeFilter = filter.get(geoData);
				if (filterIsIncludeFilter  && shapeFilter == null)
				{
					iList.add(null);
					continue;
				}
			}
			double fileIx = 0.0, fileIy = 0.0, fileIxy = 0.0; //values used to calculate the inertia for a file
			
			
			List<AiShapeObject> shapes = geoData.getShapesRaw();
			List<ILatLonPoint> pointList = new ArrayList<ILatLonPoint>();
			for (int shapeNumber = 0; shapeNumber < shapes.size(); shapeNumber++)
			{
				if (shapeFilter == null || filterIsIncludeFilter == shapeFilter.contains(shapeNumber)) //the filter lists shapes to include or exclude
				{
					double shapeIx = 0.0, shapeIy = 0.0, shapeIxy = 0.0; //values used to calculate inertia for a shape.
					
					int validPolygonSegmentsInShape = 0; //used to determine the sign of the inertia for shapes with multiple segments.
					
					int polygonSegmentCount = geoData.getShapeSegmentCount(shapes.get(shapeNumber));
					// Built without a converter because the points handed to it are already
					// projected. It is used only for the signed area of the whole shape.
					PolygonGeometryAccumulationData pgad = new PolygonGeometryAccumulationData(null);
					for (int segNum = 0; segNum < polygonSegmentCount; segNum++)
					{
						pointList = geoData.convertRawShapeToLL(shapes.get(shapeNumber), segNum, pointList, true);

						if (pointList != null && pointList.size() > 3)
						{
							IXYPoint p1 = pointList.get(0).getXY(cc);
							IXYPoint p2 = null;
							pgad.addNewPoint(p1);
							// Walks every edge, including the one from the last point back to the
							// first. A repeated closing point gives a zero-length edge that adds
							// nothing.
							for (int i = 0; i < pointList.size(); i++)
							{
							
								p2 = pointList.get((i + 1) % pointList.size()).getXY(cc, p2);
								pgad.addNewPoint(p2);
						    
								double xa = p1.getX() - originXy.getX();
								double ya = p1.getY() - originXy.getY();
								double xb = p2.getX() - originXy.getX();
								double yb = p2.getY() - originXy.getY();
								// Per-edge terms relative to the origin. The sums are scaled by
								// the constants 12, 12 and 24 only after all shapes are added.
								shapeIx += (xb-xa)*(yb*yb+ya*ya)*(yb+ya);
								shapeIy += (xb-xa)*(xb*xb*(3*yb+ya)+2*xb*xa*(yb+ya)+xa*xa*(yb+3*ya));
								shapeIxy += (xb-xa)*(yb*yb*(3*xb+xa)+2*yb*ya*(xb+xa)+ya*ya*(xb+3*xa));
								
								// The swap makes the old end point the next start and hands the
								// old start object to getXY as p2.
								IXYPoint tp = p1;
						    	p1 = p2;
						    	p2 = tp;
							}
							validPolygonSegmentsInShape++;
						}
					}
					PolygonGeometryData pgd = pgad.getResultOfAccumulation(true, true);
					// The sign is -1 for a shape with several valid segments or a single segment
					// with positive area, otherwise +1.
					double mult = ((validPolygonSegmentsInShape > 1) || (validPolygonSegmentsInShape== 1 && (pgd.getArea() > 0))) ? -1.0 : 1.0;
					shapeIx *= mult;
					shapeIy *= mult;
					shapeIxy *= mult;
					
					fileIx += shapeIx;
					fileIy += shapeIy;
					fileIxy += shapeIxy;
				}
			}
			// The aggregate takes the raw sums before the per-file scaling below, so its constants
			// are applied only once.
			aggregateIx += fileIx;
			aggregateIy += fileIy;
			aggregateIxy += fileIxy;
			
			//take care of numerical values inside the definite integrals
			fileIx /= -12.0;
			fileIy /= -12.0;
			fileIxy /= -24.0;
			
			double theta = 0.0;
			// Principal axis from tan(2θ) = -2Ixy/(Ix - Iy). Subtracting 90° when Ix > Iy picks
			// the other axis of the pair, and equal moments give 0 without dividing. For example,
			// Ix = 1, Iy = 3, Ixy = 0 gives 0°, while Ix = 3, Iy = 1 gives -90°.
			if (fileIx < fileIy)
				theta = 0.5 * Math.atan(-2 * fileIxy / (fileIx - fileIy));
			else if (fileIx > fileIy)
				theta = 0.5 * Math.atan(-2 * fileIxy / (fileIx - fileIy)) - Math.PI / 2.0;
			else
				theta = 0.0;
			
			theta = theta * (180.0 / Math.PI);
			iList.add(new InertiaData(fileIx, fileIy, fileIxy, theta, originXy));
		}
		
		//take care of numerical values inside the definite integrals
		aggregateIx /= -12.0;
		aggregateIy /= -12.0;
		aggregateIxy /= -24.0;
		
		double theta = 0.0;
		if (aggregateIx < aggregateIy)
			theta = 0.5 * Math.atan(-2 * aggregateIxy / (aggregateIx - aggregateIy));
		else if (aggregateIx > aggregateIy)
			theta = 0.5 * Math.atan(-2 * aggregateIxy / (aggregateIx - aggregateIy)) - Math.PI / 2.0;
		else
			theta = 0.0;
		
		theta = theta * (180.0 / Math.PI);
		iList.add(new InertiaData(aggregateIx, aggregateIy, aggregateIxy, theta, originXy));
		return iList;
	}
	
	
	/**
	 * Calculates the moments of inertia with two different formulas and prints both results.  The formulas for ix, iy, and ixy
	 * when multiple polygon lists are used are not correct unless the outer polygon is ordered with a positive area and inner polygons (i.e. rings)
	 * are ordered with negative area.  That is the inner and outer polygons alternate when going into the shape.  For example
	 * case having an x is not a proper shape for these formulas - the example having o...o is correct.
	 * 
	 * xxxxxxxxxxxx oooooooooooo
	 * x          x o          o
	 * x          x oooooooooooo
	 * xxxxxxxxxxxx
	 * 
	 * @param pointLists the list of point lists.
	 * @param origin the origin point to use for moment of inertia.
	 * 
	 * @return the angle in degrees of the minimum moment of inertia, from the first formula.
	 */
	public static double calcMoments(List<List<? extends IXYPoint>> pointLists, IXYPoint origin)
	{
		
		// The first formula uses the same edge terms as getPolygonInertiaInfo, with the sums
		// divided by -12, -12 and -24.
		double ix1 = 0.0, iy1 = 0.0, ixy1 = 0.0;
		for (List<? extends IXYPoint> points : pointLists)
		{
			double area = 0.0;
			double ixtmp = 0.0;
			double iytmp = 0.0;
			double ixytmp = 0.0;
			double mult = 1.0;
			// Indexing wraps with (i+1)%size, so rings may be open or closed. An empty ring skips
			// the loop and adds nothing.
			for (int i = 0; i < points.size(); i++)
			{
				double xa = points.get(i).getX() - origin.getX();
				double ya = points.get(i).getY() - origin.getY();
				double xb = points.get((i+1)%points.size()).getX() - origin.getX();
				double yb = points.get((i+1)%points.size()).getY() - origin.getY();
				// Signed area, whose sign depends on the winding. Only the sign is used.
				area += (yb - ya) * (xb + xa) / 2;
				ixtmp += (xb-xa)*(yb*yb+ya*ya)*(yb+ya);
				iytmp += (xb-xa)*(xb*xb*(3*yb+ya)+2*xb*xa*(yb+ya)+xa*xa*(yb+3*ya));
				ixytmp += (xb-xa)*(yb*yb*(3*xb+xa)+2*yb*ya*(xb+xa)+ya*ya*(xb+3*xa));
			}
			// Each ring is normalised by its own winding, so every ring enters with the same sign
			// whatever its orientation.
			if (area < 0.0)
				mult = -1.0;
			ix1 += ixtmp * mult;
			iy1 += iytmp * mult;
			ixy1 += ixytmp * mult;
		}
		//take care of numerical values inside the definite integrals
		ix1 /= -12.0;
		iy1 /= -12.0;
		ixy1 /= -24.0;
		double theta1 = 0.0;
		if (ix1 < iy1)
			theta1 = 0.5 * Math.atan(-2 * ixy1 / (ix1 - iy1));
		else if (ix1 > iy1)
			theta1 = 0.5 * Math.atan(-2 * ixy1 / (ix1 - iy1)) - Math.PI / 2.0;
		else
			theta1 = 0.0;
		theta1 = theta1 * (180.0 / Math.PI);
		
		//now try different formula
		double ix2 = 0.0, iy2 = 0.0, ixy2 = 0.0;
		for (List<? extends IXYPoint> points : pointLists)
		{
			double area = 0.0;
			double ixtmp = 0.0;
			double iytmp = 0.0;
			double ixytmp = 0.0;
			double mult = 1.0;
			for (int i = 0; i < points.size(); i++)
			{
				double xa = points.get(i).getX() - origin.getX();
				double ya = points.get(i).getY() - origin.getY();
				double xb = points.get((i+1)%points.size()).getX() - origin.getX();
				double yb = points.get((i+1)%points.size()).getY() - origin.getY();
				area += (yb - ya) * (xb + xa) / 2;
				// Cross product of the two edge endpoints, which is twice the signed area of the
				// triangle they form with the origin.
				double a = xa*yb-xb*ya;
				ixtmp += (ya*ya+ya*yb+yb*yb)*a;
				iytmp += (xa*xa+xa*xb+xb*xb)*a;
				ixytmp += (xa*yb+2*xa*ya+2*xb*yb+xb*ya)*a;
			}
			if (area < 0.0)
				mult = -1.0;
			ix2 += ixtmp * mult;
			iy2 += iytmp * mult;
			ixy2 += ixytmp * mult;
		}
		//take care of numerical values inside the definite integrals
		ix2 /= 12.0;
		iy2 /= 12.0;
		ixy2 /= 24.0;
		double theta2 = 0.0;
		if (ix2 < iy2)
			theta2 = 0.5 * Math.atan(-2 * ixy2 / (ix2 - iy2));
		else if (ix2 > iy2)
			theta2 = 0.5 * Math.atan(-2 * ixy2 / (ix2 - iy2)) - Math.PI / 2.0;
		else
			theta2 = 0.0;
		theta2 = theta2 * (180.0 / Math.PI);
		
		// Both results are printed to standard output on every call. Only theta1 is returned.
		System.out.println("ix1 = "+ix1+"   iy1 = "+iy1+"   ixy1 = "+ixy1+"   theta1 = "+theta1);
		System.out.println("ix2 = "+ix2+"   iy2 = "+iy2+"   ixy2 = "+ixy2+"   theta2 = "+theta2);
		System.out.println("------------------------------------------------------------------------------");
		return theta1;
	}
	
	/**
	 * Used to represent moment of inertia and minimal moment of inertia angle.
	 */
	public static class InertiaData
	{
		/**
		 * Callers in this class pass the angle in degrees.
		 */
		private double _ix, _iy, _ixy, _minAxisAngleCC;
		private IXYPoint _centerPoint;
		
		public InertiaData(double ix, double iy, double ixy, double minAxisAngle, IXYPoint centerPoint)
		{
			_ix = ix;
			_iy = iy;
			_ixy = ixy;
			_minAxisAngleCC = minAxisAngle;
			// The constructor copies the centre into a new XYPoint, but setCenterPoint stores the
			// given reference as is.
			_centerPoint = new XYPoint(centerPoint.getX(), centerPoint.getY());
		}
		
		/**
		 * @return the ix
		 */
		public double getIx() {
			return _ix;
		}

		/**
		 * @param ix the ix to set
		 */
		public void setIx(double ix) {
			this._ix = ix;
		}

		/**
		 * @return the iy
		 */
		public double getIy() {
			return _iy;
		}

		/**
		 * @param iy the iy to set
		 */
		public void setIy(double iy) {
			this._iy = iy;
		}

		/**
		 * @return the ixy
		 */
		public double getIxy() {
			return _ixy;
		}

		/**
		 * @param ixy the ixy to set
		 */
		public void setIxy(double ixy) {
			this._ixy = ixy;
		}

		/**
		 * @return the min axis angle CC
		 */
		public double getMinAxisAngleCC() {
			return _minAxisAngleCC;
		}

		/**
		 * @param minAxisAngle the min axis angle to set.  Angle is measured CC
		 */
		public void setMinAxisAngleCC(double minAxisAngle) {
			this._minAxisAngleCC = minAxisAngle;
		}

		/**
		 * @return the centerPoint
		 */
		public IXYPoint getCenterPoint() {
			return _centerPoint;
		}

		/**
		 * @param centerPoint the centerPoint to set
		 */
		public void setCenterPoint(IXYPoint centerPoint) {
			this._centerPoint = centerPoint;
		}
	}
}
