/*
 * Builds and maintains a triangulated irregular network over a list of points. Each point keeps a
 * list of linked neighbours (contiguities), and triangles are derived from triples of mutually
 * linked points. makeContigs drives computeMesh, which takes a nearby starting point from the
 * sorter for each point, walks neighbour links in getSeedPoint and then links the point in through
 * tryToConnectPntAToPntB. triangulate then runs computeTriangles, which links triangles that share
 * a side and prunes slender perimeter triangles. Contigs must exist before triangles; the merge,
 * projection and triangle lookup methods build whatever is missing first, while deletePoint and
 * undeletePoint patch links in place.
 */
package org.gartarex.mpvtbase.tin.primitives;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtbase.tin.util.TINPointSorter;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.DeletedContiguityCollection;
import org.gartarex.mpvtutil.primitives.GageTypeMapping;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.primitives.Util;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.TriangulateException;
import org.gartarex.mpvtutil.util.UnitConversion;

public class TINGrid implements ITINGrid {

    /**
     * Lat/lon bounding box of the non-deleted points. It is rebuilt by computeHullExtent, which
     * starts from +/- infinity, so it stays inverted while there are no live points.
     */
    protected MinMaxBoxLL _hullExtentLL = new MinMaxBoxLL();
    /**
     * Minimum and maximum Z over the non-deleted points, kept alongside the lat/lon box by the
     * same computeHullExtent passes.
     */
    protected MinMaxRange _zRange = new MinMaxRange();
    /**
     * True once every live point's neighbour list matches the current point list. triangulate,
     * mergeGrid, projectTinPointsOntoThisGrid and getTriangleForPoints test it and call
     * makeContigs when it is false.
     */
    protected boolean _areContigsMade = false;
    /**
     * True when _triangles reflects the current contiguities. makeContigs and setTinPoints reset
     * it because triangles are derived from the links.
     */
    protected boolean _areTrianglesMade = false;
    /**
     * Starts as unknown and is only read or written through the accessors and copied by clone.
     */
    protected UnitConversion.UNITS _gridZUnits = UnitConversion.UNITS.unknown;
    /**
     * Index positions in this list are the values stored in _pointMap. Removing or reordering
     * elements anywhere but at the end would make those stored indices wrong.
     */
    protected List<ITINPoint> _tinPoints; //TODO: make this private and make sure it is not directly accessed but use a method
    /**
     * Filled by computeTriangles, which also wires each triangle's adjacent-triangle links.
     */
    protected List<Triangle> _triangles; //TODO: make this private and make sure it is not directly accessed but use a method
    /**
     * clone appends a fresh GageTypeMapping per entry to the target grid's list instead of sharing
     * these objects.
     */
    protected List<GageTypeMapping> _gageTypeMappings = new ArrayList<GageTypeMapping>();
    /**
     * Starts true and is cleared only after a recomputation over a non-empty point list. Nothing
     * in this class sets it back to true, so later refreshes come from forced recomputation or
     * from the per-point overload used by mergeGrid.
     */
    private boolean _hullExtentIsStale = true;
    /**
     * clone without a target grid calls clone() on this value, so it must be set before that call.
     */
    ITINMetaData _tinMetaData = null;
    /**
     * Maps each point that was live when the map was built to its index in _tinPoints. Null means
     * it has not been built yet; createPointMap builds it lazily, and mergeGrid adds to and
     * removes from it directly.
     */
    Map<ITINPoint, Integer> _pointMap = null; //TODO: make this private and make sure it is not directly accessed but use a method
    /**
     * Spatial sorter that supplies a starting point near a query location. It is built from the
     * whole point list on first use, but computeMesh replaces it with an empty sorter and inserts
     * only a sample of the meshed points.
     */
    private TINPointSorter _tinPointsSortedList = null;
    /**
     * Height-to-base threshold for perimeter triangles. With the default 0.0 only near-degenerate
     * perimeter triangles are removed, since the removal test also fires when the squared ratio is
     * below 1e-7.
     */
    private double _triangleSlendernessRemovalRatio = 0.0;
    private boolean _isModified = false;
    private Date _lastModifiedTime = null;

    /**
     * Starts with empty lists. The forced extent pass finds no points, so the extent stays at +/-
     * infinity and the stale flag stays true.
     */
    public TINGrid() {
        this._tinPoints = new ArrayList<ITINPoint>();
        this._triangles = new ArrayList<Triangle>();
        this.computeHullExtent(true, false);
    }

    /**
     * Keeps the caller's list object itself as the backing list. Contigs are marked as not made,
     * so the first triangulate call builds the mesh.
     */
    public TINGrid(List<ITINPoint> tinPoints) {
        this._tinPoints = tinPoints;
        this._triangles = new ArrayList<Triangle>();
        this.computeHullExtent(true, false);
    }

    /**
     * When newGrid is null, builds a complete new grid: cloned metadata, cloned points (optionally
     * linked) and triangles that are either remapped from this grid or recomputed. When newGrid is
     * given, it must be a TINGrid, and only the extent, Z range, slenderness ratio, gage mappings
     * and Z units are copied onto it; its points and triangles stay as they are.
     */
    @Override
    public ITINGrid clone(ITINGrid newGrid, boolean makeContigs, boolean triangulate, boolean convertToIrregularIfRequired, ICoordinateConversion cc) throws Exception {
        TINGrid newGridCast = (TINGrid) newGrid;
        if (newGridCast == null) {
            newGridCast = new TINGrid();
            newGridCast._tinMetaData = this.getTINMetaData().clone();

            // duplicatePointsForNewGrid keeps list order, so index i in the new list is the copy
            // of index i in this list; the triangle remapping below relies on that.
            List<ITINPoint> tinPointsNew = this.duplicatePointsForNewGrid(makeContigs, cc);
            newGridCast._tinPoints = tinPointsNew;
            newGridCast._areContigsMade = makeContigs;

            List<Triangle> trianglesNew = new ArrayList<Triangle>(this._triangles.size());
            if (triangulate) {
                // Existing triangles are remapped through _pointMap, which
                // duplicatePointsForNewGrid ensured exists. A triangle with a deleted vertex is
                // skipped because deleted points have no entry in the map, and looking one up
                // would unbox a null index.
                if (this._areTrianglesMade) {
                    Map<Triangle, Triangle> oldToNewTriMapping = new HashMap<Triangle, Triangle>(this._triangles.size());
                    for (int i = 0; i < this._triangles.size(); i++) {
                        Triangle tOld = this._triangles.get(i);
                        if (!((ITINPoint) tOld.getPoint(0)).isDeleted() && !((ITINPoint) tOld.getPoint(1)).isDeleted() && !((ITINPoint) tOld.getPoint(2)).isDeleted()) {
                            Triangle tNew = new Triangle(
                                    tinPointsNew.get(this._pointMap.get(tOld.getPoint(0))),
                                    tinPointsNew.get(this._pointMap.get(tOld.getPoint(1))),
                                    tinPointsNew.get(this._pointMap.get(tOld.getPoint(2))),
                                    tOld.getTag());

                            trianglesNew.add(tNew);
                            oldToNewTriMapping.put(tOld, tNew);
                        }
                    }

                    // Adjacency is copied in a second pass because a neighbour may appear later in
                    // the list than the triangle that refers to it. Neighbours that were skipped
                    // above map to null, so those sides become perimeter sides in the copy.
                    for (int i = 0; i < this._triangles.size(); i++) {
                        Triangle tOld = this._triangles.get(i);
                        Triangle tNew = oldToNewTriMapping.get(tOld);
                        if (tNew != null) {
                            for (int j = 0; j < 3; j++) {
                                if (tOld.getAdjacentTriangle(j) != null) {
                                    tNew.setAdjacentTriangle(j, oldToNewTriMapping.get(tOld.getAdjacentTriangle(j)));
                                }
                            }
                        }
                    }
                    newGridCast._areTrianglesMade = true;
                } else {
                    // No triangles to copy, so the new grid triangulates itself. Its contig flag
                    // was set from makeContigs above, so triangulate builds the mesh first when
                    // links were not requested; the list it fills is then taken as trianglesNew.
                    newGridCast.triangulate(false, cc);
                    trianglesNew = newGridCast._triangles;
                    newGridCast._areTrianglesMade = true;
                }
            } else {
                newGridCast._areTrianglesMade = false;
            }

            newGridCast._triangles = trianglesNew;
        }
        // Runs for both a fresh and a supplied target. The Z range is rebuilt from its two bounds
        // rather than shared.
        newGridCast._hullExtentLL = new MinMaxBoxLL(this._hullExtentLL);
        newGridCast._zRange = new MinMaxRange(this._zRange.getMin(), this._zRange.getMax());
        newGridCast._triangleSlendernessRemovalRatio = this._triangleSlendernessRemovalRatio;
        for (GageTypeMapping gtm : this._gageTypeMappings) {
            newGridCast._gageTypeMappings.add(new GageTypeMapping(gtm.getGageType(), gtm.getGageName(), gtm.getGageDescription()));
        }
        newGridCast._gridZUnits = this._gridZUnits;

        return newGridCast;
    }

