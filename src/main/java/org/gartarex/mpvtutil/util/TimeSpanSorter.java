package org.gartarex.mpvtutil.util;

import java.util.ArrayList;
import java.util.Date;

/**
 * This class is to assist with storing TimeSpanObject objects in an array and always locating the correct place to insert
 * a TimeSpanObject object so the end result is going to be an array of TimeSpanObject objects sorted by StartTime/EndTime.
 * There should be no timespan overlap.
 */
public class TimeSpanSorter {
	
	/**
	 * Kept in start order. add does not test for overlap, so callers check doesOverlap first.
	 */
	private ArrayList<TimeSpanObject> _timeSpans = new ArrayList<TimeSpanObject>();
	
	/**
	 * Remove a TimeSpanObject from the array.
	 * 
	 * @param tso
	 */
	public void remove(TimeSpanObject tso) {
		_timeSpans.remove(tso);
	}
	
	/**
	 * Add a TimeSpanObject to the array such that the array is always sorted.
	 * 
	 * @param tso
	 * @return The index of where the new object was added. Returns -1 if something else occurred.
	 */
	public int add(TimeSpanObject tso) {
		int retVal = -1;
		
		if (_timeSpans.size() == 0) {
			_timeSpans.add(tso);
			retVal = 0;
		}
		else if (tso._endTime.getTime() <= _timeSpans.get(0)._startTime.getTime()) {
			// Insert at the beginning of the list.
			_timeSpans.add(0, tso);
			retVal = 0;
		}
		else if (tso._startTime.getTime() >= _timeSpans.get(_timeSpans.size() - 1)._endTime.getTime()) {
			// Insert at the end of the list.
			_timeSpans.add(tso);
			retVal = _timeSpans.size() - 1;
		}
		else {
			// Insert before the first span that starts at or after the new span's end.
			for (int i=0; i<_timeSpans.size(); i++) {
				// Finds the first span that starts at or after the new end. With [0,10] and
				// [20,30], [12,18] goes in at 1; [5,25] finds no slot, is not added, and -1 is
				// returned.
				if (tso._endTime.getTime() <= _timeSpans.get(i)._startTime.getTime()) {
					// Insert here
					_timeSpans.add(i, tso);
					retVal = i;
					break;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * 
	 * @param startTime
	 * @param endTime
	 * @return Null if no overlap.  Otherwise, return the TimeSpanObject that it overlaps.
	 */
	public TimeSpanObject doesOverlap(Date startTime, Date endTime) {
		TimeSpanObject tsoRet = null;
		
		for (TimeSpanObject ts : _timeSpans) {
			// This is a half-open test, so spans that only touch, like [10,20] and [20,30], do not
			// overlap. The first overlap in list order is returned.
			if (startTime.getTime() < ts._endTime.getTime() && endTime.getTime() > ts._startTime.getTime()) {
				tsoRet = ts;
				break;
			}
		}
		
		return tsoRet;
	}
	
	public ArrayList<TimeSpanObject> getTimeSpans() {
		// Returns the live list; changes made through it bypass the ordering.
		return _timeSpans;
	}
	
	
	/**
	 * This is an inner class, so it is created from a sorter instance, e.g. sorter.new
	 * TimeSpanObject(...).
	 */
	public class TimeSpanObject {
		Date _startTime;
		Date _endTime;
		Object _dataObjectIdentifier;
		
		public TimeSpanObject(Date startTime, Date endTime, Object dataObjectIdentifier) {
			_startTime = startTime;
			_endTime = endTime;
			_dataObjectIdentifier = dataObjectIdentifier;
		}
		
		public Date getStartTime() {
			return _startTime;
		}
		
		public Date getEndTime() {
			return _endTime;
		}
		
		public long getTimeSpanInMs() {
			return _endTime.getTime() - _startTime.getTime();
		}
		
		public Object getDataObjectIdentifier() {
			return _dataObjectIdentifier;
		}
		
	}

}
