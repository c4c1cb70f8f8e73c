/*
 * Calibrates a radar TIN against gage values in three passes. It samples the radar at every active
 * rain point, builds a TIN of rain minus radar on the rain points, then samples that difference at
 * every radar point and adds it, clamped, to a copy of the radar. All sampling goes through
 * valuesAt, which returns one value per input point in input order, so the rain loop, the gage
 * lists and the radar copy can be matched by index. computeStatistics must run after calibrate;
 * until it does, printStatistics shows NaN.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.util.MathUtil;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Calibrates a radar image against a rain (ground truth, gage) image.
 * <p>
 * At each active rain point the radar image is interpolated, and the difference rain - radar
 * forms the difference TIN (the rain TIN's points and triangles; rain points where the radar has
 * no value are marked missing). The difference TIN is then interpolated at every radar point and
 * added to the radar value. The correction of a point is limited so that the calibrated value
 * stays within [radar / maxAdjustmentRatio, radar * maxAdjustmentRatio] for a positive radar
 * value, and no value goes below zero. Radar points outside the difference TIN (the ground truth
 * envelope) are either set to missing or left unchanged.
 */
public class CalRad {

    /**
     * The calibrated radar TIN (same points in the same order as the radar TIN), the difference
     * TIN, and the gage values the statistics are computed from.
     */
    public static class CalRadResults {

        /**
         * Set only by calibrate; computeStatistics reads it, so it must be set before that call.
         */
        public ITINGrid _adjustedTin;
        public ITINGrid _deltaTin;
        /**
         * The rain points used as gages, and at each: rain, radar before and after calibration.
         */
        final List<ITINPoint> _gagePoints = new ArrayList<ITINPoint>();
        final List<Double> _rainValues = new ArrayList<Double>();
        final List<Double> _radarValues = new ArrayList<Double>();
        /**
         * Null until computeStatistics runs; printStatistics then prints NaN in the calibrated
         * column.
         */
        double[] _adjustedValues = null;
        String _zUnits;
        /**
         * Statistics, filled by computeStatistics: index 0 before calibration, 1 after.
         */
        int _count = 0;
        double _meanRain = Double.NaN;
        final double[] _meanRadar = {Double.NaN, Double.NaN};
        final double[] _meanDifference = {Double.NaN, Double.NaN};
        final double[] _meanAbsoluteDifference = {Double.NaN, Double.NaN};
        final double[] _rmsDifference = {Double.NaN, Double.NaN};
        final double[] _biasRatio = {Double.NaN, Double.NaN};
        final double[] _correlation = {Double.NaN, Double.NaN};

        /**
         * Interpolates the calibrated TIN at the gages and computes, before and after calibration,
         * the mean radar value, the mean, mean absolute and root mean square rain - radar
         * difference, the bias ratio (total rain / total radar) and the correlation.
         */
        public void computeStatistics() throws Exception {
            _adjustedValues = valuesAt(_adjustedTin, _gagePoints);
            _count = 0;
            double sumRain = 0;
            double[] sumRad = new double[2];
            double[] sumDiff = new double[2], sumAbs = new double[2], sumSq = new double[2];
            // the compared values, for the correlations
            List<Double> rainKept = new ArrayList<Double>();
            List<List<Double>> radarKept = List.of(new ArrayList<Double>(), new ArrayList<Double>());
            for (int i = 0; i < _gagePoints.size(); i++) {
                double g = _rainValues.get(i);
                double[] r = {_radarValues.get(i), _adjustedValues[i]};
                // A gage counts only when rain, uncalibrated and calibrated values all exist, so
                // both columns are computed over the same gages and compare directly.
                if (Double.isNaN(g) || Double.isNaN(r[0]) || Double.isNaN(r[1])) {
                    continue;
                }
                _count++;
                sumRain += g;
                rainKept.add(g);
                for (int k = 0; k < 2; k++) {
                    // Example: rain 2 and 4 against radar 1 and 3 give differences 1 and 1, so
                    // mean difference 1, mean absolute 1, RMS 1 and bias ratio 6 / 4 = 1.5.
                    double d = g - r[k];
                    sumRad[k] += r[k];
                    radarKept.get(k).add(r[k]);
                    sumDiff[k] += d;
                    sumAbs[k] += Math.abs(d);
                    sumSq[k] += d * d;
                }
            }
            // With no usable gage every statistic stays NaN and _count stays 0.
            if (_count == 0) {
                return;
            }
            _meanRain = sumRain / _count;
            for (int k = 0; k < 2; k++) {
                _meanRadar[k] = sumRad[k] / _count;
                _meanDifference[k] = sumDiff[k] / _count;
                _meanAbsoluteDifference[k] = sumAbs[k] / _count;
                _rmsDifference[k] = Math.sqrt(sumSq[k] / _count);
                // A radar total of zero would divide by zero, so the ratio is left NaN.
                _biasRatio[k] = sumRad[k] == 0 ? Double.NaN : sumRain / sumRad[k];
                _correlation[k] = MathUtil.computeCorrelationCoeff(rainKept, radarKept.get(k));
            }
        }

