/*
 * Converts angles between decimal degrees, packed D.MMSS numbers and degree/minute/second parts.
 * It formats those parts as text and turns azimuths into angles counterclockwise from east and
 * back. decodeLL parses longitude and latitude text: it removes a hemisphere letter from either
 * end, reads the rest either as a decimal or as two or three separated parts, then applies the
 * letter's sign. All members are static, and the private constructor prevents instances.
 */
package org.gartarex.mpvtutil.conversion;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Angle helpers: packed D.MMSS values, degree/minute/second parts and their text, azimuths, and
 * the parsing of longitude and latitude text.
 */
public final class Degrees {

    /**
     * An angle split into sign, whole degrees, whole minutes and seconds.
     */
    public static final class Dms {

        /**
         * The sign is kept apart from the parts because the degrees can be 0; for example, -0.5
         * gives degrees 0, minutes 30 and negative true.
         */
        private final boolean _negative;
        private final int _degrees;
        private final int _minutes;
        private final double _seconds;

        private Dms(boolean negative, int degrees, int minutes, double seconds) {
            _negative = negative;
            _degrees = degrees;
            _minutes = minutes;
            _seconds = seconds;
        }
    }

    /**
     * A plain signed decimal such as 12, 12., .5 or -97.5, with no exponent.
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+(\\.\\d*)?|\\.\\d+)");
    /**
     * Used only to tell a trailing seconds mark s from the south letter.
     */
    private static final Pattern MINUTES_MARK = Pattern.compile("[mM'\u2032]");
    /**
     * Separators and marks between degrees, minutes and seconds.
     */
    private static final Pattern MARKS = Pattern.compile("deg|[:\\s\u00b0dDmM'\u2032\"\u2033sS]");

    private Degrees() {
    }

    /**
     * Converts a packed D.MMSS value (degrees, then two digits of minutes and the seconds after the
     * decimal point) to decimal degrees. For example 45.3 (45°30') gives 45.5 and -96.3015 gives
     * -96.50416.
     */
    public static double DmsToDegrees(double packedDms) {
        double a = Math.abs(packedDms);
        // rounding guards against 45.3 being stored as 45.29999...
        long scaled = Math.round(a * 1.0e8);
        long deg = scaled / 100000000L;
        long rest = scaled % 100000000L;
        long min = rest / 1000000L;
        double sec = (rest % 1000000L) / 10000.0;
        double d = deg + min / 60.0 + sec / 3600.0;
        return packedDms < 0 ? -d : d;
    }

    /**
     * Splits decimal degrees into degrees, minutes and seconds.
     */
    public static Dms DegreesToDms(double degrees) {
        boolean negative = degrees < 0;
        double a = Math.abs(degrees);
        // The parts are taken from the absolute value, so they are never negative; the sign lives
        // in the negative flag.
        int d = (int) Math.floor(a);
        double minutes = (a - d) * 60.0;
        int m = (int) Math.floor(minutes);
        double s = (minutes - m) * 60.0;
        // carry seconds that print as 60.00
        if (s >= 59.995) {
            s = 0;
            m++;
            if (m == 60) {
                m = 0;
                d++;
            }
        }
        return new Dms(negative, d, m, s);
    }

    /**
     * @return text such as -97°30'15.00"
     */
    public static String DmsToString(Dms dms) {
        // %02d pads the minutes, and %05.2f pads the seconds to five characters, so 5.5 prints as
        // 05.50. Locale.US keeps the decimal point as a dot.
        return String.format(Locale.US, "%s%d\u00b0%02d'%05.2f\"", dms._negative ? "-" : "", dms._degrees, dms._minutes, dms._seconds);
    }

    /**
     * Converts an azimuth (degrees clockwise from north) to an angle counterclockwise from east,
     * in 0..360. For example azimuth 0 gives 90 and azimuth 90 gives 0.
     */
    public static double AzimuthToCC(double azimuth) {
        // For example, azimuth 180 gives -90, which is normalized to 270.
        return normalize360(90.0 - azimuth);
    }

    /**
     * Converts an angle counterclockwise from east to an azimuth (clockwise from north), in
     * 0..360. It is the inverse of AzimuthToCC.
     */
    public static double CCToAzimuth(double cc) {
        // The same formula inverts itself because it is a reflection; for example, cc 270 gives
        // -180, which is normalized to 180, and azimuth 180 maps back to 270.
        return normalize360(90.0 - cc);
    }

