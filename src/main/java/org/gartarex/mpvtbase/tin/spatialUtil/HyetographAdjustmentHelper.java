package org.gartarex.mpvtbase.tin.spatialUtil;

import hec.data.Units;
import hec.heclib.dss.HecDss;
import hec.heclib.dss.HecTimeSeriesBase;
import hec.heclib.util.HecTime;
import hec.io.DataContainer;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV3;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtbase.tin.util.IncrementalHyetograph;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.ErrorMessage;
import org.gartarex.mpvtutil.util.FileHelper;
import org.gartarex.mpvtutil.util.TriangulateException;

import rma.util.RMAConst;

/**
 * Provides utility functions for performing adjustments based on hyetograph measurements.
 *
 */
public class HyetographAdjustmentHelper {

    /**
     * analyze fails instead of recursing once recurseLevel exceeds this value.
     */
    private final static int MAXRECURSIONLEVEL = 9;

    /**
     * This is the DSS file name of synthetic corner hyetographs. adjustHyetographs recognises them
     * by it, so a real file with this name would be treated as synthetic.
     */
    private static final String SYNTHETICHYETOGRAPHLABEL = "~Synthetic-hyetograph~";

    
    /**
     * Retrieves any applicable hyetographs from the dss files.
     *
     * @param dssPaths A valid list of dss paths (pathname objects). May not be
     * null
     * @param dates dates to be retrieved. May not be null.
     * @param hyetographs No nulls allowed.
     * @param hyetographTimeZones a map of any time zones which may be necessary
     * to convert the hyetographs to UTC. If the time zone doesn't exist for
     * dssObject, then default time zone will be used (jre default).
     * @param erroneousRecordsAreFatal if true and anything out of the ordinary
     * occurs, the retrieval fails.
     * @return true on valid success.
     */
    public static boolean retrieveHyetographs(List<DssDataObject> dssPaths, DateRange dates, Map<DssDataObject, TimeSeriesContainer> hyetographs, Map<DssDataObject, TimeZone> hyetographTimeZones, Logger logger, List<ErrorMessage> errors, AtomicBoolean cancelTask, boolean erroneousRecordsAreFatal) {
        // Records go into the caller's hyetographs map keyed by path. A path that fails any check
        // is left out.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
        Map<String, HecDss> dssFiles = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        boolean retval = true;
        try {
            String dssUnits = null;
            boolean first = true;
            for (DssDataObject dssPath : dssPaths) {
                // Each DSS file is opened once and cached by name. The finally block closes every
                // opened file, also after a cancel or an exception.
                HecDss dssFile = dssFiles.get(dssPath.getDssFileName());
                if (dssFile == null) {
                    dssFile = HecDss.open(dssPath.getDssFileName(), true);
                    dssFiles.put(dssPath.getDssFileName(), dssFile);
                }
                DataContainer dc = null;
                try {
                    if (cancelTask != null && cancelTask.get()) {
                        // Cancelling reports success. hyetographs then holds only the records
                        // retrieved so far.
                        return true;
                    }
                    String[] splitPath = DssDataObject.splitPath(dssPath.getDssPath());

                    //get the interval in minutes
                    int intervalFromEPart = HecTimeSeriesBase.getIntervalFromEPart(splitPath[4]);

                    //widen the date range by one interval on each side.
                    Date d1Extended = intervalFromEPart > 0 ? new Date(dates.getStartDate().getTime() - intervalFromEPart * 60000L) : dates.getStartDate();
                    // The long multiplier keeps the millisecond product from overflowing int. A
                    // 60-minute interval moves each end by 3,600,000 ms. Series with an interval
                    // of 0 or less use the window as given.
                    Date d2Extended = intervalFromEPart > 0 ? new Date(dates.getEndDate().getTime() + intervalFromEPart * 60000L) : dates.getEndDate();

                    //format the retrieval window in the gage's time zone, or the default one if none is mapped.
                    if (hyetographTimeZones != null && hyetographTimeZones.get(dssPath) != null) {
                        TimeZone tz = hyetographTimeZones.get(dssPath);
                        sdf.setTimeZone(tz);
                    } else {
                        // The single formatter is shared across paths, so its zone is reset every
                        // time; otherwise the previous gage's zone would carry over.
                        sdf.setTimeZone(TimeZone.getDefault());
                    }

                    // DSS takes the window as ddMMMyyyy HHmm text, so the widened dates are
                    // written in the gage's zone.
                    String t1 = sdf.format(d1Extended);
                    String t2 = sdf.format(d2Extended);
                    dc = dssFile.get(dssPath.getDssPath(), t1, t2);
                    // A record that is not a time series fails the call only when
                    // erroneousRecordsAreFatal. The remaining paths are still read either way.
                    if (!(dc instanceof TimeSeriesContainer)) {
                        sb.setLength(0);
                        sb.append("The path ").append(dssPath.getDssPath()).append(" from dss file ").append(dssPath.getDssFileName()).append(" is not a valid DSS time series record.");
                        logger.log(Level.SEVERE, sb.toString());
                        if (erroneousRecordsAreFatal) {
                            retval = false;
                        }
                        continue;
                    }
                    TimeSeriesContainer tsc = (TimeSeriesContainer) dc;

                    // Empty records are dropped with a warning and never fail the call.
                    if (tsc.numberValues == 0) {
                        sb.setLength(0);
                        sb.append(dssPath.getDssPath()).append(" has no data for the given time window ").append(sdf.format(dates.getStartDate())).append(" - ").append(sdf.format(dates.getEndDate())).append(" and will be discarded.");
                        logger.log(Level.WARNING, sb.toString());
                        continue;
                    }

                    sb.setLength(0);
                    sb.append("Retrieved ").append(dssPath.getDssPath()).append(" from dss file ").append(dssPath.getDssFileName());
                    // Level.OFF has the highest level value, so this message is published by any
                    // logger not itself set to OFF.
                    logger.log(Level.OFF, sb.toString());

                    // The first record kept sets the base units. Every later record must convert
                    // to them or be skipped.
                    if (first) {
                        first = false;
                        dssUnits = tsc.units;
                        sb.setLength(0);
                        sb.append("Setting base units for dss file comparison from path ").append(dssPath.getDssPath()).append(" to ").append(dssUnits);
                        logger.log(Level.FINEST, sb.toString());
                    } else if (!Units.canConvertBetweenUnits(dssUnits, tsc.units)) {
                        sb.setLength(0);
                        sb.append("The path ").append(dssPath.getDssPath()).append(" has unit conversion incompatability with the the other hyetographs.");
                        sb.append("\r\n         Path units: ").append(tsc.units).append("  Base units: ").append(dssUnits);
                        logger.log(Level.SEVERE, sb.toString());
                        if (erroneousRecordsAreFatal) {
                            if (errors != null) {
                                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                            }
                            retval = false;
                        }
                        continue;
                    }
                    //convert units now so all hyetographs share the base units.
                    if (!dssUnits.equals(tsc.units)) {
                        for (int i = 0; i < tsc.values.length; ++i) {
                            // Invalid markers become NaN before scaling so they are not converted
                            // as if they were data.
                            if (!RMAConst.isValidValue(tsc.values[i])) {
                                tsc.values[i] = Double.NaN;
                            } else {
                                tsc.values[i] = Units.convertUnits(tsc.values[i], tsc.units, dssUnits);
                            }
                        }
                    }

                    hyetographs.put(dssPath, tsc);
                } catch (Exception exception) {
                    sb.setLength(0);
                    sb.append("Warning. Could not retrieve hyetograph data for").append(dssPath.getDssPath());
                    sb.append(" from dss file ").append(dssPath.getDssFileName()).append(". ").append(exception.getLocalizedMessage());
                    logger.log(Level.WARNING, sb.toString());
                    if (erroneousRecordsAreFatal) {
                        retval = false;
                    }
                }
            }

            // This checks the caller's map, so entries already present before the call count as
            // data.
            if (hyetographs.isEmpty()) {
                sb.setLength(0);
                sb.append("No hyetograph data for the given time window ").append(sdf.format(dates.getStartDate())).append(" - ").append(sdf.format(dates.getEndDate()));
                logger.log(Level.SEVERE, sb.toString());
                if (errors != null) {
                    errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                }
                retval = false;
            }
            return retval;
        } catch (Exception outer) {
            sb.setLength(0);
            sb.append("Could not retrieve hyetograph data from dss.");
            Logger.getLogger(HyetographAdjustmentHelper.class.getCanonicalName()).log(Level.SEVERE, sb.toString(), outer);
            if (errors != null) {
                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            }
            retval = false;
            return retval;
        } finally {
            for (HecDss dssFile : dssFiles.values()) {
                try {
                    dssFile.done();
                } catch (Exception exception) {
                    Logger.getLogger(HyetographAdjustmentHelper.class.getCanonicalName()).log(Level.SEVERE, "Could not close dss file.", exception);
                }
            }
        }
    }


