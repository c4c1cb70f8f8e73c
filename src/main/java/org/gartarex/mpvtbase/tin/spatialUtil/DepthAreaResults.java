/*
 * Holds depth-to-area pairs for a time window of a given duration and derives a total mass from
 * them. The result is cached until another pair is added.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

public class DepthAreaResults {

	private final long _durationMs;

	private final Date _begDate;

	private final Date _endDate;

	private double _totalMass = Double.NaN;
	
	/**
	 * getDepthArea casts this map to TreeMap, so a map passed to the first constructor must be a
	 * TreeMap.
	 */
	private final Map<Double, Double> _depthArea;

	public DepthAreaResults(long durationMs, Date begDate, Date endDate,
			Map<Double, Double> depthArea) {
		_durationMs = durationMs;
		_begDate = begDate;
		_endDate = endDate;
		_depthArea = depthArea;
	}

	public DepthAreaResults(long durationMs, Date begDate, Date endDate) {
		_durationMs = durationMs;
		_begDate = begDate;
		_endDate = endDate;
		_depthArea = new TreeMap<>();
	}

	public void addDepthAreaValue(double depth, double area) {
		_depthArea.put(depth, area);
		_totalMass = Double.NaN;
	}

	public long getDurationMs() {
		return _durationMs;
	}

	public Date getBegDate() {
		return _begDate;
	}

	public Date getEndDate() {
		return _endDate;
	}

	public TreeMap<Double, Double> getDepthArea() {
		return (TreeMap<Double, Double>) _depthArea;
	}

	/**
	 * Walks depths in ascending order and adds (previous area − next area) × previous depth. For
	 * example, {1:10, 2:4, 3:1} gives 6×1 + 3×2 = 12. Fewer than two entries give 0.
	 */
	public double getTotalMass() {
		if (!Double.isNaN(_totalMass)) {
			return _totalMass;
		}
		Map.Entry<Double, Double> prev = null;
		_totalMass = 0D;
		for (Map.Entry<Double, Double> ent : _depthArea.entrySet()) {
			if (prev == null) {
				prev = ent;
			} else {
				_totalMass += (prev.getValue() - ent.getValue())
						* prev.getKey();
				prev = ent;
			}
		}
		return _totalMass;
	}
}
