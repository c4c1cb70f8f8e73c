/*
 * Builds a triangulated irregular network from shapefile geometry, giving every vertex of a shape
 * the numeric value held in one attribute column. Shape2Tin walks the raw shapes, reads that
 * column from each shape's metadata, converts each segment to lat/lon points and turns them into
 * TIN points. Only after all shapes are read are the points loaded into a TINGrid and triangulated
 * with the supplied coordinate conversion.
 */
package org.gartarex.mpvtstorms.hmr52.tin;

import hec.map.aishape.AiShapeObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;

public class Shapefile2Tin
{
	@SuppressWarnings("unchecked")
	public static ITINGrid Shape2Tin(IGeoData map, String columnName, ICoordinateConversion cc) throws Exception
	{
		List<ITINPoint> tinPoints = new ArrayList<ITINPoint>();
		
		// Keys are looked up in upper case, so a column is found only if the metadata stores its
		// key in upper case.
		columnName = columnName.toUpperCase();
		
		List<AiShapeObject> shapes = map.getShapesRaw();
		for (int i = 0; i < shapes.size(); i++)
		{
			IGeoData.SHAPETYPE shapeType = map.getShapeType(shapes.get(i));
			
			Map<String, Object> segmentMetaData = map.getSegmentMetaData(shapes.get(i));
			Object scalarValueForSegment = segmentMetaData.get(columnName);
			// A missing column or null value aborts the whole conversion instead of skipping the
			// shape.
			if (scalarValueForSegment == null)
				throw new Exception("Cannot find the column " + columnName + " (case insensitive) in the shape file");
			else
			{
				double scalar = Double.NaN;
				// A string such as "12.5" becomes 12.5; a non-numeric string makes
				// Double.parseDouble throw NumberFormatException.
				if (scalarValueForSegment instanceof String)
					scalar = Double.parseDouble(scalarValueForSegment.toString());
				else if (scalarValueForSegment instanceof Integer)
					scalar = ((Integer)scalarValueForSegment).intValue();
				else if (scalarValueForSegment instanceof Long)
					scalar = ((Long)scalarValueForSegment).longValue();
				else if (scalarValueForSegment instanceof Float)
					scalar = ((Float)scalarValueForSegment).floatValue();
				else if (scalarValueForSegment instanceof Double)
					scalar = ((Double)scalarValueForSegment).doubleValue();
				else
				{
					throw new Exception("Cannot parse the scalar value associated with column " + columnName + " for segment " + i);
				}
				
				int shapeSegmentCount = map.getShapeSegmentCount(shapes.get(i));
				
				for (int segnum = 0; segnum < shapeSegmentCount; segnum++)
				{
					// The polygon flag is fixed per shape and passed for every one of its
					// segments.
					List<ILatLonPoint> pointList = map.convertRawShapeToLL(shapes.get(i), segnum, null, shapeType == IGeoData.SHAPETYPE.polygon);
					
					if (pointList != null && !pointList.isEmpty())
					{
						for (ILatLonPoint point : pointList)
						{
							// Longitude becomes x and latitude y, and every vertex of the shape
							// carries the same scalar.
							ITINPoint p = new TINPoint(point.getLon(), point.getLat(), scalar);
							tinPoints.add(p);
						}
					}
				}
			}
		}
		
		ITINGrid tinGrid = new TINGrid();
		tinGrid.setTinPoints(tinPoints, true, true);
		tinGrid.triangulate(false, cc);
		
		return tinGrid;
	}
}
