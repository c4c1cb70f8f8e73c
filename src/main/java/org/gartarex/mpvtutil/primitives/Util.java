package org.gartarex.mpvtutil.primitives;

import java.util.List;
import java.util.Set;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.MathUtil;

public class Util
{
	public enum LINECROSSING
	{
		LINE_A_B_SHORTER,
		LINE_A_B_NOT_CROSSED,
		LINE_A_B_LONGER
	};
	
	/**
	 * Classifies segment A-B against C-D. The result is NOT_CROSSED when they are apart or meet
	 * only at one shared endpoint. Otherwise it is SHORTER or LONGER by comparing squared lengths,
	 * and equal lengths give LONGER.
	 */
	public static LINECROSSING checkIntersection(IXYPoint pnta, IXYPoint pntb, IXYPoint pntc, IXYPoint pntd)
	{
		int t1 = ccWise(pnta, pntb, pntc);
		int t2 = ccWise(pnta, pntb, pntd);
		int t3 = ccWise(pntc, pntd, pnta);
		int t4 = ccWise(pntc, pntd, pntb);
		
		// This also catches collinear cases where both ends lie beyond on the same side, e.g. t1 =
		// t2 = 2.
		if (t1 * t2 > 0 || t3 * t4 > 0)   // both ends strictly on the same side
			return LINECROSSING.LINE_A_B_NOT_CROSSED;
		
		if ( t1 != -1 && t1 != 1 && t2 != -1 && t2 != 1 && t3 != -1 && t3 != 1 && t4 != -1 && t4 != 1 )   // all four points collinear
			return (t1+t2+t3+t4 == 0) ? LINECROSSING.LINE_A_B_NOT_CROSSED : 
				(	(t1 == 2 && t2 == 0 || t1 == 0 && t2 == 2) && 
					(t3 == 2 && t4 == 0 || t3 == 0 && t4 == 2)) ? LINECROSSING.LINE_A_B_NOT_CROSSED :
					((pntb.getX() - pnta.getX()) * (pntb.getX() - pnta.getX()) + 
					 (pntb.getY() - pnta.getY()) * (pntb.getY() - pnta.getY()) < 
					 (pntd.getX() - pntc.getX()) * (pntd.getX() - pntc.getX()) + 
					 (pntd.getY() - pntc.getY()) * (pntd.getY() - pntc.getY())	?
						LINECROSSING.LINE_A_B_SHORTER : 
						LINECROSSING.LINE_A_B_LONGER ); 
		
		// Segments sharing exactly one endpoint only touch. Identical segments fall through to the
		// length test.
		if (		(	pnta.isPointEqual(pntc) ||
						pnta.isPointEqual(pntd)		) &&
					!(	pntb.isPointEqual(pntc) ||
						pntb.isPointEqual(pntd)		)
			|| 		(	pntb.isPointEqual(pntc) ||
						pntb.isPointEqual(pntd)		) &&
					!(	pnta.isPointEqual(pntc) ||
						pnta.isPointEqual(pntd)		)		)
			return LINECROSSING.LINE_A_B_NOT_CROSSED;
		
		if ((pntb.getX() - pnta.getX()) * (pntb.getX() - pnta.getX()) + 
			(pntb.getY() - pnta.getY()) * (pntb.getY() - pnta.getY()) < 
			(pntd.getX() - pntc.getX()) * (pntd.getX() - pntc.getX()) + 
			(pntd.getY() - pntc.getY()) * (pntd.getY() - pntc.getY()))
			return LINECROSSING.LINE_A_B_SHORTER;
		else
			return LINECROSSING.LINE_A_B_LONGER;
		
	}
	/**
	 * Walks outward from pntx through its contiguities, testing each edge against A-B. It returns
	 * LONGER as soon as a crossed edge is at least as long as A-B, and otherwise SHORTER if any
	 * edge was crossed. recursionArrayPntB is shared by the whole walk, so each point is visited
	 * once. Crossed edges are added to contiguityDeleteCollection and stay there even when LONGER
	 * is returned later.
	 */
	public static LINECROSSING checkCrossing(ITINPoint pnta, ITINPoint pntb, ITINPoint pntx,
			ICoordinateConversion cc, Set<ITINPoint> recursionArrayPntB,
			DeletedContiguityCollection contiguityDeleteCollection)
	{
		LINECROSSING retval = LINECROSSING.LINE_A_B_NOT_CROSSED;
		
		// Recursively iterate through all contiguities to pntX.
		if (recursionArrayPntB.contains(pntx))
			return LINECROSSING.LINE_A_B_NOT_CROSSED;
		
		recursionArrayPntB.add(pntx);
		
		IXYPoint pntaXY = pnta.getXY(cc);
		IXYPoint pntbXY = pntb.getXY(cc);
		IXYPoint pntxXY = pntx.getXY(cc);

		// check directly connected contiguities

		List<ITINPoint> pntXContigs = pntx.getContigs();
		LINECROSSING chkval;
		for (ITINPoint t : pntXContigs)
		{
			if (contiguityDeleteCollection.deleteArrayContains(pntx, t))
				continue;	// Contiguity already known to be deleted.
			IXYPoint tXY = t.getXY(cc);
			switch (Util.checkIntersection(pntaXY, pntbXY, pntxXY, tXY))
			{
			case LINE_A_B_NOT_CROSSED:
				break;
			case LINE_A_B_LONGER:
				return LINECROSSING.LINE_A_B_LONGER;
			case LINE_A_B_SHORTER:
				// Recorded before recursing, because the deeper call consults the same collection.
				contiguityDeleteCollection.add(pntx, t);
				chkval = checkCrossing(pnta, pntb, t, cc, recursionArrayPntB, contiguityDeleteCollection);
				if (chkval == LINECROSSING.LINE_A_B_LONGER)
					return chkval;
				else
					retval = LINECROSSING.LINE_A_B_SHORTER;
				break;
			}
		}
		
		
		// check indirectly connected contiguities
		
		IXYPoint pXYi = null;
		IXYPoint pXYj = null;
		// A pair of pntx's contigs that are contiguous with each other forms an edge opposite
		// pntx, and that edge can also cross A-B.
		for (int i = 0; i < pntXContigs.size(); i++)
		{
			boolean firstLoop = true;
			if (pntXContigs.get(i) == pntb)  // always directly connected
				continue;
			for (int j = i + 1; j < pntXContigs.size(); j++)
			{
				if (pntXContigs.get(j) == pntb)   // always directly connected
					continue;
				if (!pntXContigs.get(i).isContiguous(pntXContigs.get(j)))
					continue;  // not indirectly connected
				if (contiguityDeleteCollection.deleteArrayContains(pntXContigs.get(i), pntXContigs.get(j)))
					continue;   // Contiguity already known to be deleted.
				// pXYi is fetched once per i, on its first qualifying j.
				if (firstLoop)
					pXYi = pntXContigs.get(i).getXY(cc, pXYi);
				firstLoop = false;
				
				pXYj = pntXContigs.get(j).getXY(cc, pXYj);
				
				switch (Util.checkIntersection(pntaXY, pntbXY, pXYi, pXYj))
				{
				case LINE_A_B_NOT_CROSSED:
					break;
				case LINE_A_B_LONGER:
					return LINECROSSING.LINE_A_B_LONGER;
				case LINE_A_B_SHORTER:
					contiguityDeleteCollection.add(pntXContigs.get(i), pntXContigs.get(j));
					chkval = checkCrossing(pnta, pntb, pntXContigs.get(i), cc, recursionArrayPntB, contiguityDeleteCollection);
					if (chkval == LINECROSSING.LINE_A_B_LONGER)
						return chkval;
					chkval = checkCrossing(pnta, pntb, pntXContigs.get(j), cc, recursionArrayPntB, contiguityDeleteCollection);
					if (chkval == LINECROSSING.LINE_A_B_LONGER)
						return chkval;
					retval = LINECROSSING.LINE_A_B_SHORTER;
					break;
				}
			}
		}
		
		return retval;  // LINE_A_B_NOT_CROSSED or LINE_A_B_SHORTER

	}
	
