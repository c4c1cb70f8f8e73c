/*
 * Holds the outcome of one storm-size trial: area in square miles, storm volume, and optionally
 * the angle reduction ratio and per-isohyet precipitation totals. The two static helpers convert
 * between maps of these records and plain area-to-volume maps, so a curve can be built from
 * results or results from a curve.
 */
package org.gartarex.mpvtstorms.hmr52;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.gartarex.mpvtstorms.hmr52.io.TinEllipseMetaDataV1;

public class StormSizeOptimizationResults {
    private double _areaSqMi;
    
    private Map<TinEllipseMetaDataV1.Isohyet, Double> _totalPrecipResultsWithAngleAndNomographAdjustments;
    
    private double _angleReductionRatio;
     
    private double _stormVolume;

    public StormSizeOptimizationResults(double areaSqMi, 
            Map<TinEllipseMetaDataV1.Isohyet, Double> totalPrecipResultsWithAngleAndNomographAdjustments, 
            double angleReductionRatio,
            double stormVolume) {
        this._areaSqMi = areaSqMi;
        this._totalPrecipResultsWithAngleAndNomographAdjustments = totalPrecipResultsWithAngleAndNomographAdjustments;
        this._angleReductionRatio = angleReductionRatio;
        this._stormVolume = stormVolume;
    }
    
    /**
     * For results with only area and volume; the ratio is NaN and the precipitation map null, so
     * callers must check these before use.
     */
    public StormSizeOptimizationResults(double areaSqMi, double stormVolume) {
        this(areaSqMi, null, Double.NaN, stormVolume);
    }
    
    /**
     * Keys the curve by each result's area and ignores the input keys; results with the same area
     * collapse to the last one iterated, and the TreeMap orders areas ascending.
     */
    public static SortedMap<Double, Double> getAreaDepthCurve(Map<? extends Number, ? extends StormSizeOptimizationResults> input) {
        SortedMap<Double, Double> out = new TreeMap<>();
        
        for (Map.Entry<? extends Number, ? extends StormSizeOptimizationResults> entry : input.entrySet()) {
            out.put(entry.getValue().getAreaSqMi(), entry.getValue().getStormVolume());
        }
        
        return out;
    }
    
    /**
     * Each input key is taken as the area and each value as the volume, e.g. {100 -> 2.5} becomes
     * {100.0 -> result with area 100.0 and volume 2.5}; keys equal as doubles overwrite each
     * other.
     */
    public static TreeMap<Double, StormSizeOptimizationResults> getStormSizeOptimizationResults(Map<? extends Number, ? extends Number> input) {
        TreeMap<Double, StormSizeOptimizationResults> out = new TreeMap<>();
        
        for (Map.Entry<? extends Number, ? extends Number> entry : input.entrySet()) {
            out.put(entry.getKey().doubleValue(), 
                    new StormSizeOptimizationResults(entry.getKey().doubleValue(), 
                            entry.getValue().doubleValue()));
        }
        
        return out;
    }

    public double getAreaSqMi() {
        return _areaSqMi;
    }

    public void setAreaSqMi(double areaSqMi) {
        this._areaSqMi = areaSqMi;
    }

    /**
     * Returns the stored map itself, so changes made to it change this result.
     */
    public Map<TinEllipseMetaDataV1.Isohyet, Double> getTotalPrecipResults() {
        return _totalPrecipResultsWithAngleAndNomographAdjustments;
    }

    /**
     * Stores the map as the precipitation totals read back by getTotalPrecipResults.
     */
    public void setTotalPrecipResults(Map<TinEllipseMetaDataV1.Isohyet, Double> baseIncrementalPrecipValues) {
        this._totalPrecipResultsWithAngleAndNomographAdjustments = baseIncrementalPrecipValues;
    }

    public double getAngleReductionRatio() {
        return _angleReductionRatio;
    }

    public void setAngleReductionRatio(double angleReductionRatio) {
        this._angleReductionRatio = angleReductionRatio;
    }

    public double getStormVolume() {
        return _stormVolume;
    }

    public void setStormVolume(double stormVolume) {
        this._stormVolume = stormVolume;
    }

}
