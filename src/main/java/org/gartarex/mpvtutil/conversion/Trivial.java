/*
 * Passes coordinates through unchanged: LLToXY copies longitude to x and latitude to y, and XYToLL
 * copies them back. Planar values therefore stay in degrees, and the unit translation never scales
 * them. The only state is the unit translation, which the String constructor reads from the same
 * projection-then-unit text that toString writes.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.LatLonPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;

/**
 * Converts between long/lat and x,y. X,y values in meters, feet, or googlePixels (or any linear measure)
 * One  interface into converting between the coordinate systems
 *
 */
public class Trivial extends CoordinateBase implements ICoordinateConversion {

    public Trivial() {
        super();
    }

    /**
     * Built with the no-argument constructor, so the copy holds the default unit translation
     * rather than this instance's.
     */
    @Override
    public ICoordinateConversion clone() {
        return new Trivial();
    }

    /**
     * Takes the token after the one naming this projection as the unit name. A missing or unknown
     * name is rethrown as IllegalArgumentException, and if no token matches, the default unit
     * stays without error.
     */
    public Trivial(String description) {
        super();
        try {
            String[] sParts = description.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {
                    _unitTranslation = UNITTRANSLATION.valueOf(sParts[i + 1]);
                    break;
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + this.getClass().getName() + " coordinate converter instance using the constructor argument '" + description + "'. Original error was " + ex.getMessage());
        }
    }

    @Override
    public IXYPoint LLToXY(double lonInDegrees, double latInDegrees, IXYPoint tmpPoint) {

        if (tmpPoint == null) {
            tmpPoint = new XYPoint();
        }
        // Copied as is, with no unit scaling.
        tmpPoint.setX(lonInDegrees);
        tmpPoint.setY(latInDegrees);
        return tmpPoint;
    }

    @Override
    public ILatLonPoint XYToLL(double xInMetersOrFeet, double yInMetersOrFeet, ILatLonPoint tmpPoint) {

        if (tmpPoint == null) {
            tmpPoint = new LatLonPoint();
        }
        tmpPoint.setLonLat(xInMetersOrFeet, yInMetersOrFeet);
        return tmpPoint;
    }

    /**
     * Any two Trivial instances compare equal, whatever their unit translation.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof Trivial) {
            return true;
        }
        return false;
    }

    @Override
    public UNITTRANSLATION getUnitTranslation() {
        return this._unitTranslation;
    }

    /**
     * Writes the projection and the unit in the layout the String constructor parses.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getProjectionType()).append(",");
        sb.append(this._unitTranslation);
        return sb.toString();
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.Trivial;
    }

}
