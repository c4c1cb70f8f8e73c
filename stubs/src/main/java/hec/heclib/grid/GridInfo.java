// Replacement for the hec.heclib.grid library type of the same name, written from its callers in this project.
package hec.heclib.grid;

import hec.heclib.util.HecTime;
import java.io.Serializable;
import java.util.Date;

/**
 * Description of a DSS grid: its type, the lower-left cell index and cell counts, cell size, data
 * units and type, the time window (DSS text "ddMMMyyyy:HHmm", a wall-clock time) and the statistics
 * of the data.
 */
public class GridInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private static final int UNDEFINED_GRID_TYPE = 400;
    public static final int HRAP_GRID_TYPE = 410;
    public static final int ALBERS_GRID_TYPE = 421;
    public static final int SHG_GRID_TYPE = 420;
    public static final int ZLIB_DEFLATE = 26;

    protected int _gridType = UNDEFINED_GRID_TYPE;
    protected String _dataUnits = "";
    protected int _dataType;
    protected int _lowerLeftCellX, _lowerLeftCellY, _numberOfCellsX, _numberOfCellsY;
    protected float _cellSize;
    protected String _startTime = "", _endTime = "";
    protected float _minDataValue = getGridNodataValue(), _maxDataValue = getGridNodataValue(), _meanDataValue = getGridNodataValue();
    protected int _compressionMethod = ZLIB_DEFLATE;

    public GridInfo() {
    }

    /** Copies the fields common to every grid. */
    protected GridInfo(GridInfo other) {
        _gridType = other._gridType;
        _dataUnits = other._dataUnits;
        _dataType = other._dataType;
        setCellInfo(other._lowerLeftCellX, other._lowerLeftCellY, other._numberOfCellsX, other._numberOfCellsY, other._cellSize);
        setGridTimes(other._startTime, other._endTime);
        setStatistics(other._minDataValue, other._maxDataValue, other._meanDataValue);
        _compressionMethod = other._compressionMethod;
    }

    /** A copy of info, of the same class. */
    public static GridInfo copy(GridInfo info) {
        if (info == null) {
            return null;
        }
        try {
            return (GridInfo) info.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of cells without data. */
    public static float getGridNodataValue() {
        return -Float.MAX_VALUE;
    }

    /** The code of zlib deflate compression, for setCompressionMethod. */
    public static int getZlibDeflate() {
        return ZLIB_DEFLATE;
    }

    public int getGridType() {
        return _gridType;
    }

    public void setCellInfo(int lowerLeftCellX, int lowerLeftCellY, int numberOfCellsX, int numberOfCellsY, float cellSize) {
        _lowerLeftCellX = lowerLeftCellX;
        _lowerLeftCellY = lowerLeftCellY;
        _numberOfCellsX = numberOfCellsX;
        _numberOfCellsY = numberOfCellsY;
        _cellSize = cellSize;
    }

    public int getLowerLeftCellX() {
        return _lowerLeftCellX;
    }

    public int getLowerLeftCellY() {
        return _lowerLeftCellY;
    }

    public int getNumberOfCellsX() {
        return _numberOfCellsX;
    }

    public int getNumberOfCellsY() {
        return _numberOfCellsY;
    }

    public float getCellSize() {
        return _cellSize;
    }

    public String getDataUnits() {
        return _dataUnits;
    }

    public void setDataUnits(String units) {
        _dataUnits = units == null ? "" : units;
    }

    public int getDataType() {
        return _dataType;
    }

    public void setDataType(int dataType) {
        _dataType = dataType;
    }

    /** Sets the time window from two instants, written as their UTC wall-clock time. */
    public void setGridTimes(Date start, Date end) {
        HecTime t = new HecTime();
        t.set(start);
        _startTime = dssTime(t);
        t.set(end);
        _endTime = dssTime(t);
    }

    /** Sets the time window from two DSS time texts such as "01JAN2000:0600". */
    public void setGridTimes(String start, String end) {
        _startTime = start == null ? "" : start;
        _endTime = end == null ? "" : end;
    }

    private static String dssTime(HecTime t) {
        return t.date() + ":" + t.time();
    }

    public String getStartTime() {
        return _startTime;
    }

    public String getEndTime() {
        return _endTime;
    }

    public void setCompressionMethod(int method) {
        _compressionMethod = method;
    }

    public float getMinDataValue() {
        return _minDataValue;
    }

    public float getMaxDataValue() {
        return _maxDataValue;
    }

    /** Sets the statistics of the data (done by GridData.updateStatistics). */
    public void setStatistics(float min, float max, float mean) {
        _minDataValue = min;
        _maxDataValue = max;
        _meanDataValue = mean;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[type=" + getGridType() + ", ll=(" + _lowerLeftCellX + "," + _lowerLeftCellY + "), cells="
                + _numberOfCellsX + "x" + _numberOfCellsY + ", size=" + getCellSize() + ", units=" + _dataUnits + ", " + _startTime + " - " + _endTime + "]";
    }
}