        /**
         * Writes the statistics table, then one line per gage. computeStatistics must run first.
         */
        public void printStatistics(PrintStream ps) {
            ps.println("Radar calibration statistics");
            ps.println("Units: " + _zUnits);
            ps.println("Gages compared: " + _count);
            // Locale.US keeps the decimal point a period whatever the default locale is.
            ps.println(String.format(Locale.US, "Mean rain (ground truth): %.4f", _meanRain));
            ps.println(String.format(Locale.US, "%-34s%14s%14s", "", "Uncalibrated", "Calibrated"));
            printRow(ps, "Mean radar", _meanRadar);
            printRow(ps, "Mean difference (rain - radar)", _meanDifference);
            printRow(ps, "Mean absolute difference", _meanAbsoluteDifference);
            printRow(ps, "RMS difference", _rmsDifference);
            printRow(ps, "Bias ratio (rain / radar)", _biasRatio);
            printRow(ps, "Correlation", _correlation);
            ps.println();
            ps.println(String.format(Locale.US, "%12s%12s%14s%14s%14s", "Lon", "Lat", "Rain", "Radar", "Calibrated"));
            for (int i = 0; i < _gagePoints.size(); i++) {
                ps.println(String.format(Locale.US, "%12.5f%12.5f%14.4f%14.4f%14.4f", _gagePoints.get(i).getLon(), _gagePoints.get(i).getLat(),
                        _rainValues.get(i), _radarValues.get(i), _adjustedValues == null ? Double.NaN : _adjustedValues[i]));
            }
            ps.flush();
        }

        private static void printRow(PrintStream ps, String label, double[] v) {
            ps.println(String.format(Locale.US, "%-34s%14.4f%14.4f", label, v[0], v[1]));
        }
    }

