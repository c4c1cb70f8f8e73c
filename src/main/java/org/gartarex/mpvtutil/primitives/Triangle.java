package org.gartarex.mpvtutil.primitives;

import java.util.ArrayList;
import java.util.List;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonGeometryAccumulationData;
import org.gartarex.mpvtutil.geometry.PolygonGeometryData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.GeometryData;
import org.gartarex.mpvtutil.util.MathUtil;
import org.gartarex.mpvtutil.util.TriangulateException;

//just a triangle...for triangulating an area
public class Triangle
{
    /**
     * Vertex indexes 0, 1 and 2 are the slots in the point array; PointUndefined (-1) is what
     * get(int) returns for any other index, and it fails the range asserts if passed on to
     * getPoint.
     */
    public enum TRIANGLEVERTEX
    {
        PointUndefined(-1)
        , PointA(0)
        , PointB(1)
        , PointC(2);

        private final int _pointIndex;

        TRIANGLEVERTEX(int pointIndex)
        {
            _pointIndex = pointIndex;
        }

        /**
         * This is the point index...
         */
        int get()
        {
            return _pointIndex;
        }

        /**
         * since we're an enum, we can do this - get(index) equals a case statement mapping the index values to the enumeration values...
         */
        public static TRIANGLEVERTEX get(int i)
        {
            // Out-of-range indexes map to PointUndefined rather than throwing, so callers must
            // check the result before using it as an index.
            switch(i)
            {
                case 0: return PointA;
                case 1: return PointB;
                case 2: return PointC;
                default: return PointUndefined;
            }
        }
    }
    /**
     * A side's index equals the index of its starting vertex: side i runs from vertex i to vertex
     * (i+1)%3, so SideCA (2) runs from C back to A.
     */
    public enum TRIANGLESIDE
    {
        SideUndefined(-1)
        , SideAB(0)
        , SideBC(1)
        , SideCA(2);

        private final int _sideIndex;

        TRIANGLESIDE(int sideIndex)
        {
            _sideIndex = sideIndex;
        }

        public int get()
        {
            return _sideIndex;
        }

        public static TRIANGLESIDE get(int i)
        {
            switch(i)
            {
                case 0: return SideAB;
                case 1: return SideBC;
                case 2: return SideCA;
                default: return SideUndefined;
            }
        }
    }

    /**
     * These checks run only when assertions are enabled. The side methods rely on side i starting
     * at vertex i, e.g. getPoint(triSide) is the side's first end.
     */
    static
    {
        assert TRIANGLESIDE.SideAB.get() == 0;
        assert TRIANGLESIDE.SideBC.get() == 1;
        assert TRIANGLESIDE.SideCA.get() == 2;

        //these must match for our casting out of the enums to work correctly.
        assert TRIANGLESIDE.SideAB.get() == TRIANGLEVERTEX.PointA.get();
        assert TRIANGLESIDE.SideBC.get() == TRIANGLEVERTEX.PointB.get();
        assert TRIANGLESIDE.SideCA.get() == TRIANGLEVERTEX.PointC.get();

        assert TRIANGLESIDE.SideUndefined.get() == TRIANGLEVERTEX.PointUndefined.get();
    }

    //members
    ILatLonPoint _trianglePointArray[] = {null, null, null};
    /**
     * Slot i holds the neighbour across side i, e.g. slot 0 is the triangle sharing side AB; null
     * means no neighbour is set.
     */
    Triangle _adjacentTriangleArray[] = {null, null, null};
    Object _tag = null;

    //default constructor
    public Triangle(){}

    //constructor - does element loading
    public Triangle(ILatLonPoint pointA, ILatLonPoint pointB, ILatLonPoint pointC, Object tag)
    {
        _trianglePointArray[0] = pointA;
        _trianglePointArray[1] = pointB;
        _trianglePointArray[2] = pointC;

        _tag = tag;
    }
    public Triangle(ILatLonPoint pointA, ILatLonPoint pointB, ILatLonPoint pointC, Triangle adjAB, Triangle adjBC, Triangle adjCA, Object tag)
    {
        _trianglePointArray[0] = pointA;
        _trianglePointArray[1] = pointB;
        _trianglePointArray[2] = pointC;

        _adjacentTriangleArray[0] = adjAB;
        _adjacentTriangleArray[1] = adjBC;
        _adjacentTriangleArray[2] = adjCA;

        _tag = tag;
    }

