/*
 * Builds the boundaries of an evenly spaced numeric scale for a data range, using a configured
 * min, max and interval where set and computing them where not. The array constructor reads a
 * scale from string parts and toString writes the same fields back in the same order, with '*'
 * marking an auto-computed field. getScale derives a rounded interval from the data span and the
 * requested level count, snaps the minimum down onto that grid and moves the maximum up to a grid
 * value at or above the data maximum, then lets any defined min, max or interval replace the
 * computed ones. Setters raise the shared changed flag only when a value really differs; inside
 * this class only setChanged clears it.
 */
package org.gartarex.mpvtgui.prefs.palette;

import java.math.BigDecimal;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of IScaleDefinition interface. Class stores All data related
 * to application of the numeric scale defining logic.
 * 
 */
public class LinearScaleDefinition implements IScaleDefinition {
    /**
     * All three numeric fields are '*', so everything is computed. "yes" is not a
     * PaletteLevelExceedanceRule name, so parsing it leaves the rule at RecycleColorPalette.
     */
    public static final String DEFAULTSCALEDEFINITION = "linear, yes, *, *, *";
 
    /**
     * Scale name.
     */
    protected String _scaleName = "unknown";

    /**
     * Boolean flags to indicate that scale was modified.
     */
    protected boolean _isChanged = false;

    /**
     * Used by getScale only when _autoComputeMin is false; the same holds for the max and interval
     * below.
     */
    private double _definedMin = 0;

    private double _definedMax = 100;

    private double _definedInterval = 1;

    private boolean _autoComputeMin = false;

    private boolean _autoComputeMax = false;

    private boolean _autoComputeInterval = false;

    /**
     * Rule definition of how to apply color to the largest computed top levels,
     * that are beyond the specified number of levels in the associated color
     * palette.
     */
    private PaletteLevelExceedanceRule _paletteLevelExceedanceRule = PaletteLevelExceedanceRule.RecycleColorPalette;

    /**
     * Default constructor
     */
    public LinearScaleDefinition() {
    }

    /**
     * Constructor
     * @param name name of the scale
     */
    public LinearScaleDefinition(String name) {
        this();
        _scaleName = name;
        _isChanged = true;
    }

    /**
     * Clone constructor
     * @param scaleDefToClone scale to clone from
     */
    public LinearScaleDefinition(LinearScaleDefinition scaleDefToClone) {
        // _isChanged is set to true before the setters run, so the clone is always marked changed,
        // whether or not the setters flag it.
        _scaleName = scaleDefToClone._scaleName;
        _isChanged = true;
        
        this.setDefinedMin(scaleDefToClone.getDefinedMin());
        this.setDefinedMax(scaleDefToClone.getDefinedMax());
        this.setDefinedInterval(scaleDefToClone.getDefinedInterval());
        this.setAutoComputeMin(scaleDefToClone.isAutoComputeMin());
        this.setAutoComputeMax(scaleDefToClone.isAutoComputeMax());
        this.setAutoComputeInterval(scaleDefToClone.isAutoComputeInterval());
        this.setPaletteLevelExceedanceRule(scaleDefToClone
                .getPaletteLevelExceedanceRule());
    }

    /**
     * Constuctor to create from array of strings.
     * 
     * @param scaleName name of the scale
     * @param sParts string parts to parse
     * @throws Exception if string could not be parsed
     */
    public LinearScaleDefinition(String scaleName, String[] sParts)
            throws Exception {
        // sParts[0] holds the type and is not checked; only indexes 1 to 4 are read, and any extra
        // parts are ignored.
        _scaleName = scaleName;

        if (sParts.length < 5) {
            throw new Exception(
                    this.getScaleType().toString()
                            + " scale definitions must contain "
                            + "the scale type, whether to recycle the color palette, the min, max, and increment");
        }
        // valueOf needs the exact constant name. Any other text, such as "yes", is swallowed here
        // and the field keeps RecycleColorPalette.
        try {
            _paletteLevelExceedanceRule = PaletteLevelExceedanceRule
                    .valueOf(sParts[1]);
        } catch (Exception ignored) {
        }
        // A '*' anywhere in the field marks it auto. Otherwise parseDouble throws on text that is
        // not a number, and that exception leaves the constructor.
        if (sParts[2].indexOf('*') >= 0) {
            this._autoComputeMin = true;
        } else {
            // The min goes through its setter, which flags a change only if the value differs from
            // 0. The max and interval below are assigned directly and never set the flag.
            this.setDefinedMin(Double.parseDouble(sParts[2]));
        }
        if (sParts[3].indexOf('*') >= 0) {
            this._autoComputeMax = true;
        } else {
            this._definedMax = Double.parseDouble(sParts[3]);
        }
        if (sParts[4].indexOf('*') >= 0) {
            this._autoComputeInterval = true;
        } else {
            this._definedInterval = Double.parseDouble(sParts[4]);
        }
    }

