package org.gartarex.mpvtstorms.curvesmoothing.spline;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

import org.gartarex.mpvtstorms.curvesmoothing.ICurve;

/**
 * An interpolated natural cubic spline calculator.  Try a Catmull-Rom spline for a different flavor.
 */
public class CubicSplineCurve implements ICurve
{
	//Where the original curve is defined
    protected final double[] _x;
    protected final double[] _y;
 
    /**
     * The arrays are stored as given, not copied, so later changes to them alter this curve.
     */
    public CubicSplineCurve(double[] x, double[] y) 
    {
        this._x = x;
        this._y = y;

        assert _x.length == _y.length : "arrays must be equal";
    }
    
    /**
     * Values are taken in ascending key order.
     */
    public CubicSplineCurve(SortedMap<? extends Number, ? extends Number> curve)
    {
        _x = new double[curve.size()];
        _y = new double[curve.size()];
        int i = 0;
        Iterator<? extends Entry<? extends Number, ? extends Number>> itr = curve.entrySet().iterator();
        while (itr.hasNext()) 
        {
            Map.Entry<? extends Number, ? extends Number> entry = itr.next();
            _x[i] = entry.getKey().doubleValue();
            _y[i] = entry.getValue().doubleValue();
            i++;
        }

        assert _x.length == _y.length : "arrays must be equal";
    }
    
    /**
     * Generates smoothed curve with the specified number of steps in between points
     * @param stepsPerInterval
     * @return <x,y> points of smoothed plot
     */
    @Override
    public List<Point2D> getSmoothedLine(int stepsPerInterval)
    {
        // x and y are splined separately against the point index, and u runs from 0 to 1 in each
        // interval. Output has 1 + (n - 1) * stepsPerInterval points; 3 points at 4 steps give 9.
        List<Point2D> smoothedLine = new ArrayList<Point2D>();
        
        if (_x.length >= 2)
        {
            Cubic[] cubicX = calcNaturalCubic(_x);
            Cubic[] cubicY = calcNaturalCubic(_y);
            
            //First value in the curve is the original curve value (and not smoothed).
            smoothedLine.add(new Point2D.Double(cubicX[0].eval(0.0),cubicY[0].eval(0.0)));
            // The inner loop starts at 1 because u = 1 ends on the next control point, which is
            // also where the next interval begins. Starting at 0 would add it twice. A
            // stepsPerInterval of 0 or less yields only the first point.
            for (int i = 0; i < cubicX.length; i++)
            {
                // Loop through the cubic intervals
                for (int j = 1; j <= stepsPerInterval; j++)
                {
                    //Where we are between the points
                    float u = (float) j / stepsPerInterval;
                    smoothedLine.add(new Point2D.Double(cubicX[i].eval(u),cubicY[i].eval(u)));
                }
            }
        }
        else
        {
            //Prevents crashes if 1 or 0 points exist.
            //Just return the original curve; splines can't be built in this instance.
            for (int i = 0; i < _x.length; i++)
                smoothedLine.add(new Point2D.Double(_x[i],_y[i]));
        }
        return smoothedLine;
    }
    
    /**
     * Generates smoothed curve with the specified number of steps in between points
     * @param stepsPerInterval
     * @return smoothed curve with x values rounded to longs
     */
    @Override
    public TreeMap<Long,Double> getSmoothedDurationLine(int stepsPerInterval)
    {
        TreeMap<Long,Double> curve = new TreeMap<Long,Double>();
        
        List<Point2D> smoothedLine = getSmoothedLine(stepsPerInterval);
        for (Point2D pnt : smoothedLine)
            curve.put(Math.round(pnt.getX()),pnt.getY());            
        
        return curve;
    }

    /**
     * Generates smoothed curve with the specified number of steps in between points
     * @param stepsPerInterval
     * @return smoothed curve as x,y pairs
     */
    @Override
    public TreeMap<Double,Double> getSmoothedDoubleLine(int stepsPerInterval)
    {
        TreeMap<Double,Double> curve = new TreeMap<Double,Double>();
        
        List<Point2D> smoothedLine = getSmoothedLine(stepsPerInterval);
        for (Point2D pnt : smoothedLine)
            curve.put(pnt.getX(), pnt.getY());
        
        return curve;
    }
    
    /**
     * Calculates a natural cubic curve.
     * @param controlPoints
     * @return array of Cubics
     */
    private Cubic[] calcNaturalCubic(double[] controlPoints)
    {
        double[] gamma = new double[controlPoints.length];
        double[] delta = new double[controlPoints.length];
        double[] derivative = new double[controlPoints.length];
        int i;
        /* We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0])  ]
                                 |1 4 1 | |D[1]|   |3(x[2] - x[0])  |
                                      ..... | .... | = | ....... |
                                               [1 4 1] [D[n-2]] |3(x[n-1] - x[n-3]) |
                                               [1 2] [D[n-1]] [3(x[n-1] - x[n-2])]
                                      by using row operations to convert the matrix to upper 
                                      triangular and then back sustitution.  The D[i] are the 
                                      derivatives at the control points.
         */ 
        // this builds the coefficients of the left matrix
        gamma[0] = 1.0 / 2.0;
        for (i = 1; i < controlPoints.length - 1; i++)
        {
            // gamma[i] is the reciprocal of the pivot left after eliminating the row above; e.g.
            // 1/(4 - 0.5) is about 0.2857.
            gamma[i] = 1.0 / (4.0 - gamma[i - 1]);
        }
        gamma[controlPoints.length - 1] = 1.0 / (2.0 - gamma[controlPoints.length - 2]);

        delta[0] = 3.0 * (controlPoints[1] - controlPoints[0]) * gamma[0];
        for (i = 1; i < controlPoints.length - 1; i++)
        {
            delta[i] = (3.0 * (controlPoints[i + 1] - controlPoints[i - 1]) - delta[i - 1]) * gamma[i];
        }
        delta[controlPoints.length - 1] = (3.0
                * (controlPoints[controlPoints.length - 1] - controlPoints[controlPoints.length - 2]) - delta[controlPoints.length - 2])
                * gamma[controlPoints.length - 1];

        derivative[controlPoints.length - 1] = delta[controlPoints.length - 1];
        for (i = controlPoints.length - 2; i >= 0; i--)
        {
            // Runs from the last row upward, so derivative[i + 1] is always known here.
            derivative[i] = delta[i] - gamma[i] * derivative[i + 1];
        }

        // create a spline for each pair of control points
        Cubic[] cubics = new Cubic[controlPoints.length - 1];        
        for (i = 0; i < controlPoints.length - 1; i++)
        {
            // The four arguments sum to controlPoints[i + 1], so each segment ends exactly on the
            // next control point.
            cubics[i] = new Cubic(controlPoints[i], derivative[i], 3 * (controlPoints[i + 1] - controlPoints[i]) - 2
                    * derivative[i] - derivative[i + 1], 2 * (controlPoints[i] - controlPoints[i + 1]) + derivative[i]
                    + derivative[i + 1]);
        }
        return cubics;
    }
}