	/**
	 * Collinearity uses an absolute tolerance on the cross product, so its effect depends on
	 * coordinate scale. Example with a=(0,0), b=(2,0): c=(1,0) gives 0, c=(3,0) gives 2, c=(-1,0)
	 * gives -2, c=(1,1) gives 1. If a equals b, the result is 2 unless c also equals a, which
	 * gives 0.
	 */
	public static int ccWise(IXYPoint a, IXYPoint b, IXYPoint c)
	{	// Returns 1 if c is counterclockwise from a, b
		// Returns -1 if c is clockwise from a, b
		// Returns -2 if a, b, c are collinear and a lies between b and c.
		// Returns 0 if a, b, c are collinear and c lies on the segment a-b.
		// Returns 2 if a, b, c are collinear and c lies beyond b.
		
		double dx1, dx2, dx2dy1;
		double dy1, dy2, dx1dy2;
		
		dx1 = b.getX() - a.getX();
		dy1 = b.getY() - a.getY();
		dx2 = c.getX() - a.getX();
		dy2 = c.getY() - a.getY();
		dx1dy2 = dx1 * dy2;
		dx2dy1 = dx2 * dy1;
		if (Math.abs(dx1dy2 - dx2dy1) > 9.999999999999999e-11)
			return(dx1dy2 > dx2dy1 ? 1 : -1);
		else if (dx1*dx2 < 0 || dy1*dy2 < 0) // angle between the 2 vectors is over PI/2 radians
			// therefore point c is not between point a and point b
			return (-2);
		// angle between the 2 vectors is less than PI/2.
        else if ((dx1*dx1 + dy1*dy1) >= (dx2*dx2 + dy2*dy2))
			return(0);
			// angle between the 2 vectors is less than PI/2.
			// point c is on segment between point a and point b.
		else return(2);
			// angle between the 2 vectors is less than PI/2.
			// point c is not between point a and point b.
	}
	