    /**
     * Clones every point, deleted ones included, so positions line up with this grid's list. Then
     * either copies this grid's links onto the clones index by index, or rebuilds the mesh on the
     * clones from scratch.
     */
    protected List<ITINPoint> duplicatePointsForNewGrid(boolean makeContigs, ICoordinateConversion cc) throws Exception {
        List<ITINPoint> tinPointsNew = new ArrayList<ITINPoint>(this._tinPoints.size());
        for (ITINPoint p : this._tinPoints) {
            ITINPoint pNew = p.clone();
            tinPointsNew.add(pNew);
        }

        this.createPointMap(); //hashmap still built on old points

        // MAKE CONTIGUITIES
        if (makeContigs) {//contigs are very much desired
            // For each live point i and each live neighbour, the neighbour's index comes from this
            // grid's _pointMap, and the same link is added between the clones at i and at that
            // index. An undirected link is therefore visited from both of its ends.
            if (this._areContigsMade) {//if the points have them already quickly make equivalent ones on cloned grid
                for (int i = 0; i < this._tinPoints.size(); i++) {
                    if (!this._tinPoints.get(i).isDeleted()) {
                        List<ITINPoint> contigs = this._tinPoints.get(i).getContigs();
                        for (int j = 0; j < contigs.size(); j++) {
                            if (!contigs.get(j).isDeleted()) {
                                int idx = this._pointMap.get(contigs.get(j));
                                if (!tinPointsNew.get(idx).isDeleted()) //theoretically this should never fail but lets be robust
                                {
                                    tinPointsNew.get(i).contigAdd(tinPointsNew.get(idx));
                                }
                            }
                        }//for j -- contigs
                    }
                }//for i --
            } else {//make contigs the hard way
                // A throwaway grid wraps the cloned list so that its makeContigs clears and
                // rebuilds the links directly on the clones. computeMesh can mark clones that
                // coincide with another point as DeletedDuplicateXY.
                TINGrid grid = new TINGrid();
                grid._tinPoints = tinPointsNew;// so computeMesh works
                grid.makeContigs(cc); //this is an expensive operation
            }
        }
        return tinPointsNew;
    }

    /**
     * @return the tinPoints
     */
    @Override
    public List<ITINPoint> getTinPoints() {
        // Returns the live backing list, not a copy, so changes to it skip the point map, sorter
        // and extent bookkeeping.
        return _tinPoints;
    }

    /**
     * @param tinPoints the tinPoints to set
     */
    @Override
    public void setTinPoints(List<ITINPoint> tinPoints, boolean computeMesh, boolean triangulate) throws Exception {
        // Only the first non-deleted point is inspected: if it has no neighbours, the list is
        // treated as unlinked. An empty or fully deleted list leaves the flag true.
        this._areContigsMade = true;
        for (ITINPoint p : tinPoints) {
            if (!p.isDeleted()) {
                if (p.contigCount() == 0) {
                    this._areContigsMade = false;
                }
                break;
            }
        }
        this._tinPoints = tinPoints;
        // Triangles, the point map and the sorted seed list are dropped so they are rebuilt from the new list.
        this._areTrianglesMade = false;
        this._triangles = new ArrayList<Triangle>();
        this._pointMap = null;
        this._tinPointsSortedList = null;
        // Forced so the extent reflects the new list even if an earlier pass had cleared the stale
        // flag.
        this.computeHullExtent(true, false);
    }

    @Override
    public MinMaxBox getHullExtentXY(ICoordinateConversion cc) {
        this.computeHullExtent(false, false);
        return this._hullExtentLL.getMinMaxBoxInGivenCoordSystem(cc);
    }

    @Override
    public MinMaxBoxLL getHullExtentLL() {
        this.computeHullExtent(false, false);
        return this._hullExtentLL;
    }

    @Override
    public MinMaxRange getZRange() {
        // Passes zOnly true, so a stale refresh resets and rescans only the Z bounds.
        this.computeHullExtent(false, true);
        return this._zRange;
    }

    @Override
    public List<Triangle> getTriangles() {
        return this._triangles;
    }

    @Override
    public void setTriangles(List<Triangle> triangles, List<Triangle> removedTriangles) {
        this._areTrianglesMade = true;
        // TODO: if removed triangles, couple structures will need to be cleaned up
        this._triangles = triangles;
    }

    @Override
    public ITINMetaData getTINMetaData() {
        return this._tinMetaData; //TODO: this can return null; should throw exception instead or just NPE later on
    }

    @Override
    public void setTINMetaData(ITINMetaData tinMetaData) throws Exception {
        this._tinMetaData = tinMetaData;
    }

    @Override
    public List<GageTypeMapping> getGageTypeMappings() {
        return this._gageTypeMappings;
    }

    @Override
    public void setGageTypeMappings(List<GageTypeMapping> gageTypeMappings) {
        this._gageTypeMappings = gageTypeMappings;
    }

    /**
     * Empty hook; it does nothing in this class, so a subclass can override it to react after a
     * TinEditor transaction runs.
     */
    public void postTransactionExecute(
            TinEditor tinEditor,
            TinEditor.TinTxn txn,
            TinEditor.TransactionExecutionType transactionExecutionType) {
    }