    /**
     * Get scale to apply -- list of double values to define the attribute scale
     * 
     * @param minValue scale minimum
     * @param maxValue scale maximum
     * @param maxLevelsToReturn maximum return levels
     * @return array of double values defining scale
     */
    @Override
    public double[] getScale(double minValue, double maxValue,
            int maxLevelsToReturn) {

        Logger logger = Logger.getLogger(this.getClass().getName());
        // Logger.getLevel returns null when the level is inherited, so FINEST messages appear only
        // when this class's own logger is set to FINEST or lower.
        boolean verboseLogging = ((logger.getLevel() != null)
                && (logger.getLevel().intValue() <= Level.FINEST.intValue()));
    
        if (verboseLogging) {
            logger.log(Level.FINEST, "minValue: " + minValue + " maxValue: "
                    + maxValue + " maxLevelsToReturn: " + maxLevelsToReturn);
        }

        // degenerate range or no levels: return a two value scale, widening an empty range
        if ((minValue >= maxValue) || (maxLevelsToReturn <= 0)
                || (Math.abs(maxValue - minValue) < 1.0E-7)) {
            // Example: min = max = 5 gives {5, 6}. For a huge min where min + 1 still equals min,
            // mult grows by tens until the sum differs.
            double mult = 1;
            while (maxValue == minValue) {
                maxValue = minValue + 1. * mult;
                mult = mult * 10;
            }
            return new double[] { minValue, maxValue };
        }
        
        double delta = maxValue - minValue;
        double computedInterval;
        maxLevelsToReturn = (maxLevelsToReturn > 0 ? maxLevelsToReturn : 10);
        // Very small spans are widened so that delta times the level count is at least 1e-3; the
        // next check puts a floor of 1e-7 on delta.
        if (delta * maxLevelsToReturn < 1e-3) {
            delta = 1.0e-3 / maxLevelsToReturn;
        }

        if (delta < 1.0e-7) {
            delta = 1.0e-7;
        }

        double testDelta = 1.;
        // compute interval -- round to a clean integer mantissa * 10^n
	computedInterval = delta/maxLevelsToReturn;
        // testDelta climbs 1, 2, ..., 10, 20, ..., 100, ... to the first such value at or above
        // delta. Example: delta 37 gives 40.
        if (delta > 0.) {
            double testDeltaBase = testDelta;
            while ((delta - testDelta) > 0.) {
                for (int i = 0; i < 9 && (delta - testDelta) > 0; i++) {
                    testDelta = testDelta + testDeltaBase;
                }
                testDeltaBase = testDeltaBase * 10.;
            }

	    // For spans below 1, testDelta starts at 1 and is far too large. This loop subtracts
	    // ever-smaller decimal steps while the excess over delta exceeds (levels+1) rough
	    // intervals. Example: delta 0.37 with 10 levels brings 1 down to about 0.7.
	    testDeltaBase = testDelta/10.;
            while (((testDelta - delta) > (computedInterval * (maxLevelsToReturn+1L))) &&
		   testDeltaBase > 0) {
                for (int i = 0; i < 9 &&(testDelta-delta)>(computedInterval * (maxLevelsToReturn+1)); i++) {
                    testDelta = testDelta - testDeltaBase;
                }
                testDeltaBase = testDeltaBase / 10.;
            }
        }

        // The rough interval is scaled into [1, 10] while rounder counts decimal places, rounded
        // up by ceil, then scaled back. Example: testDelta 40 and 10 levels give 4.0, ceil 4,
        // rounder 0, interval 4.
        computedInterval = testDelta / maxLevelsToReturn;
        int rounder = 0;
        while (computedInterval < 1.0) {
            computedInterval = computedInterval * 10;
            rounder = rounder + 1;
        }
        while (computedInterval > 10.0) {
            computedInterval = computedInterval / 10;
            rounder = rounder - 1;
        }
        computedInterval = Math.ceil(computedInterval);
        if (rounder > 0) {
            for (int i = 0; i < rounder; i++) {
                computedInterval = computedInterval / 10;
            }
        } else {
            for (int i = rounder; i < 0; i++) {
                computedInterval = computedInterval * 10;
            }
        }

        // A positive defined interval replaces the computed one, and the rounder grows to cover its
        // decimals. A zero or negative one is ignored, since the stepping loops below need a
        // positive step.
        if (!this.isAutoComputeInterval() && this.getDefinedInterval() > 0) {
            computedInterval = this.getDefinedInterval();
            rounder = Math.max(rounder, BigDecimal.valueOf(computedInterval).stripTrailingZeros().scale());
        }

        // The start is placed on the grid and stepped down until it is at or below minValue.
        // Example: minValue 3, interval 4 gives 4 and then 0.
        double computedMin = testDelta;
        if (computedInterval < testDelta)
            computedMin = computedInterval;

        while (computedMin > minValue) {
            computedMin = computedMin - computedInterval;
        }

        // A data minimum of exactly zero moves the first value up one interval. Example: minValue
        // 0, interval 4 gives 4, not 0.
        if ((computedMin <= minValue) && (minValue == 0.0)) {
            computedMin = computedMin + computedInterval;
        }

        // compute max
        double computedMax = computedMin + ((maxLevelsToReturn - 1) * computedInterval);

        if (verboseLogging) {
            logger.log(Level.FINEST, "Loc A " + computedMax + " "
                    + computedMin + " " + maxLevelsToReturn + " "
                    + computedInterval);
        }

        // computedMax first spans levels-1 intervals from computedMin and is then stepped up past
        // maxValue. Example: 0 + 9*4 = 36, stepped to 40.
        while ((computedInterval > 0.0) && (computedMax < maxValue)) {
            computedMax = computedMax + computedInterval;
        }

        // fact is the ratio computedMax/maxValue less its remainder modulo the interval. For 40/40
        // it is 1 - 1 = 0, so the loop below does nothing.
        double fact = computedMax / maxValue
                - ((computedMax / maxValue) % computedInterval);

        if (verboseLogging) {
            logger.log(Level.FINEST, "Loc B " + fact + " " + computedMax
                    + " " + computedMin + " " + maxLevelsToReturn + " "
                    + computedInterval);
        }

        while ((fact > 0.) && ((computedMax - computedInterval) > fact)) {
            computedMax = computedMax - fact;
        }

        if (verboseLogging) {
            logger.log(Level.FINEST, "Loc C " + fact + " " + computedMax
                    + " " + computedMin + " " + maxLevelsToReturn + " "
                    + computedInterval);
        }

        // This trims whole intervals while one fewer still stays above maxValue, and the loop
        // after it steps back up. Together they leave computedMax at or above maxValue, with
        // computedMax minus one interval no more than maxValue.
        while ((computedInterval > 0.) && ((computedMax - computedInterval) > maxValue)) {
            computedMax = computedMax - computedInterval;
        }

        if (verboseLogging) {
            logger.log(Level.FINEST, "Loc D " + fact + " " + computedMax
                    + " " + computedMin + " " + maxLevelsToReturn + " "
                    + computedInterval);
        }

        while ((computedInterval > 0.) && (computedMax < maxValue)) {
            computedMax = computedMax + computedInterval;
        }

        if (verboseLogging) {
            logger.log(Level.FINEST, "Loc E " + fact + " " + computedMax
                    + " " + computedMin + " " + maxLevelsToReturn + " "
                    + computedInterval);
        }

        // A defined min or max replaces the grid end and need not fall on the grid. The rounder
        // grows to cover a defined min's decimals.
        if (!this.isAutoComputeMin()) {
            computedMin = this.getDefinedMin();
            rounder = Math.max(rounder, BigDecimal.valueOf(computedMin).stripTrailingZeros().scale());
        }

        if (verboseLogging) {
            logger.log(Level.FINEST, "Loc E " + fact + " " + computedMax
                    + " " + computedMin + " " + maxLevelsToReturn + " "
                    + computedInterval);
        }

        // A defined max need not fall on the grid from computedMin. The ceil below then adds one
        // step past it. Example: min 0, max 10, interval 3 gives 0, 3, 6, 9, 12.
        if (!this.isAutoComputeMax()) {
            computedMax = this.getDefinedMax();
        }

        // Example: (40 - 0) / 4 = 10, so 11 values from 0 to 40.
        double[] d = new double[(int) Math.ceil((computedMax - computedMin)
                / computedInterval) + 1];
        d[0] = computedMin;
        double factor = Math.pow(10, rounder);
        for (int i = 1; i < d.length; i++) {
            d[i] = d[i - 1] + computedInterval;
            // Each value is built from the one before, so rounding it to rounder decimals keeps
            // floating error from adding up. d[0] is left unrounded, and nothing is rounded when
            // rounder is 0 or less.
            if (factor > 1.0) {
                double n = d[i] * factor;
                d[i] = (Math.round(n)) / factor;
            }
        }
        return d;
    }

