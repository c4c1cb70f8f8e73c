/*
 * Mutable latitude/longitude point. It converts to XY through a supplied converter, optionally
 * into an existing IXYPoint, and compares to other points exactly or within a tolerance.
 */
package org.gartarex.mpvtutil.interfaces;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

public interface ILatLonPoint {

    void setLon(double lon);
    void setLat(double lat);
    void setLonLat(double lon, double lat);
    double getLon();
    double getLat();
    IXYPoint getXY(ICoordinateConversion converter);
    IXYPoint getXY(ICoordinateConversion converter, IXYPoint clearExistingDataToHere);
    String toStringTagAndHash();
    boolean isPointEqual(Object point);
    boolean isPointEqual(Object point, double tolerance);
}