    public ILatLonPoint getPoint(TRIANGLEVERTEX triangleVertex)
    {
        return getPoint(triangleVertex.get());
    }
    public ILatLonPoint getPoint(int triangleVertex)
    {
        assert(triangleVertex >= 0 && triangleVertex <= 2):"triangleVertex index out of range";
        return _trianglePointArray[triangleVertex];
    }
    public void setPoint(TRIANGLEVERTEX triangleVertex, ILatLonPoint trianglePoint)
    {
        setPoint(triangleVertex.get(), trianglePoint );
    }
    public void setPoint(int triangleVertex, ILatLonPoint trianglePoint)
    {
        assert(triangleVertex >= 0 && triangleVertex <= 2):"triangleVertex index out of range";
        _trianglePointArray[triangleVertex] = trianglePoint;
    }

    public Triangle getAdjacentTriangle(TRIANGLESIDE triangleSide)
    {
        return getAdjacentTriangle(triangleSide.get());
    }
    public Triangle getAdjacentTriangle(int triangleSide)
    {
        assert(triangleSide >= 0 && triangleSide <=2):"triangleVertex index out of range";
        return _adjacentTriangleArray[triangleSide];
    }
    /**
     * Points are matched by reference (==), not equals(), so an equal but distinct point object is
     * not found. Returns SideUndefined if either point is not a vertex or both are the same
     * vertex.
     */
    public TRIANGLESIDE getTriangleSide(ILatLonPoint p1, ILatLonPoint p2)
    {
        int p1idx = -1; int p2idx = -1;
        for(int i = 0; i<3; i++)
        {
            if(p1 == _trianglePointArray[i]){ p1idx = i;}
            if(p2 == _trianglePointArray[i]){ p2idx = i;}
        }
        TRIANGLESIDE side = TRIANGLESIDE.SideUndefined;
        if(p1idx == 0 || p2idx == 0)
        {//at least one of the indexes is 0 - the other one decides the side
            if(p1idx == 1 || p2idx == 1)
                side = TRIANGLESIDE.SideAB;
            else if(p1idx == 2 || p2idx == 2)
                side = TRIANGLESIDE.SideCA;
        }
        else if((p1idx == 1 || p2idx == 1) && (p1idx == 2 || p2idx == 2)) side = TRIANGLESIDE.SideBC;//both non-0 and the other one is not the same

        return side;
    }
    public void setAdjacentTriangle(TRIANGLESIDE triangleSide, Triangle adjTri)
    {
        setAdjacentTriangle(triangleSide.get(), adjTri);
    }
    public void setAdjacentTriangle(int triangleSide, Triangle adjTri)
    {
        assert(triangleSide >= 0 && triangleSide <=2):"triangleVertex index out of range";
        _adjacentTriangleArray[triangleSide] = adjTri;
    }
    //////////////////

    //data and info
    public Object getTag()
    {
        return _tag;
    }
    public void setTag(Object tag)
    {
        _tag = tag;
    }

    /**
     * Returns the closest point on this triangle relative to the referencePoint passed in, or null on failure
     */
    public ILatLonPoint getClosestTrianglePoint(ILatLonPoint referencePoint, ICoordinateConversion cc)
    {
        //end result variables
        try
        {
            // Squared distances are compared, which gives the same order as real distances without
            // a sqrt. The strict '>' keeps the lower index on ties.
            double delta = Double.MAX_VALUE;
            int idx = -1;

            IXYPoint rp = referencePoint.getXY(cc);
            for(int i = 0; i<3; i++)
            {
                IXYPoint p = getPoint(i).getXY(cc);
                double test = (rp.getX() -p.getX())*(rp.getX() -p.getX())
                        + ( rp.getY() -p.getY())*(rp.getY() -p.getY());
                if(delta > test)
                {
                    delta = test;
                    idx = i;
                }

            }

            // Any exception, such as a null vertex or a failed conversion, is swallowed and the
            // method returns null.
            return getPoint(idx);
        }
        catch(Exception exception)
        {}
        return null;
    }

