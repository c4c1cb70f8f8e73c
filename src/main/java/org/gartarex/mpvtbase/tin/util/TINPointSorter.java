package org.gartarex.mpvtbase.tin.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINPoint;

/** 	Maintains a list of ITINPoints, sorted by x-value (longitude), and provides methods for closest-point lookup 
	and insertion. 
	@endUserDoc
	@remove */
public class TINPointSorter {
	
	/**
	 * Always kept in ascending longitude. The binary search and the early breaks in the scans
	 * depend on this order.
	 */
	private List<ITINPoint> _sortedPointList;
	
	public TINPointSorter(List<ITINPoint> unsortedTINPointList) {
		// Sorting a copy leaves the caller's list in its original order.
		_sortedPointList = new ArrayList<ITINPoint>(unsortedTINPointList);
		Collections.sort(_sortedPointList, SORT);		
	}

	/** 	Returns the ITINPoint in the list that is closest to the parameter supplied. 
	 * 	@param	pnt						The point to match
	 * 	@param 	includeDeletedPoints	Whether deleted ITINPoints should be considered, if supported by point class
	 * 	@param	includeNonContiguousPoints			Whether points without neighbors should be considered
	 * 	@return							The ITINPoint in the list that is closest to the parameter point
	 * 	@throws Exception  				Exception
	 */
	public ITINPoint getClosestPoint(ILatLonPoint pnt, boolean includeDeletedPoints,
			boolean includeNonContiguousPoints) throws Exception {
		// On an empty list, the lookup throws IndexOutOfBoundsException from get(0).
		final int idx = getClosestPointIndex(pnt,
				includeDeletedPoints,
				includeNonContiguousPoints);
		if (idx >= 0)
			return _sortedPointList.get(idx);
		return null;
	}
	
	/** 	Returns the index of the ITINPoint in the list that is closest to the parameter point. 
	 * 	@param	pnt						The point to match
	 * 	@param 	includeDeletedPoints	Whether deleted ITINPoints should be considered, if supported by point class
	 * 	@param	includeNonContiguousPoints			Whether points without neighbors should be considered
	 * 	@return							The index of the ITINPoint in the list that is closest to the parameter supplied
	 * 	@throws Exception  				Exception
	 */
	private int getClosestPointIndex(ILatLonPoint pnt, boolean includeDeletedPoints,
			boolean includeNonContiguousPoints) throws Exception {
		return getClosestPointLonLat(pnt, includeDeletedPoints, includeNonContiguousPoints, false);
	}

