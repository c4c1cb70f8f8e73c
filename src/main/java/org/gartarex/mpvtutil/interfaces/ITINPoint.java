/*
 * Latitude/longitude point extended with a Z value, a point type, a tag, a contig list of other
 * ITINPoint instances and a deletion status. Its hash code can be set explicitly. contigAdd can
 * throw TriangulateException. Deleting records a POINTSTATUS, which unDeletePoint or
 * setPointStatus can change back.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.ArrayList;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.util.TriangulateException;

public interface ITINPoint extends ILatLonPoint {
    public void setHashCode(int hashcode);

    double getZ();

    void setZ(double z);

    short getPointType();

    void setPointType(short pointtype);

    Object getTag();

    /**
     * Tag getter that can create the tag when it is absent, given an optional converter.
     */
    Object getTag(boolean createIfMissing, ICoordinateConversion optionalConverter);

    void setTag(Object o);

    int contigCount();

    ArrayList<ITINPoint> getContigs();

    void contigAdd(ITINPoint pp) throws TriangulateException;

    boolean contigRemove(ITINPoint pp);

    boolean isContiguous(ITINPoint pp);

    void contigClear();

    boolean isDeleted();

    boolean deletePoint();
    boolean deletePoint(ITINPoint.POINTSTATUS status);

    boolean unDeletePoint();
    void setPointStatus(ITINPoint.POINTSTATUS status);
    ITINPoint.POINTSTATUS getPointStatus();

    ITINPoint clone();

    String toString(boolean verboseOutput);
    String toString(ICoordinateConversion optionalConverter);

    /**
     * Active plus the states recorded when a point is marked: duplicate XY, user deletion,
     * missing, out of bounds, collinear anomaly.
     */
    enum POINTSTATUS {
        Active,
        DeletedDuplicateXY,
        DeletedByUser,
        Missing,
        OutOfBounds,
        CollinearAnomaly
    }

}
