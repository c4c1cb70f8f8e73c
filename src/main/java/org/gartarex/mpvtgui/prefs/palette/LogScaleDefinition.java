package org.gartarex.mpvtgui.prefs.palette;

import java.util.ArrayList;

public class LogScaleDefinition extends LinearScaleDefinition {
	public static final String DEFAULTSCALEDEFINITION = "logarithmic, yes, *, *, 10";

	public LogScaleDefinition() {
		super();
		setDefinedMin(0.001);
	}

	public LogScaleDefinition(final String name) {
		this();
		setScaleName(name);
	}
	
	public LogScaleDefinition(final LogScaleDefinition scaleDefToClone) {
		super(scaleDefToClone);
		setDefinedMin(scaleDefToClone.getDefinedMin());
	}

	public LogScaleDefinition(final String scaleName, final String[] sParts) throws Exception {
		super(scaleName, sParts);

		// A wildcard min of 0 is lifted so the check below does not reject it.
		final boolean hasWildcards = sParts[2].indexOf('*') >= 0;
		if (hasWildcards && (getDefinedMin() == 0)) {
			setDefinedMin(0.001);
		}
        // Both limits go through log10 in getScale, so zero or below is refused.
        final boolean hasNegativeLimits = (getDefinedMin() <= 0) || (getDefinedMax() <= 0);
		if (hasNegativeLimits) throw new Exception("Error. Log scale does not support negative min/max values.");
	}

	/**
	 * Returns ascending levels from 10^floor(log10 min) to 10^ceil(log10 max), each decade split
	 * into divisionsPerCycle equal steps. With min 3, max 450 and 10 levels there are three
	 * decades and 10/3 = 3, which rounds up to 4. That gives 1, 2.5, 5, 7.5, 10, 25, ... 750,
	 * 1000.
	 */
	@Override
	public double[] getScale(final double minValue, final double maxValue, int maxLevelsToReturn) {
		maxLevelsToReturn = maxLevelsToReturn > 0 ? maxLevelsToReturn : 10;
		boolean optimizeMin = false;
		
		double computedMin = getDefinedMin();
		// check for user definitions
		if (isAutoComputeMin() || minValue <= 0) {
			if (isAutoComputeMin() && minValue <= 0) {
				// min is auto-computed, but the data gives no usable (positive) minimum
				optimizeMin = true;
				computedMin = 0.001;		// we want the value to be very low
				// because we will optimize it later to the lowest possible value
			}
			else if (minValue <= 0)
				computedMin = getDefinedMin();
			else // autocompute min
				computedMin = minValue;
		}
		double computedMax = isAutoComputeMax() ? maxValue : getDefinedMax();
		if (computedMax < computedMin) computedMax = computedMin;
		int computedMinLogRounded = (int)Math.floor(Math.log10(computedMin));
		int computedMaxLogRounded = (int)Math.ceil(Math.log10(computedMax));
		// If both bounds fall in one decade (min = max = 100), there would be zero cycles and an
		// integer division by zero below.
		if (computedMinLogRounded == computedMaxLogRounded) computedMaxLogRounded++;

		// derive the lower bound from the max so that only a few cycles are shown
		if (optimizeMin) {
			// This is the fractional part of log10(max). A max of 600 gives .78, so two decades
			// (10 to 1000) are shown; a max of 200 gives .30, so three are shown.
			double rangeTest = Math.log10(computedMax);
			rangeTest -= Math.floor(rangeTest);
			if (rangeTest > .7 || rangeTest == 0)	// we are very close to the next bigger number, so
				computedMinLogRounded = computedMaxLogRounded - 2;	// display a 2 digit scale
			else
				computedMinLogRounded = computedMaxLogRounded - 3;	// display a 3 digit scale
		}
		int cycleCount = computedMaxLogRounded - computedMinLogRounded;
		// divide each cycle as best we can (1, 2, 4, 5, 10, 20, 40, 50, 100,...)
		// first check to see if the user specified a value that we have to work with
		int divisionsPerCycle;
		if (isAutoComputeInterval() || (int)getDefinedInterval() <= 0)	// -1 is a good default value. however, anything < 1 is an invalid value
			divisionsPerCycle = (int)Math.floor(maxLevelsToReturn / cycleCount);
		else	// set it to what the user defined
			divisionsPerCycle = (int)getDefinedInterval();
		if (divisionsPerCycle < 1) divisionsPerCycle = 1;
		
		// reduce to the leading digit, round that to a supported divisor and scale it back up
		int multCount = 0;
		// Only the leading digit is rounded: 37 becomes 3, then 4, then 40.
		while (divisionsPerCycle > 10) {
			divisionsPerCycle = divisionsPerCycle / 10;
			multCount++;
		}
		
		if (divisionsPerCycle > 2 && divisionsPerCycle < 4)
			divisionsPerCycle = 4;
		else if (divisionsPerCycle > 5 && divisionsPerCycle < 10)
			divisionsPerCycle = 10;

		for (int i = 0; i < multCount; i++)
			divisionsPerCycle *= 10;

		final ArrayList<Double> scale = new ArrayList<>();
		// Each decade stops short of its own top, so shared boundaries appear once; the final
		// power of ten is appended after the loop.
		for (int curLog = computedMinLogRounded; curLog < computedMaxLogRounded; curLog++) {
			// Step 1: compute the low and high bounds for the current cycle. this will be our starting point and the max values we will go to for the
			// current cycle
			final double cycleMin = Math.pow(10, curLog);
			final double cycleMax = Math.pow(10, curLog+1);
			// get the interval value within this set of values
			// we are working with one log cycle
			final double increment = cycleMax / (double)divisionsPerCycle;
			double curVal = cycleMin;
			scale.add(curVal);
			// make sure we terminate the loop if we run into floating point problems where we could
			// get values like 1000000.01, 1000000.02, etc. Also make sure we terminate on
			// the last increment. subtract half increment to avoid floating point math issues
			for (int i = 0; curVal < (cycleMax - (increment / 2.0)); curVal = increment * (++i))
				if (!(curVal <= cycleMin)) scale.add(curVal);
		}
		// add the final value for the top of the scale
		scale.add(Math.pow(10, computedMaxLogRounded));

		final double[] scaleValues = new double[scale.size()];
		for (int i = 0; i < scaleValues.length; i++)
			scaleValues[i] = scale.get(i);

		return scaleValues;
	}

	@Override
	public AttributeType getScaleType() {
		return AttributeType.Logarithmic;
	}

	@Override
	public IScaleDefinition clone(final String newName) {
		final LogScaleDefinition copy = new LogScaleDefinition(this);
		copy.setScaleName(newName);
		return copy;
	}
}
