package org.gartarex.mpvtutil.primitives;

/**
 * a XYPoint that also has an angle field
 *
 */
public class EllipsePoint extends XYPoint {
	/**
	 * Stored as given; no unit or range is enforced.
	 */
	private double _angle;
	
	public EllipsePoint(double x, double y, double angle) {
		super(x, y);
		_angle = angle;
	}
	
	public double getAngle() {
		return _angle;
	}
	
	public void setAngle(double angle) {
		_angle = angle;
	}
	
}
