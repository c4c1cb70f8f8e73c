/*
 * Polygon-overlap container that also holds an ordered set of RangeValue entries. It converts
 * those entries between incremental, cumulative and fixed-duration forms. It can then sample them
 * into a double curve between two dates at a given interval, with a Z unit factor and optional
 * extrapolation.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.Date;
import java.util.TreeSet;

import org.gartarex.mpvtutil.primitives.RangeValue;

public interface IHyetographContainer extends IPolygonTinOverlapContainer {

    TreeSet<RangeValue> getValues();
    void addValue(RangeValue rangeValue);
    void removeValue(RangeValue rangeValue);

    void convertTreeSetToIncremental();
    void convertCurveToIncremental(double[] incrementalCurve, double zConversionFactor);
    void convertTreeSetToCumulative();
    void convertTreeSetToSpecifiedDuration(long duration);

    Date getCurveEndDate(Date startDate, long duration);
    Date getCurveStartDate(long endDate, long duration, boolean atEndOfDuration);
    double[] getCurve(Date startDate, Date endDate, long interval, boolean extrapolateValues, double zConversionFactor);
    void roundResults(int precision);

}
