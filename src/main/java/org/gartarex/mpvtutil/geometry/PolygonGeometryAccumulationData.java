/*
 * Accumulates a polygon's signed area and first moments one point at a time, adding a trapezoid
 * term for the edge from the previous point to each new one. Lat/lon input is converted to XY
 * through the stored coordinate conversion, so both input kinds share one plane. Points must
 * arrive in ring order. closePolygon adds the edge back to the first point, and
 * getResultOfAccumulation divides the moments by the area to give the centroid. reset clears the
 * state so the instance can take another polygon.
 */
package org.gartarex.mpvtutil.geometry;

import java.util.List;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

public class PolygonGeometryAccumulationData {

	private double			_area;
	private double			_centroidX;
	private double			_centroidY;

	private IXYPoint		_firstPoint;
	private IXYPoint		_lastPoint;

	protected final ICoordinateConversion _cc;

	public PolygonGeometryAccumulationData(ICoordinateConversion cc)
	{
		// reset is final, so calling it here cannot run subclass code, and the call never touches
		// _cc.
		this.reset();
		_cc = cc;
	}

	/** resets all of the accumulation data */
	public final void reset() {
		_area = 0;
		_centroidX = 0;
		_centroidY = 0;

		_firstPoint = null;
		_lastPoint = null;
	}

	public double getArea() {
		return _area;
	}

	public double getAccumCentroidX() {
		return _centroidX;
	}

	public double getAccumCentroidY() {
		return _centroidY;
	}

	public boolean isPolygonClosed() {
		return (_firstPoint != null) && (_firstPoint.getX() == _lastPoint.getX()) && (_firstPoint.getY() == _lastPoint.getY());
	}

	public void closePolygon() {
		if ((_firstPoint != null) && !isPolygonClosed())
			addNewSegment(_lastPoint, _firstPoint);
	}

	public void addNewSegment(ILatLonPoint p1, ILatLonPoint p2) {
		addNewPoint(p1);
		addNewPoint(p2);
	}

	public void addNewSegment(IXYPoint p1, IXYPoint p2) {
		addNewPoint(p1);
		addNewPoint(p2);
	}

	public void addNewPoint(ILatLonPoint p) {
		addNewPoint(p.getXY(this._cc));
	}

	public void addNewPoint(IXYPoint p) {
		if (_firstPoint == null) {
			// The first point is copied into two separate objects because _lastPoint is later
			// moved in place with setXY and must not drag _firstPoint with it.
			_firstPoint = new XYPoint(p.getX(), p.getY());
			_lastPoint = new XYPoint(p.getX(),p.getY());
			return;
		}

		// A repeated point would add a zero-length edge, so it is skipped; chained segments can
		// therefore repeat their shared endpoint harmlessly.
		if (_lastPoint.isPointEqual(p))
			return;

		// Example, unit square (0,0),(1,0),(1,1),(0,1) closed back to (0,0): only edge
		// (1,0)->(1,1) contributes, (0-1)*(1+1)/2 = -1, so a counter-clockwise ring sums to a
		// negative area.
		_area = _area +
				((_lastPoint.getY() - p.getY()) *
						(_lastPoint.getX() + p.getX())) / 2;

		_centroidX = _centroidX +
				((_lastPoint.getY() - p.getY()) / 8) * (((_lastPoint.getX() + p.getX()) *
						(_lastPoint.getX() + p.getX())) +
						(((_lastPoint.getX()- p.getX()) *
								(_lastPoint.getX() - p.getX())) / 3));

		// This term is weighted by the x difference, so its sign runs opposite to the area sum;
		// for the square, edge (1,1)->(0,1) adds (1/8)*4 = 0.5, which is why the result negates
		// it.
		_centroidY = _centroidY +
				((_lastPoint.getX() - p.getX()) / 8) * (((_lastPoint.getY() + p.getY()) *
						(_lastPoint.getY() + p.getY())) +
						(((_lastPoint.getY()- p.getY()) *
								(_lastPoint.getY() - p.getY())) / 3));
		_lastPoint.setXY(p.getX(), p.getY());
	}

	public void addNewSegmentLL(List<? extends ILatLonPoint> p)
	{
		for (int i=0;i<p.size();i++)
			this.addNewPoint(p.get(i));
	}

	public void addNewSegmentXY(List<IXYPoint> p)
	{
		for (int i=0;i<p.size();i++)
			this.addNewPoint(p.get(i));
	}

	public PolygonGeometryData getResultOfAccumulation(boolean autoCloseOpenPolygons, boolean preserveAreaSign) {

		if (autoCloseOpenPolygons)
			this.closePolygon();

		PolygonGeometryData pgd = new PolygonGeometryData();
		// Zero area (no edges or collinear points) leaves the reset values in the result and
		// avoids dividing by zero.
		if (this.getArea() != 0) {
			pgd.setArea(preserveAreaSign ? this.getArea() : Math.abs(this.getArea()));
			// Divides by the signed area even when the sign is dropped, so the signs cancel; for
			// the square, x = -0.5/-1 = 0.5 and y = -1*0.5/-1 = 0.5.
			pgd.setCentroidX(this.getAccumCentroidX()/this.getArea());
			pgd.setCentroidY(-1 * this.getAccumCentroidY()/this.getArea());
		}

		return pgd;

	}

	public ICoordinateConversion getCoordinateConverter() {
		return _cc;
	}

}
