/*
 * Holds the four fixed coefficients of one cubic spline segment and evaluates the segment at a
 * parameter value.
 */
package org.gartarex.mpvtstorms.curvesmoothing.spline;

/**
 * One segment of a cubic spline: a + b*u + c*u^2 + d*u^3, with u running from 0 at the segment's
 * first control point to 1 at its second.
 */
public class Cubic
{
	private final double _a, _b, _c, _d;

	public Cubic(double a, double b, double c, double d)
	{
		this._a = a;
		this._b = b;
		this._c = c;
		this._d = d;
	}

	/**
	 * Evaluates the polynomial at u (Horner form).
	 */
	public double eval(double u)
	{
		// Worked example: with a=1, b=2, c=0, d=1 and u=2, the steps give 2, 2, 4, 6, 12, 13,
		// which matches 1+4+0+8.
		return (((_d * u) + _c) * u + _b) * u + _a;
	}
}
