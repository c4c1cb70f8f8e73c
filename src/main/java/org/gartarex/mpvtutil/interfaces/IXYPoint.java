/*
 * Mutable XY point that converts to latitude/longitude through an optional converter and compares
 * to other points exactly or within a tolerance.
 */
package org.gartarex.mpvtutil.interfaces;

import java.text.DecimalFormat;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

public interface IXYPoint  {

    /**
     * Shared formatter with grouping and two decimals, so 1234.5 prints as 1,234.50 under an
     * English locale.
     */
    DecimalFormat GlobalDoubleFormatter = new DecimalFormat("#,##0.00");

    double getX();

    void setX(double value);

    double getY();

    void setY(double value);

    void setXY(double xValue, double yValue);

    ILatLonPoint getLatLon(ICoordinateConversion optionalConverter);
    ILatLonPoint getLatLon(ICoordinateConversion optionalConverter, ILatLonPoint clearExistingDataToHere);

    String toStringTagAndHash();
    boolean isPointEqual(Object point);
    boolean isPointEqual(Object point, double tolerance);


}
