// Replacement for a hec.heclib.dss library type, written from its callers in this project.
package hec.heclib.dss;

import hec.io.DataContainer;
import hec.io.GridContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

/** Writes records of any kind to the DSS file it was obtained from. */
public class HecDataManager {
    private final HecDss _dss;

    HecDataManager(HecDss dss) {
        _dss = dss;
    }

    /**
     * Stores the record. The store flag and precision of other DSS programs are accepted for
     * compatibility; a time series is always merged with the stored values, new values winning.
     * @return 0
     */
    public int writeData(DataContainer dc, int storeFlag, int precision) throws Exception {
        if (dc instanceof TimeSeriesContainer) {
            _dss.put((TimeSeriesContainer) dc);
        } else if (dc instanceof GridContainer) {
            _dss.put((GridContainer) dc);
        } else if (dc instanceof PairedDataContainer) {
            _dss.put((PairedDataContainer) dc);
        } else {
            throw new IllegalArgumentException("Cannot store " + dc);
        }
        return 0;
    }
}
