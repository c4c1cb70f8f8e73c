/*
 * Declares the metadata of a set of ellipses: a centre given both in storage units and as latitude
 * and longitude, and the major axis rotation given both as an azimuth and as a counter-clockwise
 * angle. It also holds x and y scales, an axis ratio, and per-ellipse arrays of point counts,
 * tags, areas and radii. A matrix of values is tied to time offsets. The array setters may throw,
 * and isReusable compares this metadata against an older instance.
 */
package org.gartarex.mpvtbase.tin.io.ellipse;

import org.gartarex.mpvtutil.interfaces.IDiscreteMetaDataProvider;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

public interface ITinEllipseMetaData extends IDiscreteMetaDataProvider {

    public IXYPoint getCenterpointInStorageUnits();

    public void setCenterpointInStorageUnits(IXYPoint centerpoint);

    public ILatLonPoint getCenterpointInLL();

    public void setCenterpointInLL(ILatLonPoint centerpoint);

    public double getMajorAxisRotationAzimuth();

    public void setMajorAxisRotationAzimuth(double azimuth);

    public double getMajorAxisRotationCC();

    public void setMajorAxisRotationCC(double rotationCC);

    public double getXScale();

    public void setXScale(double xScale);

    public double getYScale();

    public void setYScale(double yScale);

    public double getAxisRatio();

    public void setAxisRatio(double axisRatio);

    public int getEllipseCount();

    public int[] getPointsPerEllipse();

    public void setPointsPerEllipse(int[] pointsPerEllipse) throws Exception;

    public Object[] getEllipseTags();

    public void setEllipseTags(Object[] ellipseTags) throws Exception;

    public double[] getEllipseArea();

    public void setEllipseArea(double[] ellipseArea) throws Exception;

    public double[] getEllipseTrueArea();

    public double[] getEllipseRadii();

    public void setEllipseRadii(double[] ellipseRadii) throws Exception;

    public double[] getEllipseTrueRadii();

    public long[] getTimeIntervalOffsets();

    public double[][] getEllipseValues();

    /**
     * Offsets and values are set in one call, so the two arrays are replaced together.
     */
    public void setEllipseValues(long[] timeIntervalOffsets, double[][] ellipseValues) throws Exception;

    public boolean isReusable(ITinEllipseMetaData oldMetaData);
}