    /**
     * returns true if the point passed in is inside of the triangle geographic space
     * @param pnt point to test
     * @return true if pnt inside the area defined by the triangle
     */
    public boolean isPointInTriangle(ILatLonPoint pnt, ICoordinateConversion cc)
    {
        return Util.isPointInTriangle(getPoint(TRIANGLEVERTEX.PointA).getXY(cc), getPoint(TRIANGLEVERTEX.PointB).getXY(cc), getPoint(TRIANGLEVERTEX.PointC).getXY(cc), pnt.getXY(cc));
    }
    /**
     * returns the triangle geographical extents
     * @return MinMaxBoxLL object with triangle geographical extents
     */
    public MinMaxBoxLL getTriangleLLExtents()
    {
        return getTriangleLLExtents(null);
    }
    /**
     * returns the triangle geographical extents
     * @param mmb MinMaxBoxLL object to use to store extents
     * @return MinMaxBoxLL object with triangle extents
     */
    public MinMaxBoxLL getTriangleLLExtents(MinMaxBoxLL mmb)
    {
        // A passed-in box is reused and overwritten; a new one is created only when mmb is null.
        if(mmb == null)
        {
            mmb = new MinMaxBoxLL();
        }
        mmb.min().setLon( MathUtil.min( getPoint(0).getLon(), getPoint(1).getLon(), getPoint(2).getLon() ) );
        mmb.max().setLon( MathUtil.max( getPoint(0).getLon(), getPoint(1).getLon(), getPoint(2).getLon() ) );
        mmb.min().setLat( MathUtil.min( getPoint(0).getLat(), getPoint(1).getLat(), getPoint(2).getLat() ) );
        mmb.max().setLat( MathUtil.max( getPoint(0).getLat(), getPoint(1).getLat(), getPoint(2).getLat() ) );
        return mmb;
    }
    /**
     * returns the triangle XY extents
     * @return MinMaxBox object with triangle XY extents
     */
    public MinMaxBox getTriangleXYExtents(ICoordinateConversion cc)
    {
        return getTriangleXYExtents(null, cc);
    }
    /**
     * returns the triangle XY extents
     *
     */
    public MinMaxBox getTriangleXYExtents(MinMaxBox mmb, ICoordinateConversion cc)
    {
        if(mmb == null)
            mmb = new MinMaxBox();
        IXYPoint xy0 = getPoint(0).getXY(cc);
        IXYPoint xy1 = getPoint(1).getXY(cc);
        IXYPoint xy2 = getPoint(2).getXY(cc);
        mmb.min().setX( MathUtil.min( xy0.getX(), xy1.getX(), xy2.getX() ) );
        mmb.max().setX( MathUtil.max( xy0.getX(), xy1.getX(), xy2.getX() ) );
        mmb.min().setY( MathUtil.min( xy0.getY(), xy1.getY(), xy2.getY() ) );
        mmb.max().setY( MathUtil.max( xy0.getY(), xy1.getY(), xy2.getY() ) );
        return mmb;
    }

    /**
     * returns the triangle elevation extents
     * @return MinMaxRange object with triangle Z extents
     */
    public MinMaxRange getTriangleZExtents()
    {
        return getTriangleZExtents(null);
    }
    /**
     * returns the triangle elevation extents
     */
    public MinMaxRange getTriangleZExtents(MinMaxRange mmr)
    {
        if(mmr == null)
            mmr = new MinMaxRange();
        // Every vertex must be an ITINPoint, or the casts throw ClassCastException.
        mmr.setMin( MathUtil.min( ((ITINPoint)getPoint(0)).getZ(), ((ITINPoint)getPoint(1)).getZ(), ((ITINPoint)getPoint(2)).getZ() ) );
        mmr.setMax( MathUtil.max( ((ITINPoint)getPoint(0)).getZ(), ((ITINPoint)getPoint(1)).getZ(), ((ITINPoint)getPoint(2)).getZ() ) );
        return mmr;
    }
    //see if we're deleted
    public boolean isTriangleDeleted()
    {
        // The triangle counts as deleted if any one of its vertices is deleted.
        return ((ITINPoint)getPoint(0)).isDeleted() || ((ITINPoint)getPoint(1)).isDeleted() || ((ITINPoint)getPoint(2)).isDeleted();
    }