    /**
     * @param rainTin ground truth image (gages)
     * @param radarTin uncalibrated radar image
     * @param outsideEnvelopeToMissing true sets radar points outside the rain TIN to missing,
     * false leaves them unchanged
     * @param maxAdjustmentRatio largest factor by which calibration may raise or lower a positive
     * radar value
     */
    public CalRadResults calibrate(ITINGrid rainTin, ITINGrid radarTin, boolean outsideEnvelopeToMissing, double maxAdjustmentRatio)
            throws Exception {
        CalRadResults results = new CalRadResults();
        ICoordinateConversion rainCc = rainTin.getTINMetaData().getStorageToLLConverter();
        ICoordinateConversion radarCc = radarTin.getTINMetaData().getStorageToLLConverter();
        results._zUnits = radarTin.getTINMetaData().getZUnits();
        UnitConversion.UNITS rainUnits = UnitConversion.UNITS.UnitsFromString(rainTin.getTINMetaData().getZUnits());
        UnitConversion.UNITS radarUnits = UnitConversion.UNITS.UnitsFromString(radarTin.getTINMetaData().getZUnits());

        // radar at the gages
        for (ITINPoint p : rainTin.getTinPoints()) {
            if (!p.isDeleted()) {
                results._gagePoints.add(p);
            }
        }
        // radarAtGages is in _gagePoints order, which is the rain TIN's order with deleted points
        // left out.
        double[] radarAtGages = valuesAt(radarTin, results._gagePoints);

        // difference TIN on the rain TIN's points
        ITINGrid deltaTin = rainTin.clone(null, true, true, false, rainCc);
        boolean statusChanged = false;
        // g advances only for non-deleted rain points, exactly as _gagePoints was filled, so it
        // stays in step with radarAtGages.
        int g = 0;
        for (int i = 0; i < rainTin.getTinPoints().size(); i++) {
            ITINPoint rainPoint = rainTin.getTinPoints().get(i);
            if (rainPoint.isDeleted()) {
                continue;
            }
            // Rain is converted to the radar's units first, so the difference and the later
            // correction are in radar units.
            double rain = UnitConversion.unitConvert(rainPoint.getZ(), rainUnits, radarUnits);
            double radar = radarAtGages[g++];
            results._rainValues.add(rain);
            results._radarValues.add(radar);
            ITINPoint deltaPoint = deltaTin.getTinPoints().get(i);
            // A rain point with no radar value cannot give a difference; it is marked missing
            // instead of carrying NaN into the triangles.
            if (Double.isNaN(radar)) {
                deltaPoint.setZ(Double.NaN);
                deltaPoint.deletePoint(ITINPoint.POINTSTATUS.Missing);
                statusChanged = true;
            } else {
                deltaPoint.setZ(rain - radar);
            }
        }
        // Contiguity and triangles are rebuilt only when some point changed status; otherwise the
        // cloned triangles are kept as they are.
        if (statusChanged) {
            deltaTin.makeContigs(rainCc);
            deltaTin.triangulate(false, rainCc);
        }
        deltaTin.setGridZUnits(radarUnits);
        deltaTin.getTINMetaData().setZUnits(radarTin.getTINMetaData().getZUnits());
        deltaTin.getTINMetaData().setDataTypeCode(ITINMetaData.DATATYPECODE.RadarRainfallDifferenceData);
        deltaTin.getTINMetaData().setTitle("Rain - radar difference");
        // Cleared so the difference TIN does not carry the rain TIN's storage object.
        deltaTin.getTINMetaData().setStorageObject(null);
        deltaTin.computeHullExtent(true, false);
        deltaTin.getTINMetaData().updateMetaDataFromGrid(deltaTin);
        results._deltaTin = deltaTin;

        // calibrated radar: same points in the same order as the radar TIN
        ITINGrid adjustedTin = radarTin.clone(null, true, true, false, radarCc);
        // deltaAtRadar is indexed like adjustedTin's points, deleted ones included.
        double[] deltaAtRadar = valuesAt(deltaTin, adjustedTin.getTinPoints());
        for (int i = 0; i < adjustedTin.getTinPoints().size(); i++) {
            ITINPoint p = adjustedTin.getTinPoints().get(i);
            if (p.isDeleted()) {
                continue;
            }
            // NaN means the radar point took no value from the difference TIN, which is how points
            // outside the gage envelope show up.
            if (Double.isNaN(deltaAtRadar[i])) {
                if (outsideEnvelopeToMissing) {
                    p.setZ(Double.NaN);
                    p.setPointStatus(ITINPoint.POINTSTATUS.Missing);
                }
                continue;
            }
            double radar = p.getZ();
            double adjusted = radar + deltaAtRadar[i];
            // Example with ratio 3: radar 2 with difference +10 gives 12, clamped to 2 * 3 = 6;
            // with difference -1.9 it gives 0.1, raised to 2 / 3, about 0.667. A radar value of
            // zero or below, or a ratio of zero or below, skips the clamp.
            if (radar > 0 && maxAdjustmentRatio > 0) {
                adjusted = Math.max(radar / maxAdjustmentRatio, Math.min(radar * maxAdjustmentRatio, adjusted));
            }
            // Whatever the clamp did, the stored value is never below zero.
            p.setZ(Math.max(0.0, adjusted));
        }
        adjustedTin.getTINMetaData().setDataTypeCode(ITINMetaData.DATATYPECODE.CalibratedRaderData);
        adjustedTin.computeHullExtent(true, false);
        adjustedTin.getTINMetaData().updateMetaDataFromGrid(adjustedTin);
        results._adjustedTin = adjustedTin;
        return results;
    }

    /**
     * The value of grid interpolated at each point, NaN where the point is outside the grid or
     * deleted.
     */
    static double[] valuesAt(ITINGrid grid, List<ITINPoint> points) throws Exception {
        // Probes are clones, so the caller's points keep their z and status.
        List<ITINPoint> probes = new ArrayList<ITINPoint>(points.size());
        // A capacity of n * 4 / 3 + 1 holds n entries under the default 0.75 load factor without
        // rehashing; for example, 300 points give 401.
        Map<ITINPoint, Integer> counts = new HashMap<ITINPoint, Integer>(points.size() * 4 / 3 + 1);
        for (ITINPoint p : points) {
            ITINPoint probe = p.clone();
            // z and count both start at zero because the result is read as the probe's z divided
            // by its count.
            probe.setZ(0.0);
            // Deleted points keep their status so they come back NaN; the others are made active
            // so they can take a value.
            if (!p.isDeleted()) {
                probe.setPointStatus(ITINPoint.POINTSTATUS.Active);
            }
            probes.add(probe);
            counts.put(probe, 0);
        }
        grid.projectTinPointsOntoThisGrid(probes, counts, ITINGrid.COINCIDENTPOINTACTION.Average,
                grid.getTINMetaData().getStorageToLLConverter());
        double[] values = new double[points.size()];
        for (int i = 0; i < probes.size(); i++) {
            int n = counts.get(probes.get(i));
            // Example: a probe whose z ends at 9 with count 3 yields 3; a count of 0 or a deleted
            // probe yields NaN.
            values[i] = (n > 0 && !probes.get(i).isDeleted()) ? probes.get(i).getZ() / n : Double.NaN;
        }
        return values;
    }
}
