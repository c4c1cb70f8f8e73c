/*
 * Extends the lon/lat point with a z value, an optional tag, a short point type, a deletion status
 * and a list of neighbouring points used by the triangulation. Neighbour links are kept two-way by
 * the static contigAdd and contigRemove, which change both points' lists, while the instance
 * versions change only this point's list. Deleting a point only changes its status flag and leaves
 * its neighbour links in place. Static counters record lookups versus whole-list operations for
 * profiling.
 */
package org.gartarex.mpvtutil.primitives;

import java.util.ArrayList;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.TriangulateException;

/**
 * a Point class used for tin triangulation
 */
public class TINPoint extends LatLonPoint implements ITINPoint {
	protected double _z;
	protected Object _tag = null;
	/**
	 * Neighbours of this point; each entry is expected to list this point back, as the assertion
	 * in the static isContiguous checks. Lookups are linear ArrayList scans.
	 */
	ArrayList<ITINPoint> _contig;
	/**
	 * Any value other than Active makes isDeleted return true.
	 */
	POINTSTATUS _pointStatus = POINTSTATUS.Active;
	protected short _pointType;
	
	// used for profiling
	public static long _randomAccess = 0l;
	/**
	 * Incremented by getContigs and contigClear, while _randomAccess counts the contains/remove
	 * calls in isContiguous and contigRemove; both counters are shared by every instance and are
	 * not reset here.
	 */
	public static long _sequentialAccess = 0l;
	
	// used internally to avoid creating lots of objects
	protected static IXYPoint Workpoint = new XYPoint();
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#setHashCode(int) hash code wont be
	 * reset
	 */
	public void setHashCode(int hashCode) {
	}
	
	/**
	 * The default point sits at lon 0, lat 0, not at the NaN used by the parent's default
	 * constructor.
	 */
	public TINPoint() {
		super(0.0, 0.0);
		this._z = 0;
		this._contig = new ArrayList<ITINPoint>();
	}
	
	public TINPoint(double x, double y, double z) {
		super(x, y);
		this._z = z;
		this._contig = new ArrayList<ITINPoint>();
	}
	
	public TINPoint(double x, double y, double z, Object tag) {
		super(x, y);
		this._z = z;
		this._tag = tag;
		this._contig = new ArrayList<ITINPoint>();
	}
	
