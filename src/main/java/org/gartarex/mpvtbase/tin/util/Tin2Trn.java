/*
 * Creates empty regular grids, either DSS HRAP, version 3 rain file HRAP or DSS SHG, and resamples
 * an existing grid onto a new SHG grid. Both builders turn an XY box into a lower-left cell and
 * cell counts with cellsInBox, describe the grid in a metadata object, and let that metadata
 * create the grid points. convertTINGridToSHG builds its grid with makeSkeletonGridSHG, then fills
 * the points through the source grid's projectTinPointsOntoThisGrid, reading each result as a sum
 * over a count.
 */
package org.gartarex.mpvtbase.tin.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SimpleTimeZone;

import hec.heclib.grid.AlbersInfo;
import hec.heclib.grid.HrapInfo;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV3;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataHRAP;
import org.gartarex.mpvtbase.tin.io.dss.TINDssMetaDataSHG;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.EarthEllipsoid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.DateRange;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Builds regular (TRN) grids: empty HRAP and SHG grids to be filled by the caller, and the SHG
 * equivalent of an HRAP grid.
 * <p>
 * A skeleton grid covers the cells whose edges lie inside the given XY box: a box from (100, 200)
 * to (150, 240) with unit cells gives 50 columns and 40 rows starting at cell (100, 200). Every
 * point of a skeleton grid has a NaN z value and the OutOfBounds status.
 */
public class Tin2Trn {

    /**
     * Cell size of the standard hydrologic grid, in meters.
     */
    public static final double SHGCELLSIZEINMETERS = 2000.0;

    /**
     * Makes an empty HRAP grid. A DssDataObject storage object gives a DSS HRAP grid with cells
     * of cellSizeInMeters; any other storage object (a file name, or null) gives a version 3 rain
     * file grid, which is always a 1/40 LFM grid.
     *
     * @param xyBounds box in HRAP (LFM cell) coordinates
     * @param cellSizeInMeters HRAP cell size in meters (4762.5 for 1/40 LFM)
     * @param zUnits units of the z values
     * @param timespan image begin and end times
     * @param storageObject DssDataObject, file name or null
     * @param dataOrigin up to 8 characters naming the program that made the grid
     * @param dataType data type label, or null
     * @param dataTypeCode data type code
     */
    public static ITRNGrid makeSkeletonGridHRAP(MinMaxBox xyBounds, double cellSizeInMeters, String zUnits, DateRange timespan,
            Object storageObject, String dataOrigin, String dataType, ITINMetaData.DATATYPECODE dataTypeCode) throws Exception {
        // HRAP bounds are already in cell units, so the cell size passed here is 1.
        int[] cells = cellsInBox(xyBounds, 1.0);
        ITRNGrid grid;
        if (storageObject instanceof DssDataObject) {
            HrapInfo hri = new HrapInfo();
            hri.setDataSource(dataOrigin);
            // Only the DSS branch uses cellSizeInMeters; the file branch below sets no cell size.
            hri.setCellInfo(cells[0], cells[1], cells[2], cells[3], (float) cellSizeInMeters);
            hri.setDataUnits(zUnits);
            hri.setDataType(0);
            // Times are shifted by the default zone's offset before going to DSS; the file branch
            // stores them unshifted.
            hri.setGridTimes(shiftToGridTime(timespan.getStartDate()), shiftToGridTime(timespan.getEndDate()));
            TINDssMetaDataHRAP metaData = new TINDssMetaDataHRAP((DssDataObject) storageObject, hri);
            metaData.setDataTypeCode(dataTypeCode);
            grid = metaData.createTINGridFromMetaData(true, true);
        } else {
            TINDataFileHeaderV3 metaData = new TINDataFileHeaderV3();
            metaData.setStorageObject(storageObject);
            metaData.setZUnits(zUnits);
            metaData.setZUnitsOriginal(zUnits);
            metaData.setDataOrigin(dataOrigin);
            if (dataType != null) {
                metaData.setDataType(dataType);
            }
            metaData.setDataTypeCode(dataTypeCode);
            metaData.setImageBegTime(new Date(timespan.getStartDate().getTime()));
            metaData.setImageEndTime(new Date(timespan.getEndDate().getTime()));
            metaData.getXYRange().min().setX(cells[0]);
            metaData.getXYRange().min().setY(cells[1]);
            // The XY range holds inclusive cell indices: 50 columns starting at 100 give a max of
            // 149.
            metaData.getXYRange().max().setX(cells[0] + cells[2] - 1);
            metaData.getXYRange().max().setY(cells[1] + cells[3] - 1);
            metaData.updateColumnAndRowCounts();
            // The lat/lon range comes from converting only the two corners of the XY range.
            setLatLonRange(metaData.getLatLonRange(), metaData.getXYRange(), metaData.getStorageToLLConverter());
            grid = metaData.createTINGridFromMetaData(true, true);
        }
        return grid;
    }

