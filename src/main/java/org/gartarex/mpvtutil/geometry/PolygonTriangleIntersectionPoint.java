/*
 * Represents a lon/lat point where a polygon crosses a triangle, tagged with that triangle and the
 * side it lies on. Constructors that are not given a side set SideUndefined, and constructors that
 * are not given a triangle leave it null. isPointEqual adds the triangle and side to the inherited
 * location check, and toString prints the triangle's three points when one is set.
 */
package org.gartarex.mpvtutil.geometry;

import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.Triangle;

public class PolygonTriangleIntersectionPoint extends LatLonPoint {

	/**
	 * Compared by reference in isPointEqual, so two different Triangle objects with the same
	 * vertices count as different.
	 */
	protected Triangle						_boundingTriangle;
	protected Triangle.TRIANGLESIDE			_boundingTriangleSide;


	public PolygonTriangleIntersectionPoint()
	{
		super();
		_boundingTriangle = null;
		_boundingTriangleSide = Triangle.TRIANGLESIDE.SideUndefined;
	}

	public PolygonTriangleIntersectionPoint(double lon, double lat) {
		super(lon,lat);
		_boundingTriangle = null;
		_boundingTriangleSide = Triangle.TRIANGLESIDE.SideUndefined;
	}

	public PolygonTriangleIntersectionPoint(double lon, double lat, Triangle boundingTriangle) {
		super(lon,lat);
		_boundingTriangle = boundingTriangle;
		_boundingTriangleSide = Triangle.TRIANGLESIDE.SideUndefined;
	}

	public PolygonTriangleIntersectionPoint(double lon, double lat, Triangle boundingTriangle, Triangle.TRIANGLESIDE boundingTriangleSide) {
		super(lon,lat);
		_boundingTriangle = boundingTriangle;
		_boundingTriangleSide = boundingTriangleSide;
	}

	public Triangle getBoundingTriangle() {
		return _boundingTriangle;
	}

	public void setBoundingTriangle(Triangle triangle) {
		_boundingTriangle = triangle;
	}


	public Triangle.TRIANGLESIDE getBoundingTriangleSide() {
		return _boundingTriangleSide;
	}

	public void setBoundingTriangleSide(Triangle.TRIANGLESIDE side) {
		_boundingTriangleSide = side;
	}

	public void setBoundingTriangleSide(int side) {
		setBoundingTriangleSide(Triangle.TRIANGLESIDE.get(side));
	}

	@Override
	public boolean isPointEqual(Object obj) {

		try {
			if (!super.isPointEqual(obj))
				return false;
			PolygonTriangleIntersectionPoint ipp = (PolygonTriangleIntersectionPoint)obj;
			// Both checks use != on references, so the side must be the same enum constant and the
			// triangle must be the same object.
			if ( (_boundingTriangle!=ipp._boundingTriangle) ||
					(_boundingTriangleSide!=ipp._boundingTriangleSide) )
				return false;
			return true;
		} catch (Exception e) {
			// The cast above throws for an object of another type, and any exception from
			// super.isPointEqual also lands here; in both cases the result falls back to the
			// inherited equals.
			return super.equals(obj); // if obj is not an IntersectionPoint, do a basic equals operator comparison
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\r\nIntersection Point Lon: ").append(this.getLon()).append("\tLat: ").append(this.getLat()).append("\n\tTriangle: ");
		if (_boundingTriangle!=null) {
			sb.append(_boundingTriangle.toString());
			sb.append("\tIntersection Side: ").append(_boundingTriangleSide.toString());
			sb.append("\n\t\tTriPoints: ");
			// The loop reads indices 0 to 2 because a triangle has three points.
			for (int i=0; i<3; i++) {
				sb.append(_boundingTriangle.getPoint(i).toString()).append("\t");
			}
		} else {
			sb.append("null");
		}

		return sb.toString();

	}
}
