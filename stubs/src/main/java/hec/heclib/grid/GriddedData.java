// Replacement for the hec.heclib.grid library type of the same name, written from its callers in this project.
package hec.heclib.grid;

import hec.heclib.dss.HecDss;
import hec.io.DataContainer;
import hec.io.GridContainer;

/** Reads one grid record of a DSS file: set the file and pathname, then retrieve. */
public class GriddedData {
    private String _fileName;
    private String _pathname;

    /** @param mustExist whether the file has to exist already */
    private boolean _mustExist = true;

    public void setDSSFileName(String fileName, boolean mustExist) {
        _fileName = fileName;
        _mustExist = mustExist;
    }

    public void setPathname(String pathname) {
        _pathname = pathname;
    }

    /**
     * Reads the grid record and returns its grid description.
     * @param retrieveData whether the cell values are wanted too (they are then put into data's array when it fits)
     * @param data receives the cell values, may be null
     * @param status status[0] is set to 0 on success
     * @throws Exception when the file cannot be opened or holds no grid under the pathname
     */
    public GridInfo retrieveGriddedData(boolean retrieveData, GridData data, int[] status) throws Exception {
        HecDss dss = HecDss.open(_fileName, _mustExist);
        try {
            DataContainer dc = dss.get(_pathname);
            if (!(dc instanceof GridContainer) || ((GridContainer) dc).getGridInfo() == null) {
                if (status != null && status.length > 0) {
                    status[0] = -1;
                }
                throw new Exception("No grid record " + _pathname + " in DSS file " + _fileName);
            }
            GridContainer gc = (GridContainer) dc;
            if (retrieveData && data != null && data.getData().length == gc.gridData.getData().length) {
                System.arraycopy(gc.gridData.getData(), 0, data.getData(), 0, data.getData().length);
            }
            if (status != null && status.length > 0) {
                status[0] = 0;
            }
            return gc.getGridInfo();
        } finally {
            dss.done();
        }
    }
}