    /**
     * Get the surface elevation at the provided point. The line from vertex A through the point is intersected with
     * side BC, and the Z value is interpolated along BC and then along that line.
     * @param p Point at which to look up the Z value of the triangle
     * @return Double value representing the interpolated value of the surface (Z) at that point, NaN if any vertex is not active
     */
    public double calculateZValue(ILatLonPoint p, ICoordinateConversion cc)
            throws TriangulateException
            {
        assert ( _trianglePointArray[0] instanceof ITINPoint && _trianglePointArray[1] instanceof ITINPoint && _trianglePointArray[2] instanceof ITINPoint ) :
            "The points making up this triangle must implement the ITINPoint interface.";
        ITINPoint pntA = (ITINPoint)_trianglePointArray[0];
        ITINPoint pntB = (ITINPoint)_trianglePointArray[1];
        ITINPoint pntC = (ITINPoint)_trianglePointArray[2];

        // Returns NaN rather than throwing when any vertex is not Active.
        if(pntA.getPointStatus() != ITINPoint.POINTSTATUS.Active || pntB.getPointStatus() != ITINPoint.POINTSTATUS.Active || pntC.getPointStatus() != ITINPoint.POINTSTATUS.Active) return Double.NaN;
        IXYPoint pntAxy = pntA.getXY(cc);
        IXYPoint pntBxy = pntB.getXY(cc);
        IXYPoint pntCxy = pntC.getXY(cc);
        IXYPoint pxy = p.getXY(cc);

        //easy out : if we're on vertex A
        if(pntAxy.getX() == pxy.getX() && pntAxy.getY() == pxy.getY()) return pntA.getZ();

        double interp_z;//the return value

        //otherwise go with the interp thang
        IXYPoint pSurface = Util.getIntersectionPoint(pntBxy, pntCxy, pntAxy, pxy);

        // d1 is the length of BC and d2 is the distance from B to where line A-p meets BC. For
        // B.z=10, C.z=30 and a meeting point halfway along BC, d2/d1=0.5 and the value there is
        // 20. If B and C coincide, d1 is 0 and the result is NaN.
        double d1 = Math.sqrt((pntCxy.getX() - pntBxy.getX())*(pntCxy.getX() - pntBxy.getX()) + (pntCxy.getY() - pntBxy.getY())*(pntCxy.getY() - pntBxy.getY()));
        double d2 = Math.sqrt((pSurface.getX() - pntBxy.getX())*(pSurface.getX() - pntBxy.getX()) + (pSurface.getY() - pntBxy.getY())*(pSurface.getY() - pntBxy.getY()));

        interp_z = pntB.getZ() * (1-d2/d1) + pntC.getZ() * d2/d1;

        // The second pass interpolates from A (weight 1-d2/d1) to the BC point. With A.z=0, the BC
        // value 20 and p halfway from A, the result is 10. The early return for p on A is needed
        // because this line is undefined through A itself.
        d1 = Math.sqrt((pSurface.getX() - pntAxy.getX())*(pSurface.getX() - pntAxy.getX()) + (pSurface.getY() - pntAxy.getY())*(pSurface.getY() - pntAxy.getY()));
        d2 = Math.sqrt((pxy.getX() - pntAxy.getX())*(pxy.getX() - pntAxy.getX()) + (pxy.getY() - pntAxy.getY())*(pxy.getY() - pntAxy.getY()));

        interp_z = pntA.getZ() * (1-d2/d1) + interp_z* d2/d1;

        return interp_z;
    }
    /**
     * Sides are added in the order A-B, B-C, C-A. The average Z is the surface value at the
     * centroid. If that lookup throws, avgZ is left unset; if a vertex is inactive, it is set to
     * NaN.
     */
    public PolygonGeometryData getGeometryData(ICoordinateConversion cc)
    {
        PolygonGeometryAccumulationData accum = new PolygonGeometryAccumulationData(cc);
        accum.addNewSegment(getPoint(0), getPoint(1));
        accum.addNewSegment(getPoint(1), getPoint(2));
        accum.addNewSegment(getPoint(2), getPoint(0));
        PolygonGeometryData data =  accum.getResultOfAccumulation(false, false);
        //now set the average value
        try
        {
            data.setAvgZ(calculateZValue(cc.XYToLL(data.getCentroidX(), data.getCentroidY()), cc));
        }
        catch(Exception ex){}
        return data;
    }