    /**
     * Makes an empty DSS SHG (Albers equal area, meters) grid. The storage object is the
     * DssDataObject the grid will be written to, or null when it is set later.
     *
     * @param xyBounds box in SHG coordinates (meters)
     * @param cellSizeInMeters SHG cell size in meters
     */
    public static ITRNGrid makeSkeletonGridSHG(MinMaxBox xyBounds, double cellSizeInMeters, String zUnits, DateRange timespan,
            Object storageObject, String dataOrigin, String dataType, ITINMetaData.DATATYPECODE dataTypeCode) throws Exception {
        // A null storage object passes this check; anything other than a DssDataObject is rejected
        // before any work is done.
        if (storageObject != null && !(storageObject instanceof DssDataObject)) {
            throw new Exception("Cannot create SHG grid in a file. Only supported in DSS");
        }
        int[] cells = cellsInBox(xyBounds, cellSizeInMeters);
        AlbersInfo ai = new AlbersInfo();
        // These projection settings must match the AlbersEqualArea in convertTINGridToSHG, which
        // computes the box in these same coordinates.
        ai.setCentralMeridian(-96);
        ai.setLatitudeOfProjectionOrigin(23);
        ai.setStandardParallels(29.5, 45.5);
        ai.setFalseEastingAndNorthing(0, 0);
        ai.setProjectionUnits("METERS");
        ai.setCellInfo(cells[0], cells[1], cells[2], cells[3], (float) cellSizeInMeters);
        ai.setCoordOfGridCellZero(0, 0);
        ai.setDataUnits(zUnits);
        ai.setDataType(0);
        ai.setGridTimes(shiftToGridTime(timespan.getStartDate()), shiftToGridTime(timespan.getEndDate()));
        TINDssMetaDataSHG metaData = new TINDssMetaDataSHG((DssDataObject) storageObject, ai);
        metaData.setDataTypeCode(dataTypeCode);
        return metaData.createTINGridFromMetaData(true, true);
    }