    /**
     * Converts the hyetograph maps to incremental hyetographs. Note: any
     * invalid hyetograph or missing values upstream of any defined map value
     * will be discarded.
     *
     * Will return false if nothing remains after conversion.
     *
     * @param imageTimes Optional image times. If null, calculates date range
     * based on hyetograph data.
     * @param maxMissingRatio Optional parameter indicating the maximum ratio of
     * missing values allowed within an individual hyetograph. Should be a value
     * from 0 to 1. Set to Double.NaN to have it so all hyetographs are
     * retrieved regardless (also set to 1). If exceeded then the hyetograph is
     * discarded.
     * @param hyetographs The hyetographs to be converted.
     * @param hyetographTimeZones a map of any time zones which may be necessary
     * to convert the hyetographs to UTC. If the time zone doesn't exist for
     * dssObject, then default time zone will be used (jre default).
     * @param incrHyetographs Precondition: empty map. Post condition: populated
     * with incremental hyetographs.
     */
    public static boolean convertToIncremental(DateRange imageTimes, double maxMissingRatio, Map<DssDataObject, TimeSeriesContainer> hyetographs, Map<DssDataObject, TimeZone> hyetographTimeZones, Map<DssDataObject, IncrementalHyetograph> incrHyetographs, Logger logger, List<ErrorMessage> errors) {

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<DssDataObject, TimeSeriesContainer> hyetograph : hyetographs.entrySet()) {
            TreeMap<Date, Double> incrHyet = new TreeMap<>();
            TimeSeriesContainer tsc = hyetograph.getValue();
            // Only type INST-CUM, in any letter case, is treated as a mass curve; every other type
            // is taken as already incremental.
            boolean isMassCurve = "INST-CUM".compareToIgnoreCase(tsc.type) == 0;
            boolean valueAlwaysAscends = true;

            //apply the gage timezone adjustment. Because no such thing as daylight savings in UTC removes the ambiguity that may otherwise be possible.
            TimeZone tzgage = null;
            if (hyetographTimeZones != null) {
                tzgage = hyetographTimeZones.get(hyetograph.getKey());
            }
            tzgage = tzgage == null ? SimpleTimeZone.getDefault() : tzgage;

            int[] times = tsc.times;
            double[] values = tsc.values;

            //Convert any mass curve to an incremental hyetograph. 
            double lastValue = Double.NaN;
            boolean foundNonMissing = false;
            for (int i = 0; i < times.length; ++i) {

                //times are stored with minute granularity
                HecTime ht = new HecTime(times[i], 1);
                Date d = new Date(ht.getTimeInMillis());
                // Subtracting the zone offset turns gage wall time into UTC. Example: with an
                // offset of -6 hours, 12:00 on the gage becomes 18:00. The offset is looked up at
                // the unshifted instant, which only matters near a daylight saving change.
                d.setTime(d.getTime() - tzgage.getOffset(d.getTime()));
                double value = values[i];

                if (!RMAConst.isValidValue(values[i])) {
                    value = Double.NaN;
                }
                if (isMassCurve && Double.isNaN(value)) {
                    //it shouldn't happen if marked as "mass curve"
                    continue;
                }
                if (isMassCurve) {
                    if (Double.isNaN(value)) {
                        continue;
                    }
                    if (Double.isNaN(lastValue)) {
                        //first ordinal. insert a moot starting value.
                        lastValue = value;
                        incrHyet.put(d, Double.NaN);
                        assert incrHyet.size() == 1 : "check logic. only the first non-missing hyetograph ord should signal the start of things...";
                        continue;
                    }
                    double newValue = value - lastValue;
                    if (newValue < 0) {
                        //a drop in the mass curve is skipped, the new value becomes the reference.
                        lastValue = value;
                        continue;
                    }
                    lastValue = value;
                    value = newValue;
                } else if (i == 0 && tsc.interval > 0) {

                    //insert a starting time one interval before the first date
                    Date d2 = new Date(d.getTime() - tsc.interval * 60000);
                    incrHyet.put(d2, Double.NaN);

                    //continue processing current ordinal
                }

                if (!Double.isNaN(value)) {
                    foundNonMissing = true;
                }
                // Comparisons with NaN are false, so missing values and the first ordinate never
                // clear this flag.
                if (value <= lastValue) {
                    //if any- or equal- to, then it doesn't always monotonically increase
                    valueAlwaysAscends = false;
                }

                incrHyet.put(d, value);
                if (!isMassCurve) {
                    lastValue = value;
                }
            }

            // Hyetographs with no valid value are left out of incrHyetographs. The ascending check
            // below still runs for them.
            if (foundNonMissing) {
                //dc path string may not contain parts necessarily.
                incrHyetographs.put(hyetograph.getKey(), new IncrementalHyetograph(tsc.getLocationName(), tsc.xOrdinate, tsc.yOrdinate, incrHyet));
            } else {
                sb.setLength(0);
                sb.append(hyetograph.getKey().getDssPath().toString()).append(" discarded. No valid data for the given time period.");
                logger.log(Level.WARNING, sb.toString());
            }
            if (!isMassCurve && valueAlwaysAscends) {
                sb.setLength(0);
                sb.append(hyetograph.getKey().getDssPath().toString()).append(" values always ascend but dataset is not marked as INST-CUM.");
                logger.log(Level.WARNING, sb.toString());
            }
        }

        //remove percent missing
        if (!Double.isNaN(maxMissingRatio)
                && maxMissingRatio < 1) {
            // Removal waits until the scan ends, since removing from incrHyetographs while
            // iterating its entry set would throw ConcurrentModificationException. A ratio of NaN,
            // or of 1 or more, skips this check. A hyetograph with a single key has msTot 0 and is
            // kept.
            List<DssDataObject> incrHyetographsToRemove = new ArrayList<>();
            for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : incrHyetographs.entrySet()) {
                // Missing time is weighted by duration: each gap between consecutive keys counts
                // as missing when its ending value is NaN. Example: keys 00:00 (NaN anchor), 01:00
                // (NaN) and 03:00 (2.0) give 1 missing hour of 3, a ratio of about 0.33. The first
                // key ends no gap.
                long msTotMissing = 0;
                long msTot = 0;
                Date lastDate = null;
                for (Map.Entry<Date, Double> value : hyet.getValue()._values.entrySet()) {
                    if (lastDate != null) {
                        msTot += value.getKey().getTime() - lastDate.getTime();
                        if (value.getValue().isNaN()) {
                            msTotMissing += value.getKey().getTime() - lastDate.getTime();
                        }
                    }
                    lastDate = value.getKey();
                }
                if (msTot > 0) {
                    double ratio = (double) msTotMissing / (double) msTot;
                    if (ratio > maxMissingRatio) {
                        incrHyetographsToRemove.add(hyet.getKey());
                        sb.setLength(0);
                        sb.append(hyet.getKey().getDssPath().toString()).append(" discarded. Missing percentage of ").append(ratio * 100).append("% is more than the allowable ").append(maxMissingRatio * 100).append("%");
                        logger.log(Level.WARNING, sb.toString());
                    }
                }
            }

