/*
 * Represents a regular grid of TIN points stored row by row, where a point's list index is row *
 * columns + column, and uses that layout to build neighbour links and triangles by index
 * arithmetic instead of the general TINGrid routines. The column and row counts come from the
 * constructor, setTinPoints with dimensions, or setTINMetaData, and must be set before points are
 * assigned. Mesh building, triangulation, deletion, projection and index conversion check the
 * metadata grid type first: non-regular or ungridded cases go to TINGrid or return a sentinel.
 * Merging points, or rotating, translating or scaling on the XY plane, changes that grid type, so
 * later calls leave the index-based paths.
 */
package org.gartarex.mpvtbase.tin.primitives;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.TriangulateException;

public class TRNGrid extends TINGrid implements ITRNGrid {

    /**
     * Number of points per row, and so the step between a point and the one directly below it in
     * the point list.
     */
    private int _nCols;
    /**
     * Number of rows; with _nCols the point list is expected to hold _nCols * _nRows points.
     */
    private int _nRows;
    /**
     * Set by checkForMissingAndOut once any point has Missing status; nothing in this class sets
     * it back to false.
     */
    private boolean _imageHasMissingValues = false;
    /**
     * Set by checkForMissingAndOut once any point has OutOfBounds status; like the missing flag it
     * is never cleared here.
     */
    private boolean _imageHasOutOfBoundsValues = false;

    /**
     * Constructs a TRNGrid without any tin points.
     */
    public TRNGrid() {
        // Zero counts mark the dimensions as unset, which makes setTinPoints(List, boolean,
        // boolean) throw until they are supplied.
        _nCols = 0;
        _nRows = 0;
    }

    /**
     * Constructs a TRNGrid using specified list of tin points.
     *
     * @param gridPoints All of the TINPoints in the grid. This array should be
     * sorted such that points are in a left->right, top->bottom order in the
     * horizontal plane.
     * @param nCols Number of columns in the grid. Note that tin points passed
     * in must be structured to include this number of columns.
     * @param nRows Number of rows in the grid. Note that tin points passed in
     * must be structured to include this number of rows.
     */
    public TRNGrid(ArrayList<ITINPoint> gridPoints, int nCols, int nRows) {
        // The index arithmetic in this class assumes this list is already in row-major order with
        // exactly nCols * nRows points.
        super(gridPoints);
        _nCols = nCols;
        _nRows = nRows;
        // Scans the new points so the missing and out-of-bounds flags reflect them.
        checkForMissingAndOut();
    }

