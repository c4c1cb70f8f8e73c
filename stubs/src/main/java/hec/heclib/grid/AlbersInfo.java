// Replacement for the hec.heclib.grid library type of the same name, written from its callers in this project.
package hec.heclib.grid;

/**
 * A grid in an Albers equal-area conic projection. Its grid type is SHG_GRID_TYPE when the
 * projection is the Standard Hydrologic Grid one (central meridian -96, origin latitude 23,
 * standard parallels 29.5 and 45.5, no false easting/northing), else ALBERS_GRID_TYPE.
 */
public class AlbersInfo extends GridInfo {
    private static final long serialVersionUID = 1L;

    private float _centralMeridian, _latitudeOfProjectionOrigin, _firstStandardParallel, _secondStandardParallel;
    private float _falseEasting, _falseNorthing;
    private int _projectionDatum;
    private String _projectionUnits = "";
    private int _xCoordOfGridCellZero, _yCoordOfGridCellZero;

    public AlbersInfo() {
        _gridType = ALBERS_GRID_TYPE;
    }

    public AlbersInfo(AlbersInfo other) {
        super();
        _dataUnits = other._dataUnits;
        _dataType = other._dataType;
        setCellInfo(other._lowerLeftCellX, other._lowerLeftCellY, other._numberOfCellsX, other._numberOfCellsY, other._cellSize);
        setGridTimes(other._startTime, other._endTime);
        setStatistics(other._minDataValue, other._maxDataValue, other._meanDataValue);
        _compressionMethod = other._compressionMethod;
        _centralMeridian = other._centralMeridian;
        _latitudeOfProjectionOrigin = other._latitudeOfProjectionOrigin;
        _firstStandardParallel = other._firstStandardParallel;
        _secondStandardParallel = other._secondStandardParallel;
        _falseEasting = other._falseEasting;
        _falseNorthing = other._falseNorthing;
        _projectionDatum = other._projectionDatum;
        _projectionUnits = other._projectionUnits;
        _xCoordOfGridCellZero = other._xCoordOfGridCellZero;
        _yCoordOfGridCellZero = other._yCoordOfGridCellZero;
    }

    @Override
    public int getGridType() {
        boolean shg = _centralMeridian == -96f && _latitudeOfProjectionOrigin == 23f && _firstStandardParallel == 29.5f
                && _secondStandardParallel == 45.5f && _falseEasting == 0f && _falseNorthing == 0f;
        return shg ? SHG_GRID_TYPE : ALBERS_GRID_TYPE;
    }

    public float getCentralMeridian() { return _centralMeridian; }
    public void setCentralMeridian(float v) { _centralMeridian = v; }
    public float getLatitudeOfProjectionOrigin() { return _latitudeOfProjectionOrigin; }
    public void setLatitudeOfProjectionOrigin(float v) { _latitudeOfProjectionOrigin = v; }
    public float getFirstStandardParallel() { return _firstStandardParallel; }
    public float getSecondStandardParallel() { return _secondStandardParallel; }

    public void setStandardParallels(float first, float second) {
        _firstStandardParallel = first;
        _secondStandardParallel = second;
    }

    public float getFalseEasting() { return _falseEasting; }
    public float getFalseNorthing() { return _falseNorthing; }

    public void setFalseEastingAndNorthing(float easting, float northing) {
        _falseEasting = easting;
        _falseNorthing = northing;
    }

    /** Datum code: 0 undefined, 1 NAD27, 2 NAD83. */
    public int getProjectionDatum() { return _projectionDatum; }
    public void setProjectionDatum(int v) { _projectionDatum = v; }
    /** Units of the projected coordinates, e.g. "METERS". */
    public String getProjectionUnits() { return _projectionUnits; }
    public void setProjectionUnits(String v) { _projectionUnits = v == null ? "" : v; }

    /** Projected coordinates of the corner of cell (0, 0). */
    public void setCoordOfGridCellZero(int x, int y) {
        _xCoordOfGridCellZero = x;
        _yCoordOfGridCellZero = y;
    }

    public int getXCoordOfGridCellZero() { return _xCoordOfGridCellZero; }
    public int getYCoordOfGridCellZero() { return _yCoordOfGridCellZero; }
}
