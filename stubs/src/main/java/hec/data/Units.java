// Replacement for the hec.data library type of the same name, written from its callers in this project.
package hec.data;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Units known by name, their dimension (length, temperature, area, ...) and unit system, and
 * conversion between units of the same dimension. Unit names are matched case-insensitively against
 * abbreviations and spelled-out names ("in", "INCHES", "mm", "MILLIMETERS", "DEG F", ...);
 * getBestMatch gives the standard abbreviation.
 */
public final class Units {
    private static final int UNDEFINED_SYSTEM = 0;
    private static final int ENGLISH_ID = 1;
    private static final int SI_ID = 2;

    private static final class U {
        final String abbrev, dimension;
        final double factor;   // size of one unit in the dimension's base unit
        final double offset;   // base = value * factor + offset (temperatures only)
        final int system;

        U(String abbrev, String dimension, double factor, double offset, int system) {
            this.abbrev = abbrev;
            this.dimension = dimension;
            this.factor = factor;
            this.offset = offset;
            this.system = system;
        }
    }

    private static final Map<String, U> BY_NAME = new LinkedHashMap<>();

    private static void add(String abbrev, String dim, double factor, double offset, int system, String... aliases) {
        U u = new U(abbrev, dim, factor, offset, system);
        BY_NAME.put(key(abbrev), u);
        for (String a : aliases) {
            BY_NAME.put(key(a), u);
        }
    }

    static {
        // Only the units in this table are known, so a name outside it, such as ac-ft, gives null
        // from getBestMatch and cannot be converted in this stub, while the hec.data library knows
        // that unit too.
        final double ft = 0.3048;
        add("in", "length", 0.0254, 0, ENGLISH_ID, "inch", "inches");
        add("ft", "length", ft, 0, ENGLISH_ID, "feet", "foot");
        add("survey ft", "length", 1200.0 / 3937.0, 0, ENGLISH_ID, "surveyft", "survey feet", "surveyfeet", "us survey feet", "u.s. feet");
        add("yd", "length", 3 * ft, 0, ENGLISH_ID, "yard", "yards");
        add("mi", "length", 1609.344, 0, ENGLISH_ID, "mile", "miles");
        add("mm", "length", 0.001, 0, SI_ID, "millimeter", "millimeters", "millimetre", "millimetres");
        add("cm", "length", 0.01, 0, SI_ID, "centimeter", "centimeters", "centimetre", "centimetres");
        add("m", "length", 1, 0, SI_ID, "meter", "meters", "metre", "metres");
        add("km", "length", 1000, 0, SI_ID, "kilometer", "kilometers", "kilometre", "kilometres");
        add("F", "temperature", 5.0 / 9.0, 273.15 - 32 * 5.0 / 9.0, ENGLISH_ID, "deg f", "degf", "degrees f", "fahrenheit", "deg-f");
        add("C", "temperature", 1, 273.15, SI_ID, "deg c", "degc", "degrees c", "celsius", "centigrade", "deg-c");
        add("sq mi", "area", 1609.344 * 1609.344, 0, ENGLISH_ID, "square miles", "sqmi", "mi2");
        add("acre", "area", 4046.8564224, 0, ENGLISH_ID, "acres");
        add("sq ft", "area", ft * ft, 0, ENGLISH_ID, "square feet", "sqft", "ft2");
        add("sq km", "area", 1.0e6, 0, SI_ID, "square kilometers", "sqkm", "km2");
        add("sq m", "area", 1, 0, SI_ID, "square meters", "sqm", "m2");
        add("ha", "area", 1.0e4, 0, SI_ID, "hectare", "hectares");
        add("in/hr", "speed", 0.0254 / 3600, 0, ENGLISH_ID, "inches/hour", "in/hour");
        add("mm/hr", "speed", 0.001 / 3600, 0, SI_ID, "millimeters/hour", "mm/hour");
        add("cfs", "flow", ft * ft * ft, 0, ENGLISH_ID, "ft3/s");
        add("cms", "flow", 1, 0, SI_ID, "m3/s");
    }

    private Units() {
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
    }

    private static U find(String name) {
        if (name == null) {
            return null;
        }
        U u = BY_NAME.get(key(name));
        if (u == null) {
            u = BY_NAME.get(key(name).replace(" ", ""));
        }
        return u;
    }

    /** The standard abbreviation for a unit name, or null when the name is not known. */
    public static String getBestMatch(String units) {
        U u = find(units);
        return u == null ? null : u.abbrev;
    }

    /** ENGLISH_ID (1), SI_ID (2), or UNDEFINED_SYSTEM (0) for unknown units. */
    public static int getUnitSystemForUnits(String units) {
        U u = find(units);
        return u == null ? UNDEFINED_SYSTEM : u.system;
    }

    /** True when both units are known and measure the same quantity. */
    public static boolean canConvertBetweenUnits(String fromUnits, String toUnits) {
        U a = find(fromUnits), b = find(toUnits);
        return a != null && b != null && a.dimension.equals(b.dimension);
    }

    /** The value in fromUnits expressed in toUnits. */
    public static double convertUnits(double value, String fromUnits, String toUnits) throws UnitsConversionException {
        U a = find(fromUnits), b = find(toUnits);
        if (a == null || b == null || !a.dimension.equals(b.dimension)) {
            throw new UnitsConversionException("Cannot convert from '" + fromUnits + "' to '" + toUnits + "'");
        }
        if (a == b) {
            return value;
        }
        return (value * a.factor + a.offset - b.offset) / b.factor;
    }

    /**
     * The multiplier that turns a value in fromUnits into toUnits (units without an offset only),
     * e.g. getScalarFactor("m", "mm") is 1000.
     */
    public static double getScalarFactor(String fromUnits, String toUnits) throws UnitsConversionException {
        U a = find(fromUnits), b = find(toUnits);
        if (a == null || b == null || !a.dimension.equals(b.dimension) || a.offset != 0 || b.offset != 0) {
            throw new UnitsConversionException("No scalar factor from '" + fromUnits + "' to '" + toUnits + "'");
        }
        return a.factor / b.factor;
    }
}