    private static double normalize360(double a) {
        // Java's % keeps the sign of the dividend (-90 % 360 is -90), so negatives need 360 added.
        // Exactly 360 becomes 0.
        a = a % 360.0;
        if (a < 0) {
            a += 360.0;
        }
        return a;
    }

    /**
     * Parses a longitude or latitude in one of the forms: decimal degrees (-97.5), decimal degrees
     * with a hemisphere letter (97.5W, S33.9), degrees:minutes[:seconds] (-97:30:15, 35:15.5),
     * degrees and minutes and seconds with marks (97d30m15sW, 35°15'30"N, 97 30 15 W). A W or S
     * letter makes the value negative (a leading minus sign with W or S stays negative).
     *
     * @throws NumberFormatException when the text is none of these forms or minutes or seconds
     * are 60 or more
     */
    public static double decodeLL(String text) {
        if (text == null) {
            throw new NumberFormatException("null latitude/longitude");
        }
        String s = text.trim();
        String prefix = null;
        String suffix = null;
        if (!s.isEmpty() && isHemisphere(s.charAt(s.length() - 1))) {
            char c = s.charAt(s.length() - 1);
            String before = s.substring(0, s.length() - 1);
            // a trailing s after a minutes mark is the seconds mark (97d30m15s), not south
            boolean secondsMark = (c == 's' || c == 'S') && MINUTES_MARK.matcher(before).find()
                    && !before.isEmpty() && Character.isDigit(before.charAt(before.length() - 1));
            // A trailing letter after a space is still a hemisphere; in 35 15 30 S the text before
            // S ends with a space, not a digit.
            if (!secondsMark) {
                suffix = String.valueOf(Character.toUpperCase(c));
                s = before.trim();
            }
        }
        // A leading letter, as in S33.9, is taken after any trailing one, so both can be found and
        // applyHemisphere then rejects the text.
        if (!s.isEmpty() && isHemisphere(s.charAt(0))) {
            prefix = String.valueOf(Character.toUpperCase(s.charAt(0)));
            s = s.substring(1).trim();
        }
        double v;
        // For example, -97.5 is parsed directly, and its sign is kept unless W or S overrides it.
        if (DECIMAL.matcher(s).matches()) {
            v = Double.parseDouble(s);
        } else {
            // The sign is removed before splitting so that the degrees part parses as
            // non-negative; -97:30:15 becomes 97:30:15 with negative true.
            boolean negative = s.startsWith("-");
            if (negative || s.startsWith("+")) {
                s = s.substring(1);
            }
            String[] parts = MARKS.matcher(s).replaceAll(" ").trim().split("\\s+");
            // A single token is refused because it already failed the decimal form; four or more
            // parts are refused as well.
            if (parts.length < 2 || parts.length > 3) {
                throw new NumberFormatException("Cannot parse '" + text + "' as a latitude or longitude");
            }
            double deg;
            double min;
            double sec = 0.0;
            try {
                deg = Double.parseDouble(parts[0]);
                min = Double.parseDouble(parts[1]);
                if (parts.length == 3) {
                    sec = Double.parseDouble(parts[2]);
                }
            } catch (NumberFormatException ex) {
                throw new NumberFormatException("Cannot parse '" + text + "' as a latitude or longitude");
            }
            // deg below zero catches a second minus left after the first one was stripped, such as
            // --97 30.
            if (deg < 0 || min < 0 || sec < 0 || min >= 60.0 || sec >= 60.0) {
                throw new NumberFormatException("Minutes and seconds must be from 0 to less than 60 in '" + text + "'");
            }
            // For example, 35 and 15.5 give 35 + 0.258333 = 35.258333.
            v = deg + min / 60.0 + sec / 3600.0;
            if (negative) {
                v = -v;
            }
        }
        return applyHemisphere(v, prefix, suffix, text);
    }

    private static boolean isHemisphere(char c) {
        return "NSEWnsew".indexOf(c) >= 0;
    }

    private static double applyHemisphere(double v, String prefix, String suffix, String text) {
        // For example, N35.5S carries a letter at both ends and is refused.
        if (prefix != null && suffix != null) {
            throw new NumberFormatException("Two hemisphere letters in '" + text + "'");
        }
        String h = prefix != null ? prefix : suffix;
        // The value is forced negative with -abs, so -97.5W stays negative. N and E keep the
        // parsed sign, so -97.5E stays negative.
        if (h != null && (h.equals("W") || h.equals("S"))) {
            return -Math.abs(v);
        }
        return v;
    }
}
