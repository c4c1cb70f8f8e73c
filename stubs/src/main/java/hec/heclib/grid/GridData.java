// Replacement for the hec.heclib.grid library type of the same name, written from its callers in this project.
package hec.heclib.grid;

import java.io.Serializable;

/**
 * The cell values of a grid, row by row from the lower-left cell: the value of cell (x, y) (absolute
 * cell indexes) is at (y - lowerLeftCellY) * numberOfCellsX + (x - lowerLeftCellX).
 */
public class GridData implements Serializable {
    private static final long serialVersionUID = 1L;

    private final float[] _data;
    private final GridInfo _info;

    public GridData(float[] data, GridInfo info) {
        _data = data;
        _info = info;
    }

    public float[] getData() {
        return _data;
    }

    public GridInfo getGridInfo() {
        return _info;
    }

    /** The value of the cell with absolute indexes (x, y); the no-data value outside the grid. */
    public float getValueAt(int x, int y) {
        int col = x - _info.getLowerLeftCellX();
        int row = y - _info.getLowerLeftCellY();
        if (col < 0 || row < 0 || col >= _info.getNumberOfCellsX() || row >= _info.getNumberOfCellsY()) {
            return GridInfo.getGridNodataValue();
        }
        return _data[row * _info.getNumberOfCellsX() + col];
    }

    /** Recomputes min, max and mean of the cells that have data and stores them in the grid info. */
    public void updateStatistics() {
        float nodata = GridInfo.getGridNodataValue();
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        double sum = 0;
        int n = 0;
        for (float v : _data) {
            if (v != nodata && Float.isFinite(v)) {
                min = Math.min(min, v);
                max = Math.max(max, v);
                sum += v;
                n++;
            }
        }
        if (n == 0) {
            _info.setStatistics(nodata, nodata, nodata);
        } else {
            _info.setStatistics(min, max, (float) (sum / n));
        }
    }
}