            for (DssDataObject hyet : incrHyetographsToRemove) {
                incrHyetographs.remove(hyet);
            }
        }

        if (incrHyetographs.isEmpty()) {
            sb.setLength(0);
            sb.append("Warning. No hyetograph data exists for the given time window.");
            logger.log(Level.SEVERE, sb.toString());
            if (errors != null) {
                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            }
            return false;
        }

        // analyze inserts split ordinates into the maps in incrHyetographs, so these can end up
        // with more keys than the source records.
        boolean bRet = analyze(imageTimes, incrHyetographs, 0, logger, errors);
        logger.log(Level.OFF, "Analyzing Hyetographs {0}\n", bRet ? "succeeded" : "failed");
        return bRet;
    }

    /**
     * Generates a tin of the hyetograph gage locations (the underlying
     * measurement values are inconsequential). For all hyetographs that are
     * outside of the covex hull, generate synthetic hyetographs at the relavant
     * convex hulls corners, this way the entire image area will be spanned when
     * aggregated.
     *
     * Returns true on valid success.
     *
     * @param useTinImageExtents if true, uses the extents of tinGrid to create
     * the relavant spatial hyetographs, else uses the external array of
     * hyetographs.
     */
    public static boolean checkConvexHull(Map<DssDataObject, IncrementalHyetograph> inputHyetographs, ITINGrid tinGrid, ICoordinateConversion cc, boolean useTinImageExtents, Logger logger, List<ErrorMessage> errors, AtomicBoolean cancelTask) {
        boolean retval = true;
        StringBuilder sb = new StringBuilder();

        //check the extent of the pnts versus the extent of the input hyetographs. Or if the TIN image area is valid...
        ArrayList<ITINPoint> pnts = new ArrayList<>();
        for (IncrementalHyetograph hyet : inputHyetographs.values()) {
            // Only the gage locations matter here, so z is NaN.
            ITINPoint pnt = new TINPoint(hyet._pnt.getLon(), hyet._pnt.getLat(), Double.NaN,
                    (short) 0, null);
            pnts.add(pnt);
        }
        if (cancelTask != null && cancelTask.get()) {
            // Cancelling returns true.
            return true;
        }
        ITINGrid hyetographTin = new TINGrid(pnts);
        try {
            hyetographTin.triangulate(false, cc);
        } catch (Exception exception) {
            sb.setLength(0);
            sb.append("An unexpected error occurred while triangulating the TIN comprised of the hyetograph gages");
            logger.log(Level.SEVERE, sb.toString(), exception);
            if (errors != null) {
                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            }
            retval = false;
            return retval;
        }

        if (useTinImageExtents) {
            //determine the earliest and last date. We need to do this OUTSIDE the loop.
            Date d1 = null;
            Date d2 = null;
            for (IncrementalHyetograph hyet : inputHyetographs.values()) {
                try {
                    // The synthetic hyetographs span from the earliest first key to the latest
                    // last key over all gages. A hyetograph with no keys throws on firstKey and is
                    // skipped.
                    if (d1 == null || hyet._values.firstKey().before(d1)) {
                        d1 = hyet._values.firstKey();
                    }
                    if (d2 == null || hyet._values.lastKey().after(d2)) {
                        d2 = hyet._values.lastKey();
                    }
                } catch (Exception exception) {
                    //fails if no values
                }
            }

            //add the grid boundary
            List<ITINPoint> cornerPoints = new ArrayList<>();

            //add corner if necessary
            MinMaxBox hullExtentXY = tinGrid.getHullExtentXY(cc);
            // The corners lie 1% of the hull width and height outside the grid's XY hull. Example:
            // a hull 10,000 wide gives dx = 100.
            double dx = (hullExtentXY.max().getX() - hullExtentXY.min().getX()) / 100.0;
            double dy = (hullExtentXY.max().getY() - hullExtentXY.min().getY()) / 100.0;

            ITINPoint tp = new TINPoint();
            cc.XYToLL(hullExtentXY.min().getX() - dx, hullExtentXY.min().getY() - dy, tp);
            cornerPoints.add(tp);

            tp = new TINPoint();
            cc.XYToLL(hullExtentXY.max().getX() + dx, hullExtentXY.min().getY() - dy, tp);
            cornerPoints.add(tp);

            tp = new TINPoint();
            cc.XYToLL(hullExtentXY.max().getX() + dx, hullExtentXY.max().getY() + dy, tp);
            cornerPoints.add(tp);

            tp = new TINPoint();
            cc.XYToLL(hullExtentXY.min().getX() - dx, hullExtentXY.max().getY() + dy, tp);
            cornerPoints.add(tp);

            if (cancelTask != null && cancelTask.get()) {
                return true;
            }
            //now populate missing triangles for every corner point so there will be a value regardless of supplied hyetographs
            Triangle[] trianglesForHullPoints = null;
            try {
                trianglesForHullPoints = hyetographTin.getTriangleForPoints(cornerPoints, cc);
            } catch (Exception exception) {
                sb.setLength(0);
                sb.append("An unexpected error occurred while determining triangles for the master TIN convex hull");
                logger.log(Level.SEVERE, sb.toString(), exception);
                if (errors != null) {
                    errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                }
                retval = false;
                return retval;
            }

            int idx = 0;
            for (int i = 0; i < cornerPoints.size(); ++i) {
                // A corner outside every gage triangle gets a synthetic hyetograph holding only
                // NaN at d1 and d2, which adjustHyetographs fills by contig weighting. Only
                // uncovered corners are numbered, starting at 1.
                if (trianglesForHullPoints[i] == null) {
                    ++idx;
                    //no containing triangle.                    
                    DssDataObject dobj = new DssDataObject(SYNTHETICHYETOGRAPHLABEL, "/CONVEXHULL/" + Integer.toString(idx) + "///SYNTHETIC/");
                    TreeMap<Date, Double> tm = new TreeMap<>();
                    tm.put(d1, Double.NaN);
                    tm.put(d2, Double.NaN);
                    IncrementalHyetograph ih = new IncrementalHyetograph(dobj.getDssPath(), cornerPoints.get(i).getLon(), cornerPoints.get(i).getLat(), tm);
                    // This adds to the caller's map.
                    inputHyetographs.put(dobj, ih);
                }
            }
        } else {
            // With fewer than three distinct locations, the triangulation has no triangles.
            if (hyetographTin.getTriangles().isEmpty()) {
                sb.setLength(0);
                sb.append("There are not enough hyetographs defined to create a valid TIN (it requires at least 3 unique locations). To use fewer than 3 use the option 'Aggregate image defines resultant image extent'. This option essentially extrapolates the time series distributions for any points that are external of the convex hull of the TIN formed by the hyetograph locations");
                logger.log(Level.SEVERE, sb.toString());
                if (errors != null) {
                    errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                }
                retval = false;
            }
        }
        return retval;
    }

    /**
     * Helper function that converts hyetographs to cumulative hyetographs.
     * Method aborts upon encountering invalid data or missing values in any
     * entry;
     *
     *
     * @param hyetographs The hyetographs to be converted.
     * @return true on valid success.
     */
    public static boolean convertToCumulative(Map<DssDataObject, IncrementalHyetograph> hyetographs, Logger logger, List<ErrorMessage> errors) {
        boolean retVal = true;
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<DssDataObject, IncrementalHyetograph> hyetographContainer : hyetographs.entrySet()) {
            double lastValue = Double.NaN;
            TreeMap<Date, Double> hyetograph = hyetographContainer.getValue()._values;
            // put on an existing key is not a structural change to the TreeMap, so values can be
            // rewritten while iterating its entry set.
            for (Map.Entry<Date, Double> ordinal : hyetograph.entrySet()) {
                if (ordinal.getValue().isNaN()) {
                    //this shouldn't be possible by this level, but check anyway.
                    sb.setLength(0);
                    sb.append("Unexpectedly found missing value in the hyetograph.").append(hyetographContainer.getKey().getDssPath()).append(". Cannot convert to cumulative.");
                    logger.log(Level.SEVERE, sb.toString());
                    if (errors != null) {
                        errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                    }
                    retVal = false;
                    // break ends only this hyetograph, leaving it partly converted. The others are
                    // still converted, and the result is false.
                    break;
                }
                if (Double.isNaN(lastValue)) {
                    assert ordinal.equals(hyetograph.firstEntry()) : "this should only happen on the first ordinal";
                    lastValue = ordinal.getValue();
                    // The first ordinate is stored as 0.0, while its own value seeds the running
                    // total.
                    hyetograph.put(ordinal.getKey(), 0.0);
                    continue;
                }
                lastValue = lastValue + ordinal.getValue();
                hyetograph.put(ordinal.getKey(), lastValue);
            }
        }
        return retVal;
    }

    /**
     * Makes multiple passes and seeks hyetographs to define values for the
     * earliest time ordinates. This is accomplished by taking the date
     * boundaries and adding intermediate values to any hyetograph which doesn't
     * have a defined value.
     *
     * The recurseLevel keeps track of multiple passes. If more than are allowed
     * are needed, approach fails.
     *
     * @param incrHyetographs The hyetographs to be analyized.
     * @param recurseLevel The recursion level that it is on. The first call
     * should always be 0.
     * @return True on valid success.
     */
    public static boolean analyze(DateRange imageTimes, Map<DssDataObject, IncrementalHyetograph> incrHyetographs, int recurseLevel, Logger logger, List<ErrorMessage> errors) {
        boolean retVal = true;
        StringBuilder sb = new StringBuilder();
        DateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
        logger.log(Level.OFF, "Analyzing Hyetographs iteration {0}", Integer.toString(recurseLevel));
        TreeSet<Date> allDates = new TreeSet<>();
        for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : incrHyetographs.entrySet()) {
            for (Map.Entry<Date, Double> entry : hyet.getValue()._values.entrySet()) {
                // Only dates carrying a valid value become boundaries, so NaN start anchors are
                // left out.
                if (entry.getValue().isNaN()) {
                    continue;
                }
                if (!allDates.contains(entry.getKey())) {
                    allDates.add(entry.getKey());
                }
            }
        }

        //adding starting time of image.
        if (imageTimes != null && !allDates.contains(imageTimes.getStartDate())) {
            allDates.add(imageTimes.getStartDate());
            sb.setLength(0);
            sb.append("Adding starting date of image to the array of date boundaries since it doesn't exist in any of the hyetographs");
            logger.log(Level.FINEST, sb.toString());
        }
        //adding the ending time of the image!
        if (imageTimes != null && !allDates.contains(imageTimes.getEndDate())) {
            allDates.add(imageTimes.getEndDate());
            sb.setLength(0);
            sb.append("Adding ending  date of image to the array of date boundaries since it doesn't exist in any of the hyetographs");
            logger.log(Level.FINEST, sb.toString());
        }

        boolean recurse = false;

        //If all dates have valid hyetographs trailing, then we're done.
        Date[] dates = allDates.toArray(new Date[0]);
        for (int i = 1; i < dates.length; ++i) {
            Date d1 = dates[i - 1];
            Date d2 = dates[i];

            boolean foundInterval = false;
            for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : incrHyetographs.entrySet()) {
                // An exact interval means one hyetograph has both d1 and d2 as keys and a valid
                // value at d2, the end of the period.
                if (!hyet.getValue()._values.containsKey(d1)
                        || !hyet.getValue()._values.containsKey(d2)) {
                    continue;
                }
                Double value = hyet.getValue()._values.get(d2);
                if (value.isNaN()) {
                    continue;
                }
                foundInterval = true;
                break;
            }
            //if there was no trailing interval that is valid, then we have to find the trailing interval that is closest. and interpolate/expand intervals.
            if (foundInterval == false) {
                // A candidate needs a valid ordinate at or after d2 and a key at or before d1.
                // Only the candidates with the shortest such span are kept, and every hyetograph
                // tied at that span is split.
                long curDeltaMs = Long.MAX_VALUE;
                ArrayList<Map.Entry<DssDataObject, IncrementalHyetograph>> hyetsWithShortestIntervals = new ArrayList<>();
                for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : incrHyetographs.entrySet()) {
                    Date floor = hyet.getValue()._values.floorKey(d1);
                    if (floor == null) {
                        continue;
                    }
                    Date ceil = hyet.getValue()._values.ceilingKey(d2);
                    if (ceil == null) {
                        continue;
                    }

                    Double value = hyet.getValue()._values.get(ceil);
                    if (value.isNaN()) {
                        continue;
                    }

                    long deltaMs = ceil.getTime() - floor.getTime();
                    if (deltaMs > curDeltaMs) {
                        continue;
                    }
                    if (deltaMs < curDeltaMs) {
                        curDeltaMs = deltaMs;
                        hyetsWithShortestIntervals.clear();
                    }
                    hyetsWithShortestIntervals.add(hyet);
                }

                if (hyetsWithShortestIntervals.isEmpty()) {
                    sb.setLength(0);
                    sb.append("Error. No hyetographs exist which have valid data for the time interval from ").append(sdf.format(d1)).append(" to ").append(sdf.format(d2));
                    logger.log(Level.SEVERE, sb.toString());
                    if (errors != null) {
                        errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                    }
                    // Once retVal is false, the remaining gaps are still checked and reported but
                    // no longer filled.
                    retVal = false;
                }

                if (retVal == true) {
                    //add/interpolate these ordinates.
                    logger.log(Level.FINE, "_____________________________________________________________________________________________");
                    sb.setLength(0);
                    sb.append("No hyetograph contained an exact interval from ").append(sdf.format(d1)).append(" to ").append(sdf.format(d2));
                    logger.log(Level.FINE, sb.toString());

                    for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : hyetsWithShortestIntervals) {
                        Date floor = hyet.getValue()._values.floorKey(d1);
                        Date ceil = hyet.getValue()._values.ceilingKey(d2);

                        double origValue = hyet.getValue()._values.get(ceil);
                        //based on percentage of time lapsed. We assume that everything falls equally within any given interval.
                        double ratio1 = (double) (d1.getTime() - floor.getTime()) / (ceil.getTime() - (double) floor.getTime());
                        double ratio2 = (double) (d2.getTime() - d1.getTime()) / (ceil.getTime() - (double) floor.getTime());
                        double ratio3 = (double) (ceil.getTime() - d2.getTime()) / (ceil.getTime() - (double) floor.getTime());

                        // A zero-length part means that key already bounds the interval, so it is
                        // left as it is.
                        if (d1.getTime() - floor.getTime() != 0) {
                            //otherwise it is already defined...
                            hyet.getValue()._values.put(d1, ratio1 * origValue);
                        }
                        if (d2.getTime() - d1.getTime() != 0) {
                            //otherwise it is already defined...
                            hyet.getValue()._values.put(d2, ratio2 * origValue);
                        }
                        if (ceil.getTime() - d2.getTime() != 0) {
                            //otherwise it is already defined...
                            hyet.getValue()._values.put(ceil, ratio3 * origValue);
                        }

                        sb.setLength(0);
                        sb.append("Information. Added dates between ").append(sdf.format(floor)).append(" and ").append(sdf.format(ceil));
                        sb.append("\r\n      Original value (EOP): ").append(sdf.format(ceil)).append(" is ").append(origValue);
                        sb.append("\r\n      New value ending at: ").append(sdf.format(d1)).append(" is ").append(ratio1 * origValue);
                        sb.append("\r\n      New value ending at: ").append(sdf.format(d2)).append(" is ").append(ratio2 * origValue);
                        sb.append("\r\n      New value ending at: ").append(sdf.format(ceil)).append(" is ").append(ratio3 * origValue);
                        sb.append("\r\n");

                        logger.log(Level.FINER, sb.toString());
                    }
                }
            }
        }

        if (retVal && recurse) {
            if (recurseLevel > MAXRECURSIONLEVEL) {
                sb.setLength(0);
                sb.append("\nThe maximum number of recursion levels has been reached. Program fails hyetograph analize.\n");
                logger.log(Level.SEVERE, sb.toString());
                if (errors != null) {
                    errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                }
                retVal = false;
            } else {
                recurseLevel++;
                retVal = analyze(imageTimes, incrHyetographs, recurseLevel, logger, errors);
            }
        }

        return retVal;
    }

    /**
     * Adjusts incremental hyetographs to define missing values. This is
     * accomplished by interpolating within a TIN of the defined gages, then by
     * distance weighting of the contiguous points for any hyetographs that are
     * outside of the TIN's convex hull.
     *
     * inputHyetographs will not be modified.
     *
     * @param imageTimes optional image times; if non-null, dates outside of
     * them are dropped.
     * @param inputHyetographs The hyetographs to be adjusted.
     * @param outputHyetographs cleared and populated with the adjusted
     * hyetographs.
     * @param cc The coordinate conversion object to use to generate a planar
     * x-y tin.
     * @return True on valid success.
     */
    public static boolean adjustHyetographs(DateRange imageTimes, Map<DssDataObject, IncrementalHyetograph> inputHyetographs, Map<DssDataObject, IncrementalHyetograph> outputHyetographs, ICoordinateConversion cc, Logger logger, List<ErrorMessage> errors, AtomicBoolean cancelTask) {
        boolean retval = true;
        StringBuilder sb = new StringBuilder();
        DateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");

        //Add each date time as a key of the date reference map.
        try {
            // This is the union of all dates of all hyetographs. Each layer maps every hyetograph
            // to its value ending at that date.
            TreeMap<Date, Map<DssDataObject, Double>> dateRefMap = new TreeMap<>();
            for (IncrementalHyetograph hyet : inputHyetographs.values()) {
                for (Date d : hyet._values.keySet()) {
                    if (!dateRefMap.containsKey(d)) {
                        dateRefMap.put(d, new HashMap<DssDataObject, Double>());
                    }
                }
            }
            Date lastDate = null;
            //add NaN for all dates for all hyetographs. If there is a valid
            //entry for the hyetograph at the given time ordinate, then NaN will
            //be replaced with that value. Else the NaN denotes that a corrective factor
            //is needed
            for (Map.Entry<Date, Map<DssDataObject, Double>> dateRef : dateRefMap.entrySet()) {
                for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : inputHyetographs.entrySet()) {
                    // An incremental value is taken only if the hyetograph also has the previous
                    // union date, so it covers the same period as this layer. Example: gage A has
                    // keys 00:00 and 06:00, gage B has 00:00, 03:00 and 06:00. A is NaN at 03:00
                    // and at 06:00, and both get filled from B. The first layer has no previous
                    // date and takes any value present.
                    if ((lastDate != null && !hyet.getValue()._values.containsKey(lastDate)) || !hyet.getValue()._values.containsKey(dateRef.getKey())) {
                        dateRef.getValue().put(hyet.getKey(), Double.NaN);
                        continue;
                    }
                    dateRef.getValue().put(hyet.getKey(), hyet.getValue()._values.get(dateRef.getKey()));
                }
                lastDate = dateRef.getKey();
            }
            //remove the layers for dates outside of the image times
            Date dBeg = imageTimes == null ? dateRefMap.firstKey() : imageTimes.getStartDate();
            Date dEnd = imageTimes == null ? dateRefMap.lastKey() : imageTimes.getEndDate();
            while (dateRefMap.firstKey().getTime() < dBeg.getTime()) {
                sb.setLength(0);
                sb.append("Removing the date ").append(sdf.format(dateRefMap.firstKey())).append(" from the correlation map since it occurs before ").append(sdf.format(dBeg));
                logger.log(Level.FINEST, sb.toString());
                dateRefMap.remove(dateRefMap.firstKey());
            }
            while (dateRefMap.lastKey().getTime() > dEnd.getTime()) {
                sb.setLength(0);
                sb.append("Removing the date ").append(sdf.format(dateRefMap.lastKey())).append(" from the correlation map since it occurs after ").append(sdf.format(dEnd));
                logger.log(Level.FINEST, sb.toString());
                dateRefMap.remove(dateRefMap.lastKey());
            }

            List<DssDataObject> definedGages = new ArrayList<>();
            List<DssDataObject> undefinedGages = new ArrayList<>();

            for (Map.Entry<Date, Map<DssDataObject, Double>> dateLayer : dateRefMap.entrySet()) {
                // Cancelling returns true without touching outputHyetographs.
                if (cancelTask != null && cancelTask.get()) {
                    return true;
                }
                sb.setLength(0);
                sb.append("Processing date block ending at ").append(sdf.format(dateLayer.getKey()));
                logger.log(Level.INFO, sb.toString());

                int intentionalUndefinedCount = 0;

                definedGages.clear();
                undefinedGages.clear();
                for (Map.Entry<DssDataObject, Double> hyetRef : dateLayer.getValue().entrySet()) {
                    if (Double.isNaN(hyetRef.getValue())) {
                        undefinedGages.add(hyetRef.getKey());
                        if (hyetRef.getKey().getDssFileName().equals(SYNTHETICHYETOGRAPHLABEL)) {
                            intentionalUndefinedCount++;
                        }
                    } else {
                        definedGages.add(hyetRef.getKey());
                    }
                }
                if (undefinedGages.size() == intentionalUndefinedCount) {
                    //there are no undefined gages other than synthetic corner points
                    sb.setLength(0);
                    sb.append("\tNo undefined hyetograph ordinates for this time period.");
                    if (intentionalUndefinedCount > 0) {
                        sb.append(" (Except for extrapolated corner points)");
                    }
                    logger.log(Level.FINE, sb.toString());
                    //nothing to compute when every gage is defined.
                    if (undefinedGages.isEmpty()) {
                        continue;
                    }
                }

                sb.setLength(0);
                sb.append("\tDate block has ").append(definedGages.size()).append(" defined hyetographs and ").append(undefinedGages.size() - intentionalUndefinedCount).append(" undefined hyetographs");
                logger.log(Level.FINE, sb.toString());

                ArrayList<ITINPoint> pnts = new ArrayList<>();
                for (DssDataObject key : definedGages) {
                    IncrementalHyetograph hyet = inputHyetographs.get(key);
                    ITINPoint pnt = new TINPoint(hyet._pnt.getLon(), hyet._pnt.getLat(), dateLayer.getValue().get(key), (short) 0, key.getDssPath());
                    pnts.add(pnt);
                }
                ITINGrid tin = new TINGrid(pnts);

                try {
                    //we triangulate
                    tin.triangulate(false, cc);

                    //consistency analysis failing at this point is catastrophic
                    for (int i = 0; i < pnts.size(); ++i) {
                        // Any gage not left Active after triangulation fails the whole call. For a
                        // duplicate location, the earlier path with the same coordinates is named.
                        if (pnts.get(i).getPointStatus() != ITINPoint.POINTSTATUS.Active) {
                            if (pnts.get(i).getPointStatus() == ITINPoint.POINTSTATUS.DeletedDuplicateXY) {
                                for (int j = i - 1; j >= 0; --j) {
                                    if (pnts.get(i).getLon() == pnts.get(j).getLon() && pnts.get(i).getLat() == pnts.get(j).getLat()) {
                                        sb.setLength(0);
                                        sb.append(definedGages.get(i).getDssPath()).append(" has a point status of indicating it has the same X-Y location as another path. Check ").append(definedGages.get(j).getDssPath());
                                        logger.log(Level.SEVERE, sb.toString());
                                        if (errors != null) {
                                            errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                                        }
                                        break;
                                    }
                                }
                            } else {
                                sb.setLength(0);
                                sb.append(definedGages.get(i).getDssPath()).append(" has a point status of ").append(pnts.get(i).getPointStatus().toString()).append(" after triangulation. This must be corrected");
                                logger.log(Level.SEVERE, sb.toString());
                                if (errors != null) {
                                    errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                                }
                            }
                            retval = false;
                        }
                    }
                } catch (Exception exception) {
                    sb.setLength(0);
                    sb.append("An unexpected error occurred while triangulating the date block").append(sdf.format(dateLayer.getKey()));
                    logger.log(Level.SEVERE, sb.toString(), exception);
                    if (errors != null) {
                        errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                    }
                    retval = false;
                }

                // Returning here leaves outputHyetographs unmodified.
                if (!retval) {
                    return retval;
                }
                logger.log(Level.FINER, "\t\tTin triangulated. Consistency check passed.");

                //any Double.NaN still require an interpolation (NOTE: might be possible that the same hyetograph location is defined twice, in that case, there will only be a single point)
                for (DssDataObject key : undefinedGages) {
                    IncrementalHyetograph hyet = inputHyetographs.get(key);
                    ITINPoint pnt = new TINPoint(hyet._pnt.getLon(), hyet._pnt.getLat(), dateLayer.getValue().get(key), (short) 0, key.getDssPath());
                    // Points within 1e-6 of a triangle count as inside it and are interpolated
                    // from its three gages.
                    Triangle enclosingTriangle = tin.getEnclosingTriangle(pnt, 1e-6, cc);
                    if (enclosingTriangle != null) {
                        try {
                            double m = enclosingTriangle.calculateZValue(pnt, cc);
                            dateLayer.getValue().put(key, m);
                        } catch (TriangulateException triangulateException) {
                            sb.setLength(0);
                            sb.append("An unexpected error occurred while computing the ordinate for hyetograph").append(key.getDssFileName()).append(" at location ").append(hyet._pnt.toString()).append(" within the triangle ").append(enclosingTriangle.toString(true));
                            logger.log(Level.SEVERE, sb.toString(), triangulateException);
                            if (errors != null) {
                                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                            }
                            retval = false;
                        }
                        continue;
                    }

                    if (!key.getDssFileName().equals(SYNTHETICHYETOGRAPHLABEL)) {
                        sb.setLength(0);
                        sb.append("\t\t\tPoint ").append(key.getDssPath()).append(" is outside of the convex hull of the TIN (comprised of defined gages for this time interval), using extrapolated distance weighting for measurement determination");
                        logger.log(Level.FINER, sb.toString());
                    }
                    pnt.setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
                    //temporarily attach the point to the TIN to find its contiguous points.
                    try {
                        // The point is appended to the TIN's point list and undeleted so the TIN
                        // links it to its contig points, whose z values are then weighted. If
                        // undeletePoint fails for a reason other than a duplicate location, the
                        // ordinate stays NaN.
                        tin.getTinPoints().add(pnt);
                        boolean success = tin.undeletePoint(pnt, false, cc);
                        if (success) {
                            double m = computeMeasurementBasedOnContigs(pnt, cc);
                            dateLayer.getValue().put(key, m);
                        } else if (pnt.getPointStatus() == ITINPoint.POINTSTATUS.DeletedDuplicateXY) {
                            for (int i = tin.getTinPoints().size() - 2; i >= 0; --i) {
                                if (pnt.getLon() == pnts.get(i).getLon() && pnt.getLat() == pnts.get(i).getLat()) {
                                    sb.setLength(0);
                                    sb.append(key.getDssPath()).append(" has a point status of indicating it has the same X-Y location as another path. Check ").append(pnts.get(i).getTag());
                                    logger.log(Level.SEVERE, sb.toString());
                                    if (errors != null) {
                                        errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                                    }
                                    retval = false;
                                    break;
                                }
                            }
                        }
                    } catch (Exception exception) {
                        sb.setLength(0);
                        sb.append("Point ").append(key.getDssFileName()).append(" encountered an unexpected error while attempting to determine the ordinate value outside the convex hull.");
                        logger.log(Level.SEVERE, sb.toString(), exception);
                        if (errors != null) {
                            errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        }
                        retval = false;
                    } finally {
                        // The temporary point is always detached. Removing the last list element
                        // relies on pnt still being the last one appended.
                        try {
                            tin.deletePoint(pnt, ITINPoint.POINTSTATUS.DeletedByUser, false, cc);
                            tin.getTinPoints().remove(tin.getTinPoints().size() - 1);
                        } catch (Exception exception) {
                            sb.setLength(0);
                            sb.append("Point ").append(key.getDssFileName()).append(" was added in and cannot now be deleted. This is unexpected.");
                            logger.log(Level.SEVERE, sb.toString(), exception);
                            if (errors != null) {
                                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                            }
                            retval = false;
                        }
                    }
                }
                if (!retval) {
                    return retval;
                }
                logger.log(Level.FINER, "\t\tAll undefined hyetograph locations succeeded for this date block.");
            }

            //now copy in the values
            if (!retval) {
                return retval;
            }
            // Every output hyetograph gets a key for each remaining layer date, since each layer
            // map holds an entry for every input key. inputHyetographs keep their own values.
            outputHyetographs.clear();
            for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : inputHyetographs.entrySet()) {
                outputHyetographs.put(hyet.getKey(), new IncrementalHyetograph(hyet.getValue()._name, hyet.getValue()._pnt.getLon(), hyet.getValue()._pnt.getLat(), new TreeMap<Date, Double>()));
            }
            for (Map.Entry<Date, Map<DssDataObject, Double>> dateRef : dateRefMap.entrySet()) {
                for (Map.Entry<DssDataObject, Double> nameValuePair : dateRef.getValue().entrySet()) {
                    IncrementalHyetograph outputHyetograph = outputHyetographs.get(nameValuePair.getKey());
                    outputHyetograph._values.put(dateRef.getKey(), nameValuePair.getValue());
                }
            }
            return retval;
        } finally {
            logger.log(Level.OFF, "Adjusting Hyetographs to define missing ordinates finished.");
        }
    }

    /**
     * Computes a new pnt value based on other contig pnt values.
     */
    public static double computeMeasurementBasedOnContigs(ITINPoint pnt, ICoordinateConversion cc) {
        // Each contig is weighted by inverse distance. Its weight is the sum of the other contigs'
        // squared distances, divided by (n - 1) times the sum of all squared distances, so the
        // nearest contig gets the largest share. When contigCount() equals the contig list size,
        // the weights add up to 1. Example: two contigs at squared distances 1 and 3 give a total
        // of 4 and weights 3/4 and 1/4, so z values 10 and 20 give 12.5. With exactly one contig
        // its z is returned as is; with no contigs the result is 0.0.
        if (pnt.getContigs().size() == 1) {
            return pnt.getContigs().get(0).getZ();
        }
        double denominator = 0.0;
        IXYPoint pntXy = pnt.getXY(cc);
        for (ITINPoint pnta : pnt.getContigs()) {
            IXYPoint pntaXy = pnta.getXY(cc);
            //standard planar distances
            denominator += (pntaXy.getX() - pntXy.getX()) * (pntaXy.getX() - pntXy.getX()) + (pntaXy.getY() - pntXy.getY()) * (pntaXy.getY() - pntXy.getY());
        }
        // Scaling by n - 1 normalises the weights. Each squared distance appears in n - 1
        // numerators, so the numerators add up to (n - 1) times this sum.
        denominator *= (pnt.contigCount() - 1);
        double value = 0.0;
        for (int i = 0; i < pnt.getContigs().size(); ++i) {
            ITINPoint pnta = pnt.getContigs().get(i);
            pnta.getXY(cc);
            double numerator = 0.0;
            //find product of distances for the inverse weighting (technically weight includes the other z value (pntaZ)) 
            for (int j = 0; j < pnt.getContigs().size(); ++j) {
                if (i == j) {
                    continue;
                }
                ITINPoint pntb = pnt.getContigs().get(j);
                IXYPoint pntbXy = pntb.getXY(cc);
                numerator += (pntXy.getX() - pntbXy.getX()) * (pntXy.getX() - pntbXy.getX()) + (pntXy.getY() - pntbXy.getY()) * (pntXy.getY() - pntbXy.getY());
            }
            value += pnta.getZ() * numerator / denominator;
        }
        return value;
    }

    /**
     * Correlates the input hyetographs to the the corresponding output
     * hyetographs by dates. In the case of a one-to-many correlation the input
     * hyetograph data is distributed in an even fashion across the date ranges
     * represented by the output hyetographs. No output hyetographs may be used
     * more than once (NOTE: hyetographs with all NaN are excluded from output).
     * All output hyetographs are assumed to be filled with Double.NaN values.
     *
     * Post condition: inputHyetographs transferred to outputHyetographs.
     *
     * @param inputHyetographs Precondition: populated. No nulls allowed.
     * @param outputHyetographs Precondition: populated. Caution: will be
     * modified. All values are assumed to be Double.NaN. No nulls allowed.
     */
    public static boolean correlateHyetographs(Map<DssDataObject, IncrementalHyetograph> inputHyetographs, Map<DssDataObject, IncrementalHyetograph> outputHyetographs, Logger logger, List<ErrorMessage> errors) {
        boolean retval = true;
        StringBuilder sb = new StringBuilder();

        try {
            //now transfer the time series data
            //Each date range ends at each output element.
            for (Map.Entry<DssDataObject, IncrementalHyetograph> outputHyetograph : outputHyetographs.entrySet()) {
                // Every output key must exist in inputHyetographs, since the lookup result is
                // dereferenced.
                IncrementalHyetograph inputHyetograph = inputHyetographs.get(outputHyetograph.getKey());
                Date lastDate = null;
                for (Map.Entry<Date, Double> inputOrdinal : inputHyetograph._values.entrySet()) {
                    NavigableMap<Date, Double> outputOrdinals;
                    if (lastDate == null) {
                        // Each input ordinal covers the output dates after the previous input
                        // date, up to and including its own. The first ordinal takes everything up
                        // to its date.
                        outputOrdinals = outputHyetograph.getValue()._values.headMap(inputOrdinal.getKey(), true);
                    } else {
                        outputOrdinals = outputHyetograph.getValue()._values.subMap(lastDate, false, inputOrdinal.getKey(), true);
                    }
                    //an empty range means the target dates don't exist in the output hyetograph.
                    if (outputOrdinals.size() != 0) {
                        // A single output ordinate in the range is left unchanged. Changes made
                        // through the headMap and subMap views write into the output hyetograph's
                        // own map.
                        if (outputOrdinals.size() == 1) {
                            assert (outputOrdinals.firstEntry().getValue() == inputOrdinal.getValue() || Double.isNaN(inputOrdinal.getValue())) : "check this";
                        } else {
                            //more than one output ordinate for the given date range.
                            distributeValueToSet(outputOrdinals, inputOrdinal.getValue());
                        }
                    }
                    lastDate = inputOrdinal.getKey();
                }
            }
        } finally {
            logger.log(Level.OFF, "Correlating Hyetographs to define missing ordinates finished.");
        }
        return retval;
    }

    /**
     * Ratios the hyetographs based on a theoretical amount of 100% time
     * coverage. We use this for hyetographs where there is only one measurement
     * at the end of the day.
     *
     * For every interval between hyetograph points, every output hyetograph
     * ordinate is considered 1/outputHyetographVals.size() percent of the
     * total.
     *
     * @param outputHyetographs precondition: populated map of hyetographs. All
     * values are 1. post-condition: transformed hyetographs.
     */
    public static boolean ratioHyetographs(Map<DssDataObject, IncrementalHyetograph> outputHyetographs, Logger logger, List<ErrorMessage> errors) {
        boolean retval = true;
        StringBuilder sb = new StringBuilder();

        try {
            //Each date range ends at each output element.
            for (Map.Entry<DssDataObject, IncrementalHyetograph> outputHyetograph : outputHyetographs.entrySet()) {
                // With every value at 1 the sum is the ordinate count, so each value becomes 1/n;
                // four ordinates give 0.25 each.
                distributeValueToSet(outputHyetograph.getValue()._values, 1.0);
            }
        } finally {
            logger.log(Level.OFF, "ratioing Hyetographs finished.");
        }
        return retval;
    }

    /**
     * Method distributes or ratios a single data point value among a map of
     * hyetograph values.
     *
     * @param outputOrdinals The existing hyetograph values. If the original
     * value is valid then these will be transformed. No values are disturbed on
     * Invalid original value. If these are all 0 prior to distribution then the
     * value is distributed among all members. If the original value is 0, then
     * all members are set to 0. May not contain nulls.
     * @param origValue The value that needs to be distributed among the
     * subranges of outputHyetographVals Post condition: evenly (or ratio)
     * distributed
     */
    public static void distributeValueToSet(NavigableMap<Date, Double> outputOrdinals, double origValue) {
        if (Double.isNaN(origValue)) {
            //lack of information method. Leave as Double.NaN.
            return;
        }
        // A zero total sets every member to 0 whatever its current value.
        if (origValue == 0.0) {
            for (Map.Entry<Date, Double> entry : outputOrdinals.entrySet()) {
                entry.setValue(origValue);
            }
            return;
        }
        // Proportional split: each ordinate keeps its share of the current sum. Example: values 1
        // and 3 with origValue 8 become 2 and 6.
        double denominator = 0.0;
        for (Double value : outputOrdinals.values()) {
            denominator += value;
        }

        // An all-zero set is split evenly; 9 over three ordinates gives 3 each. setValue writes
        // through to the map passed in.
        if (denominator == 0) {
            double ratio = origValue / (outputOrdinals.size());
            for (Map.Entry<Date, Double> entry : outputOrdinals.entrySet()) {
                entry.setValue(ratio);
            }
        } else {
            for (Map.Entry<Date, Double> entry : outputOrdinals.entrySet()) {
                entry.setValue(origValue * entry.getValue() / denominator);
            }
        }
    }

    /**
     * Creates TINs for each incremental time period. Assumes the input
     * hyetographs represent mass curves (incremental).
     *
     * Each resultant image is either saved locally or to dss.
     *
     * @param imageTimes time frame of the aggregate image, used in the titles
     * of the sub-images.
     * @param aggregateGrid The master grid with the correct extents/point count.
     * It is not modified.
     * @param massCurves with no or -1 invalid values, must be mass curve and
     * not incremental.
     * @param imageSaveInfo Required, can be string signifying a local file
     * pattern for file save or DssDataObject signifying the location to store
     * the data in dss.
     * @param cancelTask Optional task for canceling.
     * @return true on valid success.
     */
    public static boolean createIncrementalTINSurfaces(DateRange imageTimes, ITINGrid aggregateGrid, ICoordinateConversion cc, Map<DssDataObject, IncrementalHyetograph> massCurves, Object imageSaveInfo, Logger logger, List<ErrorMessage> errors, AtomicBoolean cancelTask) {
        boolean retval = true;
        StringBuilder sb = new StringBuilder();
        DateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");

        //Add each date time as a key of the date reference map.
        try {
            TreeMap<Date, Map<DssDataObject, Double>> dateRefMap = new TreeMap<>();
            for (IncrementalHyetograph hyet : massCurves.values()) {
                for (Date d : hyet._values.keySet()) {
                    if (!dateRefMap.containsKey(d)) {
                        dateRefMap.put(d, new HashMap<DssDataObject, Double>());
                    }
                }
            }

            // Consecutive union dates are differenced per hyetograph, giving the increment ending
            // at each date; the first date gets no entries. A hyetograph lacking either date
            // unboxes a null, which is reported and clears retval while the other hyetographs
            // continue.
            Date lastDate = null;
            //scan through the map and attempt to convert to incremental hyetographs.
            for (Map.Entry<Date, Map<DssDataObject, Double>> dateRef : dateRefMap.entrySet()) {
                if (lastDate == null) {
                    lastDate = dateRef.getKey();
                    continue;
                }
                for (Map.Entry<DssDataObject, IncrementalHyetograph> hyet : massCurves.entrySet()) {
                    try {
                        dateRef.getValue().put(hyet.getKey(), hyet.getValue()._values.get(dateRef.getKey()) - hyet.getValue()._values.get(lastDate));
                    } catch (Exception e) {
                        sb.setLength(0);
                        sb.append("Error with output final hyetographs. The hyetograph ").append(hyet.getKey().getDssPath()).append(" is having an issue when working with dates ").append(sdf.format(lastDate)).append(" and ").append(sdf.format(dateRef.getKey()));
                        logger.log(Level.SEVERE, sb.toString());
                        if (errors != null) {
                            errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        }
                        retval = false;
                    }
                }
                lastDate = dateRef.getKey();
            }

            Map<DssDataObject, ITINPoint> pntArrayMap = new HashMap<>();

            //We now have the adjusted mass curve data.
            Date d1 = dateRefMap.firstEntry().getKey();
            // The second date's layer defines the incremental TIN points. At least two dates are
            // required, otherwise this entry is null and the outer catch reports an unexpected
            // error.
            Map.Entry<Date, Map<DssDataObject, Double>> firstRelevantLayer = dateRefMap.higherEntry(dateRefMap.firstEntry().getKey());
            Date d2 = firstRelevantLayer.getKey();

            logger.log(Level.INFO, "Creating incremental TIN... ");

            ArrayList<ITINPoint> pnts = new ArrayList<>();
            for (Map.Entry<DssDataObject, Double> massCurve : firstRelevantLayer.getValue().entrySet()) {
                DssDataObject key = massCurve.getKey();
                IncrementalHyetograph ihyet = massCurves.get(key);
                ITINPoint pnt = new TINPoint(ihyet._pnt.getLon(), ihyet._pnt.getLat(), firstRelevantLayer.getValue().get(key), (short) 0, key.getDssPath());
                pnts.add(pnt);
                // The points are kept by key so later layers only change their z. The triangles
                // found below are reused for every layer.
                pntArrayMap.put(key, pnt);
            }
            ITINGrid incrementalGrid = new TINGrid(pnts);
            try {
                if (cancelTask != null && cancelTask.get()) {
                    return true;
                }

                incrementalGrid.triangulate(false, cc);
            } catch (Exception exception) {
                sb.setLength(0);
                sb.append("An unexpected error occurred while triangulating the incremental TIN");
                logger.log(Level.SEVERE, sb.toString(), exception);
                // A triangulation failure clears retval, but the images are still produced.
                retval = false;
            }

            //now attach z to grid
            ITINGrid adjustedGrid;

            // Index i refers to the same point in aggregateGrid, adjustedGrid and the triangle
            // array, so the clone must keep point order.
            adjustedGrid = aggregateGrid.clone(null, true, true, false, cc);
            Triangle[] aggregatedGridPointTrianglesInIncrementalGrid = incrementalGrid.getTriangleForPoints(aggregateGrid.getTinPoints(), cc);
            boolean deletedSomePoints = false;
            for (int i = 0; i < aggregatedGridPointTrianglesInIncrementalGrid.length; ++i) {
                if (aggregatedGridPointTrianglesInIncrementalGrid[i] == null) {
                    deletedSomePoints = true;
                    // Aggregate points outside the incremental TIN are dropped as OutOfBounds.
                    // Only an ungridded grid is retriangulated afterwards.
                    adjustedGrid.deletePoint(adjustedGrid.getTinPoints().get(i), ITINPoint.POINTSTATUS.OutOfBounds, false, cc);
                }
            }
            //if there are some "out of bounds" , then we have to re-triangulate....
            if (deletedSomePoints && adjustedGrid.getTINMetaData().getGridType() == ITINGrid.GridType.UnGridded) {
                adjustedGrid.triangulate(false, cc);
            }

            for (Map.Entry<Date, Map<DssDataObject, Double>> dateLayer : dateRefMap.entrySet()) {
                if (cancelTask != null && cancelTask.get()) {
                    return true;
                }
                // The first date only opens the first period.
                if (dateLayer.getKey().equals(dateRefMap.firstEntry().getKey())) {
                    d1 = dateLayer.getKey();
                    continue;
                }
                d2 = dateLayer.getKey();

                for (Map.Entry<DssDataObject, Double> massCurve : dateLayer.getValue().entrySet()) {
                    DssDataObject key = massCurve.getKey();
                    IncrementalHyetograph ihyet = massCurves.get(key);
                    ITINPoint pnt = pntArrayMap.get(key);
                    pnt.setZ(dateLayer.getValue().get(key));
                }

                sb.setLength(0);
                // imageTimes is dereferenced here, so it must not be null.
                sb.append(sdf.format(d1)).append(" to ").append(sdf.format(d2)).append(" subimage of aggregate ").append(sdf.format(imageTimes.getStartDate())).append(" to ").append(sdf.format(imageTimes.getEndDate()));
                adjustedGrid.getTINMetaData().setTitle(sb.toString());
                adjustedGrid.getTINMetaData().setDataOrigin("MPVT_M02");
                adjustedGrid.computeHullExtent(true, false);
                adjustedGrid.getTINMetaData().updateMetaDataFromGrid(adjustedGrid);
                //after setting the meta data, because those values are lost, we reset the time.
                adjustedGrid.getTINMetaData().setImageBegTime(d1);
                adjustedGrid.getTINMetaData().setImageEndTime(d2);
                if (adjustedGrid.getTINMetaData() instanceof TINDataFileHeaderV3) {
                    ((TINDataFileHeaderV3) adjustedGrid.getTINMetaData()).setForceDoubleOnStore(true);
                }

                //Now we do a correction on the original grid using the corresponding positional data from the incremental grid.
                //this is done for each enclosing triangle.
                for (int i = 0; i < aggregatedGridPointTrianglesInIncrementalGrid.length; ++i) {
                    if (aggregatedGridPointTrianglesInIncrementalGrid[i] == null) {
                        continue;
                    }
                    //get the pt from the original aggregatega grid that we are adjusting.
                    ITINPoint pMe = aggregateGrid.getTinPoints().get(i);
                    //get the value within the triangle that the point falls
                    double val = aggregatedGridPointTrianglesInIncrementalGrid[i].calculateZValue(pMe, cc);
                    //multiple by the aggregate measurement at the given point.
                    val *= pMe.getZ();
                    //store resultant values for saver.                    
                    adjustedGrid.getTinPoints().get(i).setZ(val);
                }

                if (cancelTask != null && cancelTask.get()) {
                    return true;
                }
                // Any other imageSaveInfo type computes the image without saving it.
                if (imageSaveInfo instanceof String) {
                    File f = new File(imageSaveInfo.toString());
                    // The file name comes from the pattern and the period's end date d2.
                    String filename = FileHelper.getFileNameFromPatternAndDate(f.getAbsolutePath(), d2);
                    try {
                        logger.log(Level.INFO, "Saving file " + filename);
                        TINFactory.writeTINObject(adjustedGrid, filename);
                    } catch (Exception exception) {
                        sb.setLength(0);
                        sb.append("Error while attempting file save on ").append(filename);
                        logger.log(Level.SEVERE, sb.toString(), exception);
                        if (errors != null) {
                            errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        }
                        retval = false;
                    }
                } else if (imageSaveInfo instanceof DssDataObject) {
                    DssDataObject obj = (DssDataObject) imageSaveInfo;
                    String newPath = DssDataObject.createDssPathForDates(obj.getDssPath(), d1, d2);
                    DssDataObject dsso = new DssDataObject(obj.getDssFileName(), newPath);
                    try {
                        logger.log(Level.INFO, "Saving dss path " + dsso.toString());
                        TINFactory.writeTINObject(adjustedGrid, dsso);
                    } catch (Exception exception) {
                        sb.setLength(0);
                        sb.append("Error while attempting dss path save on ").append(dsso);
                        logger.log(Level.SEVERE, sb.toString(), exception);
                        if (errors != null) {
                            errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
                        }
                        retval = false;
                    }
                }
                // The next sub-image starts where this one ended.
                d1 = d2;
            }
        } catch (Exception ex) {
            sb.setLength(0);
            sb.append("Unexpected error occurred.");
            logger.log(Level.SEVERE, sb.toString(), ex);
            if (errors != null) {
                errors.add(new ErrorMessage(Level.SEVERE, sb.toString()));
            }
            retval = false;
        } finally {
            logger.log(Level.OFF, "Adjusting Hyetographs to define missing ordinates finished.");
        }

        return retval;
    }
}