	public TINPoint(double x, double y, double z, short pointType, Object tag) {
		super(x, y);
		this._z = z;
		this._pointType = pointType;
		this._tag = tag;
		this._contig = new ArrayList<ITINPoint>();
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#clone()
	 */
	public ITINPoint clone() {
		// The copy carries coordinates, z, type, the same tag object and the status, but starts
		// with an empty neighbour list, so it is not linked into any triangulation.
		ITINPoint pnt = new TINPoint(this.getLon(), this.getLat(), this.getZ(), this.getPointType(), this.getTag());
		// clone point status
		pnt.setPointStatus(this.getPointStatus());
		return pnt;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#getZ()
	 */
	public double getZ() {
		return _z;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#setZ(double)
	 */
	public void setZ(double z) {
		this._z = z;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#getPointType()
	 */
	public short getPointType() {
		return _pointType;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#setPointType(short)
	 */
	public void setPointType(short type) {
		_pointType = type;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#getTag()
	 */
	public Object getTag() {
		return _tag;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#getTag(boolean, ICoordinateConversion)
	 */
	public Object getTag(boolean genLabel, ICoordinateConversion cc) {
		
		// A label is built only when no tag is set and genLabel is true: with cc it shows
		// projected X/Y as raw doubles, without cc it shows lon/lat. In every other case the
		// stored tag, possibly null, is returned.
		if ((this._tag == null) && genLabel) {
			StringBuilder sb = new StringBuilder();
			if (cc == null) {
				sb.append("Lon: ").append(this.getLon());
				sb.append("\t").append("Lat: ").append(this.getLat());
			} else {
				// convert to XY
				IXYPoint p = this.getXY(cc);
				sb.append("X: ").append(p.getX());
				sb.append("\t").append("Y: ").append(p.getY());
			}
			return sb.toString();
		} else {
			return this._tag;
		}
		
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#setTag(java.lang.Object)
	 */
	public void setTag(Object tag) {
		this._tag = tag;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#contigCount()
	 */
	public int contigCount() {
		return this._contig.size();
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#getContigs()
	 */
	public ArrayList<ITINPoint> getContigs() {
		TINPoint._sequentialAccess++;
		// return copy of the contiguity ArrayList
		return new ArrayList<ITINPoint>(this._contig);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#contigAdd(ITINPoint)
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void contigAdd(ITINPoint item) throws TriangulateException {
		
		// Both asserts run only when assertions are enabled; without them a duplicate entry is not
		// caught here, though a self-link still fails the same-coordinate check below.
		assert (item != this) : "Cannot add TINPoint to contiguity array of 'this' TINPoint when they are the same TINPoint.";
		
		assert (!this._contig.contains(item)) : "TINPoint item is already in the array. Cannot add again";
		
		// check if both points have got same location
		if ((item.getLon() == this.getLon()) && (item.getLat() == this.getLat()))
			throw new TriangulateException("Cannot add TINPoint to contiguity array of 'this' TINPoint when they have the same X,Y coordinate.");
		
		this._contig.add(item);
	}
	
	/**
	 * add to both points contiguity arrays
	 *
	 * @param pnta
	 * @param pntb
	 * @throws TriangulateException
	 */
	public static void contigAdd(ITINPoint pnta, ITINPoint pntb) throws TriangulateException {
		// Only pnta's list is checked, so if it already holds pntb nothing changes; if the second
		// contigAdd throws, pnta has already been linked to pntb.
		if (isContiguous(pnta, pntb))
			// already contig
			return;
		
		pnta.contigAdd(pntb);
		pntb.contigAdd(pnta);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#contigRemove(ITINPoint)
	 */
	@SuppressWarnings("UnusedDeclaration")
	public boolean contigRemove(ITINPoint item) {
		TINPoint._randomAccess++;
		// ArrayList.remove(Object) drops only the first matching entry and returns false when the
		// item is absent.
		return this._contig.remove(item);
	}
	
	/**
	 * remove from both points contiguity arrays
	 *
	 * @param pnta
	 * @param pntb
	 */
	public static boolean contigRemove(ITINPoint pnta, ITINPoint pntb) {
		// Returns false without touching either list when pnta does not list pntb; otherwise both
		// directions are removed and true is returned.
		if (!isContiguous(pnta, pntb))
			// already not contig
			return false;
		
		pnta.contigRemove(pntb);
		pntb.contigRemove(pnta);
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#contigClear()
	 */
	public void contigClear() {
		TINPoint._sequentialAccess++;
		this._contig.clear();
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#isContiguous(ITINPoint)
	 */
	@SuppressWarnings("UnusedDeclaration")
	public boolean isContiguous(ITINPoint item) {
		TINPoint._randomAccess++;
		return this._contig.contains(item);
	}
	
	/**
	 * Checks whether both points are contiguous
	 *
	 * @param pnta
	 * @param pntb
	 */
	public static boolean isContiguous(ITINPoint pnta, ITINPoint pntb) {
		// Only pnta's list decides the result; the reverse check is an assertion and is skipped
		// when assertions are off.
		if (pnta.isContiguous(pntb)) {
			assert (pntb.isContiguous(pnta)) : "pnta is contig with pntb but not the other way aroung. verify that this is ok";
			return true;
		}
		return false;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#isDeleted()
	 */
	public boolean isDeleted() {
		// DeletedByUser and any other non-Active status both count as deleted.
		return _pointStatus != POINTSTATUS.Active;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#deletePoint()
	 */
	public boolean deletePoint() {
		return this.deletePoint(POINTSTATUS.DeletedByUser);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#deletePoint(org.gartarex.mpvtutil.
	 * ITINPoint.POINTSTATUS)
	 */
	@SuppressWarnings("SameReturnValue")
	public boolean deletePoint(POINTSTATUS deleteReason) {
		// Only the status changes and neighbour lists are left as they were; the method returns
		// true in every case.
		_pointStatus = deleteReason;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#unDeletePoint()
	 */
	@SuppressWarnings("SameReturnValue")
	public boolean unDeletePoint() {
		_pointStatus = POINTSTATUS.Active;
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.gartarex.mpvtutil.ITINPoint#setPointStatus(org.gartarex.mpvtutil.
	 * ITINPoint.POINTSTATUS)
	 */
	public void setPointStatus(POINTSTATUS pointStatus) {
		_pointStatus = pointStatus;
	}
	
	public POINTSTATUS getPointStatus() {
		return _pointStatus;
	}
	
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Lon: ").append(IXYPoint.GlobalDoubleFormatter.format(getLon()));
		sb.append("\t").append("Lat: ").append(IXYPoint.GlobalDoubleFormatter.format(getLat()));
		sb.append("\t").append("Z: ").append((float) getZ());
		sb.append(this.toStringTagAndHash());
		sb.append("\t").append("PointStatus: ").append(_pointStatus.toString());
		return sb.toString();
	}
	
	public synchronized String toString(ICoordinateConversion cc) {
		StringBuilder sb = new StringBuilder();
		// The shared static Workpoint is handed to getXY as the output point and is then
		// reassigned to whatever the conversion returns.
		Workpoint = this.getXY(cc, Workpoint);
		sb.append("X: ").append(IXYPoint.GlobalDoubleFormatter.format(Workpoint.getX()));
		sb.append("\t").append("Y: ").append(IXYPoint.GlobalDoubleFormatter.format(Workpoint.getY()));
		sb.append("\t").append("Z: ").append((float) getZ());
		sb.append(this.toStringTagAndHash());
		sb.append("\t").append("PointStatus: ").append(_pointStatus.toString());
		return sb.toString();
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#toStringTagAndHash()
	 */
	public String toStringTagAndHash() {
		StringBuilder sb = new StringBuilder();
		// Unlike the parent version, a non-null tag is printed through its own toString.
		if (_tag != null)
			sb.append("\t").append("Tag: ").append(_tag.toString());
		else
			sb.append("\t").append("Tag: (null)");
		sb.append("\t").append("Hashcode: ").append(hashCode());
		return sb.toString();
	}
	
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#toString(boolean)
	 */
	public String toString(boolean showContigs) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.toString());
		if (showContigs) {
			// Each neighbour is appended on its own indented line using its no-argument toString.
			for (ITINPoint t : this._contig) {
				sb.append("\r\n\t").append("Contig ").append(t.toString());
			}
		}
		return sb.toString();
	}
}