    /**
     * Creates a deep copy of the existing TINGrid.
     *
     * @param makeContigs Specifies whether Contiguous connections shall be
     * created while data is copied. If this parameter is true then long
     * execution times may be encountered.
     * @param triangulate Specifies whether connective Triangles shall be
     * created while data is copied. If this parameter is true then long
     * execution times may be encountered.
     * @param cc Coordinate converter used to transform from lat/lon to XY. May
     * be null if contiguous connections and triangles are not requested.
     */
    @Override
    public ITINGrid clone(final ITINGrid newGrid, final boolean makeContigs, boolean triangulate, boolean convertToIrregularIfRequired, ICoordinateConversion cc) throws Exception {

        // A caller-supplied grid is filled by the superclass clone alone; when it is null a fresh
        // grid may be built below from a copy of this grid's metadata.
        ITINGrid rtnGrid = newGrid;

        // The metadata route is taken only for TRN metadata, and only when the grid is still a
        // regular XY grid or the caller does not ask for conversion to an irregular grid.
        if (rtnGrid == null && getTINMetaData() != null && getTINMetaData() instanceof ITRNMetaData && (getTINMetaData().getGridType() == ITINGrid.GridType.RegularXYGrid || !convertToIrregularIfRequired)) {
            // Refreshes the metadata from this grid first so the cloned metadata builds a grid of
            // the same shape.
            getTINMetaData().updateMetaDataFromGrid(this);
            final ITRNMetaData metaData = (ITRNMetaData) getTINMetaData().clone();
            rtnGrid = metaData.createTINGridFromMetaData(makeContigs, triangulate);
            // Values are copied by index below, so both point lists must have the same length and
            // order; with assertions off, a shorter new list fails with an index exception.
            assert rtnGrid.getTinPoints().size() == getTinPoints().size() : "size mismatch between new and old grids";
            for (int i = 0; i < getTinPoints().size(); i++) {
                rtnGrid.getTinPoints().get(i).setZ(getTinPoints().get(i).getZ());
                // For a regular XY grid the metadata already places each point, so only
                // non-regular grids need their lon/lat copied.
                if (getTINMetaData().getGridType() != ITINGrid.GridType.RegularXYGrid) {
                    rtnGrid.getTinPoints().get(i).setLonLat(getTinPoints().get(i).getLon(), getTinPoints().get(i).getLat());
                }
                rtnGrid.getTinPoints().get(i).setPointStatus(getTinPoints().get(i).getPointStatus());
            }
        }

        // When the metadata route was skipped and no grid was supplied, rtnGrid is still null here
        // and creation is left to the superclass.
        rtnGrid = super.clone(rtnGrid, makeContigs, triangulate, convertToIrregularIfRequired, cc);
        // Mesh and triangles are built here only if they were requested and the clone does not
        // already have them.
        if (!rtnGrid.areContigsMade() && makeContigs) {
            rtnGrid.makeContigs(cc);
        }
        if (!rtnGrid.areTrianglesMade() && triangulate) {
            rtnGrid.triangulate(false, cc);
        }
        // Dimensions and flags are copied directly so the clone reports the same layout even when
        // it was not built from metadata.
        if (rtnGrid instanceof TRNGrid) {
            ((TRNGrid) rtnGrid)._nCols = this._nCols;
            ((TRNGrid) rtnGrid)._nRows = this._nRows;
            ((TRNGrid) rtnGrid)._imageHasMissingValues = this._imageHasMissingValues;
            ((TRNGrid) rtnGrid)._imageHasOutOfBoundsValues = this._imageHasOutOfBoundsValues;
        }
        return rtnGrid;
    }

    /**
     * Merges points into this grid. If any points were merged the grid is no
     * longer regular and is marked as ungridded.
     *
     * @param newPoints The points to merge into this grid.
     * @param cc Coordinate converter used to transform from lat/lon to XY.
     * @return Number of points that were merged into this grid.
     */
    @Override
    public int mergeGrid(List<ITINPoint> newPoints, ICoordinateConversion cc) throws Exception {
        // Merged points have no place in the row-major layout, so any merge switches the grid to
        // UnGridded, after which computeMesh, triangulate and deletePoint defer to TINGrid and
        // colRowToIdx returns -1.
        final int pointsAdded = super.mergeGrid(newPoints, cc);
        if (pointsAdded != 0) {
            this.getTINMetaData().setGridType(GridType.UnGridded);
        }
        return pointsAdded;
    }