    /**
     * Get scale name.
     * 
     * @return the scale name
     */
    @Override
    public String getScaleName() {
        return _scaleName;
    }

    /**
     * Set scale name.
     * 
     * @param scaleName the scale name to set
     */
    public void setScaleName(String scaleName) {
        if (!_scaleName.equals(scaleName)) {
            this.setChanged(true);
        }
        this._scaleName = scaleName;
    }

    /**
     * Get scale type.
     * 
     * @return {@link AttributeType} attribute type enumeration.
     */
    @Override
    public AttributeType getScaleType() {
        return AttributeType.Linear;
    }

    @Override
    public boolean isChanged() {
        return _isChanged;
    }

    @Override
    public void setChanged(boolean changed) {
        this._isChanged = changed;
    }

    @Override
    public IScaleDefinition clone(String newName) {
        // clone(newName) goes through setScaleName, so the copy gets the new name and stays
        // flagged as changed.
        LinearScaleDefinition d = new LinearScaleDefinition(this);
        d.setScaleName(newName);
        return d;
    }

    public double getDefinedMin() {
        return _definedMin;
    }

    public void setDefinedMin(double definedMin) {
        // Comparing first means that setting the same value leaves the flag as it was. The other
        // setters follow the same pattern.
        if (this._definedMin != definedMin) {
            this.setChanged(true);
        }
        this._definedMin = definedMin;
    }

