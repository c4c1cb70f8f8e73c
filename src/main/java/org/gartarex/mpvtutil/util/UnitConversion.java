package org.gartarex.mpvtutil.util;

import java.util.HashMap;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;

/**
 * Utility class that provides static methods for units conversion
 * and a list of supported units along with the corresponding conversion
 * factor.
 */
public class UnitConversion
{
    /**
     * Each family carries an integer code, 2 for metric and 1 for english, used to map to and from
     * an external unit-family id.
     */
    public enum UNITFAMILY
    {
        metric(2), english(1);

        private int _hecEquiv;

        UNITFAMILY(int hecEquiv)
        {
            _hecEquiv = hecEquiv;
        }

        /**
         * Returns the constant names in declaration order, e.g. {"metric", "english"}.
         */
        static public String[] getStrings()
        {
            String[] s = new String[UNITFAMILY.values().length];
            for ( int i = 0; i < UNITFAMILY.values().length; i++ )
                s[i] = UNITFAMILY.values()[i].toString();
            return s;
        }

        static public UNITFAMILY getUnitFamilyFromHecEquiv( int hecUnitFamily )
        {
            if ( hecUnitFamily == UNITFAMILY.metric.getHecEquiv() )
                return UNITFAMILY.metric;
            if ( hecUnitFamily == UNITFAMILY.english.getHecEquiv() )
                return UNITFAMILY.english;
            // Any code other than 1 or 2 has no family.
            return null;
        }

        public int getHecEquiv()
        {
            return _hecEquiv;
        }
    }

    /**
     * Enumeration of units.
     * Each enumeration id is tied to a constant used to convert units of the enumeration
     * to Meters.
     */
    public enum UNITS
    {
        // unknown has no conversion factor (NaN).

        unknown(Double.NaN, "unk", null), feet(0.3048006096012192, "ft", UNITFAMILY.english),
        surveyfeet(0.3048006096012192, "surveyFt", UNITFAMILY.english),
        inches(0.0254000508001016, "in", UNITFAMILY.english),
        miles(1609.3472186944373, "mi", UNITFAMILY.english),
        millimeters(1.0 / 1000.0,              "mm", UNITFAMILY.metric    ),
        centimeters(1.0 / 100.0,               "cm", UNITFAMILY.metric    ),
        meters(     1.0,                        "m", UNITFAMILY.metric    ),
        kilometers( 1000.0 / 1.0,              "km", UNITFAMILY.metric    );

        private double _conversionFactorToMeters;
        private String _unitsAbbrev;
        private UNITFAMILY _unitFamily;

        UNITS(double conversionFactorToMeters, String unitsAbbrev, UNITFAMILY unitFamily)
        {
            _conversionFactorToMeters = conversionFactorToMeters;
            _unitsAbbrev = unitsAbbrev;
            _unitFamily = unitFamily;
        }

        /**
         * Case-insensitive prefix match on the lowercased text; null or unmatched text gives
         * unknown.
         */
        static public UNITS UnitsFromString( String units )
        {
            if ( units != null )
            {
                units = units.toLowerCase();
                // Order matters: the millimeter test must stay ahead of the "mi" test, or
                // "millimeters" would parse as miles.
                if ( units.startsWith("in")  )
                    return UNITS.inches;
                else if ( units.startsWith("feet") || units.startsWith("ft") )
                    return UNITS.feet;
                else if ( units.startsWith("survey") )
                    return UNITS.surveyfeet;
                else if ( units.startsWith("meter") || units.equals("m") )
                    return UNITS.meters;
                else if ( units.startsWith("mm")  || units.startsWith("millimeter") )
                    return UNITS.millimeters;
                else if ( units.startsWith("cm")  || units.startsWith("centimeter") )
                    return UNITS.centimeters;
                else if ( units.startsWith("mi")  )
                    return UNITS.miles;
                else if ( units.startsWith("ki")  || units.startsWith("km") )
                    return UNITS.kilometers;
            };
            return UNITS.unknown;
        }

