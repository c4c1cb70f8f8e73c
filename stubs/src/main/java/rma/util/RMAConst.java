// Replacement for the rma.util library type of the same name, written from its callers in this project.
package rma.util;

/** Constants for missing data. */
public final class RMAConst {
    /** value of undefined (missing) data */
    public static final double UNDEF_DOUBLE = -Float.MAX_VALUE;
    public static final double MISSING = -901.0;
    public static final double MISSING_ALT = -902.0;

    private RMAConst() {
    }

    /** False for NaN, infinities, the undefined value (-Float.MAX_VALUE or below) and the missing flags -901 and -902. */
    public static boolean isValidValue(double value) {
        return Double.isFinite(value) && value > UNDEF_DOUBLE * 0.9999
                && value != MISSING && value != MISSING_ALT;
    }
}
