/*
 * A TINPoint subclass whose only change is its generated label, which formats projected X/Y
 * through the shared GlobalDoubleFormatter in place of raw doubles.
 */
package org.gartarex.mpvtutil.primitives;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

/**
 * a class to do visual point on a trins
 */
public class TRNPoint extends TINPoint {
	
	public TRNPoint() {
		super();
	}
	
	public TRNPoint(double x, double y, double z) {
		super(x, y, z);
	}
	
	public TRNPoint(double x, double y, double z, Object tag) {
		super(x, y, z, tag);
	}
	
	public TRNPoint(double x, double y, double z, short pointType, Object tag) {
		super(x, y, z, pointType, tag);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see org.gartarex.mpvtutil.ITINPoint#getTag(boolean, ICoordinateConversion)
	 */
	public Object getTag(boolean genLabel, ICoordinateConversion cc) {
		
		// Same condition as the parent; when it fails, the parent runs the same check, finds it
		// false as well and returns the stored tag.
		if ((this._tag == null) && genLabel) {
			StringBuilder sb = new StringBuilder();
			// Without a conversion the lon/lat values stay unformatted, matching the parent's
			// output.
			if (cc == null) {
				sb.append("Lon: ").append(this.getLon());
				sb.append("\t").append("Lat: ").append(this.getLat());
			} else {
				// convert to XY
				IXYPoint p = this.getXY(cc);
				sb.append("X: ").append(IXYPoint.GlobalDoubleFormatter.format(p.getX()));
				sb.append("\t").append("Y: ").append(IXYPoint.GlobalDoubleFormatter.format(p.getY()));
			}
			return sb.toString();
		} else {
			return super.getTag(genLabel, cc);
		}
		
	}
	
}
