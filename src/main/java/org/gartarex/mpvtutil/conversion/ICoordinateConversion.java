/*
 * Declares the conversions that every projection offers between longitude and latitude in degrees
 * and projected x,y. Each direction comes in an allocating form and a form that fills a caller's
 * point, so repeated calls can reuse one object. UNITTRANSLATION ties each x,y unit to its length
 * in meters and to the matching UnitConversion units. PROJECTION names the implementations.
 */
package org.gartarex.mpvtutil.conversion;

import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * One interface into converting between longitude/latitude (degrees) and a projected x,y plane.
 * The text form of every implementation (toString) starts with its PROJECTION name followed by its
 * UNITTRANSLATION name, and is read back by the implementation's string constructor
 * (see CoordinateConversionFactory).
 */
public interface ICoordinateConversion extends Cloneable {

    /**
     * The supported projections. Each name is also the simple name of the implementing class in
     * this package, which CoordinateConversionFactory relies on.
     */
    enum PROJECTION {
        AlbersEqualArea, FlatEarth, Lfm, StandardHydrologicGrid, Stereographic, Trivial, Utm
    }

    /**
     * The linear unit of the projected x,y values, with its length in meters. NotApplicable is
     * used by projections whose x,y carry no linear unit (Lfm grid cells, Trivial degrees); its
     * length is 1 so that dividing by it leaves values unchanged.
     */
    enum UNITTRANSLATION {
        NotApplicable(1.0, UnitConversion.UNITS.unknown),
        Meters(1.0, UnitConversion.UNITS.meters),
        Kilometers(1000.0, UnitConversion.UNITS.kilometers),
        Feet(0.3048, UnitConversion.UNITS.feet),
        /**
         * The US survey foot is defined as 1200/3937 m, about 0.3048006 m, a little longer than
         * the international foot.
         */
        SurveyFeet(1200.0 / 3937.0, UnitConversion.UNITS.surveyfeet),
        Miles(1609.344, UnitConversion.UNITS.miles),
        Inches(0.0254, UnitConversion.UNITS.inches),
        Millimeters(0.001, UnitConversion.UNITS.millimeters);

        private final double _meters;
        private final UnitConversion.UNITS _xyUnits;

        UNITTRANSLATION(double meters, UnitConversion.UNITS xyUnits) {
            _meters = meters;
            _xyUnits = xyUnits;
        }

        /**
         * @return the length of one unit in meters, e.g. 1000 for Kilometers
         */
        public double GetAsMeters() {
            return _meters;
        }

        /**
         * @return the length of one unit in international feet, e.g. 5280 for Miles
         */
        public double GetAsFeet() {
            // Works by dividing by the international foot; NotApplicable gives 1/0.3048, about
            // 3.28.
            return _meters / Feet._meters;
        }

        /**
         * @return the matching UnitConversion units (unknown for NotApplicable)
         */
        public UnitConversion.UNITS GetXYUnits() {
            return _xyUnits;
        }

        /**
         * Maps UnitConversion units to a translation. Units with no translation (centimeters,
         * unknown, null) give NotApplicable.
         */
        public static UNITTRANSLATION unitTranslationFromUnits(UnitConversion.UNITS units) {
            if (units != null) {
                for (UNITTRANSLATION ut : values()) {
                    // The loop returns the first match in declaration order. NotApplicable is
                    // skipped because it is the fallback anyway, so unknown input also ends at the
                    // line below.
                    if (ut != NotApplicable && ut._xyUnits == units) {
                        return ut;
                    }
                }
            }
            return NotApplicable;
        }
    }

    /**
     * @return a new point holding the projected x,y of the given longitude and latitude
     */
    IXYPoint LLToXY(double lonInDegrees, double latInDegrees);

    /**
     * Projects into tmpPoint (a new point when null) and returns it.
     */
    IXYPoint LLToXY(double lonInDegrees, double latInDegrees, IXYPoint tmpPoint);

    /**
     * @return a new point holding the longitude and latitude of the given x,y
     */
    ILatLonPoint XYToLL(double x, double y);

    /**
     * Unprojects into tmpPoint (a new point when null) and returns it.
     */
    ILatLonPoint XYToLL(double x, double y, ILatLonPoint tmpPoint);

    /**
     * Redeclared so that clone is public and returns this interface type without a cast, since
     * Cloneable declares no clone method.
     */
    ICoordinateConversion clone();

    /**
     * The linear unit of this converter's x,y values.
     */
    UNITTRANSLATION getUnitTranslation();

    PROJECTION getProjectionType();
}
