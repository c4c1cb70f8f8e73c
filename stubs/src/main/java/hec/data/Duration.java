// Replacement for the hec.data library type of the same name, written from its callers in this project.
package hec.data;

import hec.heclib.dss.HecTimeSeriesBase;

/**
 * A positive span of whole minutes, printed in DSS E-part style: the standard interval name when
 * there is one ("1HOUR", "1DAY"), else the largest whole unit ("5HOUR", "2DAY", "7MIN").
 */
public class Duration {
    private final int _minutes;

    public Duration(int minutes) throws DataSetIllegalArgumentException {
        if (minutes <= 0) {
            throw new DataSetIllegalArgumentException("Duration must be positive: " + minutes + " minutes");
        }
        _minutes = minutes;
    }

    @Override
    public String toString() {
        String name = HecTimeSeriesBase.getEPartFromInterval(_minutes);
        if (name != null) {
            return name;
        }
        if (_minutes % 1440 == 0) {
            return (_minutes / 1440) + "DAY";
        }
        if (_minutes % 60 == 0) {
            return (_minutes / 60) + "HOUR";
        }
        return _minutes + "MIN";
    }
}
