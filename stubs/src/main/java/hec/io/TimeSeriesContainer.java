// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

/**
 * A regular time series: values at times given in minutes since 31 December 1899 (see HecTime),
 * every interval minutes. Missing values are -Float.MAX_VALUE (or -901/-902, or NaN).
 */
public class TimeSeriesContainer extends DataContainer {
    private static final long serialVersionUID = 1L;

    public int interval;
    public int[] times = new int[0];
    public double[] values = new double[0];
    public int[] quality;
    public int numberValues;
    /** data type: PER-CUM, PER-AVER, INST-VAL, INST-CUM */
    public String type = "";
    public String units = "";
    public int coordinateSystem;
    public double xOrdinate;
    public double yOrdinate;

    /** The location (B part) of the series. */
    public String getLocationName() {
        if (location != null && !location.isEmpty()) {
            return location;
        }
        String[] p = new hec.heclib.dss.DSSPathname(fullName).getParts();
        return p[1];
    }
}