    /**
     * Converts an HRAP (or any other) grid to a DSS SHG grid of 2000 m cells that covers its
     * lat/lon extent. Each SHG cell takes the value interpolated from the source grid's
     * triangles; cells outside the source are OutOfBounds. Times, units, data type code and a DSS
     * storage object are carried over.
     */
    public static ITRNGrid convertTINGridToSHG(ITRNGrid tinGrid) throws Exception {
        ITINMetaData srcMeta = tinGrid.getTINMetaData();
        ICoordinateConversion srcCc = srcMeta.getStorageToLLConverter();
        // The hull extent is recomputed first so the lat/lon box read next reflects the grid's
        // current points.
        tinGrid.computeHullExtent(true, false);
        MinMaxBoxLL ll = tinGrid.getHullExtentLL();

        // The SHG box holds the projection of the source's whole lat/lon extent.
        ICoordinateConversion shgCc = new AlbersEqualArea(EarthEllipsoid.NAD83, -96, 23, 29.5, 45.5, 0, 0, ICoordinateConversion.UNITTRANSLATION.Meters);
        MinMaxBox xy = ll.getMinMaxBoxInGivenCoordSystem(shgCc);

        // A non-DSS storage object is dropped because makeSkeletonGridSHG throws for anything
        // else.
        Object storageObject = srcMeta.getStorageObject() instanceof DssDataObject ? srcMeta.getStorageObject() : null;
        ITRNGrid shgGrid = makeSkeletonGridSHG(xy, SHGCELLSIZEINMETERS, srcMeta.getZUnits(),
                new DateRange(srcMeta.getImageBegTime(), srcMeta.getImageEndTime()), storageObject,
                srcMeta.getDataOrigin(), srcMeta.getDataType(), srcMeta.getDataTypeCode());
        // makeSkeletonGridSHG sets no original units, so they are copied here.
        shgGrid.getTINMetaData().setZUnitsOriginal(srcMeta.getZUnitsOriginal());

        // Interpolate the source onto the SHG points: a point counted once took a value.
        Map<ITINPoint, Integer> counts = new HashMap<ITINPoint, Integer>(shgGrid.getTinPoints().size() * 4 / 3 + 1);
        for (ITINPoint p : shgGrid.getTinPoints()) {
            // Every point starts active at zero so it can take a value, which overwrites the
            // skeleton's NaN z and OutOfBounds status.
            p.setZ(0.0);
            p.setPointStatus(ITINPoint.POINTSTATUS.Active);
            counts.put(p, 0);
        }
        tinGrid.projectTinPointsOntoThisGrid(shgGrid.getTinPoints(), counts, ITINGrid.COINCIDENTPOINTACTION.Average, srcCc);
        for (ITINPoint p : shgGrid.getTinPoints()) {
            int n = counts.get(p);
            // Example: a point whose z ends at 12 with count 3 gets 4. A count of 0 means no
            // source triangle covered the point.
            if (n > 0) {
                p.setZ(p.getZ() / n);
            } else {
                p.setZ(Double.NaN);
                p.setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
            }
        }
        shgGrid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(shgGrid.getTINMetaData().getZUnits()));
        shgGrid.computeHullExtent(true, false);
        shgGrid.getTINMetaData().updateMetaDataFromGrid(shgGrid);
        return shgGrid;
    }

    /**
     * Lower-left cell and cell counts {col, row, columns, rows} of the cells in a box whose
     * sides are cell edges; at least one cell each way.
     */
    private static int[] cellsInBox(MinMaxBox box, double cellSize) {
        // The 1e-6 tolerance stops a box edge that is off a cell edge by rounding error from
        // adding a cell, so 199.9999999 floors to 200, not 199. Example with 2000 m cells: a box
        // from 1000 to 5000 gives llx 0 and ceil(2.5) = 3 columns.
        int llx = (int) Math.floor(box.min().getX() / cellSize + 1e-6);
        int lly = (int) Math.floor(box.min().getY() / cellSize + 1e-6);
        int nx = Math.max(1, (int) Math.ceil(box.max().getX() / cellSize - 1e-6) - llx);
        int ny = Math.max(1, (int) Math.ceil(box.max().getY() / cellSize - 1e-6) - lly);
        return new int[]{llx, lly, nx, ny};
    }

    /**
     * DSS grid times carry the default time zone's offset (see TINDssMetaDataBase).
     */
    private static Date shiftToGridTime(Date d) {
        // Example: at an instant where the default zone is five hours behind UTC, the offset is -5
        // h, so the time moves five hours earlier.
        return new Date(d.getTime() + SimpleTimeZone.getDefault().getOffset(d.getTime()));
    }

    private static void setLatLonRange(MinMaxBoxLL range, MinMaxBox xyRange, ICoordinateConversion cc) {
        // The corners are converted as XY cell coordinates with the storage converter, min to min
        // and max to max.
        ILatLonPoint ll = cc.XYToLL(xyRange.min().getX(), xyRange.min().getY());
        range.min().setLonLat(ll.getLon(), ll.getLat());
        ll = cc.XYToLL(xyRange.max().getX(), xyRange.max().getY());
        range.max().setLonLat(ll.getLon(), ll.getLat());
    }
}