    @Override
    public void computeHullExtent(boolean forceComputation, boolean zOnly) {
        if (this._hullExtentIsStale || forceComputation) {
            if (!zOnly) {
                this._hullExtentLL.min().setLonLat(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
                this._hullExtentLL.max().setLonLat(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
            }
            this._zRange.setMin(Double.POSITIVE_INFINITY);
            this._zRange.setMax(Double.NEGATIVE_INFINITY);

            for (int i = 0; i < this._tinPoints.size(); i++) {
                ITINPoint t = this._tinPoints.get(i);
                computeHullExtent(t, zOnly);
            }
            // With an empty list the stale flag is kept, so the next call scans again.
            if (this._tinPoints.size() > 0) {
                this._hullExtentIsStale = false;
            }
        }
    }

    /**
     * Widens the cached box and Z range to include one point. mergeGrid uses it to grow the extent
     * incrementally instead of rescanning the whole list.
     */
    private void computeHullExtent(ITINPoint newPnt, boolean zOnly) {
        if (!newPnt.isDeleted()) {
            if (!zOnly) {
                if (newPnt.getLon() < this._hullExtentLL.min().getLon()) {
                    this._hullExtentLL.min().setLon(newPnt.getLon());
                }
                if (newPnt.getLat() < this._hullExtentLL.min().getLat()) {
                    this._hullExtentLL.min().setLat(newPnt.getLat());
                }
                if (newPnt.getLon() > this._hullExtentLL.max().getLon()) {
                    this._hullExtentLL.max().setLon(newPnt.getLon());
                }
                if (newPnt.getLat() > this._hullExtentLL.max().getLat()) {
                    this._hullExtentLL.max().setLat(newPnt.getLat());
                }
            }

            if (newPnt.getZ() < this._zRange.getMin()) {
                this._zRange.setMin(newPnt.getZ());
            }
            if (newPnt.getZ() > this._zRange.getMax()) {
                this._zRange.setMax(newPnt.getZ());
            }
        }
    }

    @Override
    public void triangulate(boolean forceRecomputeForPointAnomalies, ICoordinateConversion cc) throws Exception {
        if (!this._areContigsMade) {
            this.makeContigs(cc);
        }

        this._triangles.clear();
        if (this._triangles instanceof ArrayList) {
            ((ArrayList) this._triangles).ensureCapacity(this._tinPoints.size());
        }
        this.computeTriangles(_pointMap, forceRecomputeForPointAnomalies, cc);
        this._areTrianglesMade = true;
    }

    @Override
    public void makeContigs(ICoordinateConversion cc) throws Exception {
        this._areContigsMade = false;
        preComputeTasks();

        this._areTrianglesMade = false;
        this._triangles.clear();

        if (this._triangles instanceof ArrayList) {
            ((ArrayList) this._triangles).trimToSize();
        }
        // An empty map (no points, or all of them deleted) skips the mesh step, but the flag is
        // still set to true afterwards.
        if (this._pointMap.size() > 0) {
            this.computeMesh(_pointMap, cc);
        }
        this._areContigsMade = true;
    }

    /**
     * Clears every point's neighbour list and builds the point map when links are not made or the
     * map is missing. If a map already exists it is reused rather than rebuilt.
     */
    private void preComputeTasks() throws Exception {
        if (this._areContigsMade == false || this._pointMap == null) {
            for (int i = 0; i < this._tinPoints.size(); i++) {
                ITINPoint t = this._tinPoints.get(i);
                t.contigClear();
            }
            this.createPointMap();
        }
    }

    /**
     * called by code that does not need to worry about recreating the pointmap
     * since it isn't messing w/ points yet
     */
    protected Map<ITINPoint, Integer> createPointMap() throws Exception {
        return createPointMap(false);
    }

    /**
     * Rebuilds when no map exists or force is true. Deleted points are left out, so looking one up
     * returns null, and callers that unbox the result must pass live points. Capacity is size*3/2;
     * for example, 1000 points give an initial capacity of 1500.
     */
    protected Map<ITINPoint, Integer> createPointMap(boolean force) throws Exception {
        if ((this._pointMap == null) || (force == true)) {
            this._pointMap = new HashMap<ITINPoint, Integer>(this._tinPoints.size() * 3 / 2);
            for (int i = 0; i < this._tinPoints.size(); i++) {
                ITINPoint t = this._tinPoints.get(i);
                if (!t.isDeleted()) {
                    this._pointMap.put(t, i);
                }
            }
        }
        return _pointMap;
    }

    /**
     * @return if no pointMap exists one will be created on the fly using
     * teh _tinpoints list, if the point has been deleted or if the point does
     * not exist -1 will be returned.
     * @throws Exception
     */
    @Override
    public int getPointIndex(ITINPoint pnt) throws Exception {
        this.createPointMap();
        // containsKey is tested first so that a missing or deleted point returns -1 instead of
        // unboxing a null index.
        if (this._pointMap.containsKey(pnt)) {
            return this._pointMap.get(pnt);
        } else {
            return -1;
        }
    }

    /**
     * Asks the sorter for a point near pnt, building the sorter from the whole list if none
     * exists. The result is only a starting point; getSeedPoint then walks the neighbour links
     * from it.
     */
    public ITINPoint getStartingSeedPoint(ILatLonPoint pnt) throws Exception {
        createSortedPointList(false); //use list accelerated comparison algorithm to get close to num=pointb
        return this._tinPointsSortedList.getClosestPoint(pnt, false, false);
    }

    private void createSortedPointList(boolean forceCreate) {
        if (forceCreate || this._tinPointsSortedList == null) {
            this._tinPointsSortedList = new TINPointSorter(this._tinPoints);
        }
    }

    /**
     * Inserts a point into the sorter, creating the sorter first if needed. Callers ignore the
     * returned value.
     */
    private int mergedPointAdded(ITINPoint newPoint) {
        createSortedPointList(false);
        return this._tinPointsSortedList.insertPoint(newPoint);
    }

    /**
     * this is where all the good stuff happens
     */
    protected void computeMesh(Map<ITINPoint, Integer> pointMap, ICoordinateConversion cc) throws Exception {
        Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);
        DeletedContiguityCollection contiguityDeleteCollection = new DeletedContiguityCollection();
        int idxPntB = -1;
        boolean firstGoodFound = false;
        int contigsMade = 0;
        NestCountTracker nestCount = new NestCountTracker();

        this._tinPointsSortedList = new TINPointSorter(new ArrayList<ITINPoint>());
        // Samples the sorter to keep it small. For example, 12,000 points give 12000/5000+1 = 3,
        // so only points whose list index is divisible by 3 are inserted; the index counts deleted
        // points too.
        int modFactor = (this._tinPoints.size() / 5000) + 1;

        for (int idxPntA = 0; idxPntA < this._tinPoints.size(); idxPntA++) try {
                ITINPoint pnta = this._tinPoints.get(idxPntA);
                nestCount.reset();
                if (this._tinPoints.get(idxPntA).isDeleted()) {
                    continue;
                }
                if (firstGoodFound == false) {
                    firstGoodFound = true;
                    mergedPointAdded(pnta); //population sorted list
                } else {
                    // The third argument is true only for the second live point, while contigsMade
                    // is still 0.
                    ITINPoint pntb = this._tinPointsSortedList.getClosestPoint(pnta, false, contigsMade == 0 ? true : false);

                    if (idxPntA % modFactor == 0) {
                        mergedPointAdded(pnta); //population sorted list
                    }

                    recursionArray.clear();
                    // Duplicates are not allowed here, so a point within 1e-6 of an existing point
                    // in both x and y comes back as -1.
                    idxPntB = getSeedPoint(pnta, pntb, pointMap, recursionArray, false, nestCount, cc);
                    if (idxPntB == -1) {
                        this._tinPoints.get(idxPntA).deletePoint(ITINPoint.POINTSTATUS.DeletedDuplicateXY); //get rid of "duplicate" point
                        this._tinPoints.get(idxPntA).contigClear();
                        continue;
                    }
                    if (idxPntB == -2) {
                        this._tinPoints.get(idxPntA).deletePoint(ITINPoint.POINTSTATUS.DeletedDuplicateXY);//get rid of "duplicate" point
                        this._tinPoints.get(idxPntA).contigClear();
                        continue;
                    }
                    pntb = this._tinPoints.get(idxPntB);

                    contiguityDeleteCollection.clear();
                    this.tryToConnectPntAToPntB(pnta, pntb, contiguityDeleteCollection, cc);

                    // Whenever the walk succeeds, linking must give the point at least one
                    // neighbour.
                    if (pnta.contigCount() == 0) {
                        throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"));
                    }
                    contigsMade++;
                    // The second live point may legitimately have a single link, because only one
                    // other point exists. From the third point on, contigsMade is above 1, and a
                    // point with a single link is treated as a failure.
                    if (pnta.contigCount() == 1 && contigsMade > 1) //the -1 case w/ ==1
                    {
                        throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"));
                    }
                }
            } //try
            catch (Exception exception) {
                throw exception;
            }
    }

    @Override
    public int mergeGrid(List<ITINPoint> newPoints, ICoordinateConversion cc) throws Exception {
        int pointsAdded = 0;
        // Sorter sampling rate over the combined size. For example, 3,000 new and 7,000 existing
        // points give 10000/5000+1 = 3, so every third added point enters the sorter.
        int modFactor = ((newPoints.size() + this._tinPoints.size()) / 5000) + 1;
        try {
            if (!this._areContigsMade) {
                this.makeContigs(cc);
            }
            createPointMap();

            Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);
            DeletedContiguityCollection contiguityDeleteCollection = new DeletedContiguityCollection();
            NestCountTracker nestCount = new NestCountTracker();

            int newPointIdx;
            int closestSeedPointIdx;
            int cnt = -1;
            for (ITINPoint newPoint : newPoints) {
                cnt++;
                if (newPoint.isDeleted()) {
                    continue;
                }

                //what follows is the tried and true process of making contigs
                newPoint = newPoint.clone();
                nestCount.reset();
                newPoint.contigClear();
                ITINPoint seedPoint = getStartingSeedPoint(newPoint); //use list accelerated comparison algorithm to get close to num=pointb
                this._tinPoints.add(newPoint);
                newPointIdx = this._tinPoints.size() - 1;
                // The new point is registered at its index before the walk, so removing it later
                // means dropping the last list element and its map entry.
                this._pointMap.put(newPoint, newPointIdx); //since point is not deleted add it to the map of found points
                recursionArray.clear();
                // The clone of a live point is not deleted, so duplicates are disallowed, and a
                // point within 1e-6 of an existing one gets -1.
                closestSeedPointIdx = getSeedPoint(newPoint, seedPoint, this._pointMap, recursionArray, newPoint.isDeleted(), nestCount, cc);
                if (newPoint.isDeleted()) {
                    seedPoint = this._tinPoints.get(closestSeedPointIdx);
                    if ((newPoint.getLon() == seedPoint.getLon()) && (newPoint.getLat() == seedPoint.getLat())) {
                        closestSeedPointIdx = -1;//don't add because newPoint already exists.
                    }
                }
                // Both -1 and -2 drop the point. remove(int) takes the last element, so the
                // indices stored in _pointMap for the other points remain valid.
                if (closestSeedPointIdx < 0) {
                    this._pointMap.remove(newPoint);
                    this._tinPoints.remove(newPointIdx);
                    continue;
                }
                seedPoint = this._tinPoints.get(closestSeedPointIdx);
                pointsAdded++;

                if (pointsAdded % modFactor == 0) {
                    mergedPointAdded(newPoint); //population sorted list
                }

                contiguityDeleteCollection.clear(); //should just be doing a new wouldn't have to track newly deleted points

                if (!newPoint.isDeleted()) {
                    this.tryToConnectPntAToPntB(newPoint, seedPoint, contiguityDeleteCollection, cc);
                    // Grows the cached extent with just this point instead of running a full pass.
                    computeHullExtent(newPoint, false);
                    if (newPoint.contigCount() == 0) {
                        throw new TriangulateException("Error contiguity mesh computation failed unexpectedly. No points could be found to attach to.");
                    }
                }
            }//for i
        } //try
        catch (TriangulateException ex) {
            // TriangulateException passes through unchanged. Any other exception is logged with
            // its cause and replaced by a TriangulateException carrying only the localized
            // message.
            throw ex;
        } catch (Exception ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"), ex);
            throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"));
        }
        return pointsAdded;
    }

