package org.gartarex.mpvtstorms.hmr52;

import org.gartarex.mpvtutil.interfaces.IXYPoint;

/**
 * Used in rounds: take points from getNextComputationPoint until null, record each result, then
 * call getDerivedCenterpoint.
 */
public interface IBinarySearchPattern
{
    IBinarySearchPattern getDerivedCenterpoint();

    IBinarySearchPattern getNextComputationPoint();

    void setAngleAzimuthVolumeStormSize(double angleAzimuth, double volume, double stormSize);

    double getAngleAzimuth();

    double getVolume();

    double getStormSize();


    /**
     * Used to identify the specified storm analysis pattern
     * @return center point
     */
    IXYPoint getCenterPoint();
}
