/*
 * Stores a mutable longitude/latitude pair and converts it to projected XY through a supplied
 * ICoordinateConversion. Equality checks compare coordinates either exactly or within a tolerance.
 * Ordering by compareTo follows hash codes, not position.
 */
package org.gartarex.mpvtutil.primitives;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

public class LatLonPoint implements ILatLonPoint, Comparable<ILatLonPoint> {
	private double _lon, _lat;
	
	private static ILatLonPoint Workpoint = new LatLonPoint();
	
	/**
	 * Both coordinates start as NaN, so an unset point never passes the exact equality test, not
	 * even against another unset point, because NaN never equals NaN.
	 */
	public LatLonPoint() {
		_lon = Double.NaN;
		_lat = Double.NaN;
	}
	
	public LatLonPoint(double lon, double lat) {
		_lon = lon;
		_lat = lat;
	}
	
	public void setLonLat(double lon, double lat) {
		_lon = lon;
		_lat = lat;
	}
	
	public void setLon(double lon) {
		_lon = lon;
		
	}
	
	public void setLat(double lat) {
		_lat = lat;
	}
	
	public double getLon() {
		return _lon;
	}
	
	public double getLat() {
		return _lat;
	}
	
	
	public String toStringTagAndHash() {
		StringBuilder sb = new StringBuilder();
		sb.append("\t").append("Tag: (null)");
		sb.append("\t").append("Hashcode: ").append(hashCode());
		return sb.toString();
	}
	
	public IXYPoint getXY(ICoordinateConversion coordConv) {
		return getXY(coordConv, null);
	}
	
	/**
	 * When pnt is null a fresh XYPoint is allocated; passing an existing point lets callers reuse
	 * one object, and the result is whatever LLToXY returns.
	 */
	public IXYPoint getXY(ICoordinateConversion coordConv, IXYPoint pnt) {
		if (pnt == null)
			pnt = new XYPoint();
		return coordConv.LLToXY(_lon, _lat, pnt);
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Lon: ").append(IXYPoint.GlobalDoubleFormatter.format(getLon()));
		sb.append("\t").append("Lat: ").append(IXYPoint.GlobalDoubleFormatter.format(getLat()));
		return sb.toString();
	}
	
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#isPointEqual(java.lang.Object)
	 * Tests if the point props are the same in the 2 object (not tag)
	 */
	@Override
	public boolean isPointEqual(Object obj) {
		// A non-LatLonPoint argument throws ClassCastException and a null one throws
		// NullPointerException on field access; both are caught and reported as not equal.
		try {
			LatLonPoint other = (LatLonPoint) obj;
			return ((_lon == other._lon) && (_lat == other._lat));
		} catch (Exception e) {
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#isPointEqual(java.lang.Object,
	 * double) Tests if the point props are the same in the 2 object (not tag)
	 */
	@Override
	public boolean isPointEqual(Object obj, double tolerance) {
		// An exact match returns at once; otherwise each axis is checked on its own, e.g. lon 10.0
		// vs 10.05 and lat 5.0 vs 5.0 with tolerance 0.1 gives true.
		if (!this.isPointEqual(obj)) {
			try {
				LatLonPoint other = (LatLonPoint) obj;
				return ((Math.abs(_lon - other._lon) <= tolerance) && (Math.abs(_lat - other._lat) <= tolerance));
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	public int compareTo(ILatLonPoint o) {
		// Only the sign of the hash difference is kept, e.g. hashes 5 and 9 give -4, so -1 is
		// returned.
		int val = this.hashCode() - o.hashCode();
		if (val < 0)
			// left < right
			return -1;
		else if (val > 0)
			// left > rigth
			return 1;
		else
			// left == right
			return 0;
	}
}