    public double getDefinedMax() {
        return _definedMax;
    }

    public void setDefinedMax(double definedMax) {
        if (this._definedMax != definedMax) {
            this.setChanged(true);
        }
        this._definedMax = definedMax;
    }

    public double getDefinedInterval() {
        return this._definedInterval;
    }

    public void setDefinedInterval(double definedInterval) {
        if (this._definedInterval != definedInterval) {
            this.setChanged(true);
        }
        this._definedInterval = definedInterval;
    }

    public boolean isAutoComputeMin() {
        return _autoComputeMin;
    }

    public void setAutoComputeMin(boolean autoComputeMin) {
        if (this._autoComputeMin != autoComputeMin) {
            this.setChanged(true);
        }
        this._autoComputeMin = autoComputeMin;
    }

    public boolean isAutoComputeMax() {
        return _autoComputeMax;
    }

    public void setAutoComputeMax(boolean autoComputeMax) {
        if (this._autoComputeMax != autoComputeMax) {
            this.setChanged(true);
        }
        this._autoComputeMax = autoComputeMax;
    }

    public boolean isAutoComputeInterval() {
        return _autoComputeInterval;
    }

    public void setAutoComputeInterval(boolean autoComputeInterval) {
        if (this._autoComputeInterval != autoComputeInterval) {
            this.setChanged(true);
        }
        this._autoComputeInterval = autoComputeInterval;
    }

    @Override
    public PaletteLevelExceedanceRule getPaletteLevelExceedanceRule() {
        return _paletteLevelExceedanceRule;
    }

    @Override
    public void setPaletteLevelExceedanceRule(
            PaletteLevelExceedanceRule paletteLevelExceedanceRule) {
        if (this._paletteLevelExceedanceRule != paletteLevelExceedanceRule) {
            this._paletteLevelExceedanceRule = paletteLevelExceedanceRule;
            this.setChanged(true);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(); 
        sb.append(this.getScaleType().toString()).append(","); 
        sb.append(this.getPaletteLevelExceedanceRule().toString()).append(","); 

        // '*' replaces an auto field, matching the string constructor's test. Each field, the last
        // included, is followed by a comma.
        if (_autoComputeMin) {
            sb.append("*").append(",");
        } else {
            sb.append(this.getDefinedMin()).append(",");
        }
        if (_autoComputeMax) {
            sb.append("*").append(",");
        } else {
            sb.append(this.getDefinedMax()).append(",");
        }
        if (_autoComputeInterval) {
            sb.append("*").append(",");
        } else {
            sb.append(this.getDefinedInterval()).append(",");
        }
        return sb.toString();
    }

}
