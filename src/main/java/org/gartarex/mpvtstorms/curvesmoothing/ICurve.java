package org.gartarex.mpvtstorms.curvesmoothing;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.TreeMap;

/**
 * Defines a base interface for working with curves
 */
public interface ICurve 
{
    /**
     * All three methods sample the same smoothed curve; stepsPerInterval is the segment count per
     * original interval.
     */
    public List<Point2D> getSmoothedLine(int stepsPerInterval);

    public TreeMap<Long,Double> getSmoothedDurationLine(int stepsPerInterval); 

    public TreeMap<Double,Double> getSmoothedDoubleLine(int stepsPerInterval);
}
