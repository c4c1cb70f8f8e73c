// Replacement for the hec.heclib.grid library type of the same name, written from its callers in this project.
package hec.heclib.grid;

/**
 * A grid in an Albers equal-area conic projection. Its grid type is SHG_GRID_TYPE when the
 * projection is the Standard Hydrologic Grid one (central meridian -96, origin latitude 23,
 * standard parallels 29.5 and 45.5, no false easting/northing), else ALBERS_GRID_TYPE.
 */
public class AlbersInfo extends GridInfo {
    private static final long serialVersionUID = 1L;

    private double _centralMeridian, _latitudeOfProjectionOrigin, _firstStandardParallel, _secondStandardParallel;
    private double _falseEasting, _falseNorthing;
    private int _projectionDatum;
    private String _projectionUnits = "";
    private int _xCoordOfGridCellZero, _yCoordOfGridCellZero;

    public AlbersInfo() {
        _gridType = ALBERS_GRID_TYPE;
    }

    public AlbersInfo(AlbersInfo other) {
        super(other);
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
        boolean shg = _centralMeridian == -96 && _latitudeOfProjectionOrigin == 23 && _firstStandardParallel == 29.5
                && _secondStandardParallel == 45.5 && _falseEasting == 0 && _falseNorthing == 0;
        return shg ? SHG_GRID_TYPE : ALBERS_GRID_TYPE;
    }

    public double getCentralMeridian() { return _centralMeridian; }
    public void setCentralMeridian(double v) { _centralMeridian = v; }
    public double getLatitudeOfProjectionOrigin() { return _latitudeOfProjectionOrigin; }
    public void setLatitudeOfProjectionOrigin(double v) { _latitudeOfProjectionOrigin = v; }
    public double getFirstStandardParallel() { return _firstStandardParallel; }
    public double getSecondStandardParallel() { return _secondStandardParallel; }

    public void setStandardParallels(double first, double second) {
        _firstStandardParallel = first;
        _secondStandardParallel = second;
    }

    public double getFalseEasting() { return _falseEasting; }
    public double getFalseNorthing() { return _falseNorthing; }

    public void setFalseEastingAndNorthing(double easting, double northing) {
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
}
