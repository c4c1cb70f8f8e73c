// Replacement for the hec.heclib.dss library type of the same name, written from its callers in this project.
package hec.heclib.dss;

import java.util.Locale;

/** The standard regular time-series intervals and their pathname E-part names. */
public class HecTimeSeriesBase {
    private static final int[] MINUTES = {1, 2, 3, 4, 5, 6, 10, 12, 15, 20, 30, 60, 120, 180, 240, 360, 480, 720, 1440, 10080, 43200, 525600};
    private static final String[] NAMES = {"1MIN", "2MIN", "3MIN", "4MIN", "5MIN", "6MIN", "10MIN", "12MIN", "15MIN", "20MIN", "30MIN",
        "1HOUR", "2HOUR", "3HOUR", "4HOUR", "6HOUR", "8HOUR", "12HOUR", "1DAY", "1WEEK", "1MON", "1YEAR"};

    /** Minutes of a standard interval E part ("1HOUR", "15Minute", "1Day", ...), or -1 when it is not one. */
    public static int getIntervalFromEPart(String ePart) {
        if (ePart == null) {
            return -1;
        }
        String s = ePart.trim().toUpperCase(Locale.ROOT).replace("MINUTES", "MIN").replace("MINUTE", "MIN")
                .replace("HOURS", "HOUR").replace("DAYS", "DAY").replace("WEEKS", "WEEK").replace("MONTHS", "MON")
                .replace("MONTH", "MON").replace("YEARS", "YEAR");
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(s)) {
                return MINUTES[i];
            }
        }
        return -1;
    }

    /** E part of a standard interval given in minutes (60 gives "1HOUR"), or null when it is not one. */
    public static String getEPartFromInterval(int minutes) {
        for (int i = 0; i < MINUTES.length; i++) {
            if (MINUTES[i] == minutes) {
                return NAMES[i];
            }
        }
        return null;
    }
}
