package org.gartarex.mpvtutil.geometry;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.gartarex.mpvtutil.interfaces.IHyetographContainer;
import org.gartarex.mpvtutil.primitives.RangeValue;

public class PolygonTinHyetographContainer extends PolygonTinOverlapContainer implements IHyetographContainer {

	/**
	 * Values are ordered and compared by start date only. A second value with the same start date
	 * counts as a duplicate, and add keeps the stored one.
	 */
	TreeSet<RangeValue> _values = new TreeSet<RangeValue>(new MyComparer());
	private class MyComparer implements Comparator<RangeValue> {

		@Override
		public int compare(RangeValue o1, RangeValue o2) {
			return o1.getStartDate().compareTo(o2.getStartDate());
		}

	}
	/**
	 * True when stored values are running totals. The convert methods flip it and return early
	 * when the values are already in that form.
	 */
	private boolean _isCumulative = false;

	public PolygonTinHyetographContainer() {}

	public PolygonTinHyetographContainer(PolygonTinOverlapContainer ptoc) {
		super(ptoc);
	}



	@Override
	public void addValue(RangeValue rangeValue) {
		_values.add(rangeValue);
	}


	@Override
	public void removeValue(RangeValue rangeValue) {

		// floor returns the entry at or before the start date. It is removed only when the start
		// dates match.
		RangeValue testVal = _values.floor(rangeValue);
		if (testVal != null && testVal.getStartDate().equals(rangeValue.getStartDate())) {
			_values.remove(testVal);
		}

	}

	@Override
	public TreeSet<RangeValue> getValues() {
		return _values;
	}

	@Override
	public void convertTreeSetToSpecifiedDuration(long durationMs) {

		Date dBeg = getCurveStartDate(durationMs, 0, false);
		Date dEnd = getCurveEndDate(dBeg, durationMs);
		boolean wasCumulative = _isCumulative;
		double[] curve = getCurve(dBeg, dEnd, durationMs, !wasCumulative, Double.NaN);

		TreeSet<RangeValue> values = new TreeSet<RangeValue>(new MyComparer());
		// curve[0] is the boundary at dBeg, so entry i becomes the interval from
		// dBeg+(i-1)*duration to dBeg+i*duration.
		for (int i=1; i<curve.length; i++) {
			values.add(new RangeValue(curve[i],
												new Date(dBeg.getTime()+(i-1)*durationMs),
												new Date(dBeg.getTime()+(i*durationMs))));
		}

		_values = values;
		_isCumulative = wasCumulative;

	}

	@Override
	public void roundResults(int decimalPlaces) {
		// 2 places gives 100, so 1.23456 becomes 1.23. Values change in place, and the start-date
		// order is unaffected.
		double rounder = Math.pow(10, decimalPlaces);
		Iterator<RangeValue> iterator = _values.iterator();
		RangeValue rv;
		while (iterator.hasNext()) {
			rv = iterator.next();
			rv.setValue(Math.round(rv.getValue()*rounder) / rounder);
		}
	}

	/**
	 * Iterate through the internal _values treeset and convert to incremental values.
	 */
	@Override
	public void convertTreeSetToIncremental() {

		if (!_isCumulative)
			return;

		// Walked from the end so each value subtracts its predecessor before that predecessor
		// changes: 1,3,6 becomes 1,2,3.
		Iterator<RangeValue> iterator = _values.descendingIterator();
		RangeValue first = null;
		while (iterator.hasNext()) {
			RangeValue second = iterator.next();
			if (first!=null) {
				first.setValue(first.getValue() - second.getValue());
			}
			first = second;
		}

		_isCumulative = false;

	}

	/**
	 * Iterate through the internal _values treeset and convert to cumulative values.
	 */
	@Override
	public void convertTreeSetToCumulative() {

		if (_isCumulative)
			return;

		// Running total in start order: 1,2,3 becomes 1,3,6.
		Iterator<RangeValue> iterator = _values.iterator();
		RangeValue first = null;
		while (iterator.hasNext()) {
			RangeValue second = iterator.next();
			if (first!=null) {
				second.setValue(first.getValue() + second.getValue());
			}
			first = second;
		}

		_isCumulative = true;
	}


	/**
	 * Returns the start date of the first value, moved forward by one interval when end of period
	 * timestamps are wanted.
	 */
	@Override
	public Date getCurveStartDate(long intervalDurationMs, long intervalOffsetMs, boolean wantEOP) {

		// Throws NoSuchElementException when no values were added.
		RangeValue first = _values.first();
		long tMs = first.getStartDate().getTime();
		if (wantEOP) {
			tMs = tMs + intervalDurationMs; 		// fast forward an interval for EOP
		}

		return new Date(tMs);

	}

	@Override
	public Date getCurveEndDate(Date startDate, long intervalDurationMs) {
		RangeValue last = _values.last();
		long tMs = last.getEndDate().getTime() - startDate.getTime();
		// Pulls the end back to the last whole interval after startDate. Start 0, last end 150 min
		// and 60 min intervals give 120 min.
		tMs = 0 - (tMs % intervalDurationMs); 	// keep as negative number so we can add it to the last endDate
		return new Date(last.getEndDate().getTime()+tMs);
	}

	@Override
	public double[] getCurve(
			Date startDate,
			Date endDate,
			long intervalDurationMs,
			boolean wantIncremental,
			double missingValue)
	{

		// ensure internal TreeSet representation of data values is in cumulative form
		this.convertTreeSetToCumulative();

		// create the return curve array
		long currentTimeMs = startDate.getTime();
		long endTimeMs = endDate.getTime();
		int currentOrd = 0;
		// Both ends are included, so 120 min at 60 min intervals gives 3 slots.
		int ords = 1 + (int)((endTimeMs-currentTimeMs)/intervalDurationMs);
		double curve[] = new double[ords];

		double lastVal = 0;

		Iterator<RangeValue> iterator = _values.iterator();

		while (iterator.hasNext() && currentOrd < curve.length) {
			RangeValue rv = iterator.next();

			// initialize any leading time not defined by data input
			while (currentTimeMs < rv.getStartDate().getTime() && (currentOrd < curve.length)) {
				curve[currentOrd] = missingValue;
				currentOrd++;
				currentTimeMs += intervalDurationMs;
			}

			// populate the location in the curve using interpolation
			while (currentTimeMs <= rv.getEndDate().getTime() && (currentOrd < curve.length)) {
				// Linear interpolation between the previous cumulative total and this range's
				// total across the range.
				curve[currentOrd] = lastVal + (rv.getValue()-lastVal)*
						(currentTimeMs-rv.getStartDate().getTime())/
								(rv.getEndDate().getTime()-rv.getStartDate().getTime());
				currentOrd++;
				currentTimeMs += intervalDurationMs;
			}
			lastVal = rv.getValue();
		}

		// fill in any remaining time slots
		while (currentOrd < curve.length) {
			curve[currentOrd] = missingValue;
			currentOrd++;
			currentTimeMs += intervalDurationMs;
		}

		if (wantIncremental) {
			convertCurveToIncremental(curve, missingValue);
		}

		return curve;

	}

	@Override
	public void convertCurveToIncremental(double[] curve, double missingValue) {

		double lastVal = 0;

		for (int i=0; i<curve.length; i++) {
			// Double.compare is used so a NaN missingValue still matches. Missing slots are left
			// as they are, and the next value is differenced against the last real one.
			if (Double.compare(curve[i], missingValue)!=0) {
				double newLastVal = curve[i];
				curve[i] -= lastVal;	// reuse the "curve" array to hold the incremental values
				lastVal = newLastVal;
			}
		}
	}


}
