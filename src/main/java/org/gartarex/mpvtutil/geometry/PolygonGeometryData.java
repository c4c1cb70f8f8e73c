/*
 * Holds one polygon's results: area and x,y centroid kept in a GeometryData, an average z, a
 * nullable complex-polygon flag and a multi-segment flag. The copy constructor builds a new
 * GeometryData from the source's, so the copy's area and centroid can change independently of the
 * original.
 */
package org.gartarex.mpvtutil.geometry;

import org.gartarex.mpvtutil.util.GeometryData;

public class PolygonGeometryData {

	private final GeometryData 	_geometryData;	// holds area and x,y centroid
	private double 				_avgZ;

	/**
	 * A Boolean rather than a boolean, so the null that reset sets can be told apart from an
	 * explicit true or false.
	 */
	private Boolean				_complexPolygonDetected;

	private boolean				_multiSegmentPolygon;


	public PolygonGeometryData ()
	{
		this._geometryData = new GeometryData();
		this.reset();
	}

	public PolygonGeometryData (PolygonGeometryData that)
	{
		this._geometryData = new GeometryData(that._geometryData);
		this._avgZ = that._avgZ;
		this._complexPolygonDetected = that._complexPolygonDetected;
		this._multiSegmentPolygon = that._multiSegmentPolygon;
	}

	/** resets the geometry data and flags to their initial state */
	public final void reset() {

		// reset the basic results data
		this._geometryData.reset();
		// Zeros are set explicitly after GeometryData.reset, so area and centroid start at 0
		// whatever that reset leaves in them.
		this._geometryData.setArea(0.0);
		this._geometryData.getCentroid().setX(0.0);
		this._geometryData.getCentroid().setY(0.0);
		// NaN, not 0, marks that no average z has been set, because 0 could be a real average.
		this._avgZ = Double.NaN;

		// reset the exception handling data
		this._complexPolygonDetected = null;
		this._multiSegmentPolygon = false;
	}


	public double getArea() {
		return _geometryData.getArea();
	}

	public void setArea(double area) {
		this._geometryData.setArea(area);
	}

	public double getCentroidX() {
		return _geometryData.getCentroid().getX();
	}

	public void setCentroidX(double centroidX) {
		this._geometryData.getCentroid().setX(centroidX);
	}

	public double getCentroidY() {
		return _geometryData.getCentroid().getY();
	}

	public void setCentroidY(double centroidY) {
		this._geometryData.getCentroid().setY(centroidY);
	}

	public double getAvgZ() {
		return _avgZ;
	}

	public void setAvgZ(double avgZ) {
		this._avgZ = avgZ;
	}


	public void setComplexPolygonDetected(Boolean complexPolygonDetected) {
		this._complexPolygonDetected = complexPolygonDetected;
	}

	public Boolean getComplexPolygonDetected() {
		return _complexPolygonDetected;
	}

	public boolean isMultiSegmentPolygon() {
		return _multiSegmentPolygon;
	}

	public void setMultiSegmentPolygon(boolean multiSegmentPolygon) {
		this._multiSegmentPolygon = multiSegmentPolygon;
	}

}
