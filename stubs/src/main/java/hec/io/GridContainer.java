// Replacement for the hec.io library type of the same name, written from its callers in this project.
package hec.io;

import hec.heclib.grid.GridData;
import hec.heclib.grid.GridInfo;

/** A gridded record: the cell values with their grid description (GridData holds both). */
public class GridContainer extends DataContainer {
    private static final long serialVersionUID = 1L;

    public GridData gridData;
    public String subVersion = "";
    public boolean storedAsdoubles;
    public int coordinateSystem;
    public int coordinateID;
    public int horizontalUnits;
    public int horizontalDatum;
    public int verticalUnits;
    public int verticalDatum;
    public String supplementalInfo = "";

    public GridData getGridData() {
        return gridData;
    }

    public GridInfo getGridInfo() {
        return gridData == null ? null : gridData.getGridInfo();
    }
}
