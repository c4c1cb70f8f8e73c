package org.gartarex.mpvtutil.util;

import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Area, weighted Z and centroid. NaN in every field means unset, as after reset.
 */
public class GeometryData {
    private double _area;
    private double _weightedZ;
    private IXYPoint _centroid;
    
    public GeometryData()
    {
        reset();
    }
    
    public GeometryData(double cx, double cy, double weightedZ, double area)    
    {
        _centroid = new XYPoint(cx,cy);
        _weightedZ = weightedZ;
        _area = area;
    }
    
    public GeometryData(GeometryData other)
    {
        this._area = other._area;
        this._weightedZ = other._weightedZ;
        // Builds a new point so the copy and the original do not share a centroid.
        this._centroid = new XYPoint(other.getCentroid().getX(),other._centroid.getY());
    }
    
    public final void reset()
    {
        _centroid = new XYPoint(Double.NaN,Double.NaN);
        _weightedZ = Double.NaN;
        _area = Double.NaN;
    }
    
    /**
     * @return the _area
     */
    public double getArea() {
        return _area;
    }

    /**
     * @param area the _area to set
     */
    public void setArea(double area) {
        this._area = area;
    }

    /**
     * @return the _weightedZ
     */
    public double getWeightedZ() {
        return _weightedZ;
    }

    /**
     * @param weightedZ the _weightedZ to set
     */
    public void setWeightedZ(double weightedZ) {
        this._weightedZ = weightedZ;
    }

    /**
     * @return the _centroid
     */
    public IXYPoint getCentroid() {
        return _centroid;
    }

    /**
     * @param cx the centroid x to set
     * @param cy the centroid y to set
     */
    public void setCentroid(double cx, double cy) {
        this._centroid.setX(cx);
        this._centroid.setY(cy);
    }

}
