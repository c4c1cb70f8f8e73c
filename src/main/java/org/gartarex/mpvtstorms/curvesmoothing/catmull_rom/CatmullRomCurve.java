package org.gartarex.mpvtstorms.curvesmoothing.catmull_rom;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.gartarex.mpvtstorms.curvesmoothing.ICurve;

/**
 * Smooths a list of x,y coordinates by interpolating via a Catmull-Rom spline. This implementation
 * holds x/y as doubles until the final smoothed line is calculated. Each curve interval (always 3
 * points in 1) is visited, its start value is taken as x0,y0 and the coordinates of points along
 * the curve are computed from there.
 */
public class CatmullRomCurve implements ICurve
{
	protected double[] _x;
	protected double[] _y;

	/**
	 * Entries are read in ascending key order, so x values arrive sorted; init needs at least two
	 * entries.
	 */
	public CatmullRomCurve(TreeMap<? extends Number, ? extends Number> curve)
	{
	    double[] x = new double[curve.size()];
	    double[] y = new double[curve.size()];
	    int i = 0;
	    Iterator<? extends Entry<? extends Number, ? extends Number>> itr = curve.entrySet().iterator();
	    while (itr.hasNext()) 
	    {
	        Map.Entry<? extends Number, ? extends Number> entry = itr.next();
	        x[i] = entry.getKey().doubleValue();
	        y[i] = entry.getValue().doubleValue();
	        i++;
	    }

	    init(x, y);        
	}
	
	/**
	 * When no padding is needed the arrays are kept as given, not copied, so later changes to them
	 * alter this curve.
	 */
	public CatmullRomCurve(double[] x, double[] y) 
	{
	    assert x.length == y.length : "arrays must be equal";
	    init(x, y);
	}
	
	/**
	 * Each segment needs a control point before and after it, so a first or last point that is not
	 * already repeated is duplicated. Example: three distinct points become five, and the windows
	 * starting at index 0 and 1 then cover both original intervals. Fewer than two points fails at
	 * x[1] with ArrayIndexOutOfBoundsException.
	 */
	private void init(double[] x, double[] y)
	{
	    boolean dupFirst = false;
	    boolean dupLast = false;
	    int cnt = x.length;
	    if (x[0] != x[1] || y[0] != y[1]) 
	    {
	        dupFirst = true;
	        cnt++;
	    }
	    if (x[x.length - 1] != x[x.length - 2] || y[y.length - 1] != y[y.length - 2])
	    {
	        dupLast = true;
	        cnt++;
	    }

	    // create a new array to iterate over which is a duplicate of the
	    // original curve with the added entries
	    if (cnt != x.length) 
	    {
	        _x = new double[cnt];
	        _y = new double[cnt];

	        int offset = 0;
	        if (dupFirst) 
	        {
	            _x[0] = x[0];
	            _y[0] = y[0];
	            offset = 1;
	        }
	        for (int i = 0; i < x.length; i++) 
	        {
	            _x[i + offset] = x[i];
	            _y[i + offset] = y[i];
	        }
	        if (dupLast) 
	        {
	            _x[_x.length - 1] = x[x.length - 1];
	            _y[_y.length - 1] = y[y.length - 1];
	        }
	    } 
	    else
	    {
	        _x = x;
	        _y = y;
	    }    
	}

	/**
     * @param stepsPerInterval
     *            Number of line segments to subdivide each point interval to smooth. So a value of 2  
     *            would take X,Y 0,0 and 10,10 and create a point at 5,5 (and 0,0 and 10,10 would be populated
     *            also in the resulting curve).
     * 
     * @return new TreeMap with smoothed coordinates.  Keys are rounded to longs.
     */
    @Override
    public TreeMap<Long,Double> getSmoothedDurationLine(int stepsPerInterval)
    {
        TreeMap<Long,Double> curve = new TreeMap<Long,Double>();
        
        // Points whose x rounds to the same long overwrite each other, and the later one wins; x
        // 4.6 then 5.4 both land on key 5.
        List<Point2D> smoothedLine = getSmoothedLine(stepsPerInterval);
        for (Point2D pnt : smoothedLine)
            curve.put(Math.round(pnt.getX()),pnt.getY());            
        
        return curve;
    }
    