        /**
         * Finds the units whose conversion factor to meters matches the given one.
         *
         * @param convFactor conversion factor to meters
         * @return the matching units, or unknown if none matches
         */
        static public UNITS UnitsFromConversionFactor( double convFactor )
        {
            // feet and surveyfeet share the same factor, so feet always wins because it is
            // declared first. unknown never matches, because its factor is NaN and a comparison
            // with NaN is false.
            for ( UNITS u : UNITS.values() )
            {
                // match within a small tolerance; the first match wins
                if (  Math.abs(convFactor - u.getConversionFactorToMeters()) < 0.000001 )
                    return u;
            }
            return UNITS.unknown;
        }

        public double getConversionFactorToMeters()
        {
            return _conversionFactorToMeters;
        }

        public String getUnitsAbbrev()
        {
            return _unitsAbbrev;
        }

        public UNITFAMILY getUnitFamily()
        {
            return _unitFamily;
        }
    }


    private static HashMap<UNITS,UNITS> unitConvert = null;

    /**
     * A map between a given units and a typical mapping from one
     * units to another.  The user's CRS might not have those units, so this
     * mapping is always going to be somewhat imperfect.
     *
     * @param unitFamilyRequested the desired unit family, may be null
     * @param unit the units to translate
     * @return the preferred units, or null if none fits the requested family
     */
    public static UNITS getPreferredTranslationUnitFor( UNITFAMILY unitFamilyRequested, UNITS unit )
    {
        // if we happen to ask for it in a usable unit family... just take it..
        if ( unit != null && unitFamilyRequested != null && unit.getUnitFamily() == unitFamilyRequested)
            return unit;

        // The table is filled on first use only. surveyfeet and unknown have no entry, so they
        // yield null.
        if ( UnitConversion.unitConvert == null )
        {
            UnitConversion.unitConvert = new HashMap<UNITS, UNITS>();
            UnitConversion.unitConvert.put(UNITS.feet,        UNITS.meters);
            UnitConversion.unitConvert.put(UNITS.inches,      UNITS.millimeters);
            UnitConversion.unitConvert.put(UNITS.miles,       UNITS.kilometers);

            // reverse mapping (metric->eng)
            UnitConversion.unitConvert.put(UNITS.millimeters, UNITS.inches);
            UnitConversion.unitConvert.put(UNITS.centimeters, UNITS.inches);
            UnitConversion.unitConvert.put(UNITS.meters,      UNITS.feet);
            UnitConversion.unitConvert.put(UNITS.kilometers,  UNITS.miles);
        }

        // HashMap.get returns null for a null unit, so a null unit also gives null.
        UNITS newUnits = UnitConversion.unitConvert.get(unit);
        // discard the mapping if it is not in the requested unit family
        if ( newUnits != null && unitFamilyRequested != null && newUnits.getUnitFamily() != unitFamilyRequested)
            newUnits = null;
        return newUnits;
    }

    /**
     * The translation's name, lowercased, must equal a UNITS constant name. Any failure leaves the
     * units as unknown, and the value then comes back unchanged.
     */
    public static double unitConvert( double val, ICoordinateConversion.UNITTRANSLATION unitTranslation, UNITS outputUnits )
    {
        UNITS units = UNITS.unknown;
        try
        {
            units = UNITS.valueOf( unitTranslation.toString().toLowerCase() );
        }
        catch (Exception ex){};
        return unitConvert( val, units, outputUnits );
    }

    /**
     * General units conversion.
     *
     * val is in inputUnits.  This method will return
     * the value in the output units.
     *
     * @param val the value in input units
     * @param inputUnits the units of val
     * @param outputUnits the units to convert to
     * @return the converted value
     */
    static public double unitConvert( double val, UNITS inputUnits, UNITS outputUnits )
    {
        // The value is scaled to meters and then to the output units. Example: 1 mile to
        // kilometers is 1 * 1609.3472186944373 / 1000 = 1.6093472186944373.
        if ( inputUnits == outputUnits )
            return val;
        // With unknown input units there is no factor, so the value is returned as given.
        if ( inputUnits == UNITS.unknown )
             return val;
        val *= inputUnits.getConversionFactorToMeters();
        // With unknown output units the result stays in meters.
        if ( outputUnits == UNITS.unknown )
            return val;
        val /= outputUnits.getConversionFactorToMeters();
        return val;
    }
}