    /**
     * Projects each master point onto this grid, accumulating into accumulatorMap, and returns how
     * many fell outside the convex hull. For a regular XY grid with TRN metadata the seed is found
     * by converting the master point to grid coordinates and mapping them straight to an index, so
     * the walk to the containing triangle starts near its answer; other grids use the TINGrid
     * search. Any failure in this path is logged at SEVERE and rethrown as a TriangulateException.
     */
    @Override
    public int projectTinPointsOntoThisGrid(List<ITINPoint> masterGridPointList, Map<ITINPoint, Integer> accumulatorMap, COINCIDENTPOINTACTION coincidentPointAction, ICoordinateConversion cc) throws Exception {
        if (this.getTINMetaData().getGridType() == ITINGrid.GridType.RegularXYGrid && this.getTINMetaData() instanceof ITRNMetaData) {
            int pointsOutsideOfConvexHull = 0;
            NestCountTracker nestCount = new NestCountTracker();
            try {

                // Projection walks the triangle mesh, so links and triangles are built on first
                // use.
                if (!_areContigsMade) {
                    makeContigs(cc);
                }
                if (!_areTrianglesMade) {
                    triangulate(false, cc);
                }
                // Built once before the loop and shared by every master point.
                Map<ITINPoint, List<Triangle>> pntTriXref = getPointTriangleXref();
                Map<ITINPoint, Integer> pointMap = createPointMap();
                Set<ITINPoint> nodeNavigationValues = new HashSet<>();
                int maxNodeNavigationCount = 0;
                int totalNodeNavigationCount = 0;
                // Carries the triangle found for the previous master point into the next search;
                // it becomes null after a miss.
                Triangle cachedTri = null;
                ITRNMetaData metaData = (ITRNMetaData) this.getTINMetaData();
                // Reused for every master point to hold its XY coordinates rather than allocating
                // one per point.
                IXYPoint pnt = new XYPoint();
                for (ITINPoint masterGridPoint : masterGridPointList) {
                    // Recursion depth is counted per master point, while the tracker keeps the
                    // maximum and total across resets for the log below.
                    nestCount.reset();
                    masterGridPoint.getXY(metaData.getStorageToLLConverter(), pnt);
                    // A negative index is treated as outside the grid and counted as a miss
                    // without any search.
                    int seedPointIdx = metaData.gridValToIdx(pnt);

                    nodeNavigationValues.clear();
                    // A deleted seed point is not used as a starting point; such a master point
                    // counts as outside the hull.
                    if (seedPointIdx >= 0 && !_tinPoints.get(seedPointIdx).isDeleted()) {
                        // Refines the direct index by navigating from that point; the nodes
                        // visited are collected in nodeNavigationValues for the statistics.
                        seedPointIdx = getSeedPoint(masterGridPoint, _tinPoints.get(seedPointIdx), pointMap, nodeNavigationValues, true, nestCount, cc);
                        ITINPoint seedPoint = _tinPoints.get(seedPointIdx);
                        cachedTri = projectTinPointsOntoThisGridHelper(
                                masterGridPoint, accumulatorMap, coincidentPointAction, pntTriXref,
                                seedPoint, cachedTri, cc);
                        // A null triangle from the helper is counted as a point outside the convex
                        // hull.
                        if (cachedTri == null) {
                            pointsOutsideOfConvexHull++;
                        }
                    } else {
                        pointsOutsideOfConvexHull++;
                    }

                    // Navigation statistics feed only the log message, not the return value.
                    if (maxNodeNavigationCount < nodeNavigationValues.size()) {
                        maxNodeNavigationCount = nodeNavigationValues.size();
                    }
                    totalNodeNavigationCount = totalNodeNavigationCount + nodeNavigationValues.size();
                }
                maxNodeNavigationCount = nodeNavigationValues.size();
                totalNodeNavigationCount = totalNodeNavigationCount + nodeNavigationValues.size();

                // The summary is logged at FINE level and has no effect on the result.
                StringBuilder sb = new StringBuilder();
                sb.append("Projecting tin points from one grid to another.\r\n");
                sb.append("Number of points projected: ").append(masterGridPointList.size());
                sb.append("\r\nNumber of points outside of convex hull: ").append(pointsOutsideOfConvexHull);
                sb.append("\r\nNumber of points inside of convex hull: ").append(masterGridPointList.size() - pointsOutsideOfConvexHull);

                sb.append("\r\nMax node navigation accumulation count (lower is better. 0 is perfect): ").append(maxNodeNavigationCount);
                sb.append("\r\nTotal node navigation count: ").append(totalNodeNavigationCount);
                sb.append("\r\nAverage node navigation count (lower is better. 1 is perfect): ").append((double) totalNodeNavigationCount / (masterGridPointList.size() - pointsOutsideOfConvexHull));

                sb.append("\r\nMax recursions: ").append(nestCount._maxCntBeforeReset);
                sb.append("\r\nTotal recursions: ").append(nestCount._totalCnt);
                sb.append("\r\nAverage recursion count (lower is better. 1 is perfect): ").append((double) nestCount._totalCnt / (masterGridPointList.size() - pointsOutsideOfConvexHull));

                Logger.getLogger(getClass().getCanonicalName()).log(Level.FINE, sb.toString());
                return pointsOutsideOfConvexHull;
            } catch (Exception ex) {
                Logger.getLogger(this.getClass().getName()).log(
                        Level.SEVERE, TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"), ex);
                throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"));
            }
        } else {
            // Non-regular grids, or grids without TRN metadata, use the general search.
            return super.projectTinPointsOntoThisGrid(masterGridPointList, accumulatorMap, coincidentPointAction, cc);
        }

    }

    @Override
    public ITINPoint getStartingSeedPoint(ILatLonPoint pnt) throws Exception {
        return super.getStartingSeedPoint(pnt);
    }

    /**
     * Assigns points and optionally builds mesh and triangles with the grid-specific versions.
     * Requires nonzero column and row counts, so a dimensioned constructor, setTinPoints with
     * nCols and nRows, or setTINMetaData must run first. Order matters: the superclass stores the
     * points, computeMesh links them, triangulate builds on the links, and finally the missing and
     * out-of-bounds flags are rescanned.
     */
    @Override
    public void setTinPoints(final List<ITINPoint> gridPoints, final boolean computeMesh,
            final boolean triangulate) throws Exception {
        if (this._nCols == 0 || this._nRows == 0) {
            throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TRNGrid.colAndRowCountsNotSet"));
        }
        super.setTinPoints(gridPoints, computeMesh, triangulate);
        // The converter is read from the metadata, so metadata must be set before this call.
        ICoordinateConversion cc = _tinMetaData.getStorageToLLConverter();
        if (computeMesh) {
            this.computeMesh(_pointMap, cc);
        }
        // Only builds triangles when asked and none are present yet.
        if (!areTrianglesMade() && triangulate) {
            triangulate(false, cc);
        }
        checkForMissingAndOut();
    }

    /**
     * Reads the dimensions from the metadata before handing it to the superclass, so they are in
     * place for whatever the superclass does with it. The metadata must be an ITRNMetaData; any
     * other type fails the cast with a ClassCastException.
     */
    @Override
    public void setTINMetaData(ITINMetaData tinMetaData) throws Exception {
        ITRNMetaData tinHeader = (ITRNMetaData) tinMetaData;
        this._nCols = tinHeader.getNumberOfColumns();
        this._nRows = tinHeader.getNumberOfRows();
        super.setTINMetaData(tinMetaData);
    }

    public void setTinPoints(final List<ITINPoint> gridPoints, final int nCols, final int nRows, final boolean computeMesh,
            final boolean triangulate, ICoordinateConversion cc) throws Exception {

        // Dimensions are stored before the points so the nonzero check in setTinPoints passes.
        this._nCols = nCols;
        this._nRows = nRows;
        setTinPoints(gridPoints, computeMesh, triangulate);
    }

    /**
     * Sets each flag when at least one point has that status, stopping each scan at its first
     * match, and returns whether either flag is set. A flag already true stays true even if no
     * point has that status any more.
     */
    private boolean checkForMissingAndOut() {
        for (ITINPoint p : _tinPoints) {
            if (p.getPointStatus() == ITINPoint.POINTSTATUS.Missing) {
                _imageHasMissingValues = true;
                break;
            }
        }

        for (ITINPoint p : _tinPoints) {
            if (p.getPointStatus() == ITINPoint.POINTSTATUS.OutOfBounds) {
                _imageHasOutOfBoundsValues = true;
                break;
            }
        }
        return this._imageHasMissingValues || this._imageHasOutOfBoundsValues;
    }

    /**
     * Computes the contiguous point of each point in the grid. Clients should
     * not normally call this function since it will be called automatically if
     * necessary.
     */
    @Override
    public void computeMesh(Map<ITINPoint, Integer> pointMap, ICoordinateConversion cc) throws Exception {
        // Ungridded points have no row and column neighbours, so the general routine links them.
        if (this.getTINMetaData().getGridType() == ITINGrid.GridType.UnGridded) {
            super.computeMesh(pointMap, cc);
            return;
        }

        /*
         corner points
         */
        pointMap = createPointMap();
        // top left corner point
        int i = 0;
        // Each point is linked to up to six neighbours: left, right, above, below, above-left and
        // below-right, the two diagonals matching the cell diagonal used by triangulate so each
        // link is a triangle edge. At least two columns and two rows are needed, otherwise the
        // fixed indices run out of range. Deleted points get no links and nothing links to a
        // deleted point; isContiguous stops a pair being linked twice when both ends reach it.
        // With 4 columns, index 0 links to 1, 4 and 5.
        if (!_tinPoints.get(i).isDeleted()) {
            // Index 1 is the right neighbour, the same as i + 1 with i = 0.
            if (!_tinPoints.get(1).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + 1))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + 1));
            }
            if (!_tinPoints.get(_nCols).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols));
            }
            if (!_tinPoints.get(_nCols + 1).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(_nCols + 1))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(_nCols + 1));
            }
        }
        // top right corner point
        i = _nCols - 1;
        // The top right corner has no below-right neighbour and its below-left point is not on a
        // cell diagonal, so only left and below are linked; with 4 columns, index 3 links to 2 and
        // 7.
        if (!_tinPoints.get(i).isDeleted()) {
            if (!_tinPoints.get(i - 1).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - 1))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - 1));
            }
            if (!_tinPoints.get(i + _nCols).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols));
            }
        }
        // bottom left corner point
        i = (_nRows - 1) * _nCols;
        // The bottom left corner links only above and right; with 4 columns and 3 rows it is index
        // 8, linking to 4 and 9.
        if (!_tinPoints.get(i).isDeleted()) {
            if (!_tinPoints.get(i - _nCols).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols));
            }
            if (!_tinPoints.get(i + 1).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + 1))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + 1));
            }
        }
        // bottom right corner point
        i = _nRows * _nCols - 1;
        // The bottom right corner links above-left, above and left; with 4 columns and 3 rows it
        // is index 11, linking to 6, 7 and 10.
        if (!_tinPoints.get(i).isDeleted()) {
            if (!_tinPoints.get(i - _nCols - 1).isDeleted()
                    && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols - 1))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols - 1));
            }
            if (!_tinPoints.get(i - _nCols).isDeleted()
                    && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols));
            }
            if (!_tinPoints.get(i - 1).isDeleted()
                    && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - 1))) {
                TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - 1));
            }
        }
        /*
         top boundary points
         */
        for (i = 1; i < _nCols - 1; i++) {
            // Top edge points between the corners have no row above, so they link below-right,
            // below, left and right.
            if (!_tinPoints.get(i).isDeleted()) { // if not obstructed
                if (!_tinPoints.get(i + _nCols + 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols + 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols + 1));
                }

                if (!_tinPoints.get(i + _nCols).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols));
                }
                if (!_tinPoints.get(i - 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - 1));
                }
                if (!_tinPoints.get(i + 1).isDeleted() && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + 1));
                }
            }
        }

        /*
         bottom boundary points
         */
        for (i = (_nRows - 1) * _nCols + 1; i < _nRows * _nCols - 1; i++) {
            // Bottom edge points link above-left, above, left and right, mirroring the top edge.
            if (!_tinPoints.get(i).isDeleted()) {
                if (!_tinPoints.get(i - _nCols - 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols - 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols - 1));
                }
                if (!_tinPoints.get(i - _nCols).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols));
                }
                if (!_tinPoints.get(i - 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - 1));
                }
                if (!_tinPoints.get(i + 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + 1));
                }
            }
        }

        /*
         left boundary points
         */
        for (i = _nCols; i < (_nRows - 1) * _nCols; i += _nCols) {
            // Left edge points between the corners have no column to the left, so they link above,
            // right, below and below-right.
            if (!_tinPoints.get(i).isDeleted()) {
                if (!_tinPoints.get(i - _nCols).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols));
                }
                if (!_tinPoints.get(i + 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + 1));
                }
                if (!_tinPoints.get(i + _nCols).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols));
                }
                if (!_tinPoints.get(i + _nCols + 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols + 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols + 1));
                }
            }
        }

        /*
         right boundary points
         */
        for (i = 2 * _nCols - 1; i < _nRows * _nCols - 1; i += _nCols) {
            // Right edge points link below, left, above and above-left; with 4 columns the loop
            // starts at 7 and steps by 4, stopping before the bottom right corner.
            if (!_tinPoints.get(i).isDeleted()) {
                if (!_tinPoints.get(i + _nCols).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i + _nCols))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i + _nCols));
                }
                if (!_tinPoints.get(i - 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - 1));
                }
                if (!_tinPoints.get(i - _nCols).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols));
                }
                if (!_tinPoints.get(i - _nCols - 1).isDeleted()
                        && !TINPoint.isContiguous(_tinPoints.get(i), _tinPoints.get(i - _nCols - 1))) {
                    TINPoint.contigAdd(_tinPoints.get(i), _tinPoints.get(i - _nCols - 1));
                }
            }
        }

        /*
         points inside of boundary
         */
        for (i = 1; i < _nRows - 1; i++) {
            for (int j = 1; j < _nCols - 1; j++) {
                // Interior points get all six links; k is the row-major index of row i, column j.
                int k = i * _nCols + j;
                if (!_tinPoints.get(k).isDeleted()) {
                    if (!_tinPoints.get(k - _nCols).isDeleted()
                            && !TINPoint.isContiguous(_tinPoints.get(k), _tinPoints.get(k - _nCols))) {
                        TINPoint.contigAdd(_tinPoints.get(k), _tinPoints.get(k - _nCols));
                    }
                    if (!_tinPoints.get(k - _nCols - 1).isDeleted()
                            && !TINPoint.isContiguous(_tinPoints.get(k), _tinPoints.get(k - _nCols - 1))) {
                        TINPoint.contigAdd(_tinPoints.get(k), _tinPoints.get(k - _nCols - 1));
                    }
                    if (!_tinPoints.get(k + _nCols).isDeleted()
                            && !TINPoint.isContiguous(_tinPoints.get(k), _tinPoints.get(k + _nCols))) {
                        TINPoint.contigAdd(_tinPoints.get(k), _tinPoints.get(k + _nCols));
                    }
                    if (!_tinPoints.get(k + _nCols + 1).isDeleted()
                            && !TINPoint.isContiguous(_tinPoints.get(k), _tinPoints.get(k + _nCols + 1))) {
                        TINPoint.contigAdd(_tinPoints.get(k), _tinPoints.get(k + _nCols + 1));
                    }
                    if (!_tinPoints.get(k - 1).isDeleted()
                            && !TINPoint.isContiguous(_tinPoints.get(k), _tinPoints.get(k - 1))) {
                        TINPoint.contigAdd(_tinPoints.get(k), _tinPoints.get(k - 1));
                    }
                    if (!_tinPoints.get(k + 1).isDeleted()
                            && !TINPoint.isContiguous(_tinPoints.get(k), _tinPoints.get(k + 1))) {
                        TINPoint.contigAdd(_tinPoints.get(k), _tinPoints.get(k + 1));
                    }
                }
            }
            _areContigsMade = true;
        }
    }

    /**
     * Builds two triangles per grid cell, split along the diagonal from the
     * cell's top left to its bottom right point, and links each triangle to
     * its neighbours.
     */
    @Override
    public void triangulate(boolean forceRecomputeForPointAnomalies, ICoordinateConversion cc) throws Exception {
        // Ungridded points are triangulated by the general routine.
        if (this.getTINMetaData().getGridType() == ITINGrid.GridType.UnGridded) {
            super.triangulate(forceRecomputeForPointAnomalies, cc);
            return;
        }
        // Links are built first through setTinPoints with triangulation off, so that call does not
        // come back into triangulate.
        if (!_areContigsMade) {
            try {
                setTinPoints(_tinPoints, true, false);
            } catch (Exception ex) {
                throw ex;
            }
        }
        // tricnt walks the triangle list in step with the cells: cell (i, j) owns triangle 2 * (i
        // * (_nCols - 1) + j) and the one after it.
        int current = 0;
        int tricnt = 0;
        _triangles.clear();
        // Pre-sizing avoids repeated growth when the list is an ArrayList; other list types are
        // filled without it.
        if (_triangles instanceof ArrayList) {
            ((ArrayList<?>) _triangles).ensureCapacity((_nRows - 1) * (_nCols - 1) * 2);
        }
        // All triangles are created before any are filled so neighbour links can point forward to
        // triangles of later cells; 4 columns and 3 rows give 3 * 2 cells * 2 = 12 triangles.
        for (int i = 0; i < (_nRows - 1) * (_nCols - 1) * 2; i++) {
            Triangle t = new Triangle();
            _triangles.add(t);
        }
        for (int i = 0; i < _nRows - 1; i++) {
            for (int j = 0; j < _nCols - 1; j++) {
                current = i * _nCols + j;
                // upper right triangle of the cell
                _triangles.get(tricnt).setPoint(Triangle.TRIANGLEVERTEX.PointA, _tinPoints.get(current));
                // Vertices are the cell's top left, top right and bottom right points, so side CA
                // is the diagonal.
                _triangles.get(tricnt).setPoint(Triangle.TRIANGLEVERTEX.PointB, _tinPoints.get(current + 1));
                _triangles.get(tricnt).setPoint(Triangle.TRIANGLEVERTEX.PointC, _tinPoints.get(current + 1 + _nCols));
                // Side AB is the top edge, shared with the lower left triangle of the cell above,
                // one triangle row of 2 * (_nCols - 1) back plus one; with 4 columns, triangle 6
                // links to 1.
                if (i != 0) {
                    _triangles.get(tricnt).setAdjacentTriangle(Triangle.TRIANGLESIDE.SideAB,
                            _triangles.get(tricnt + 1 - (_nCols - 1) * 2));
                }
                // Side BC is the right edge, shared with the lower left triangle of the next cell,
                // three places on; the last column has none.
                if (j != _nCols - 2) {
                    _triangles.get(tricnt).setAdjacentTriangle(Triangle.TRIANGLESIDE.SideBC, _triangles.get(tricnt + 3));
                }
                // The diagonal is shared with the cell's other triangle in every cell.
                _triangles.get(tricnt).setAdjacentTriangle(Triangle.TRIANGLESIDE.SideCA, _triangles.get(tricnt + 1));
                tricnt++;
                // lower left triangle of the cell
                _triangles.get(tricnt).setPoint(Triangle.TRIANGLEVERTEX.PointA, _tinPoints.get(current));
                // Vertices are the top left, bottom right and bottom left points, so side AB is
                // the same diagonal.
                _triangles.get(tricnt).setPoint(Triangle.TRIANGLEVERTEX.PointB, _tinPoints.get(current + 1 + _nCols));
                _triangles.get(tricnt).setPoint(Triangle.TRIANGLEVERTEX.PointC, _tinPoints.get(current + _nCols));
                _triangles.get(tricnt).setAdjacentTriangle(Triangle.TRIANGLESIDE.SideAB, _triangles.get(tricnt - 1));
                // Side BC is the bottom edge, shared with the upper right triangle of the cell
                // below, one triangle row forward minus one; the last row has none. With 4
                // columns, triangle 1 links to 6.
                if (i != _nRows - 2) {
                    _triangles.get(tricnt).setAdjacentTriangle(Triangle.TRIANGLESIDE.SideBC,
                            _triangles.get(tricnt - 1 + (_nCols - 1) * 2));
                }
                // Side CA is the left edge, shared with the upper right triangle of the cell to
                // the left, three places back; the first column has none.
                if (j != 0) {
                    _triangles.get(tricnt).setAdjacentTriangle(Triangle.TRIANGLESIDE.SideCA, _triangles.get(tricnt - 3));
                }
                tricnt++;
            }
        }
        _areTrianglesMade = true;
    }

    /**
     * For gridded grids a deleted point stays in the list with only its status changed, so
     * row-major indices stay valid; computeMesh skips such points when it next builds links.
     */
    @Override
    public void deletePoint(ITINPoint pnt, ITINPoint.POINTSTATUS pointStatus, boolean retriangulateAfterAdd,
            ICoordinateConversion cc) throws Exception {
        if (this.getTINMetaData().getGridType() == ITINGrid.GridType.UnGridded) {
            super.deletePoint(pnt, pointStatus, retriangulateAfterAdd, cc);
        } else {
            // a gridded point keeps its place in the mesh, only its status changes
            pnt.setPointStatus(pointStatus);
        }
    }

    /**
     * Restores Active status in place for any grid type and reports whether anything changed;
     * nothing is relinked or retriangulated here.
     */
    @Override
    public boolean undeletePoint(ITINPoint pnt, boolean retriangulateAfterAdd, ICoordinateConversion cc)
            throws Exception {
        if (pnt.getPointStatus() == ITINPoint.POINTSTATUS.Active) {
            return false;
        }
        pnt.setPointStatus(ITINPoint.POINTSTATUS.Active);
        return true;
    }

    /**
     * Called after a transaction has been executed against the calling grid.
     * Actions that shift the grid on the x/y plane mark it as irregular.
     *
     * @param tinEditor The editor that executed the transaction.
     * @param txn The transaction that was executed.
     * @param transactionExecutionType
     */
    @Override
    public void postTransactionExecute(TinEditor tinEditor, TinEditor.TinTxn txn,
            TinEditor.TransactionExecutionType transactionExecutionType) {
        // Superclass handling runs first, then the grid type is downgraded if the action moved
        // points on the XY plane.
        super.postTransactionExecute(tinEditor, txn, transactionExecutionType);

        // use fall-thru logic so we don't have to repeat cases where all 
        //  actions share the same case statement. 
        switch (txn.getAction()) {
            case RotateTinOnXYPlane:
            case TranslateTinOnXYPlane:
            case ScaleTinOnXYPlane:
                // these actions maintain structural integrity but they shift the x/y plane values 
                //    away from the original definition of the grid. As such originals can no longer be supported.
                if (transactionExecutionType != TinEditor.TransactionExecutionType.rollback) {
                    // but a rollback restores the grid to previous and so originals are still supported in their previous state.
                    this.getTINMetaData().setGridType(GridType.IrregularGrid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Column count used by all index arithmetic; 0 until dimensions are set.
     */
    public int getNumberOfColumns() {
        return _nCols;
    }

    public int getNumberOfRows() {
        return _nRows;
    }

    /**
     * Maps a column and row to the row-major index, or -1 for ungridded grids and out-of-range
     * input; with 5 columns, column 3 of row 2 is 2 * 5 + 3 = 13.
     */
    @Override
    public int colRowToIdx(int col, int row) {
        if (this.getTINMetaData().getGridType() == ITINGrid.GridType.UnGridded) {
            return -1;
        }

        assert (_tinPoints.size() == _nCols * _nRows) : "data out of synch";
        if (col < 0 || col > _nCols - 1 || row < 0 || row > _nRows - 1) {
            return -1;
        }

        return row * _nCols + col;
    }

    /**
     * Inverse of colRowToIdx, filling p when given or a new Point otherwise, with x as column and
     * y as row; returns null for ungridded grids or an index outside 0 to _nCols * _nRows - 1.
     */
    public Point idxToColRow(int idx, Point p) {
        if (this.getTINMetaData().getGridType() == ITINGrid.GridType.UnGridded) {
            return null;
        }

        assert (_tinPoints.size() == _nCols * _nRows) : "data out of synch";
        if (idx < 0 || idx > _nCols * _nRows - 1) {
            return null;
        }

        if (p == null) {
            p = new Point();
        }
        // With 5 columns, index 13 gives row 13 / 5 = 2 and column 13 - 2 * 5 = 3.
        p.y = idx / _nCols;
        p.x = idx - p.y * _nCols;

        return p;
    }

    /**
     * Reflects scans made by checkForMissingAndOut, which runs in the constructor that takes
     * points and in setTinPoints.
     */
    public boolean doesImageHaveMissingValues() {
        return _imageHasMissingValues;
    }

    public boolean doesImageHaveOutOfBoundsValues() {
        return _imageHasOutOfBoundsValues;
    }
}
