/*
 * Worker that repeatedly takes storm-center computation points from the controller, tries a sweep
 * of storm orientations at each point, and reports the orientation, volume and storm size that
 * gave the largest volume. Each task builds its own StormAnalysis, elliptical grid and editor once
 * and reuses them for every point and angle. The DAD curves and optimal angle passed in are reused
 * across points, unless the options ask for per-center curves or none were supplied. In either of
 * those cases both are recomputed and kept in the fields. The latch is counted down when run ends,
 * whether the loop finishes or throws.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.primitives.EllipticalGrid;
import org.gartarex.mpvtbase.tin.spatialUtil.BasinComps;
import org.gartarex.mpvtutil.conversion.Degrees;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

public class StormAnalysisPatternTask implements Runnable {
    private final int _cpuId;
    /**
     * Replaced whenever curves are recomputed, so later points reuse the most recently computed
     * set unless the per-center option clears it again.
     */
    private TreeMap<Long, TreeMap<Double, Double>> _dadCurves;
    private final ICoordinateConversion _cc;
    private final StormAnalysisOptions _stormAnalysisOptions;
    /**
     * Kept in the form Degrees.AzimuthToCC produces; it is the reference angle that each tried
     * angle is compared with, and it is overwritten together with the DAD curves.
     */
    private double _optimalStormAngleCC;
    private final IStormController _stormController;
    /**
     * Counted down only in the finally block, so a caller waiting on it is released even when this
     * task fails.
     */
    private final CountDownLatch _threadLatch;
    private final Logger _logger;
    
    public StormAnalysisPatternTask(int cpuId, CountDownLatch threadLatch, TreeMap<Long, TreeMap<Double, Double>> dadCurves, double optimalStormAngleCC, 
            ICoordinateConversion cc, StormAnalysisOptions stormAnalysisOptions, IStormController stormController, Logger logger) {
        _cpuId = cpuId;
        _threadLatch = threadLatch;
        _dadCurves = dadCurves;
        _optimalStormAngleCC = optimalStormAngleCC;
        _cc = cc;
        _stormAnalysisOptions = stormAnalysisOptions;
        _stormController = stormController;
        // Falls back to a logger named after this class when none is supplied.
        _logger = (logger == null ? Logger.getLogger(this.getClass().getName()) : logger);
    }    
    
    @Override
    public void run() {
        try {
            // Null on the first request; after that, the point just finished is handed back to the
            // controller with each new request.
            StormAnalysisPatternTaskInfo sapti = null;
            double[] baseIncrementalPrecipValues = null;

            // These scratch structures are created once and passed to both the storm-size and the
            // volume calculations for every angle.
            BasinComps basinComps = new BasinComps();
            Map<Integer, Integer> polygonTrianglePntIdxXref = new HashMap<>();

            StormAnalysis stormAnalysis = new StormAnalysis(_stormAnalysisOptions.getShapefile(), null, 
                    true, _cc, false, true);
            // Built once per task; every angle resets the editor against this grid before moving
            // the storm onto it.
            EllipticalGrid tinGrid = stormAnalysis.getEllipticalSkeletonGrid(72, false);
            TinEditor tinEditor = new TinEditor(tinGrid);

            // The loop ends only when the controller returns null.
            while ((sapti = _stormController.getComputationPoint(_stormAnalysisOptions, sapti)) != null) {
                IXYPoint stormCenter = sapti._pnt;

                if (_stormAnalysisOptions.getDadCurveOption() == StormAnalysisOptions.PositionOption.stormCenterPosition) {
                    //
                    // The DAD curves vary by location, so they are recomputed at this location.
                    //
                    _dadCurves = null;
                }

                // Also true for the first point when the constructor was given null curves; the
                // optimal angle is then derived for the same center as the curves.
                if (_dadCurves == null) {
                    ILatLonPoint stormCenterLL = stormCenter.getLatLon(_cc);
                    _dadCurves = stormAnalysis.computeRawDADCurvesForPoint(stormCenterLL);
                    _logger.log(Level.INFO, "D-A-D curve location, optimal angle location, 1 to 6 hour hyetograph ratio: " + stormCenter.toString());
                    _logger.log(Level.INFO, "Raw D-A-D curves: " + _dadCurves.toString());
                    // Only the smoothed curves are kept, so later points never see the raw set.
                    _dadCurves = stormAnalysis.smoothRawDADCurves(_dadCurves, true);
                    _logger.log(Level.INFO, "Smoothed D-A-D curves: " + _dadCurves.toString());
                    _optimalStormAngleCC = Degrees.AzimuthToCC(stormAnalysis.getOptimalStormAngleAzimuthForLocation(stormCenterLL));
                    _logger.log(Level.INFO, "Optimal storm angle: " + Degrees.CCToAzimuth(_optimalStormAngleCC));
                }

                // NaN means no angle has been tried yet; if _angleCount is zero or less, the loop
                // never runs and the volume and size reported are NaN.
                double savedVolume = Double.NaN;
                double savedAngleCC = Double.NaN;
                double savedStormSize = Double.NaN;

                for (int aInc = 0; aInc < sapti._angleCount; aInc++) {
                    // Angles step from the start azimuth by the increment, e.g. start 0, increment
                    // 15 and count 24 give azimuths 0, 15, up to 345; each is converted before
                    // use.
                    double angleCC = Degrees.AzimuthToCC(sapti._angleStartAzimuth + (aInc * sapti._angleInc));
                    Point2D p2d = new Point2D.Double(sapti._pnt.getX(), sapti._pnt.getY());
                    // Must precede moveEllipticalStorm, because the size and volume calculations
                    // below read tinGrid after the storm has been moved for this angle.
                    tinEditor.resetTxn(tinGrid);
                    stormAnalysis.moveEllipticalStorm(p2d, angleCC, tinEditor);
                    double stormSize;
                    // The explicit option uses one fixed area for every angle; otherwise the area
                    // is searched per angle against the optimal angle.
                    if (_stormAnalysisOptions.getStormSizeOption() == StormAnalysisOptions.PositionOption.explicit) {
                        stormSize = _stormAnalysisOptions.getStormSizeArea();
                    }
                    else {
                        stormSize = stormAnalysis.getOptimalStormAreaForBasinFileAndTINLocation(_dadCurves, tinGrid, 
                                Degrees.CCToAzimuth(_optimalStormAngleCC), Degrees.CCToAzimuth(angleCC), _stormAnalysisOptions.getStormSizeTimeIntervalsToUse(),
                                _stormAnalysisOptions.isStormSizeForceEntireCurve(),
                                false,
                                false, null, null, 
                                basinComps, polygonTrianglePntIdxXref);
                    }
                    baseIncrementalPrecipValues = stormAnalysis.getBaseIncrementalDepthCurveForAreaAndLocation(_dadCurves, stormSize, false);
                    // Takes both azimuths and the storm size; the ratio feeds the volume
                    // calculation below.
                    double angleReductionRatio = stormAnalysis.computeStormReduction(
                            Degrees.CCToAzimuth(_optimalStormAngleCC),
                            Degrees.CCToAzimuth(angleCC), 
                            stormSize);
                    double totalStormVolume = stormAnalysis.computeStormVolumeForNomographArea(baseIncrementalPrecipValues, 
                            stormSize, 
                            angleReductionRatio, 
                            tinGrid, 
                            basinComps, 
                            polygonTrianglePntIdxXref, 
                            false,
                            _stormAnalysisOptions.getStormSizeTimeIntervalsToUse(),
                            null);

                    // Strict comparison keeps the first angle on ties, e.g. volumes 10, 12, 12
                    // keep the second angle; a NaN first result is replaced by the next angle's
                    // result.
                    if (Double.isNaN(savedVolume) || savedVolume < totalStormVolume) {
                        //
                        // Save the angleCC and stormSize for the largest storm volume found.
                        //
                        savedVolume = totalStormVolume;
                        savedAngleCC = angleCC;
                        savedStormSize = stormSize;
                    }
                }

                // The best angle goes back as an azimuth.
                _stormController.setComputationPointResults(sapti, Degrees.CCToAzimuth(savedAngleCC), savedVolume, savedStormSize);
            }
        }
        catch (Exception exception) {
            // Any exception ends this worker's loop after logging its id; the finally block still
            // releases the latch.
            _logger.log(Level.SEVERE, "Storm analysis pattern task " + _cpuId + " failed", exception);
            return;
        }
        finally {
            _threadLatch.countDown();
        }
   }    
}
