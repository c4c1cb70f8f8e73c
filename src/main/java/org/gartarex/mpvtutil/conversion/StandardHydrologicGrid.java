/*
 * Adds a cell size to an Albers Equal Area converter so that it describes the Standard Hydrologic
 * Grid. All coordinate conversion is inherited; this class only carries the cell size through
 * construction, cloning, equality and the text form. The 8-argument constructor always uses the
 * NAD83 ellipsoid. The text form is the Albers text with the cell size appended, and the String
 * constructor reads it back.
 */
package org.gartarex.mpvtutil.conversion;

/**
 * The Standard Hydrologic Grid: an Albers Equal Area projection on the NAD83 ellipsoid with a grid
 * cell size. The defaults are the SHG definition (USA Contiguous Albers Equal Area Conic, USGS
 * version: central meridian 96W, origin 23N, standard parallels 29.5N and 45.5N, no false
 * offsets, meters) with 2000 m cells. x,y are Albers coordinates in the unit of the translation;
 * the SHG cell holding a point is floor(x / cellSize), floor(y / cellSize).
 */
public class StandardHydrologicGrid extends AlbersEqualArea implements ICoordinateConversion {

    /**
     * Cell size of the standard grid, in meters.
     */
    private static final double DEFAULT_CELL_SIZE = 2000.0;
    private double _cellSize;

    public StandardHydrologicGrid() {
        this(-96.0, 23.0, 29.5, 45.5, 0.0, 0.0, UNITTRANSLATION.Meters, DEFAULT_CELL_SIZE);
    }

    /**
     * @param cellSize grid cell size in the unit of unitTranslation
     */
    public StandardHydrologicGrid(double lon0, double lat0, double lat1, double lat2,
            double falseEast, double falseNorth, UNITTRANSLATION unitTranslation, double cellSize) {
        super(EarthEllipsoid.NAD83, lon0, lat0, lat1, lat2, falseEast, falseNorth, unitTranslation);
        _cellSize = cellSize;
    }

    /**
     * Reads the AlbersEqualArea text form under this projection's name, with the cell size in the
     * field after the ellipsoid name. Without that field the default cell size is used.
     */
    public StandardHydrologicGrid(String text) {
        super(text);
        // Set before parsing, so text without the extra field, or without this projection's name,
        // keeps 2000. A non-numeric field is rewrapped below with the input text.
        _cellSize = DEFAULT_CELL_SIZE;
        try {
            String[] sParts = text.split(",");
            for (int i = 0; i < sParts.length; i++) {
                if (sParts[i].trim().equalsIgnoreCase(getProjectionType().toString())) {
                    if (sParts.length > i + 9) {
                        _cellSize = Double.parseDouble(sParts[i + 9]);
                    }
                    // Only the first field naming this projection is used.
                    break;
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot constuct a " + getClass().getName()
                    + " coordinate converter instance using the constructor argument '"
                    + text + "'. Original error was " + ex.getMessage());
        }
    }

    @Override
    public ICoordinateConversion clone() {
        // Rebuilt through the 8-argument constructor, so the copy has NAD83 and the same origin,
        // parallels, offsets, unit and cell size.
        return new StandardHydrologicGrid(getReferenceLonDeg(), getReferenceLatDeg(),
                getStandardParallelLowerDeg(), getStandardParallelUpperDeg(),
                getFalseEasting(), getFalseNorthing(), getUnitTranslation(), _cellSize);
    }

    /**
     * @return the grid cell size, in the unit of the unit translation
     */
    public double getCellSize() {
        return _cellSize;
    }

    @Override
    public boolean equals(Object other) {
        // Cell sizes are compared exactly, after the superclass has compared the Albers
        // parameters.
        return other instanceof StandardHydrologicGrid && super.equals(other)
                && _cellSize == ((StandardHydrologicGrid) other)._cellSize;
    }

    @Override
    public int hashCode() {
        // Hashes the text form, which ends with the cell size, so grids that differ only in cell
        // size usually hash apart.
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return super.toString() + "," + _cellSize;
    }

    @Override
    public PROJECTION getProjectionType() {
        return PROJECTION.StandardHydrologicGrid;
    }
}