	/** 	Returns the index of the ITINPoint in the list that is either closest to the parameter point, or
	 * 	the place where the parameter point belongs if it were inserted in the list. These alternatives are
	 * 	controlled by the boolean operator insertionPointOnly. 
	 * 	@param	pnt						The point to match/insert
	 * 	@param 	includeDeletedPoints	Whether deleted ITINPoints should be considered, if supported by point class
	 * 	@param	includeNonContiguousPoints			Whether points without neighbors should be considered
	 * 	@param	insertionPointOnly		If true, asume a point will be inserted in the list, not replaced
	 * 	@return							The index of the ITINPoint in the list that is closest to the parameter supplied
	 */
	private int getClosestPointLonLat(ILatLonPoint pnt, boolean includeDeletedPoints,
			boolean includeNonContiguousPoints, boolean insertionPointOnly) {
		int lo = 0;
		int hi = _sortedPointList.size() - 1;
		int cur = 0;
		double testX = pnt.getLon();
		double testY = pnt.getLat();

		// Do a binary search in the sorted list; we get as close as we can, and then take an easy first step
		if (testX <= _sortedPointList.get(lo).getLon())
			cur = lo;
		else if (testX > _sortedPointList.get(hi).getLon())
			cur= hi;
		else
		{
			// Invariant: lon(lo) <= testX <= lon(hi). The loop ends with hi = lo + 1.
			while (lo < hi-1)
			{
				cur = (lo + hi)/2;
				if (testX < _sortedPointList.get(cur).getLon())
					hi = cur;
				else
					lo = cur;
			}
		}
		
		if (insertionPointOnly)
		{
			// Moves past every entry with a smaller longitude. A new point therefore goes before
			// existing points of equal longitude. For example, with lons [1, 2, 2, 3] and testX 2,
			// it returns index 1.
			while (cur < _sortedPointList.size() && testX > _sortedPointList.get(cur).getLon())
				cur++;
			
			return cur;
		}
		
		
		cur = lo;
		
		// If we got a deleted point, and we aren't supposed to be looking at deleted points, then look above/below it.
		if (!includeDeletedPoints)
		{
			// Prefers the nearest usable entry above. It falls back to one below only when none
			// remains above.
			while (cur < _sortedPointList.size() - 1 && _sortedPointList.get(cur).isDeleted())
				cur++;
			while (cur > 0 && _sortedPointList.get(cur).isDeleted())
				cur--;
			assert !_sortedPointList.get(cur).isDeleted() : "deleted point used in error";
		}
		// If we got a non-contiguous point, and we aren't supposed to be looking at non-contiguous
		// points, then look above/below it.
		if (!includeNonContiguousPoints)
		{
			// A contigCount() of zero or less counts as non-contiguous.
			while (cur < _sortedPointList.size() - 1 && (_sortedPointList.get(cur).contigCount() <= 0
					|| (!includeDeletedPoints && _sortedPointList.get(cur).isDeleted())))
				cur++;
			while (cur > 0 && (_sortedPointList.get(cur).contigCount() <= 0
					|| (!includeDeletedPoints && _sortedPointList.get(cur).isDeleted())))
				cur--;
			assert _sortedPointList.get(cur).contigCount() > 0 : "non-contiguous point used in error";
		}
		// Squared planar distance in degrees, with no square root because values are only
		// compared. Longitude and latitude are weighted equally.
		double closestDist = (_sortedPointList.get(cur).getLon() - testX) * (_sortedPointList.get(cur).getLon() - testX) +
			(_sortedPointList.get(cur).getLat() - testY) * (_sortedPointList.get(cur).getLat() - testY);
		int closestPntIdx = cur;
		
		// Now that we have a starting place, let's look up the list
		for (int i = cur + 1; i < _sortedPointList.size(); i++)
		{
			ILatLonPoint p = _sortedPointList.get(i);
			
			// if the points found on the list are dead points that we aren't supposed to be looking at,
			// we continue but don't perform any tests with them.
			if (!(!includeDeletedPoints && _sortedPointList.get(i).isDeleted()) &&
				!(!includeNonContiguousPoints && _sortedPointList.get(i).contigCount() <= 0))
			{
				double xDistTest = (p.getLon() - testX) * (p.getLon() - testX);
			
				// we know we want a distance less than closestDist.  If the x difference is greater than closestDist, 
				// then we know the distance from this one will also be greater than closestDist, and there are 
				// no points further up the list that can close the distance between (test) and (closest)
				if (xDistTest > closestDist)
					break;		
				
				double distTest = xDistTest + (p.getLat() - testY) * (p.getLat() - testY);
				// Strict < keeps the earlier find on ties. The seed wins first, then upward
				// entries, then downward ones.
				if (distTest < closestDist)
				{
					closestDist = distTest;
					closestPntIdx = i;
				}
			}
		}
		
		// Now that we have the closest point going up, we search down
		for (int i = cur - 1; i >= 0; i--)
		{
			ILatLonPoint p = _sortedPointList.get(i);
			
			// if the points found on the list are dead points that we aren't supposed to be looking at,
			// we continue but don't perform any tests with them.
			if (!(!includeDeletedPoints && _sortedPointList.get(i).isDeleted()) &&
				!(!includeNonContiguousPoints && _sortedPointList.get(i).contigCount() <= 0))
			{
				double xDistTest = (p.getLon() - testX) * (p.getLon() - testX);
			
				// we know we want a distance less than closestDist.  If the x difference is greater than closestDist, 
				// then we know the distance from this one will also be greater than closestDist, and there are 
				// no points further down the list that can close the distance between (test) and (closest)
				if (xDistTest > closestDist)
					break;		
				
				double distTest = xDistTest + (p.getLat() - testY) * (p.getLat() - testY);
				if (distTest < closestDist)
				{
					closestDist = distTest;
					closestPntIdx = i;
				}
			}
		}

		return closestPntIdx;
	}
	
	/** 	Inserts the given point into the sorted list of ITINPoints, keeping the list sorted by longitude. 
	 * 	@param	pNew	New point to insert
	 * 	@return			Index at which the point was inserted
	 */
	public int insertPoint(ITINPoint pNew) {
		// insertionPointOnly ignores both filter flags, so the passed true values only document
		// intent. An empty list skips the lookup because the search reads element 0.
		int idx;
		if (_sortedPointList.isEmpty())
			idx = 0;
		else
			idx = getClosestPointLonLat(pNew, true, true, true);
		// Every entry after idx shifts up by one. Indices taken earlier become stale.
		_sortedPointList.add(idx, pNew);
		return idx;
	}
	

	/**
	 * Compares longitude only, so entries with equal longitude compare as 0. Collections.sort is
	 * stable and keeps their input order. NaN longitudes also compare as 0.
	 */
	public Comparator<ILatLonPoint> SORT = new Comparator<ILatLonPoint>() {
		@Override
		public int compare(ILatLonPoint p1, ILatLonPoint p2) {
			if (p1.getLon() < p2.getLon())
				return -1;
			else if (p1.getLon() > p2.getLon())
				return +1;
			else
				return 0;	
		}
	};
	
	
	/** 	Ensures this list is sorted properly by longitude.  Returns true if the list is properly sorted 
	 * 	before the call; it will always be sorted after the call, however. 
	 * 	@return	True if the list was properly sorted
	 */
	public boolean validate() {
		// Only adjacent pairs are checked. The list is re-sorted only when it is out of order, for
		// example after edits through getSortedPointList.
		boolean sorted = true;
		for(int i = 1; i < _sortedPointList.size(); i++) {
			if (_sortedPointList.get(i - 1).getLon() > _sortedPointList.get(i).getLon()) {
				sorted = false;
				break;
			}
		}
		if(!sorted) {
			Collections.sort(_sortedPointList, SORT);
		}
		return sorted;
	}
	
	/** 	Returns a List of the sorted ITINPoints. Note this returns the list, not a copy; if you alter
	 * 	it, you will corrupt your lookup list and get inconsistent results. 
	 * 	@return	The list
	 */
	public List<ITINPoint> getSortedPointList() {
		return _sortedPointList;
	}
}