	/**
     * @param stepsPerInterval
     *            Number of line segments to subdivide each point interval to smooth. So a value of 2  
     *            would take X,Y 0,0 and 10,10 and create a point at 5,5 (and 0,0 and 10,10 would be populated
     *            also in the resulting curve).
     */
    @Override
    public TreeMap<Double,Double> getSmoothedDoubleLine(int stepsPerInterval)
    {
        TreeMap<Double,Double> curve = new TreeMap<Double,Double>();
        
        // Points with exactly equal x keep only the later y, and the map orders output by x, not
        // by curve order.
        List<Point2D> smoothedLine = getSmoothedLine(stepsPerInterval);
        for (Point2D pnt : smoothedLine)
            curve.put(pnt.getX(), pnt.getY());
        
        return curve;
    }

    /**
     * @param stepsPerInterval
     *            Number of line segments to subdivide each point interval to smooth. So a value of 2  
     *            would take X,Y 0,0 and 10,10 and create a point at 5,5 (and 0,0 and 10,10 would be populated
     *            also in the resulting curve)
     */
    @Override
    public List<Point2D> getSmoothedLine(int stepsPerInterval)
    {
        // Each pass uses the window _x[i-3].._x[i] and draws only the segment from point i-2 to
        // i-1; the outer two points only shape the tangents.
        List<Point2D> smoothedCurve = new ArrayList<Point2D>(); // New smoothed data array points

        // iterate over points in original curve and manufacture new points 
        // so that we have stepsPerInterval - 1 points between each original point
        // and the line is smooth
        for (int i = 3; i < _x.length; i++)
        {	

            // Essential parts of the Catmul-Rom equations; care with adapting
            // full equation!
            double ax = _x[i] - 3 * _x[i - 1] + 3 * _x[i - 2] - _x[i - 3];
            double ay = _y[i] - 3 * _y[i - 1] + 3 * _y[i - 2] - _y[i - 3];
            double bx = 2 * _x[i - 3] - 5 * _x[i - 2] + 4 * _x[i - 1] - _x[i];
            double by = 2 * _y[i - 3] - 5 * _y[i - 2] + 4 * _y[i - 1] - _y[i];

            // The segment is stepped by forward differences: dx, d2x and d3x are the first, second
            // and third differences of the cubic at step 1/stepsPerInterval. The third is constant
            // for a cubic. With 4 steps, stepsize is 0.25, stepsize2 0.0625 and stepsize3
            // 0.015625. A value of 0 or less runs no steps and adds only segment start points.
            double stepsize = 1.0 / stepsPerInterval;
            double stepsize2 = stepsize * stepsize;
            double stepsize3 = stepsize * stepsize2;
            double x = _x[i - 2];
            double y = _y[i - 2];
            
            // first point is always the original curve point that we are smoothing from
            smoothedCurve.add(new Point2D.Double(x, y));

            // get start values for step calc using first derivative 
            double dx = 0.5 * stepsize3 * ax + 0.5 * stepsize2 * bx + 0.5 * stepsize * (_x[i - 1] - _x[i - 3]);
            double dy = 0.5 * stepsize3 * ay + 0.5 * stepsize2 * by + 0.5 * stepsize * (_y[i - 1] - _y[i - 3]);

            // get start values for step calc using second derivative
            double d2x = 3.0 * stepsize3 * ax + stepsize2 * bx;
            double d2y = 3.0 * stepsize3 * ay + stepsize2 * by;

            // constant values 
            double d3x = 3.0 * stepsize3 * ax;
            double d3y = 3.0 * stepsize3 * ay;

            // The updates must run in this order, each using the older value of the next
            // difference. After stepsPerInterval steps x lands on _x[i-1], up to rounding.
            for (int j = 0; j < stepsPerInterval; j++)
            {

                // fill the full equations in on 
                // iteration calc and apply it to last known point
                x += dx;
                y += dy;

                dx += d2x;
                dy += d2y;

                d2x += d3x;
                d2y += d3y;
                
                Point2D pNew = new Point2D.Double(x, y);
                // if first two points are the same, data was just duplicated
                //so no line between, only do if point is not already in array
                if (!smoothedCurve.get(smoothedCurve.size() - 1).equals(pNew))
                    smoothedCurve.add(pNew);
            }
        }

        return smoothedCurve;
    }        
}
