package org.gartarex.mpvtutil.primitives;

import java.util.ArrayList;

import org.gartarex.mpvtutil.interfaces.ITINPoint;

/**
 * this class stores information about the contiguity of deleted points.
 * used mainly for internal purposes ito faciliate removing contiguity references
 * to long points in the tin structure
 *
 */
public class DeletedContiguityCollection {
	
	/**
	 * Stores 2 points for each contig pair, i.e. both 'ends' of a contig line
	 */
	ArrayList<ITINPoint> _contigs = new ArrayList<ITINPoint>();
	
	/**
	 * get all points in the _contigs list that are not contiguous to the supplied point
	 * @param pnt
	 * @return the ArrayList
	 */
	public ArrayList<ITINPoint> getDeletedPointsNotContig(ITINPoint pnt) {
		// Entries are compared by identity. A point stored in several pairs is returned once per
		// pair.
		ArrayList<ITINPoint> possibleOrphanPoints = new ArrayList<ITINPoint>();
		for (ITINPoint t : _contigs) // check if each deleted point is contig with point we are attempting to delete
		{
			if (pnt == t)
				continue;
			// not orphan
			if (!pnt.isContiguous(t))
				possibleOrphanPoints.add(t);
		}
		return possibleOrphanPoints;
	}
	
	/**
	 * check if point pair exists in the delete contig list
	 * @param pnta
	 * @param pntb
	 * @return
	 */
	public boolean deleteArrayContains(ITINPoint pnta, ITINPoint pntb) {
		// _contigs holds pairs: even index i and i+1 are the two ends of one line, so a partner is
		// always at i+1 or i-1.
		for (int iCur = 0; iCur < this._contigs.size(); iCur++) // search through for the elements that were previously contig that are being deleted
		{
			if (this._contigs.get(iCur) == pnta) // search for 1st element in the pair
			{
				// get other index of pair and look for pntb in that position
				int iVal;
				if (iCur % 2 == 1) // if 2nd of pair
					iVal = -1;
				else
					// if 1st of pair
					iVal = 1;
				
				// Pair order does not matter. With [A,B,C,D], asking (D,C) finds D at index 3 and
				// checks index 2.
				if (this._contigs.get(iCur + iVal) == pntb)
					return true;
				
				// The partner just checked cannot start another pair, so it is skipped.
				if (iVal == 1)
					iCur++; // if pair not found then skip next item (already checked with above search)
			}
		}
		return false; // pair not found
	}
	
	/**
	 * delete all contiguity poitns in this collection
	 */
	public void deleteContiguityPoints() {
		// Stepping by 2 relies on add() always appending two entries, so the size stays even.
		for (int i = 0; i < this._contigs.size(); i += 2) {
			// delete this contig pair
			TINPoint.contigRemove(this._contigs.get(i), this._contigs.get(i + 1));
		}
		// Clearing afterwards stops a later call from removing the same pairs again.
		this.clear();
	}
	
	public boolean add(ITINPoint pnta, ITINPoint pntb) {
		this._contigs.add(pnta);
		this._contigs.add(pntb);
		return true;
	}
	
	public void clear() {
		this._contigs.clear();
	}
}
