/*
 * Mutable 2D point with double coordinates. Setters let callers reuse one instance as an output
 * buffer. It converts to latitude/longitude through a supplied conversion, compares exactly or
 * within a tolerance against other XYPoint objects, and orders points by hash code.
 */
package org.gartarex.mpvtutil.primitives;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;

public class XYPoint implements IXYPoint, Comparable<XYPoint> 
{
	protected double _x;
	protected double _y;
	
	public XYPoint()
	{
		
	}
	
	public XYPoint(IXYPoint pnt)
	{
	
		_x = pnt.getX();
		_y = pnt.getY();
	
	}
	
	public XYPoint(double x, double y)
	{
	
		_x = x;
		_y = y;
	
	}
	
	public double getX()
	{
		return _x;
	}
	public void setX(double val)
	{
		_x = val;
	}
	public double getY()
	{
		return _y;
	}
	public void setY(double val)
	{
		_y = val;
	}
	
	public void setXY(double x, double y)
	{
		_x = x;
		_y = y;
	}
	
	public ILatLonPoint getLatLon(ICoordinateConversion coordConv)
	{
		return getLatLon(coordConv, null);
	}

	public ILatLonPoint getLatLon(ICoordinateConversion coordConv,
			ILatLonPoint pnt)
	{
		if (pnt == null)
			pnt = new LatLonPoint();
		
		// A supplied pnt is filled by the conversion; a new LatLonPoint is made only when pnt is
		// null.
		return coordConv.XYToLL(_x, _y, pnt);
		
	}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("X: ").append(GlobalDoubleFormatter.format(getX()));
		sb.append("\tY: ").append(GlobalDoubleFormatter.format(getY()));
		return sb.toString();
	}
	
	public String toStringTagAndHash()
	{
		return "\tTag: (null)\tHashcode: " + hashCode();
	}

	public boolean isPointEqual(Object obj)
	{
		try
		{
			// A non-XYPoint or null argument throws here, and the catch falls back to Object
			// identity equality.
			XYPoint other = (XYPoint) obj;
			return ((_x == other._x) && (_y == other._y));
		}
		catch(Exception e)
		{
			return super.equals(obj);
		}
	}

	public boolean isPointEqual(Object obj, double tolerance)
	{
		if (isPointEqual(obj))
			return true;
		
		try
		{
			XYPoint other = (XYPoint) obj;
			// Example: with tolerance 0.5, (1,1) and (1.4,0.6) match, since each difference is
			// 0.4.
			return ((Math.abs(_x - other._x) <= tolerance) &&
					(Math.abs(_y - other._y) <= tolerance));
			
		}
		catch(Exception e)
		{
			return super.equals(obj);
		}
	}

	public int compareTo(XYPoint o)
	{
		// The order comes from hash codes, not coordinates.
		int val = this.hashCode() - o.hashCode();
		if (val < 0)
			return -1;
		else if (val > 0)
			return 1;
		else
			return 0;
	}

}