    /**
     * Gets geometry weighted data from the polygon data...weighted by the elevations at the vertexes
     *    THIS ONLY WORKS FOR ITINPoint's
     * @param useWeights Use weights
     * @return GeometryData object containing the geometry weighted properties of the triangle
     */
    public GeometryData getWeightedGeometryData(GeometryData triangleGeometryData, boolean useWeights, ICoordinateConversion cc)
    {
        //value to store the result data in
        if(triangleGeometryData == null)
            triangleGeometryData = new GeometryData();
        else
            triangleGeometryData.reset();
        // Any failure resets the whole result, so callers get either complete data or reset data.
        try
        {
            PolygonGeometryData geometryData =  getGeometryData(cc);

            //each of the three vertexes is weighted by the absolute value of its z. The normalized sum gives the weighted center, i.e.
            // c = ((x1,y1)*z1 + (x2,y2)*z2 +(x3,y3)*z3)/(z1+z2+z3)

            //note - the sum of the weights z1, z2, z3 has to be !=0
            if(useWeights)
            {
                ITINPoint p1 = (ITINPoint)getPoint(0);
                ITINPoint p2 = (ITINPoint)getPoint(1);
                ITINPoint p3 = (ITINPoint)getPoint(2);
                if(p1.isDeleted() || p2.isDeleted() || p3.isDeleted())
                    return triangleGeometryData;

                double z1 = Math.abs(p1.getZ());
                double z2 = Math.abs(p2.getZ());
                double z3 = Math.abs(p3.getZ());
                // If the weights sum below 1e-7, the data is returned reset, with no centroid or
                // area, to avoid dividing by near zero. Deleted vertices also return reset data.
                if (z1 + z2 + z3 < 1e-7) //need something thats going to work w/ our divide!
                    return triangleGeometryData;

                IXYPoint p1XY = p1.getXY(cc);
                IXYPoint p2XY = p2.getXY(cc);
                IXYPoint p3XY = p3.getXY(cc);

                // Example: x values 0, 3, 0 with |z| 1, 2, 1 give cx = (0 + 6 + 0)/4 = 1.5, pulled
                // toward the higher vertex.
                double cx = (p1XY.getX()*z1 + p2XY.getX()*z2 + p3XY.getX()*z3)/(z1+z2+z3);
                double cy = (p1XY.getY()*z1 + p2XY.getY()*z2 + p3XY.getY()*z3)/(z1+z2+z3);
                triangleGeometryData.setCentroid(cx,cy);
                triangleGeometryData.setWeightedZ(calculateZValue(triangleGeometryData.getCentroid().getLatLon(cc), cc));
            }
            else
            {
                triangleGeometryData.setCentroid(geometryData.getCentroidX(), geometryData.getCentroidY());
            }
            triangleGeometryData.setArea(geometryData.getArea());

        }catch(Exception e){ triangleGeometryData.reset();}

        return triangleGeometryData;
    }

    //////////////////////////////////////////
    //speciality functions
    //////////////////////////////////////////
    //gets the point on a triangle side at the elevation specified by z
    //if z is not between the z values of the two side points (and matches neither of them), false is returned
    public boolean getTriangleSideIntersectionPoint(TRIANGLESIDE triSide, double z, ILatLonPoint p, ICoordinateConversion cc)
    {
        return getTriangleSideIntersectionPoint(triSide.get(), z, p, cc);
    }
    /**
     * On success the XY result is converted into the caller's p; on failure p is left untouched.
     * Side i uses vertices i and (i+1)%3.
     */
    public boolean getTriangleSideIntersectionPoint(int triSide, double z, ILatLonPoint p, ICoordinateConversion cc)
    {
        assert(getPoint(triSide) instanceof ITINPoint):"this only works for tinpoints...we gotta have a z value...";
        assert(getPoint((triSide +1) %3) instanceof ITINPoint):"this only works for tinpoints...we gotta have a z value...";

        boolean retVal = true;

        ITINPoint p1 = (ITINPoint)getPoint(triSide);
        ITINPoint p2 = (ITINPoint)getPoint((triSide +1) %3);

        IXYPoint p1xy = p1.getXY(cc);
        IXYPoint p2xy = p2.getXY(cc);
        IXYPoint pxy = new XYPoint();

        //just do the parametric calculation
        if( (p1.getZ() > z && p2.getZ() > z) || (p1.getZ() < z && p2.getZ() < z) || (p1.getZ() == p2.getZ()) )
        {//p1xy or p2xy at the right value, or no possibility of interpolation
            if(p1.getZ() == z)
            {
                pxy.setX(p1xy.getX());
                pxy.setY(p1xy.getY());
            }
            else if(p2.getZ() == z)
            {
                pxy.setX(p2xy.getX());
                pxy.setY(p2xy.getY());
            }
            else
                retVal = false;//sorry - cannot determine a parametric value
        }
        else
        {//interpolate and get the parametric value
            // Example: z1=10, z2=20 and z=15 give ratio 0.5, the midpoint of the side. The ratio
            // is in [0,1] because z lies between the two end values.
            double ratio = (z - p1.getZ())/(p2.getZ() - p1.getZ());
            pxy.setX(p1xy.getX() + (p2xy.getX() - p1xy.getX()) * ratio);
            pxy.setY(p1xy.getY() + (p2xy.getY() - p1xy.getY()) * ratio);

        }

        if(retVal)
            pxy.getLatLon(cc, p);

        return retVal;
    }