    @Override
    public int projectTinPointsOntoThisGrid(List<ITINPoint> masterGridPointList, Map<ITINPoint, Integer> accumulatorMap, ITINGrid.COINCIDENTPOINTACTION coincidentPointAction, ICoordinateConversion cc) throws Exception {

        int pointsOutsideOfConvexHull = 0;
        ITINPoint seedPoint;
        int seedPointIdx;
        Map<ITINPoint, List<Triangle>> pntTriXref;
        int icnt = 0;
        try {
            if (!this._areContigsMade) {
                this.makeContigs(cc);
            }
            if (!this._areTrianglesMade) {
                this.triangulate(false, cc);
            }

            pntTriXref = this.getPointTriangleXref();
            createPointMap();
            Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);
            // Carried across loop iterations, because consecutive nearby points often fall in the
            // same triangle, which avoids the cross-reference search.
            Triangle cachedTri = null;
            NestCountTracker nestCount = new NestCountTracker();

            for (ITINPoint masterGridPoint : masterGridPointList) {
                if (masterGridPoint.isDeleted()) {
                    continue;
                }
                nestCount.reset();

                seedPoint = getStartingSeedPoint(masterGridPoint); //use list accelerated comparison algorithm to get close to num=pointb
                recursionArray.clear();
                // Duplicates are allowed here, so a point coinciding with a vertex returns that
                // vertex's index instead of -1.
                seedPointIdx = getSeedPoint(masterGridPoint, seedPoint, this._pointMap, recursionArray, true, nestCount, cc);
                seedPoint = this._tinPoints.get(seedPointIdx);

                //if masterGridPOnt's xy is the same as a pntb point's xy just add the z value, no need to divide)
                cachedTri = projectTinPointsOntoThisGridHelper(masterGridPoint, accumulatorMap, coincidentPointAction, pntTriXref, seedPoint, cachedTri, cc);
                if (cachedTri == null) {
                    pointsOutsideOfConvexHull++;
                }

                icnt++;
            }//for i
            return pointsOutsideOfConvexHull;
        } //try
        catch (Exception ex) {
            Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"), ex);
            throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"));
        }
    }

    /**
     * Takes the seed vertex's Z when the point coincides with it within 1e-6 in both x and y.
     * Otherwise it finds a containing triangle, first the cached one and then the triangles around
     * the seed vertex, and interpolates only if all three vertices are live. accumulatorMap must
     * already hold an Integer for the point, because every branch that gets a value unboxes the
     * current count. It returns the containing triangle, or the previous cached one unchanged in
     * the coincident case.
     */
    protected Triangle projectTinPointsOntoThisGridHelper(ITINPoint masterGridPoint, Map<ITINPoint, Integer> accumulatorMap, ITINGrid.COINCIDENTPOINTACTION coincidentPointAction, Map<ITINPoint, List<Triangle>> pntTriXref, ITINPoint seedPoint, Triangle cachedTri, ICoordinateConversion cc) throws Exception {
        Double zValue = null;
        IXYPoint masterGridPointXy = masterGridPoint.getXY(cc);


        IXYPoint seedPointXy = seedPoint.getXY(cc);
        if (((seedPointXy.getX() == masterGridPointXy.getX()) && (seedPointXy.getY() == masterGridPointXy.getY()))
                || ((Math.abs(seedPointXy.getX() - masterGridPointXy.getX()) < 1e-6) && (Math.abs(seedPointXy.getY() - masterGridPointXy.getY()) < 1e-6))) {
            zValue = seedPoint.getZ();
        } else {
            // A null or non-containing cached triangle is cleared before the search, so a failed
            // search returns null and the caller counts the point as outside the hull.
            if (cachedTri == null || !cachedTri.isPointInTriangle(masterGridPoint, cc)) {
                cachedTri = null;
                List<Triangle> triangleList = pntTriXref.get(seedPoint);
                for (int i = 0; i < triangleList.size(); i++) {
                    Triangle testTri = triangleList.get(i);

                    if (testTri.isPointInTriangle(masterGridPoint, cc)) //if this point is inside this triangle
                    {
                        cachedTri = testTri;
                        break; //break out of for loop
                    }
                }// for i
            }
            if ((cachedTri != null) && (!((ITINPoint) cachedTri.getPoint(0)).isDeleted() && !((ITINPoint) cachedTri.getPoint(1)).isDeleted() && !((ITINPoint) cachedTri.getPoint(2)).isDeleted())) {
                zValue = cachedTri.calculateZValue(masterGridPoint, cc);
            }
        }

        if (zValue != null) {
            // Average and Aggregate are handled identically here: the value is added to Z and the
            // count incremented. Example: Z 4 with count 1 plus a computed 6 gives Z 10 with count
            // 2.
            if (coincidentPointAction == ITINGrid.COINCIDENTPOINTACTION.Average) {
                //Z value = Z value + computed Z value
                //Accumulator + 1;

                masterGridPoint.setZ(masterGridPoint.getZ() + zValue);
                accumulatorMap.put(masterGridPoint, accumulatorMap.get(masterGridPoint) + 1);

            } else if (coincidentPointAction == ITINGrid.COINCIDENTPOINTACTION.Aggregate) {
                //Z value = Z value + computed Z value
                //Accumulator + 1;

                masterGridPoint.setZ(masterGridPoint.getZ() + zValue);
                accumulatorMap.put(masterGridPoint, accumulatorMap.get(masterGridPoint) + 1);

            } else if (coincidentPointAction == ITINGrid.COINCIDENTPOINTACTION.UseMin) {
                //Compare Z value to computed Z value
                //If computed Z is lower then set Z value to computed value
                // Accumulator + 1;

                if (masterGridPoint.getZ() > zValue) {
                    masterGridPoint.setZ(zValue);
                }
                accumulatorMap.put(masterGridPoint, accumulatorMap.get(masterGridPoint) + 1);

            } else if (coincidentPointAction == ITINGrid.COINCIDENTPOINTACTION.UseMax) {
                //Compare Z value to computed Z value
                //If computed Z is higher then set Z value to computed value
                //Accumulator + 1;

                if (masterGridPoint.getZ() < zValue) {
                    masterGridPoint.setZ(zValue);
                }
                accumulatorMap.put(masterGridPoint, accumulatorMap.get(masterGridPoint) + 1);

            } else if (coincidentPointAction == ITINGrid.COINCIDENTPOINTACTION.AverageButIgnoreZero) {
                //Do weighted average; if Z value == 0 the accumulator restarts at 0

                Integer accumVal = accumulatorMap.get(masterGridPoint);
                if (masterGridPoint.getZ() == 0) {
                    accumVal = 0;
                }
                accumVal = accumVal + 1;
                masterGridPoint.setZ((masterGridPoint.getZ()) + zValue);
                accumulatorMap.put(masterGridPoint, accumVal);

            } else {
                // Reached only for an action value that none of the branches above handles.
                throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unrecognizedValue"));
            }
        }
        return cachedTri;
    }

    @Override
    public void deletePoint(ITINPoint pnt, ITINPoint.POINTSTATUS pointStatus, boolean retriangulateAfterDelete, ICoordinateConversion cc) throws Exception {
        if (pnt.isDeleted()) {
            return;  //nothing to do.. should consider it "deleted successfully"
        }
        // Active is not a deleted status, so the call is ignored instead of restoring anything.
        if (pointStatus == ITINPoint.POINTSTATUS.Active) {
            return; //just a validation check
        }
        pnt.setPointStatus(pointStatus); //deletes the point
        this.createPointMap();
        List<ITINPoint> contigs = pnt.getContigs();
        for (int i = 0; i < contigs.size(); i++) {
            TINPoint.contigRemove(pnt, contigs.get(i));
        }

        Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);
        double seedDist;
        ITINPoint seedPnta;
        ITINPoint seedPntb;
        List<ITINPoint> newContigs = new ArrayList<ITINPoint>();

        do {
            // Distances are compared squared, so no square root is needed. Example: pairs 3 and 5
            // apart compare as 9 against 25, and the nearer pair is linked first.
            seedDist = Double.MAX_VALUE;
            seedPnta = null;
            seedPntb = null;

            for (int i = 0; i < contigs.size(); i++) {
                ITINPoint pnta = contigs.get(i);
                assert (pnta.isDeleted() == false) : "deleted point in contig array ???";
                IXYPoint pntaXy = pnta.getXY(cc);

                for (int j = i + 1; j < contigs.size(); j++) {
                    ITINPoint pntb = contigs.get(j);
                    assert (pntb.isDeleted() == false) : "deleted point in contig array ???";
                    if (TINPoint.isContiguous(pnta, pntb)) {
                        continue;
                    }
                    IXYPoint pntbXy = pntb.getXY(cc);

                    boolean discardAndContinue = false;
                    // newContigs stores the links added in this call as consecutive pairs, hence
                    // the step of 2.
                    for (int k = 0; k < newContigs.size(); k = k + 2) {
                        IXYPoint pntk1 = newContigs.get(k).getXY(cc);
                        IXYPoint pntk2 = newContigs.get(k + 1).getXY(cc);

                        if (Util.checkIntersection(pntk1, pntk2, pntaXy, pntbXy) != Util.LINECROSSING.LINE_A_B_NOT_CROSSED) {
                            discardAndContinue = true;
                            break;
                        }
                    }
                    if (discardAndContinue) {
                        continue;
                    }

                    recursionArray.clear();
                    int seedPointIdx = getSeedPoint(pnta, pntb, this._pointMap, recursionArray, false, null, cc);
                    if (seedPointIdx < 0) //this doesn't make sense !!!  But we need the returned index in the end
                    {
                        continue;  //but don't throw an exeption because the point is probably already good to go and shouldn't be added
                    }
                    ITINPoint seedPoint = this._tinPoints.get(seedPointIdx);
                    // The pair qualifies only when the walk did not move to a different point.
                    if (seedPoint == pntb) {
                        double testDist = (((pntbXy.getX() - pntaXy.getX()) * (pntbXy.getX() - pntaXy.getX())) + ((pntbXy.getY() - pntaXy.getY()) * (pntbXy.getY() - pntaXy.getY())));
                        if (testDist < seedDist) {
                            seedDist = testDist;
                            seedPnta = pnta;
                            seedPntb = pntb;
                        }
                    }//if seedpoint == pntB
                }
            }

            if (seedPnta == null) {
                break;
            }
            TINPoint.contigAdd(seedPnta, seedPntb);
            newContigs.add(seedPnta);
            newContigs.add(seedPntb);
        } while (true);

        if (retriangulateAfterDelete) {
            this.triangulate(false, cc);
        }
    }

    @Override
    public boolean undeletePoint(ITINPoint pnt, boolean retriangulateAfterUndelete, ICoordinateConversion cc) throws Exception {
        if (pnt.getPointStatus() == ITINPoint.POINTSTATUS.Active) {
            return false;  //nothing to do.. do not consider it "undeleting successfully" since there is an inconsistency.
        }
        pnt.unDeletePoint(); //undeletes the point

        int idxPntB;

        Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);
        DeletedContiguityCollection contiguityDeleteCollection = new DeletedContiguityCollection();
        this.createPointMap();

        for (idxPntB = 0; idxPntB < this._tinPoints.size(); idxPntB++) {
            if (this._tinPoints.get(idxPntB).isDeleted())                   {
                continue;
            }
            if (this._tinPoints.get(idxPntB) == pnt) {
                continue;
            }

            recursionArray.clear();
            ITINPoint pntb = this._tinPoints.get(idxPntB);
            // The loop variable is reused for the walk result. Every path after this point returns
            // or breaks, so the loop serves only to find a starting point.
            idxPntB = this.getSeedPoint(pnt, pntb, this._pointMap, recursionArray, false, null, cc);

            if (idxPntB == -1) //case item is being undeleted but has same XY as pntb point
            { //if the undeleted point is a duplicate of a previous point just let the point go to its delete bin and do not add any contiguities
                pnt.deletePoint(ITINPoint.POINTSTATUS.DeletedDuplicateXY); //get rid of "duplicate" point
                pnt.contigClear();
                return false;
            }

            if (idxPntB == -2) {
                assert false : "Error determining seed point in TINGrid::UndeletPoint().";
                pnt.deletePoint(ITINPoint.POINTSTATUS.DeletedDuplicateXY); //get rid of "duplicate" point
                pnt.contigClear();
                return false;
            }

            pntb = this._tinPoints.get(idxPntB);

            contiguityDeleteCollection.clear();
            this.tryToConnectPntAToPntB(pnt, pntb, contiguityDeleteCollection, cc);

            if (pnt.contigCount() == 0) {
                throw new TriangulateException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.primitives.TINGrid.unexpectedFailure"));
            }
            break;
        }

        if (retriangulateAfterUndelete) {
            this.triangulate(false, cc);
        }

        return true;
    }

    @Override
    public Triangle[] getTriangleForPoints(List<ITINPoint> foreignPoints, ICoordinateConversion cc) throws Exception {

        Triangle[] foreignPointTriangles = new Triangle[foreignPoints.size()];
        int outsideTriCount = 0;

        if (!this._areContigsMade) {
            this.makeContigs(cc);
        }
        if (!this._areTrianglesMade) {
            this.triangulate(false, cc);
        }

        int seedPointIdx;
        createPointMap();
        Map<ITINPoint, List<Triangle>> localPointTriXref = this.getPointTriangleXref();
        Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);

        if (_triangles.isEmpty()) {
            return foreignPointTriangles;
        }
        // The cache starts at the first triangle so the first containment test has something to
        // check.
        Triangle cachedTriangle = this._triangles.get(0);

        for (int i = 0; i < foreignPoints.size(); i++) {
            ITINPoint foreignPoint = foreignPoints.get(i);

            if (!cachedTriangle.isPointInTriangle(foreignPoint, cc)) {
                ITINPoint seedPoint = this.getStartingSeedPoint(foreignPoint); //use list accelerated comparison algorithm to get close to num=pointb    
                recursionArray.clear();
                seedPointIdx = getSeedPoint(foreignPoint, seedPoint, this._pointMap, recursionArray, true, null, cc);
                seedPoint = this._tinPoints.get(seedPointIdx);

                List<Triangle> triangleList = localPointTriXref.get(seedPoint);

                Triangle t = null;

                for (Triangle testTri : triangleList) {
                    if (testTri.isPointInTriangle(foreignPoint, cc)) {
                        t = testTri;
                        break;
                    }
                }

                foreignPointTriangles[i] = t;
                if (t != null) {
                    cachedTriangle = t;
                } else {
                    outsideTriCount++;
                }
            } else {
                //It's inside the current triangle
                foreignPointTriangles[i] = cachedTriangle;
            }
        }

        return foreignPointTriangles;
    }

    @Override
    public Triangle getEnclosingTriangle(ILatLonPoint referencePoint, double epsilonAllowed, ICoordinateConversion cc) {
        // if using epsilon there may be up to two or more returned...
        Triangle cachedTriangle = null;

        try {
            this.computeHullExtent(false, false);
            double eps = (Double.isNaN(epsilonAllowed)) ? 0 : epsilonAllowed;
            IXYPoint referencePointXy = referencePoint.getXY(cc);
            MinMaxBox hullExtentXY = this.getHullExtentXY(cc);
            if (referencePointXy.getX() < hullExtentXY.min().getX() - eps || referencePointXy.getX() > hullExtentXY.max().getX() + eps || referencePointXy.getY() < hullExtentXY.min().getY() - eps || referencePointXy.getY() > hullExtentXY.max().getY() + eps) {
                return null;
            }

            ITINPoint seedPoint = getStartingSeedPoint(referencePoint); //use list accelerated comparison algorithm to get close to num=pointb        
            Set<ITINPoint> recursionArray = new HashSet<ITINPoint>(23);
            createPointMap(false);

            // A duplicate is allowed, so a point on a vertex resolves to that vertex.
            int seedPointIdx = getSeedPoint(referencePoint, seedPoint, this._pointMap, recursionArray, true, null, cc);
            ITINPoint p = this._tinPoints.get(seedPointIdx);
            //TODO: need to increase nest count

            //        Need logic here to deal with referencedPoints that are on an edge.
            //        Note epsilon changes, not behavior of program, it is just a 
            //        (arbitrary) decision to say they contain a point when they are close enough.
            //        So don't reinvent the wheel, use this function to return a null if not found in a triangle.

            for (Triangle t : getTriangles()) {

                // Scans the whole triangle list rather than a point-to-triangle cross reference,
                // so cost grows with the number of triangles.
                if (t.getPoint(0) == p || t.getPoint(1) == p || t.getPoint(2) == p) {
                    cachedTriangle = t;
                    if (t.isPointInTriangle(referencePoint, cc)) {
                        return t;
                    }

                }
            }

            // Example: with epsilonAllowed 0.5 and p off by 0.3 in x and 0.2 in y, the last
            // triangle touching p is returned even though none contained the point. If p has no
            // triangles, that value is null.
            if (!Double.isNaN(epsilonAllowed)) {
                IXYPoint pXy = p.getXY(cc);
                if (Math.abs(pXy.getX() - referencePointXy.getX()) <= epsilonAllowed && Math.abs(pXy.getY() - referencePointXy.getY()) <= epsilonAllowed) {
                    // just return last one, fine for now...
                    return cachedTriangle;
                } else {
                    return null;
                }
            }

            return null;

        } catch (Exception exception) {
            //TODO don't catch here
            //fall through with cachedTriangle=null
        }
        return null;
    }

    /**
     * Walks the neighbour links from pntb toward the location pnta and returns the index of the
     * point where the walk settles. It returns -1 when pnta coincides within 1e-6 with a visited
     * point and duplicates are disallowed, and -2 when pntb was already visited in this walk. pntb
     * must have an entry in pointMap, because its index is unboxed. recursionArray must be cleared
     * by the caller before each top-level walk; nestCount, when not null, counts every call.
     */
    protected int getSeedPoint(ILatLonPoint pnta, ITINPoint pntb, Map<ITINPoint, Integer> pointMap, Set<ITINPoint> recursionArray, boolean allowDuplicateXY, NestCountTracker nestCount, ICoordinateConversion cc) {
        int iRet = -1; //start by assuming failure to find a seed point.
        if (nestCount != null) {
            nestCount.add();
        }

        if (recursionArray.contains(pntb)) {
            return -2; //loop detected               
        }
        recursionArray.add(pntb);

        IXYPoint pntaXy = pnta.getXY(cc);
        IXYPoint pntbXy = pntb.getXY(cc);

        if ((Math.abs(pntaXy.getX() - pntbXy.getX()) < 1e-6)
                && (Math.abs(pntaXy.getY() - pntbXy.getY()) < 1e-6)) //two points in the same location
        {
            if (allowDuplicateXY == false) {
                return -1; // duplicate point, do something about it later...
            }
            return pointMap.get(pntb); // duplicate point, do something about it later...
        }

        // Defaults to pntb itself. If no neighbour test below redirects the walk, pntb is the
        // seed.
        iRet = pointMap.get(pntb);
        //n squared algorithm.. bummer!
        List<ITINPoint> pntbContigs = pntb.getContigs();
        IXYPoint pntcXy = null;

        for (int i = 0; i < pntbContigs.size(); i++) {
            pntcXy = pntbContigs.get(i).getXY(cc, pntcXy);

            if ((Math.abs(pntaXy.getX() - pntcXy.getX()) < 1e-6) //special case point on point
                    && (Math.abs(pntaXy.getY() - pntcXy.getY()) < 1e-6)) {
                if (allowDuplicateXY == false) {
                    return -1; // duplicate point, do something about it later...  
                }
                return pointMap.get(pntbContigs.get(i)); // duplicate point, do something about it later...                    
            }

            // Moves on to neighbour c when Util.checkIntersection reports anything other than
            // LINE_A_B_NOT_CROSSED for the segment from pnta to pntb against the segment from pntb
            // to c. A -2 from that branch only means it looped, so the scan continues with the
            // next neighbour.
            if (Util.checkIntersection(pntaXy, pntbXy, pntbXy, pntcXy) != Util.LINECROSSING.LINE_A_B_NOT_CROSSED) {//look for a change of direction
                int iSeed = getSeedPoint(pnta, pntbContigs.get(i), pointMap, recursionArray, allowDuplicateXY, nestCount, cc);
                if (iSeed != -2) {
                    return iSeed;
                }
            }
        }

        // Looks for a pair of pntb's neighbours that are linked to each other and whose shared
        // edge is crossed by the segment from pnta to pntb. Example: if neighbour i was already
        // visited, its call returns -2 at once, and the walk continues from j instead.
        for (int i = 0; i < pntbContigs.size(); i++) {
            IXYPoint pntiXy = pntbContigs.get(i).getXY(cc);
            for (int j = i + 1; j < pntbContigs.size(); j++) {
                if (TINPoint.isContiguous(pntbContigs.get(i), pntbContigs.get(j))) {
                    IXYPoint pntjXy = pntbContigs.get(j).getXY(cc);
                    if (Util.checkIntersection(pntaXy, pntbXy, pntiXy, pntjXy) != Util.LINECROSSING.LINE_A_B_NOT_CROSSED) {//look for a slice
                        //a cross between ij with ab implies that ii and jj are good points to try in that order

                        int iSeed = getSeedPoint(pnta, pntbContigs.get(i), pointMap, recursionArray, allowDuplicateXY, nestCount, cc);
                        if (iSeed == -2) {
                            iSeed = getSeedPoint(pnta, pntbContigs.get(j), pointMap, recursionArray, allowDuplicateXY, nestCount, cc);
                            return iSeed;
                        }
                        return iSeed;
                    }
                }
            }//end for j
        }//end for i

        return iRet;
    }

    /**
     * Util.checkCrossing judges the proposed link from pnta to pntb against existing links and
     * collects the links it would displace. LINE_A_B_SHORTER links the two and deletes the
     * displaced links, unless that would leave points reported by getDeletedPointsNotContig for
     * pntb. LINE_A_B_NOT_CROSSED links them directly. Any other result leaves both points
     * unchanged. After a link is added, pnta is also offered to pntb's neighbours.
     */
    private void tryToConnectPntAToPntB(ITINPoint pnta, ITINPoint pntb, DeletedContiguityCollection contiguityDeleteCollection, ICoordinateConversion cc) throws Exception {
        Set<ITINPoint> recursionArrayPntB = new HashSet<ITINPoint>(23);
        Util.LINECROSSING crossing = Util.checkCrossing(pnta, pntb, pntb, cc, recursionArrayPntB, contiguityDeleteCollection);
        List<ITINPoint> possibleOrphanPoints;
        switch (crossing) {
            case LINE_A_B_SHORTER:
                possibleOrphanPoints = contiguityDeleteCollection.getDeletedPointsNotContig(pntb);
                if (possibleOrphanPoints.size() > 0) {
                    return;  // don't accept the shorter line connection because of the orphan points that would be created.
                }
                //if there are shorter lines we should get rid of them.
                TINPoint.contigAdd(pnta, pntb);
                contiguityDeleteCollection.deleteContiguityPoints();
                tryToConnectPntAToPntBChildren(pnta, pntb, contiguityDeleteCollection, cc);
                break; //do not connect before checking "orphans"
            case LINE_A_B_NOT_CROSSED:
                TINPoint.contigAdd(pnta, pntb);
                tryToConnectPntAToPntBChildren(pnta, pntb, contiguityDeleteCollection, cc);
                break;
            default:
                break;
        }
    }

    /**
     * Fans pnta's links outward by trying to link pnta to each neighbour of pntb, skipping pnta
     * itself and points already linked to it. The collection is cleared for each attempt so
     * displaced links from one attempt don't carry over into the next.
     */
    private void tryToConnectPntAToPntBChildren(ITINPoint pnta, ITINPoint pntb, DeletedContiguityCollection contiguityDeleteCollection, ICoordinateConversion cc) throws Exception {
        List<ITINPoint> contigList = pntb.getContigs();
        for (ITINPoint t : contigList) {
            if (pnta == t) {
                continue;
            }
            if (t.isContiguous(pnta)) {
                continue;
            }
            contiguityDeleteCollection.clear();
            this.tryToConnectPntAToPntB(pnta, t, contiguityDeleteCollection, cc);
        }
    }

    /**
     * Builds a triangle for each point cur and each pair of its neighbours i and j that are linked
     * to each other. Triples marked internal by Util.isPointInTriangle against a further neighbour
     * k of cur that is linked to i or j are skipped. With reformContigsIfRequired true, collinear
     * triples are collected, their links rewired, and the method runs once more with the flag
     * false. It then links triangles that share a side and removes slender perimeter triangles.
     */
    private boolean computeTriangles(Map<ITINPoint, Integer> pointMap, boolean reformContigsIfRequired, ICoordinateConversion cc) {
        boolean retval = true;

        this._triangles.clear();
        if (this._triangles instanceof ArrayList) {
            ((ArrayList) this._triangles).ensureCapacity((int) (this._tinPoints.size() * 1.2));
        }
        List<ITINPoint[]> zeroSizeTriangles = new ArrayList<ITINPoint[]>();

        for (int idxPntCur = 0; idxPntCur < this._tinPoints.size(); idxPntCur++) {
            ITINPoint pntCur = this._tinPoints.get(idxPntCur);
            IXYPoint pntCurXy = pntCur.getXY(cc);
            List<ITINPoint> contigs = pntCur.getContigs();
            for (int i = 0; i < contigs.size(); i++) {
                ITINPoint pntI = contigs.get(i);

                // A triple is built only when both i and j have hash codes at least cur's. This
                // lets the vertex with the lowest hash produce the triangle, instead of all three
                // vertices producing it.
                if (pntI.hashCode() < pntCur.hashCode()) {
                    continue;
                }
                IXYPoint pntIXy = pntI.getXY(cc);
                for (int j = i + 1; j < contigs.size(); j++) {
                    ITINPoint pntJ = contigs.get(j);
                    if (pntJ.hashCode() < pntCur.hashCode()) {
                        continue;
                    }
                    if (!TINPoint.isContiguous(pntI, pntJ)) {
                        continue;
                    }
                    IXYPoint pntJXy = pntJ.getXY(cc);
                    boolean isInternal = false;
                    for (int k = 0; !isInternal && k < contigs.size(); k++) {
                        ITINPoint pntK = contigs.get(k);
                        if (pntK == pntI || pntK == pntJ) {
                            continue;
                        }
                        if (!TINPoint.isContiguous(pntI, pntK) && !TINPoint.isContiguous(pntJ, pntK)) {
                            continue;
                        }
                        IXYPoint pntKXy = pntK.getXY(cc);
                        isInternal = Util.isPointInTriangle(pntCurXy, pntIXy, pntJXy, pntKXy);
                    }
                    if (isInternal) {
                        continue;
                    }
                    //calculate the longest line segment to eliminate that as a special case
                    //that part of  these loops is kind of expensive and it can be eliminated to speed things up if you
                    //can say that triangular contiguities will not introduce zero length triangles.
                    //that is not the case it turns out for a ridge followed by a trough or a saddle point.
                    //actually it's not so bad - relatively speaking
                    if (reformContigsIfRequired) {
                        // Compares the longest side L with the sum S of the other two: dt = 1 -
                        // L/S is near 0 for collinear points. offendingPnt is the vertex opposite
                        // the longest side. Example: cur (0,0), i (1,0), j (2,0) give d1 = 1, d2 =
                        // 2, d3 = 1, so dt = 1 - 2/2 = 0 and the middle point i is the offender.
                        ITINPoint offendingPnt;
                        double d1 = Math.sqrt((((pntCurXy.getX() - pntIXy.getX()) * (pntCurXy.getX() - pntIXy.getX())) + ((pntCurXy.getY() - pntIXy.getY()) * (pntCurXy.getY() - pntIXy.getY()))));
                        double d2 = Math.sqrt((((pntCurXy.getX() - pntJXy.getX()) * (pntCurXy.getX() - pntJXy.getX())) + ((pntCurXy.getY() - pntJXy.getY()) * (pntCurXy.getY() - pntJXy.getY()))));
                        double d3 = Math.sqrt((((pntIXy.getX() - pntJXy.getX()) * (pntIXy.getX() - pntJXy.getX())) + ((pntIXy.getY() - pntJXy.getY()) * (pntIXy.getY() - pntJXy.getY()))));
                        double dt;
                        if (d1 > d2) {
                            if (d1 > d3) {
                                dt = (1 - d1 / (d2 + d3));
                                offendingPnt = pntJ;
                            } else {
                                dt = (1 - d3 / (d1 + d2));
                                offendingPnt = pntCur;
                            }
                        } else if (d2 > d3) {
                            dt = (1 - d2 / (d1 + d3));
                            offendingPnt = pntI;
                        } else {
                            dt = (1 - d3 / (d1 + d2));
                            offendingPnt = pntCur;
                        }
                        if (Math.abs(dt) < 1e-7) {
                            int idx = 0;
                            // Stored with the offending middle point first and the two end points
                            // after it; the repair pass below relies on that order.
                            ITINPoint[] zeroSizeTriangle = new ITINPoint[3];
                            zeroSizeTriangle[idx++] = offendingPnt;
                            if (offendingPnt != pntCur) {
                                zeroSizeTriangle[idx++] = pntCur;
                            }
                            if (offendingPnt != pntI) {
                                zeroSizeTriangle[idx++] = pntI;
                            }
                            if (offendingPnt != pntJ) {
                                zeroSizeTriangle[idx++] = pntJ;
                            }
                            zeroSizeTriangles.add(zeroSizeTriangle);
                            continue;
                        }
                    }
                    Triangle newTriangle = new Triangle(pntCur, pntI, pntJ, null);
                    this._triangles.add(newTriangle);
                }
            }
        }

        if (zeroSizeTriangles.isEmpty() == false) {
            if (reformContigsIfRequired) {
                // For each collinear triple it looks for a point p1, other than the middle point,
                // that is linked to both end points. It then links p1 to the middle point and
                // removes the link between the two ends. A TriangulateException from that change
                // moves on to the next candidate.
                for (ITINPoint[] zst : zeroSizeTriangles) {
                    boolean foundMatch = false;
                    for (ITINPoint p1 : zst[1].getContigs()) {
                        if (p1 == zst[0]) {
                            continue;
                        }
                        for (ITINPoint p2 : zst[2].getContigs()) {
                            if (p1 != p2) {
                                continue;
                            }
                            for (ITINPoint ptst : zst[0].getContigs()) {
                            }
                            try {
                                TINPoint.contigAdd(p1, zst[0]);
                                TINPoint.contigRemove(zst[1], zst[2]);
                                foundMatch = true;
                                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, String.format("Found triangle anomaly and corrected it. Points involved were (first 3 are the original triangle before 1 and 4 were connected and 2 and 3 were disconnected):\r\n%s\r\n%s\r\n%s\r\n%s", zst[0].toString(), zst[1].toString(), zst[2].toString(), p1.toString()));
                            } catch (TriangulateException triangulateException) {
                                //this is odd... so don't save... probably just a triangle making the rounds 
                                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.SEVERE, String.format("Unexpected triangulation convergence error in dataset"));
                                continue;
                            }
                            break;
                        }
                        if (foundMatch) {
                            break;
                        }
                    }
                    if (!foundMatch) {
                        Logger.getLogger(this.getClass().getCanonicalName()).log(Level.INFO, String.format("Found triangle anomaly but no correction made. Points involved were:\r\n%s\r\n%s\r\n%s", zst[0].toString(), zst[1].toString(), zst[2].toString()));
                    }
                }
                // The second pass runs with the flag false, so no further repair round or
                // recursion follows.
                return computeTriangles(pointMap, false, cc); //infinite recursion side effects should only occur if there is a sever bug due to code changes.
            } else {
                StringBuilder sb = new StringBuilder(zeroSizeTriangles.size() * 512);
                sb.append("Zero length triangles exist but the flag to re-form the related contiguities was set to false so there will be 'holes' in the data at the following locations:\r\n");

                for (ITINPoint[] zst : zeroSizeTriangles) {
                    sb.append(zst[0].toString()).append("\r\n").append(zst[1].toString()).append("\r\n").append(zst[2].toString()).append("\r\n");
                }
                Logger.getLogger(this.getClass().getCanonicalName()).log(Level.WARNING, sb.toString());
            }
        }

        // Each side gets an order-independent key. The first triangle with a key is parked in the
        // map; the next triangle with the same key links to it both ways and the key is dropped.
        // Sides that find no partner keep a null neighbour and count as perimeter sides.
        Map<Long, Triangle> adjacentTriangleMap = new HashMap<Long, Triangle>(this._triangles.size(), 1.5f);
        Long key;

        for (Triangle t : this._triangles) {
            key = keyForTriSide(t.getPoint(0), t.getPoint(1));
            setTriSides(t, key, Triangle.TRIANGLESIDE.SideAB, adjacentTriangleMap);

            key = keyForTriSide(t.getPoint(1), t.getPoint(2));
            setTriSides(t, key, Triangle.TRIANGLESIDE.SideBC, adjacentTriangleMap);

            key = keyForTriSide(t.getPoint(2), t.getPoint(0));
            setTriSides(t, key, Triangle.TRIANGLESIDE.SideCA, adjacentTriangleMap);
        }

        // Runs after adjacency is set, because perimeter sides are recognized by their null
        // neighbour.
        this.removeExternalSlenderTriangles(cc);
        if (this._triangles instanceof ArrayList) {
            ((ArrayList) this._triangles).trimToSize();
        }

        return retval;
    }

    /**
     * method to set minimum slendor ratio for external hull triangles for
     * removal's sake
     *
     * @param externalHullTriangleRemovalRatio
     */
    @Override
    public void setExternalSlenderTriangleRatio(double externalHullTriangleRemovalRatio) {
        // Takes effect the next time computeTriangles runs; triangles already built are not
        // re-checked.
        this._triangleSlendernessRemovalRatio = externalHullTriangleRemovalRatio;
    }

    /**
     * method to retrieve the minimum allowed slendor ratio for this this TIN
     * grid.
     */
    @Override
    public double getExternalSlenderTriangleRatio() {
        return this._triangleSlendernessRemovalRatio;
    }

    /**
     * function to compute a quality metric for hull triangles. Deemed of
     * inferior quality if they do not meet that metric
     */
    public double computeExternalSlenderTriangleRatio(ICoordinateConversion cc) {
        double computedSlendernessRatio = Double.MAX_VALUE;
        IXYPoint pp2Xy = new XYPoint();
        for (int i = 0; i < this._triangles.size(); i++) {
            Triangle curtri = this._triangles.get(i);
            for (int j = 0; j < 3; j++) {
                if (curtri.getAdjacentTriangle(j) != null) {
                    continue; //side is not on perimeter
                }

                ILatLonPoint pa = curtri.getPoint(j);
                ILatLonPoint pb = curtri.getPoint((j + 1) % 3);
                ILatLonPoint pp1 = curtri.getPoint((j + 2) % 3);

                // Side j is treated as running from vertex j to vertex j+1, so these branches swap
                // to the interior side as the base when a second side also lies on the perimeter.
                if (curtri.getAdjacentTriangle((j + 1) % 3) == null) {
                    pa = curtri.getPoint((j + 2) % 3);
                    pb = curtri.getPoint(j);
                    pp1 = curtri.getPoint((j + 1) % 3);
                } else if (curtri.getAdjacentTriangle((j + 2) % 3) == null) {
                    pa = curtri.getPoint((j + 1) % 3);
                    pb = curtri.getPoint((j + 2) % 3);
                    pp1 = curtri.getPoint(j);
                }

                IXYPoint paXy = pa.getXY(cc);
                IXYPoint pbXy = pb.getXY(cc);
                IXYPoint pp1Xy = pp1.getXY(cc);

                // The foot of the perpendicular is found by intersecting the base line with a line
                // through the apex using slope -1/slope.
                double slope = (pbXy.getY() - paXy.getY()) / (pbXy.getX() - paXy.getX());
                double pslope = -1 / slope;

                pp2Xy.setX(pp1Xy.getX() + 1);
                pp2Xy.setY(pp1Xy.getY() + pslope);
                pp2Xy = Util.getIntersectionPoint(paXy, pbXy, pp1Xy, pp2Xy);

                double ratio = (((pp2Xy.getX() - pp1Xy.getX()) * (pp2Xy.getX() - pp1Xy.getX()))
                        + ((pp2Xy.getY() - pp1Xy.getY()) * (pp2Xy.getY() - pp1Xy.getY())))
                        / ((((paXy.getX() - pbXy.getX()) * (paXy.getX() - pbXy.getX()))
                        + ((paXy.getY() - pbXy.getY()) * (paXy.getY() - pbXy.getY()))));
                if (ratio < computedSlendernessRatio) {
                    computedSlendernessRatio = ratio;
                }
                break;
            }
        }
        return computedSlendernessRatio == Double.MAX_VALUE ? computedSlendernessRatio : Math.sqrt(computedSlendernessRatio);
    }

    /**
     * Marks perimeter triangles that are too slender, including those exposed by earlier removals,
     * and removes them. When few are marked, below log10 of the count (for example 3 or fewer out
     * of 10,000 triangles), they are removed one at a time by object. Otherwise a single backward
     * pass by index is used, so removing an element does not shift the positions still to be
     * visited. Removed triangles get all three adjacency links cleared.
     */
    public void removeExternalSlenderTriangles(ICoordinateConversion cc) {
        Map<Triangle, Integer> triangleRemovalMap = new HashMap<Triangle, Integer>((int) Math.sqrt(this._triangles.size()) * 2);

        for (int i = 0; i < this._triangles.size(); i++) {
            Triangle curtri = this._triangles.get(i);
            // Triangles already marked through an earlier cascade are skipped.
            if (triangleRemovalMap.containsKey(curtri)) {
                continue;
            }
            for (int j = 0; j < 3; j++) {//for j
                if (curtri.getAdjacentTriangle(j) != null) {
                    continue; //side is not on perimeter
                }
                removeExternalSlenderTriangles(triangleRemovalMap, curtri, cc);
            }//for j
        }
        if (Math.log10((double) this._triangles.size()) > triangleRemovalMap.size()) {
            for (Triangle t : triangleRemovalMap.keySet()) {
                t.setAdjacentTriangle(0, null);
                t.setAdjacentTriangle(1, null);
                t.setAdjacentTriangle(2, null);
                this._triangles.remove(t);
            }
        } else //because removes are expensive to ArrayList only used to save memory
        {
            for (int i = this._triangles.size() - 1; i >= 0; i--) {
                if (triangleRemovalMap.containsKey(this._triangles.get(i))) {
                    {
                        Triangle t = this._triangles.get(i);
                        t.setAdjacentTriangle(0, null);
                        t.setAdjacentTriangle(1, null);
                        t.setAdjacentTriangle(2, null);
                        this._triangles.remove(i);
                    }
                }
            }
        }
    }

    /**
     * Tests the first perimeter side of curtri and marks the triangle when the squared
     * height-to-base ratio is below 1e-7 or below the threshold squared. Example: a threshold of
     * 0.1 removes triangles whose height is under a tenth of the base. A marked triangle's
     * neighbours drop their link back to it and are tested in turn, since they now have a
     * perimeter side. The cleared back-link keeps the cascade from returning to curtri.
     */
    private void removeExternalSlenderTriangles(Map<Triangle, Integer> triangleRemovalMap, Triangle curtri, ICoordinateConversion cc) {
        IXYPoint pp2Xy = new XYPoint();

        for (int j = 0; j < 3; j++) {//for j
            if (curtri.getAdjacentTriangle(j) != null) {
                continue; //side is not on perimeter
            }
            ILatLonPoint pa = curtri.getPoint(j);
            ILatLonPoint pb = curtri.getPoint((j + 1) % 3);
            ILatLonPoint pp1 = curtri.getPoint((j + 2) % 3);

            if (curtri.getAdjacentTriangle((j + 1) % 3) == null) {
                pa = curtri.getPoint((j + 2) % 3);
                pb = curtri.getPoint(j);
                pp1 = curtri.getPoint((j + 1) % 3);
            } else if (curtri.getAdjacentTriangle((j + 2) % 3) == null) {
                pa = curtri.getPoint((j + 1) % 3);
                pb = curtri.getPoint((j + 2) % 3);
                pp1 = curtri.getPoint(j);
            }

            IXYPoint paXy = pa.getXY(cc);
            IXYPoint pbXy = pb.getXY(cc);
            IXYPoint pp1Xy = pp1.getXY(cc);

            double slope1 = (pbXy.getY() - paXy.getY()) / (pbXy.getX() - paXy.getX());
            double b1 = paXy.getY() - slope1 * paXy.getX();
            double slope2 = -1 / slope1;
            double b2 = pp1Xy.getY() - slope2 * pp1Xy.getX();
            // A horizontal base gives slope1 0 and an infinite perpendicular slope, so the foot is
            // directly above or below the apex at the base's y. A vertical base gives an infinite
            // slope1 and a perpendicular slope of -0.0, which equals 0, so the foot takes the
            // base's x and the apex's y.
            if (Double.isInfinite(slope2)) {
                pp2Xy.setX(pp1Xy.getX());
                pp2Xy.setY(paXy.getY());
            } else if (slope2 == 0) {
                pp2Xy.setX(paXy.getX());
                pp2Xy.setY(pp1Xy.getY());
            } else if (Math.abs(slope2) > 1) {
                pp2Xy.setY(pp1Xy.getY() + pbXy.getY() - paXy.getY());
                pp2Xy.setX((pp2Xy.getY() - b2) / slope2);
                pp2Xy = Util.getIntersectionPoint(paXy, pbXy, pp1Xy, pp2Xy);
            } else {
                pp2Xy.setX(pp1Xy.getX() + pbXy.getX() - paXy.getX());
                pp2Xy.setY(b2 + pp2Xy.getX() * slope2);
                pp2Xy = Util.getIntersectionPoint(paXy, pbXy, pp1Xy, pp2Xy);
            }

            double ratio = (((pp2Xy.getX() - pp1Xy.getX()) * (pp2Xy.getX() - pp1Xy.getX()))
                    + ((pp2Xy.getY() - pp1Xy.getY()) * (pp2Xy.getY() - pp1Xy.getY())))
                    / ((((paXy.getX() - pbXy.getX()) * (paXy.getX() - pbXy.getX()))
                    + ((paXy.getY() - pbXy.getY()) * (paXy.getY() - pbXy.getY()))));
            // ratio is already the squared height-to-base ratio, so comparing it with the
            // threshold squared tests height/base against the threshold itself.
            if (ratio * ratio < 1e-7 || ratio < (_triangleSlendernessRemovalRatio * _triangleSlendernessRemovalRatio)) {
                if ((ratio * ratio) < 1e-7) {
                    Logger.getLogger(this.getClass().getCanonicalName()).log(Level.FINER, String.format("Edge triangle removed. Width to height ratio is too small (1:%d). Triangle is %s", (long) (1 / ratio), curtri.toString(true)));
                }
                triangleRemovalMap.put(curtri, null);
                for (int i = 0; i < 3; i++) {
                    Triangle adjtri = curtri.getAdjacentTriangle(i);
                    if (adjtri != null) {
                        for (int k = 0; k < 3; k++) {
                            if (curtri == adjtri.getAdjacentTriangle(k)) {
                                adjtri.setAdjacentTriangle(k, null);
                                removeExternalSlenderTriangles(triangleRemovalMap, adjtri, cc);
                                break;
                            }
                        }
                    }
                }
            }
            break;
        }//for j
    }

    /**
     * Pairs the triangle with the one already parked under the same side key, linking both ways;
     * otherwise it parks this triangle under the key.
     */
    private void setTriSides(Triangle newTriangle, Long key, Triangle.TRIANGLESIDE triSide, Map<Long, Triangle> adjacentTriangleMap) {
        Triangle oldTriangle = null;
        if (adjacentTriangleMap.containsKey(key)) {
            oldTriangle = adjacentTriangleMap.get(key);
            newTriangle.setAdjacentTriangle(triSide, oldTriangle);
            defineAdjacentTriangleSide(oldTriangle, newTriangle, key);
            adjacentTriangleMap.remove(key);
        } else {
            adjacentTriangleMap.put(key, newTriangle);
        }
    }

    /**
     * Finds which side of the earlier triangle produced referenceKey and points that side at
     * referenceTri.
     */
    private void defineAdjacentTriangleSide(Triangle t, Triangle referenceTri, Long referenceKey) {
        ILatLonPoint pntA = t.getPoint(Triangle.TRIANGLEVERTEX.PointA);
        ILatLonPoint pntB = t.getPoint(Triangle.TRIANGLEVERTEX.PointB);
        ILatLonPoint pntC = t.getPoint(Triangle.TRIANGLEVERTEX.PointC);

        Long key = this.keyForTriSide(pntA, pntB); //AB
        if (key.longValue() == referenceKey.longValue()) {
            t.setAdjacentTriangle(Triangle.TRIANGLESIDE.SideAB, referenceTri);
            return;
        }

        key = this.keyForTriSide(pntB, pntC); //BC
        if (key.longValue() == referenceKey.longValue()) {
            t.setAdjacentTriangle(Triangle.TRIANGLESIDE.SideBC, referenceTri);
            return;
        }

        key = this.keyForTriSide(pntC, pntA); //CA
        if (key.longValue() == referenceKey.longValue()) {
            t.setAdjacentTriangle(Triangle.TRIANGLESIDE.SideCA, referenceTri);
            return;
        }
        assert false : "Should never get here. Adjacent triangle side logic bug encountered.";
    }

    //TODO: I think just use a pre-cached HashMap from points to Triangles,
    public Map<ITINPoint, List<Triangle>> getPointTriangleXref() {
        Map<ITINPoint, List<Triangle>> xref = new HashMap<ITINPoint, List<Triangle>>(this._tinPoints.size() * 3 / 2);
        for (ITINPoint p : this._tinPoints) {
            xref.put(p, new ArrayList<Triangle>());
        }

        for (int i = 0; i < this._triangles.size(); i++) {
            List<Triangle> a = xref.get((ITINPoint) this._triangles.get(i).getPoint(0));
            a.add(this._triangles.get(i));
            a = xref.get((ITINPoint) this._triangles.get(i).getPoint(1));
            a.add(this._triangles.get(i));
            a = xref.get((ITINPoint) this._triangles.get(i).getPoint(2));
            a.add(this._triangles.get(i));
        }

        return xref;
    }

    /**
     * Packs the larger hash into the high 32 bits and the smaller into the low bits, so both
     * orders of the same two points give the same key. Example: hashes 5 and 9 give (9 << 32) | 5
     * from either order.
     */
    private static long keyForTriSide(ILatLonPoint tp1, ILatLonPoint tp2) {
        return (long) Math.max(tp1.hashCode(), tp2.hashCode()) << 32 | Math.min(tp1.hashCode(), tp2.hashCode());
    }

    /**
     * Counts pairs of links for which Util.checkIntersection reports anything but
     * LINE_A_B_NOT_CROSSED. Each link is taken from its lower-hash end and compared with links of
     * points later in the list. The cost is quadratic in the number of links; 0 means no crossing
     * was found.
     */
    public int validateGrid(ICoordinateConversion cc) {
        //since it is an expensive operation this is reserved for manual testing for now.
        //it is easy to make enhancements in the future if decided something like this would be useful.
        int crossCount = 0;
        for (int i = 0; i < this._tinPoints.size(); i++) {
            ITINPoint p1 = this._tinPoints.get(i);
            if (!p1.isDeleted()) {
                IXYPoint p1Xy = p1.getXY(cc);
                List<ITINPoint> p1Radials = p1.getContigs();
                for (int j = 0; j < p1Radials.size(); j++) {
                    ITINPoint p1Radial = p1Radials.get(j);
                    if (p1.hashCode() <= p1Radial.hashCode()) //our p is smaller use it's contig as first line
                    {
                        IXYPoint p1RadialXy = p1Radial.getXY(cc);
                        for (int k = i + 1; k < this._tinPoints.size(); k++) {
                            ITINPoint p2 = this._tinPoints.get(k);
                            if (!p2.isDeleted()) {
                                List<ITINPoint> p2Radials = p2.getContigs();
                                IXYPoint p2Xy = p2.getXY(cc);
                                for (int m = 0; m < p2Radials.size(); m++) {
                                    ITINPoint p2Radial = p2Radials.get(m);
                                    if (p2.hashCode() <= p2Radial.hashCode()) {
                                        IXYPoint p2RadialXy = p2Radial.getXY(cc);
                                        if (Util.LINECROSSING.LINE_A_B_NOT_CROSSED != Util.checkIntersection(p1Xy, p1RadialXy, p2Xy, p2RadialXy)) {
                                            crossCount++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return crossCount;
    }

    @Override
    public boolean validateGridQuickCheck(ICoordinateConversion cc) {
        for (int i = 0; i < this._tinPoints.size(); i++) {
            ITINPoint p1 = this._tinPoints.get(i);
            if (!p1.isDeleted()) {
                IXYPoint p1Xy = p1.getXY(cc);
                List<ITINPoint> p1Radials = p1.getContigs();
                for (int j = 0; j < p1Radials.size(); j++) {
                    ITINPoint p1Radial = p1Radials.get(j);
                    if (p1.hashCode() < p1Radial.hashCode()) {
                        //our p is smaller use it's contig as first line
                        IXYPoint p1RadialXy = p1Radial.getXY(cc);
                        for (int k = 0; k < p1Radials.size(); k++) {
                            ITINPoint p2 = p1Radials.get(k);
                            if (p2.hashCode() <= p1Radial.hashCode()) {
                                continue;
                            }
                            IXYPoint p2Xy = p2.getXY(cc);
                            List<ITINPoint> p2Radials = p2.getContigs();
                            for (int m = 0; m < p2Radials.size(); m++) {
                                ITINPoint p2Radial = p2Radials.get(m);
                                if (p2.hashCode() < p2Radial.hashCode()) {
                                    IXYPoint p2RadialXy = p2Radial.getXY(cc);
                                    if (Util.LINECROSSING.LINE_A_B_NOT_CROSSED != Util.checkIntersection(p1Xy, p1RadialXy, p2Xy, p2RadialXy)) {
                                        return false;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * @return the _zUnits
     */
    @Override
    public UnitConversion.UNITS getGridZUnits() {
        return this._gridZUnits;
    }

    /**
     * @param gridZUnits set interal units used within the grid for storing
     * elevations
     */
    @Override
    public void setGridZUnits(UnitConversion.UNITS gridZUnits) {
        this._gridZUnits = gridZUnits;
    }

    @Override
    public boolean areContigsMade() {
        return this._areContigsMade;
    }

    @Override
    public boolean areTrianglesMade() {
        return this._areTrianglesMade;
    }

    @Override
    public void setModified(boolean isModified) {
        // Stamps the time on every call, including calls that clear the flag.
        this._isModified = isModified;
        this._lastModifiedTime = new Date();
    }

    public boolean getModified() {
        return this._isModified;
    }

    public Date getLastModifiedTime() {
        return this._lastModifiedTime;
    }

    /**
     * Counts getSeedPoint calls. _cnt is per walk and zeroed by reset, _maxCntBeforeReset keeps
     * the largest per-walk count seen at a reset, and _totalCnt keeps the overall total. Example:
     * walks of 4, 9 and 2 calls give a max of 9 once the third walk is reset, and a total of 15.
     */
    public class NestCountTracker {

        public long _cnt = 0;
        public long _maxCntBeforeReset = 0;
        public long _totalCnt = 0;

        /**
         * Records the finishing walk's count in the maximum before zeroing it. The count of a walk
         * that is never followed by a reset is not included in the maximum.
         */
        public void reset() {
            if (this._maxCntBeforeReset < this._cnt) {
                this._maxCntBeforeReset = this._cnt;
            }
            this._cnt = 0;
        }

        public void add() {
            this._cnt++;
            this._totalCnt++;
        }

        public long getCount() {
            return this._cnt;
        }

        public long getTotalCount() {
            return this._totalCnt;
        }

        public long getMaxCount() {
            return this._maxCntBeforeReset;
        }
    }
}