	public static boolean isPointInTriangleAlternate(IXYPoint pnta,
			IXYPoint pntb, IXYPoint pntc, IXYPoint pntx)
	{
		
		int cross = 0;								// Odd number of edges above the point means inside.
		if (isPointUnderLine(pnta, pntb, pntx))
			cross++;
		
		if (isPointUnderLine(pntb, pntc, pntx))
			cross++;
		
		if (isPointUnderLine(pntc, pnta, pntx))
			cross++;
		
		return (cross % 2 != 0);
		
	}
	
	
	/**
	 * The x test is half-open, so a vertex shared by two edges counts once and vertical edges
	 * never count. Because min < x, the ends differ in x and the slope division is never by zero.
	 */
	public static boolean isPointUnderLine(IXYPoint end1, IXYPoint end2,
			IXYPoint pnt)
	{
		
		if ((MathUtil.min(end1.getX(), end2.getX()) < pnt.getX()) &&
            (pnt.getX() <= MathUtil.max(end1.getX(), end2.getX())))
        {
			// pnt is not under line if its y is above both line ends.
            if (pnt.getY() > MathUtil.max(end1.getY(), end2.getY()))
            	return false;
			// pnt is under line if its y is at or below both line ends.
            else if (pnt.getY() <= MathUtil.min(end1.getY(), end2.getY()))
            	return true;
            
            double slope = (end2.getY() - end1.getY()) / (end2.getX() - end1.getX());
            double intercept = end1.getY() - slope * end1.getX();
            double test = slope * pnt.getX() + intercept;
            
			// pnt is under line if the line's y at pnt's x is at or above pnt's y.
            if (test >= pnt.getY())
            	return true;
        } 
		
		return false;
	
	}
	
	
	/**
	 * Works for either vertex order because it only requires the signs to agree. A result of 0 (on
	 * an edge) never causes a mismatch, so boundary points count as inside.
	 */
	public static boolean isPointInTriangle(IXYPoint pnta, IXYPoint pntb,
			IXYPoint pntc, IXYPoint pntx)
	{
		if (pntx.getX() < MathUtil.min(pnta.getX(), pntb.getX(), pntc.getX()) ||
			MathUtil.max(pnta.getX(), pntb.getX(), pntc.getX()) < pntx.getX())
			return false;	// pntX is out of range of triangle's X's.
		
		if (pntx.isPointEqual(pnta) ||	// Check for exact match to a vertex.
			pntx.isPointEqual(pntb) ||
			pntx.isPointEqual(pntc))
			return true;
		
		int temp1, temp2, temp3;
		
		temp1 = Util.ccWise(pnta, pntb, pntx);	// Test X against pntA-pntB
		if (temp1 == -2 || temp1 == 2)			
			return false;		// pntX is collinear and does not lie between pntA and pntB.
		
		temp2 = Util.ccWise(pntb, pntc, pntx);	// Test X against pntB-pntC
		if (temp2 == -2 || temp2 == 2)			
			return false;		// pntX is collinear and does not lie between pntB and pntC.
		
		if ( 	(temp1 < 0 && temp2 > 0) ||
				(temp1 > 0 && temp2 < 0) )
			return false;		// pntX is outside the triangle (left or right).
		
		temp3 = Util.ccWise(pntc, pnta, pntx);	// Test X against pntC-pntA
		if (temp3 == -2 || temp3 == 2)
			return false;		// pntX is collinear and does not lie between pntA and pntC.
		
		if ( 	(temp1 < 0 && temp3 > 0) ||
				(temp1 > 0 && temp3 < 0) )
			return false;		// pntX is outside the triangle (left or right, straddling AB).
			
		return true;	// Didn't find that pntX was outside, so it must be inside triangle.
		
	}
	public static final double EPSILON = 0.0000001;
	
