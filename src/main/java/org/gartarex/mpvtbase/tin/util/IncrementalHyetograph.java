/*
 * Holds a location name, a point built from the given longitude and latitude, and a date-keyed map
 * of values, and can render them as text with up to five dated values per line.
 */
package org.gartarex.mpvtbase.tin.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;

/** 	Contains an incremental hyetograph: a named location and its incremental values keyed by date/time.
	@endUserDoc
	@remove */
public class IncrementalHyetograph {
	
	public final String _name;
	public final ILatLonPoint _pnt;
	public final TreeMap<Date, Double> _values;
	
	public IncrementalHyetograph(
			final String locationName,
			final double longitude,
			final double latitude,
			final TreeMap<Date, Double> incrHyet) {
		_name = locationName;
		_pnt = new LatLonPoint(longitude, latitude);
		// The caller's map is stored by reference, so later changes the caller makes to it show up
		// here.
		_values = incrHyet;
	}
	
	private String dump() {
		StringBuilder sb = new StringBuilder();
		DateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
		sb.append("Hyetograph name: ").append(_name).append("   Location: ").append(_pnt.toString()).append("   Values:\r\n");
		int i = 0;
		for (Map.Entry<Date, Double> ord : _values.entrySet()) {
			sb.append(sdf.format(ord.getKey())).append(ord.getValue());
			// The index test is true after the 5th, 10th, 15th entry and so on, so a line break
			// follows every fifth value.
			if (i % 5 == 4)
				sb.append("\r\n");
			i++;
		}
		return sb.toString();
	}
} // end class
