// Replacement for the hec.heclib.util library type of the same name, written from its callers in this project.
package hec.heclib.util;

import hec.data.Units;
import hec.data.UnitsConversionException;
import rma.util.RpnFunction;

/** Builds conversion functions between units, including those with an offset such as temperatures. */
public class Unit {
    /**
     * A function of one argument (ARG0, the value in fromUnits) giving the value in toUnits. The unit
     * system names ("SI", "English") are informational; the units themselves decide the conversion.
     */
    public static RpnFunction getConvFunction(String fromSystem, String fromUnits, String toSystem, String toUnits)
            throws UnitsConversionException {
        // a linear conversion is fixed by the images of 0 and 1
        double b = Units.convertUnits(0.0, fromUnits, toUnits);
        double a = Units.convertUnits(1.0, fromUnits, toUnits) - b;
        return new RpnFunction("ARG0 " + Double.toString(a) + " * " + Double.toString(b) + " +");
    }
}