    //this is tricky - to get this to work, we need to interpolate the triangle points in question and come up with the the geometric
    // shape of the area above z - then, calculate the area of that shape.
    public double getTriangleAreaExceedingZ(double z, ICoordinateConversion cc)
            {
        //list to hold the clean poly
        if(isTriangleDeleted()) return Double.NaN;
        List<ILatLonPoint> pList = new ArrayList<ILatLonPoint>();
        for(int i = 0; i < 3; i++)
        {
            assert(getPoint(i) instanceof ITINPoint):"this only works for tinpoints...we gotta have a z value...";
            assert(getPoint((i +1) %3) instanceof ITINPoint):"this only works for tinpoints...we gotta have a z value...";
            ITINPoint p1 = (ITINPoint)getPoint(i);
            ITINPoint p2 = (ITINPoint)getPoint((i+1)%3);
            // Walking the sides in order builds the polygon above z: each vertex above z is kept,
            // and a side crossing z adds its crossing point. A vertex exactly at z is not added
            // directly; it enters through the crossing path, with ratio 0 or 1.
            if(p1.getZ() > z)
            {//add the point
                pList.add(p1);
                // A next vertex at or above z means this side does not go below z, so it needs no
                // crossing point.
                if(p2.getZ() >= z ) continue;//the next point is not below z, no need to insert an intersection
            }
            else if(p2.getZ() < z)
                continue;//nothing to see here

            //when we get here, we know that we need to insert an intersection point
            ILatLonPoint pi = new LatLonPoint();
            if(getTriangleSideIntersectionPoint(i,  z,  pi, cc))
                pList.add(pi);
            else assert(false):"impossible";
        }
        //now we have the clean list - calculate the integral
        //area = abs ( 1/2 *  ( (y1-y2)*(x1+x2) + (y2-y3)*(x2+x3) + ... ) )
        double area = 0;//Sum{(y1-y2)*(x1+x2)/2 }
        // The first point is repeated to close the ring. An empty list, meaning no part of the
        // triangle is above z, gives area 0.
        if(!pList.isEmpty())
            pList.add(pList.get(0));//wrap around alert - this is a closed polygon
        IXYPoint p1 = null;
        IXYPoint p2 = null;
        for(int i = 0; i<pList.size() -1; i++)
        {
            p1 = pList.get(i).getXY(cc, p1);
            p2 = pList.get(i+1).getXY(cc, p2);
            // This is the shoelace sum over the trapezoids under each edge. The abs() below makes
            // the result independent of winding. Example: (0,0), (2,0), (0,2) gives area 2.
            area += ( p1.getY() - p2.getY()) * (p1.getX() + p2.getX())/2;
        }
        area = Math.abs(area);

        return area;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        if( _tag != null)
        {
            sb.append("Tag: ").append(_tag.toString());
        }
        else
        {
            sb.append("Tag: (null)");
        }
        sb.append("\tHashcode: ").append(hashCode());

        return sb.toString();
    }
    public String toString(boolean showDetails)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(toString());
        if(showDetails)
        {
            sb.append("\r\n\tTriangle vertexes:");
            sb.append("\r\n\t\t").append(TRIANGLEVERTEX.PointA).append(": ").append(_trianglePointArray[0] == null ? "null" : _trianglePointArray[0].toString());
            sb.append("\r\n\t\t").append(TRIANGLEVERTEX.PointB).append(": ").append(_trianglePointArray[1] == null ? "null" : _trianglePointArray[1].toString());
            sb.append("\r\n\t\t").append(TRIANGLEVERTEX.PointC).append(": ").append(_trianglePointArray[2] == null ? "null" : _trianglePointArray[2].toString());

            sb.append("\r\n\tAdjacent triangles:");
            // Neighbours are printed with the short toString(), so mutually adjacent triangles do
            // not recurse into each other.
            sb.append("\r\n\t\t").append(TRIANGLESIDE.SideAB).append(": ").append(_adjacentTriangleArray[0] == null ? "null" : _adjacentTriangleArray[0].toString());
            sb.append("\r\n\t\t").append(TRIANGLESIDE.SideBC).append(": ").append(_adjacentTriangleArray[1] == null ? "null" : _adjacentTriangleArray[1].toString());
            sb.append("\r\n\t\t").append(TRIANGLESIDE.SideCA).append(": ").append(_adjacentTriangleArray[2] == null ? "null" : _adjacentTriangleArray[2].toString());
        }


        return sb.toString();
    }
}
