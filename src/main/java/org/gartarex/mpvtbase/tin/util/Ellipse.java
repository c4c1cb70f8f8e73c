package org.gartarex.mpvtbase.tin.util;

import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtutil.primitives.EllipsePoint;

/** 	Provides methods for utilities related to generating smooth representations of ellipses or spheroidal areas 
 * 	(i.e. where x and y axes are different in length). */
public class Ellipse {
	
	/** 	Returns a list of points on a given ellipse. Points are spaced equally around the ellipse, but not necessarily  
	 * 	far apart.
	 * 
	 * 	@param 	area				Area of the ellipse
	 * 	@param 	axisRatio			Ratio of x-axis to y-axis lengths; if 1, this is a perfect circle
	 * 	@param 	pointsPerEllipse 	Number of points to use to define the ellipse; higher values will be smoother
	 * 	@return 					List of points */
	public static List<EllipsePoint> ellipseFromArea(double area, double axisRatio, int pointsPerEllipse) {
		return ellipseFromArea(area, axisRatio, pointsPerEllipse, pointsPerEllipse, 0, Double.MAX_VALUE);
	}
	
	/** 	Returns a list of points on a given ellipse. Points are spaced equally around the ellipse, but not necessarily  
	 * 	far apart.
	 * 
	 * 	@param 	area						Area of the ellipse
	 * 	@param 	axisRatio					Ratio of x-axis to y-axis lengths; if 1, this is a perfect circle
	 * 	@param 	pointsPerEllipsePreferred	Desired number of points to define the ellipse; higher values will be
	 * 										smoother
	 * 	@param 	minPointsPerEllipse			Minimum number of points on an ellipse
	 * 	@param 	minimumDistBetwPoints		Minimum separation between points defining the ellipse
	 * 	@param 	maximumDistBetwPoints		Maximum separation between points defining the ellipse
	 * 	@return 							List of points */
	public static List<EllipsePoint> ellipseFromArea(double area, double axisRatio, int pointsPerEllipsePreferred,
			int minPointsPerEllipse, double minimumDistBetwPoints, double maximumDistBetwPoints) {
		List<EllipsePoint> points = new ArrayList<EllipsePoint>();
		
		// From area = PI * xr * yr and yr = xr / axisRatio, it follows that xr = sqrt(axisRatio *
		// area / PI). For example, area 4*PI with axisRatio 4 gives xr = 4 and yr = 1.
		double xr = Math.sqrt(axisRatio * area / Math.PI);
		double yr = xr / axisRatio;
		// Ramanujan's perimeter approximation. It is exact for a circle: with xr = yr = r it
		// reduces to PI * (6r - 4r) = 2 * PI * r.
		double circumference = Math.PI * (3 * (xr + yr) - Math.pow((3 * xr + yr) * (xr + 3 * yr), 0.5));

		// The tightest allowed spacing sets the largest point count. A spacing <= 0 removes that
		// cap.
		int pointsPerEllipseMax = (minimumDistBetwPoints <= 0 ? Integer.MAX_VALUE:
			(int) Math.round(circumference / minimumDistBetwPoints));
		int pointsPerEllipseMin = (maximumDistBetwPoints <= 0? 0:
			(int) Math.round(circumference / maximumDistBetwPoints));
		// The clamps apply in order, so each later limit wins over an earlier one. The max-spacing
		// floor overrides the min-spacing cap, and minPointsPerEllipse overrides both.
		int pointsPerEllipseFinal = pointsPerEllipsePreferred;
		if (pointsPerEllipseFinal > pointsPerEllipseMax)
			pointsPerEllipseFinal = pointsPerEllipseMax;
		if (pointsPerEllipseFinal < pointsPerEllipseMin)
			pointsPerEllipseFinal = pointsPerEllipseMin;
		if (pointsPerEllipseFinal < minPointsPerEllipse)
			pointsPerEllipseFinal = minPointsPerEllipse;
		
		// A final count of 0 gives an infinite increment, so the loop emits only the point at 0
		// degrees.
		double incrementInDegrees = 360.0 / pointsPerEllipseFinal;

		// Angles run counterclockwise from the +x axis. Each point keeps its angle in degrees.
		for(double d = 0; d < 360; d += incrementInDegrees) {
			double theta = (d * Math.PI/180);
			double x = xr * Math.cos(theta);
			double y = yr * Math.sin(theta);
			EllipsePoint p = new EllipsePoint(x, y, d);
			points.add(p);
		}
		
		return points;
	}

}
