package org.gartarex.mpvtutil.conversion;

/**
 * Angle constants shared by the projection classes.
 */
public interface IGlobal {

    /**
     * Degrees per radian: multiply radians by it to get degrees.
     */
    double DEG_RAD = 180.0 / Math.PI;

    /**
     * Radians per degree: multiply degrees by it to get radians.
     */
    double RAD_DEG = Math.PI / 180.0;
}
