// Replacement for the hec.data library type of the same name, written from its callers in this project.
package hec.data;

import hec.heclib.dss.HecTimeSeriesBase;

/**
 * A regular time-series interval, one of the standard DSS intervals (1MIN ... 1YEAR). Built from
 * its E-part name ("1HOUR", "15Minute", ...) or a count of minutes; anything else is rejected.
 */
public class Interval {
    private final int _minutes;

    public Interval(String name) throws DataSetIllegalArgumentException {
        int m = HecTimeSeriesBase.getIntervalFromEPart(name);
        if (m <= 0 && name != null && name.trim().matches("\\d+")) {
            m = Integer.parseInt(name.trim());
            if (HecTimeSeriesBase.getEPartFromInterval(m) == null) {
                m = -1;
            }
        }
        if (m <= 0) {
            throw new DataSetIllegalArgumentException("Not a valid interval: " + name);
        }
        _minutes = m;
    }

    public Interval(int minutes) throws DataSetIllegalArgumentException {
        if (HecTimeSeriesBase.getEPartFromInterval(minutes) == null) {
            throw new DataSetIllegalArgumentException("Not a valid interval: " + minutes + " minutes");
        }
        _minutes = minutes;
    }

    public long getMillis() {
        return _minutes * 60000L;
    }
}
