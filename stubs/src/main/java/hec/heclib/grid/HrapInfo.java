// Replacement for the hec.heclib.grid library type of the same name, written from its callers in this project.
package hec.heclib.grid;

/**
 * A grid on the HRAP (Hydrologic Rainfall Analysis Project) polar stereographic grid, whose cells
 * are always 4762.5 m on a side (at 60 degrees north); the cell size given to setCellInfo is not used.
 */
public class HrapInfo extends GridInfo {
    private static final long serialVersionUID = 1L;
    private static final float HRAP_CELL_SIZE = 4762.5f;

    private String _dataSource = "";

    public HrapInfo() {
        _gridType = HRAP_GRID_TYPE;
        _cellSize = HRAP_CELL_SIZE;
    }

    public HrapInfo(HrapInfo other) {
        super(other);
        _dataSource = other._dataSource;
    }

    @Override
    public float getCellSize() {
        return HRAP_CELL_SIZE;
    }

    public void setDataSource(String dataSource) {
        _dataSource = dataSource == null ? "" : dataSource;
    }
}