	public static IXYPoint getIntersectionPoint(IXYPoint line1EndA,
			IXYPoint line1EndB, IXYPoint line2EndA, IXYPoint line2EndB)
	{
		return getIntersectionPoint(line1EndA, line1EndB,
				line2EndA, line2EndB, new XYPoint());	
	}
	
	public static IXYPoint getIntersectionPoint(IXYPoint line1EndA,
			IXYPoint line1EndB, IXYPoint line2EndA, IXYPoint line2EndB,
			IXYPoint pnt)
	{
		return getIntersectionPoint(line1EndA, line1EndB,
				line2EndA, line2EndB, pnt, false);	
	}
	
	/**
	 * Intersects the infinite lines through the two segments. It returns null for a zero-length
	 * segment, exactly parallel lines or an infinite result, and otherwise writes into pnt and
	 * returns it, so pnt must not be null. Example: (0,0)-(2,2) with (0,2)-(2,0) gives denom = -8
	 * and xn = yn = -8, so the point is (1,1).
	 */
	public static IXYPoint getIntersectionPoint(IXYPoint line1EndA,
			IXYPoint line1EndB, IXYPoint line2EndA, IXYPoint line2EndB,
			IXYPoint pnt, boolean checkInRange)
	{
	
		double denom;
	
		if ((line1EndA.getX() == line1EndB.getX()) &&
			(line1EndA.getY() == line1EndB.getY()))
			// Zero length line segment, return null
			pnt = null;
		else if ((line2EndA.getX() == line2EndB.getX()) &&
				 (line2EndA.getY() == line2EndB.getY()))
			// Zero length line segment, return null
			pnt = null;
		else
		{
			denom  = (line1EndA.getX() - line1EndB.getX()) * (line2EndA.getY() - line2EndB.getY()) -
					(line1EndA.getY() - line1EndB.getY()) * (line2EndA.getX() - line2EndB.getX());
			if (denom == 0.0)
				// Lines are parallel, return null
				pnt = null;
			else
			{ 
				double n1 = line1EndA.getX() * line1EndB.getY() - line1EndA.getY() * line1EndB.getX();
				double n2 = line2EndA.getX() * line2EndB.getY() - line2EndA.getY() * line2EndB.getX();
				double xn = n1 * (line2EndA.getX() - line2EndB.getX()) - (line1EndA.getX() - line1EndB.getX()) * n2;
				double yn = n1 * (line2EndA.getY() - line2EndB.getY()) - (line1EndA.getY() - line1EndB.getY()) * n2;
				
				pnt.setX(xn / denom);
				pnt.setY(yn / denom);
				
				if (Double.isInfinite(pnt.getX()) ||
						Double.isInfinite(pnt.getY()))
					pnt = null;
			}
		}
	
		// The range check uses only line1's bounding box, widened by EPSILON on each side.
		if (checkInRange)
        {
			if (pnt == null)
			{
				// Do nothing.
			}
			else if	((pnt.getX() < MathUtil.min(line1EndA.getX(), line1EndB.getX()) - EPSILON) ||	// Line segment range check.
				(MathUtil.max(line1EndA.getX(), line1EndB.getX()) + EPSILON < pnt.getX()) ||
				(pnt.getY() < MathUtil.min(line1EndA.getY(), line1EndB.getY()) - EPSILON) ||
				(MathUtil.max(line1EndA.getY(), line1EndB.getY()) + EPSILON < pnt.getY()))
			{
                // If a line end and the intersect are within EPSILON, then
                // return null.
                if ((Math.abs(pnt.getX() - MathUtil.min(line1EndA.getX(), line1EndB.getX()))
					< EPSILON) && 
                    (Math.abs(pnt.getY() - MathUtil.min(line1EndA.getY(), line1EndB.getY()))
					< EPSILON) ||
                    (Math.abs(pnt.getX() - MathUtil.max(line1EndA.getX(), line1EndB.getX()))
					< EPSILON) && 
                    (Math.abs(pnt.getY() - MathUtil.max(line1EndA.getY(), line1EndB.getY()))
					< EPSILON))
					pnt = null;
                // If line1 endpoints are within EPSILON,
                // return null.
                else if ((Math.abs(line1EndA.getX() - line1EndB.getX()) < EPSILON) &&
					(Math.abs(line1EndA.getY() - line1EndB.getY()) < EPSILON))
					pnt = null;
                // Intersect lies outside line1's segment range, return null.
                else
					pnt = null;
			}
        }
		
		return pnt;

	}

}
