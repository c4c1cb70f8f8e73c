/*
 * Reads TIN images and merges them into a new grid, or adjusts an existing temporal sum in place.
 * addTinFilesSpatially and addTinFilesTemporally go through readGrids, which reads each object
 * with readGrid and brings all of them to one z unit. They then go through combine, which takes
 * the cell-by-cell path when every grid shares the first one's lattice and the interpolating path
 * otherwise, and finally sets times, units and hull. adjustTinImageAggregation either rebuilds
 * through combine or subtracts and adds single images with addValuesAtPoints. All paths share one
 * status event, the listener list and the cancel flag, and a cancel stops the work at the next
 * progress event.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gartarex.mpvtbase.tin.io.TINDataFileHeaderV1V2;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Combines TIN images.
 * <p>
 * Spatially, images covering different areas are joined: the result holds the points of all of
 * them, and where images overlap the values are combined by the coincident point action
 * (average, sum, min, max). Temporally, images of consecutive time steps are summed. The
 * {@link TRNCombineOption} decides whether the result covers the union of the images or only
 * the area they all share.
 * <p>
 * Regular grids on the same lattice ({@link #isConsistentGrid}) are combined cell by cell into a
 * grid of the same kind. Any other images are combined by interpolating every image at every
 * point (the union of their points), which gives an irregular TIN.
 * <p>
 * The result's begin time is the earliest begin time and its end time the latest end time. Its z
 * units are those of the first image after conversion to the requested unit system; every other
 * image is converted to them.
 */
public class AddTin {

    /**
     * Event names of the two phases; READINGTIN also starts each per-object progress message.
     */
    private static final String READINGTIN = "Reading TIN";
    private static final String COMBININGTINS = "Combining TINs";

    /**
     * Area covered by a combination: every image's area, or only the area all images share.
     */
    public enum TRNCombineOption {
        Union,
        /**
         * With Intersection, a regular-grid cell is marked out of bounds, or an irregular point
         * dropped, unless every image has a value there.
         */
        Intersection
    }

    /**
     * A TIN data object (file name or DSS object) with its header.
     */
    public static class TinHeaderContainer {

        /**
         * Orders by image begin time, then by image end time.
         */
        public static final Comparator<TinHeaderContainer> BY_IMAGE_BEGIN_TIME = new Comparator<TinHeaderContainer>() {
            @Override
            public int compare(TinHeaderContainer o1, TinHeaderContainer o2) {
                // Date.compareTo throws on a null time, so both headers must carry begin and end
                // times. Example: two images with the same begin, ending one hour and six hours
                // later, sort with the one-hour image first.
                int c = o1._header.getImageBegTime().compareTo(o2._header.getImageBegTime());
                return c != 0 ? c : o1._header.getImageEndTime().compareTo(o2._header.getImageEndTime());
            }
        };
        /**
         * adjustTinImageAggregation decides whether an image changed by equals on this object, so
         * two objects naming the same data must compare equal to be treated as unchanged.
         */
        public final Object _tinDataObject;
        public final ITINMetaData _header;

        public TinHeaderContainer(Object tinDataObject, ITINMetaData header) {
            _tinDataObject = tinDataObject;
            _header = header;
        }

        @Override
        public String toString() {
            // String.valueOf prints "null" for a missing object instead of throwing.
            return String.valueOf(_tinDataObject);
        }
    }

    private final List<IStatusChangeListener> _statusListeners = new ArrayList<IStatusChangeListener>();
    /**
     * Volatile, so a cancelTask call from another thread is seen by a running combination, which
     * checks the flag only when a status event is sent. No run clears it: after one cancel, every
     * later run returns at its first event until cancelTask(false) is called.
     */
    private volatile boolean _cancelTask = false;
    /**
     * One event object is reused for every notification. readGrid and combine rewrite its name,
     * message and indices before each send, so a listener that keeps the event sees it change.
     */
    private final TinComputationEvent _statusEvent = new TinComputationEvent(this);

    public AddTin() {
    }

    /**
     * Any request, also a non-cancel one, clears or sets the flag as given: a run started after
     * cancelTask(false) is not cancelled.
     */
    public void cancelTask(boolean cancelTask) {
        _cancelTask = cancelTask;
    }

    public boolean isTaskCancelled() {
        return _cancelTask;
    }

    /**
     * The listener is removed first so that adding it twice still leaves a single entry.
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
    }

    public void removeStatusEventListener(IStatusChangeListener newListener) {
        _statusListeners.remove(newListener);
    }

    /**
     * Returns true, and marks the task cancelled, as soon as a listener cancels the event.
     */
    private boolean sendStatusEvent(CancellableEvent event) {
        for (IStatusChangeListener listener : _statusListeners) {
            listener.StatusChanged(event);
            // Listeners after the one that cancels are not notified of this event.
            if (event.isCancelled()) {
                _cancelTask = true;
                return true;
            }
        }
        // Without a cancel from any listener, a cancel requested earlier through cancelTask is
        // still reported.
        return _cancelTask;
    }

    // ======================================================================= headers

    /**
     * Reads the header of every TIN data object.
     *
     * @param tinObjects file names or DssDataObjects
     * @param skipUnreadable true leaves out objects whose header cannot be read; false throws
     * @return one container per readable object, in the order given
     */
    public static List<TinHeaderContainer> gatherHeaders(Object[] tinObjects, boolean skipUnreadable) throws Exception {
        List<TinHeaderContainer> headers = new ArrayList<TinHeaderContainer>();
        if (tinObjects == null) {
            return headers;
        }
        for (Object o : tinObjects) {
            ITINMetaData header = null;
            Exception error = null;
            try {
                // Both a null header and an exception count as unreadable; after a null header the
                // logged or thrown cause is null.
                header = TINFactory.readTINHeader(null, o);
            } catch (Exception ex) {
                error = ex;
            }
            if (header == null) {
                if (skipUnreadable) {
                    Logger.getLogger(AddTin.class.getName()).log(Level.WARNING, "Unable to read the TIN header of '" + o + "'", error);
                    continue;
                }
                // With skipUnreadable false, the first unreadable object ends the whole gathering.
                throw new Exception("Unable to read the TIN header of '" + o + "'", error);
            }
            headers.add(new TinHeaderContainer(o, header));
        }
        return headers;
    }

    /**
     * True when both are regular XY grids on the same lattice (same kind of grid, coordinate
     * conversion and cell increments), so a cell of one is found in the other by its grid
     * coordinates (ITRNMetaData.gridValToIdx). Their extents may differ.
     */
    public static boolean isConsistentGrid(ITINMetaData metaData1, ITINMetaData metaData2) {
        // The casts below rely on this instanceof test.
        if (!(metaData1 instanceof ITRNMetaData) || !(metaData2 instanceof ITRNMetaData)) {
            return false;
        }
        if (metaData1.getGridType() != ITINGrid.GridType.RegularXYGrid || metaData2.getGridType() != ITINGrid.GridType.RegularXYGrid) {
            return false;
        }
        if (metaData1.getClass() != metaData2.getClass()) {
            return false;
        }
        ITRNMetaData m1 = (ITRNMetaData) metaData1, m2 = (ITRNMetaData) metaData2;
        // Increments are compared exactly, so 2000.0 against 2000.0001 is inconsistent and such
        // grids go through interpolation.
        if (m1.getXIncrement() != m2.getXIncrement() || m1.getYIncrement() != m2.getYIncrement()) {
            return false;
        }
        ICoordinateConversion cc1 = m1.getStorageToLLConverter(), cc2 = m2.getStorageToLLConverter();
        // Matches the same instance, including both null, or two equal converters.
        return cc1 == cc2 || (cc1 != null && cc2 != null && cc1.equals(cc2));
    }

    // ======================================================================= combining

    /**
     * Joins the images side by side (spatial aggregation).
     *
     * @param tinObjects file names or DssDataObjects
     * @param unitSystem unit system of the result (null keeps the first image's units)
     * @param triangulate triangulate the result
     * @param coincidentPointAction how overlapping values are combined
     * @param makeContigs build the point contiguities of the result
     * @param combineOption area of the result
     * @param cc map projection used to interpolate the images for irregular results (may be null)
     * @return the combined image, or null when cancelled
     */
    public ITINGrid addTinFilesSpatially(Object[] tinObjects, UnitConversion.UNITFAMILY unitSystem, boolean triangulate,
            ITINGrid.COINCIDENTPOINTACTION coincidentPointAction, boolean makeContigs, TRNCombineOption combineOption,
            ICoordinateConversion cc) throws Exception {
        List<ITINGrid> grids = readGrids(tinObjects, unitSystem);
        // A null list means the reading was cancelled.
        if (grids == null) {
            return null;
        }
        return combine(grids, coincidentPointAction, combineOption, makeContigs, triangulate, cc);
    }

    /**
     * Sums images of successive time steps (temporal aggregation). Where an image does not cover
     * a point of the result, it adds nothing there.
     *
     * @param tinObjects file names or DssDataObjects
     * @param unitSystem unit system of the result (null keeps the first image's units)
     * @param triangulate triangulate the result
     * @param makeContigs build the point contiguities of the result
     * @param combineOption area of the result
     * @param cc map projection used to interpolate the images for irregular results (may be null)
     * @return the summed image, or null when cancelled
     */
    public ITINGrid addTinFilesTemporally(Object[] tinObjects, UnitConversion.UNITFAMILY unitSystem, boolean triangulate,
            boolean makeContigs, TRNCombineOption combineOption, ICoordinateConversion cc) throws Exception {
        List<ITINGrid> grids = readGrids(tinObjects, unitSystem);
        if (grids == null) {
            return null;
        }
        // Aggregate falls to the summing branch of combineValues and is never divided, so values
        // add up over the time steps.
        return combine(grids, ITINGrid.COINCIDENTPOINTACTION.Aggregate, combineOption, makeContigs, triangulate, cc);
    }

    /**
     * Combines two images into a new one; neither is changed.
     */
    public ITINGrid mergeTinGrids(ITINGrid baseGrid, ITINGrid gridToAdd, boolean triangulate,
            ITINGrid.COINCIDENTPOINTACTION coincidentPointAction, TRNCombineOption combineOption, ICoordinateConversion cc) throws Exception {
        List<ITINGrid> grids = new ArrayList<ITINGrid>(2);
        grids.add(baseGrid);
        // Null units on either side count as the same. Otherwise the second grid is cloned before
        // modifyUnits, so the caller's grid keeps its units.
        if (!sameUnits(baseGrid, gridToAdd)) {
            gridToAdd = gridToAdd.clone(null, false, false, false, gridToAdd.getTINMetaData().getStorageToLLConverter());
            TINFactory.modifyUnits(baseGrid.getTINMetaData().getZUnits(), gridToAdd);
        }
        grids.add(gridToAdd);
        // triangulate is passed for makeContigs as well, so contiguities are built exactly when
        // the result is triangulated.
        return combine(grids, coincidentPointAction, combineOption, triangulate, triangulate, cc);
    }

    /**
     * Brings a temporal sum from the images it holds to the images wanted, by subtracting the
     * images no longer wanted and adding the new ones at the points of the current grid. When
     * there is no current grid, or when fewer images are kept than changed, the sum is rebuilt
     * from the wanted images.
     *
     * @param tinGrid current sum, or null
     * @param tinsAggregated images in the current sum, by begin time; updated to the wanted images
     * @param tinsWanted images the sum must hold
     * @param cc map projection
     * @param extentsConstraint lat/lon bounds applied when DSS grids are read (null: none)
     * @param extentsCombineOption whether those bounds are a union or an intersection with the
     * grid (null: union)
     * @return the adjusted sum (the same object as tinGrid when adjusted in place), or tinGrid
     * unchanged when cancelled
     */
    public ITINGrid adjustTinImageAggregation(ITINGrid tinGrid, TreeMap<Date, TinHeaderContainer> tinsAggregated,
            List<Map.Entry<Date, TinHeaderContainer>> tinsWanted, ICoordinateConversion cc, MinMaxBoxLL extentsConstraint,
            TRNCombineOption extentsCombineOption) throws Exception {
        // A null option means union.
        boolean extentsAreUnion = extentsCombineOption != TRNCombineOption.Intersection;
        List<Map.Entry<Date, TinHeaderContainer>> toAdd = new ArrayList<Map.Entry<Date, TinHeaderContainer>>();
        // Wanted entries whose time is not yet in the sum, or is held there by another data
        // object, must be added. Example: sum {t1: A, t2: B} and wanted [t2: B, t3: C] give toAdd
        // [t3: C].
        for (Map.Entry<Date, TinHeaderContainer> e : tinsWanted) {
            TinHeaderContainer current = tinsAggregated.get(e.getKey());
            if (current == null || !current._tinDataObject.equals(e.getValue()._tinDataObject)) {
                toAdd.add(e);
            }
        }
        List<Map.Entry<Date, TinHeaderContainer>> toRemove = new ArrayList<Map.Entry<Date, TinHeaderContainer>>();
        // Entries of the sum whose time is not wanted, or is wanted with another object, must be
        // subtracted; in the example above toRemove is [t1: A]. Wanted entries are matched by an
        // equal time key.
        for (Map.Entry<Date, TinHeaderContainer> e : tinsAggregated.entrySet()) {
            TinHeaderContainer wanted = null;
            for (Map.Entry<Date, TinHeaderContainer> w : tinsWanted) {
                if (w.getKey().equals(e.getKey())) {
                    wanted = w.getValue();
                    break;
                }
            }
            if (wanted == null || !wanted._tinDataObject.equals(e.getValue()._tinDataObject)) {
                toRemove.add(e);
            }
        }
        // Nothing to change: the grid is returned and tinsAggregated is left untouched.
        if (toAdd.isEmpty() && toRemove.isEmpty() && tinGrid != null) {
            return tinGrid;
        }
        // With no images wanted there is no sum, and the tracking map is emptied to match.
        if (tinsWanted.isEmpty()) {
            tinsAggregated.clear();
            return null;
        }

        ITINGrid result;
        // Rebuilds when there is nothing to adjust, or when the changes are at least as many as
        // the wanted images. Example: the entries above give 1 + 1 = 2 changes against 2 wanted,
        // so the sum is rebuilt; shifting a window of 10 images by one step gives 2 < 10 and
        // adjusts in place.
        if (tinGrid == null || tinsAggregated.isEmpty() || toAdd.size() + toRemove.size() >= tinsWanted.size()) {
            // rebuild
            List<ITINGrid> grids = new ArrayList<ITINGrid>(tinsWanted.size());
            String units = null;
            for (int i = 0; i < tinsWanted.size(); i++) {
                ITINGrid g = readGrid(tinsWanted.get(i).getValue()._tinDataObject, i, tinsWanted.size(), extentsConstraint, extentsAreUnion);
                if (g == null) {
                    // Cancelled: the previous grid is returned, and tinsAggregated still describes
                    // it.
                    return tinGrid;
                }
                // The first image's units become the sum's; no unit system is applied on this
                // path.
                if (units == null) {
                    units = g.getTINMetaData().getZUnits();
                } else {
                    TINFactory.modifyUnits(units, g);
                }
                grids.add(g);
            }
            // The rebuild always covers the union and builds contiguities and triangles, whatever
            // option was given for the extents.
            result = combine(grids, ITINGrid.COINCIDENTPOINTACTION.Aggregate, TRNCombineOption.Union, true, true, cc);
            if (result == null) {
                return tinGrid;
            }
        } else {
            // adjust in place: read everything first so a cancel leaves the grid unchanged
            List<ITINGrid> removeGrids = new ArrayList<ITINGrid>();
            List<ITINGrid> addGrids = new ArrayList<ITINGrid>();
            int total = toAdd.size() + toRemove.size();
            for (int i = 0; i < total; i++) {
                // Indices run over the removals first, then the additions. Example: 1 removal and
                // 2 additions give total 3; i = 0 reads toRemove[0], and i = 1 and 2 read toAdd[0]
                // and toAdd[1].
                boolean removing = i < toRemove.size();
                Object o = removing ? toRemove.get(i).getValue()._tinDataObject : toAdd.get(i - toRemove.size()).getValue()._tinDataObject;
                ITINGrid g = readGrid(o, i, total, extentsConstraint, extentsAreUnion);
                if (g == null) {
                    return tinGrid;
                }
                // Each image is converted to the sum's units before its values are added or
                // subtracted.
                TINFactory.modifyUnits(tinGrid.getTINMetaData().getZUnits(), g);
                (removing ? removeGrids : addGrids).add(g);
            }
            // Removals use sign -1 and additions +1: a point at 10, with 4 in the removed image
            // and 3 in the added one, ends at 9. Only the sum's existing points change; an added
            // image's points elsewhere are not included.
            for (ITINGrid g : removeGrids) {
                addValuesAtPoints(tinGrid, g, -1.0);
            }
            for (ITINGrid g : addGrids) {
                addValuesAtPoints(tinGrid, g, 1.0);
            }
            result = tinGrid;
            result.setModified(true);
        }

        // Begin and end come from the first and last wanted entries, so tinsWanted must be in time
        // order; on a rebuild this replaces the times combine set. The Dates are copied, so the
        // grid does not share them with the headers.
        result.getTINMetaData().setImageBegTime(new Date(tinsWanted.get(0).getValue()._header.getImageBegTime().getTime()));
        result.getTINMetaData().setImageEndTime(new Date(tinsWanted.get(tinsWanted.size() - 1).getValue()._header.getImageEndTime().getTime()));
        // Hull and metadata are recomputed because point values changed.
        result.computeHullExtent(true, false);
        result.getTINMetaData().updateMetaDataFromGrid(result);

        // The tracking map is replaced only after success, so it always describes the grid that is
        // returned.
        tinsAggregated.clear();
        for (Map.Entry<Date, TinHeaderContainer> e : tinsWanted) {
            tinsAggregated.put(e.getKey(), e.getValue());
        }
        return result;
    }

    // ======================================================================= helpers

    /**
     * Reads every object, converting the first to the unit system and the others to the first's
     * units. Returns null when cancelled.
     */
    private List<ITINGrid> readGrids(Object[] tinObjects, UnitConversion.UNITFAMILY unitSystem) throws Exception {
        // An empty request is an error, unlike a cancel, which returns null.
        if (tinObjects == null || tinObjects.length == 0) {
            throw new Exception("No TIN objects to combine");
        }
        List<ITINGrid> grids = new ArrayList<ITINGrid>(tinObjects.length);
        String units = null;
        for (int i = 0; i < tinObjects.length; i++) {
            // No extents constraint is applied to these reads.
            ITINGrid g = readGrid(tinObjects[i], i, tinObjects.length, null, true);
            if (g == null) {
                return null;
            }
            if (units == null) {
                UnitConversion.UNITS zUnits = UnitConversion.UNITS.UnitsFromString(g.getTINMetaData().getZUnits());
                // A first image is converted only when its unit family is known and differs from
                // the requested system, and only when a preferred translation unit exists;
                // otherwise it keeps its own units.
                if (unitSystem != null && zUnits.getUnitFamily() != null && zUnits.getUnitFamily() != unitSystem) {
                    UnitConversion.UNITS newUnits = UnitConversion.getPreferredTranslationUnitFor(unitSystem, zUnits);
                    if (newUnits != null) {
                        TINFactory.modifyUnits(newUnits.toString(), g);
                    }
                }
                // Read after any conversion, so every later image follows the first image's final
                // units.
                units = g.getTINMetaData().getZUnits();
            } else {
                TINFactory.modifyUnits(units, g);
            }
            grids.add(g);
        }
        return grids;
    }

    /**
     * Reads one object, sending a progress event first. Returns null when cancelled; throws when
     * the object cannot be read.
     */
    private ITINGrid readGrid(Object tinObject, int index, int count, MinMaxBoxLL extentsConstraint, boolean extentsAreUnion)
            throws Exception {
        _statusEvent.setEventName(READINGTIN);
        _statusEvent.setMaxIndex(count);
        // Progress is 1-based: index 0 of 3 shows "Reading TIN 1 of 3: " followed by the object.
        _statusEvent.setCurrentIndex(index + 1);
        _statusEvent.setProgressMessageToDisplay(READINGTIN + " " + (index + 1) + " of " + count + ": " + tinObject);
        // The event is sent before the read, so a cancel skips reading this object.
        if (sendStatusEvent(_statusEvent)) {
            return null;
        }
        ITINGrid g;
        // The extents constraint applies only to DSS objects; files are always read whole.
        if (extentsConstraint != null && tinObject instanceof DssDataObject) {
            g = TINFactory.readTINObject(null, false, false, (DssDataObject) tinObject, extentsConstraint, extentsAreUnion);
        } else {
            g = TINFactory.readTINObject(null, false, false, tinObject);
        }
        // A failed read throws rather than returning null, because callers take null to mean
        // cancelled.
        if (g == null) {
            throw new Exception("Unable to read the TIN object '" + tinObject + "'");
        }
        return g;
    }

    private static boolean sameUnits(ITINGrid g1, ITINGrid g2) {
        String u1 = g1.getTINMetaData().getZUnits(), u2 = g2.getTINMetaData().getZUnits();
        // Units are compared case-insensitively; a missing unit on either side counts as a match,
        // so no conversion follows.
        return u1 == null || u2 == null || u1.equalsIgnoreCase(u2);
    }

    /**
     * Combines the grids into a new grid. Returns null when cancelled.
     */
    private ITINGrid combine(List<ITINGrid> grids, ITINGrid.COINCIDENTPOINTACTION action, TRNCombineOption combineOption,
            boolean makeContigs, boolean triangulate, ICoordinateConversion cc) throws Exception {
        _statusEvent.setEventName(COMBININGTINS);
        _statusEvent.setProgressMessageToDisplay(COMBININGTINS);
        // A cancel is honoured before any combining work starts.
        if (sendStatusEvent(_statusEvent)) {
            return null;
        }
        boolean consistent = true;
        // Each grid is tested against the first, and the first also against itself, so the regular
        // path requires the first grid to be a regular XY grid too.
        for (ITINGrid g : grids) {
            consistent &= isConsistentGrid(grids.get(0).getTINMetaData(), g.getTINMetaData());
        }
        ITINGrid result = consistent ? combineRegularGrids(grids, action, combineOption, makeContigs, triangulate)
                : combineIrregular(grids, action, combineOption, makeContigs, triangulate, cc);
        if (result == null) {
            return null;
        }
        // Missing times are skipped. When no grid has one, the result keeps the times of the
        // metadata it was built from.
        Date beg = null, end = null;
        for (ITINGrid g : grids) {
            Date b = g.getTINMetaData().getImageBegTime(), e = g.getTINMetaData().getImageEndTime();
            if (b != null && (beg == null || b.before(beg))) {
                beg = b;
            }
            if (e != null && (end == null || e.after(end))) {
                end = e;
            }
        }
        if (beg != null) {
            result.getTINMetaData().setImageBegTime(new Date(beg.getTime()));
        }
        if (end != null) {
            result.getTINMetaData().setImageEndTime(new Date(end.getTime()));
        }
        // The grid's z unit object is set from the units string in its metadata, which holds the
        // first grid's units.
        result.setGridZUnits(UnitConversion.UNITS.UnitsFromString(result.getTINMetaData().getZUnits()));
        result.computeHullExtent(true, false);
        result.getTINMetaData().updateMetaDataFromGrid(result);
        result.setModified(true);
        return result;
    }

    /**
     * Cell by cell combination of regular grids on one lattice, over the union or intersection of
     * their extents.
     */
    private ITINGrid combineRegularGrids(List<ITINGrid> grids, ITINGrid.COINCIDENTPOINTACTION action,
            TRNCombineOption combineOption, boolean makeContigs, boolean triangulate) throws Exception {
        ITRNMetaData first = (ITRNMetaData) grids.get(0).getTINMetaData();
        // The first grid's metadata is cloned, so widening or narrowing the range does not alter
        // that grid.
        ITRNMetaData metaData = (ITRNMetaData) first.clone();
        // The range is changed in place and no setter follows, so the row and column counts below
        // are computed from this same object.
        MinMaxBox box = metaData.getXYRange();
        for (ITINGrid g : grids) {
            MinMaxBox b = ((ITRNMetaData) g.getTINMetaData()).getXYRange();
            // Example: x ranges [0, 100] and [50, 150] give [50, 100] for Intersection and [0,
            // 150] for Union.
            if (combineOption == TRNCombineOption.Intersection) {
                box.min().setX(Math.max(box.min().getX(), b.min().getX()));
                box.min().setY(Math.max(box.min().getY(), b.min().getY()));
                box.max().setX(Math.min(box.max().getX(), b.max().getX()));
                box.max().setY(Math.min(box.max().getY(), b.max().getY()));
            } else {
                box.expand(b.min().getX(), b.min().getY());
                box.expand(b.max().getX(), b.max().getY());
            }
        }
        // Only Intersection can reach this with disjoint ranges: [0, 100] and [200, 300] leave min
        // 200 above max 100.
        if (box.max().getX() < box.min().getX() || box.max().getY() < box.min().getY()) {
            throw new Exception("The grids to combine do not overlap");
        }
        metaData.updateColumnAndRowCounts();
        // One point per cell of the new range.
        metaData.setNumpnt(metaData.getNumberOfColumns() * metaData.getNumberOfRows());
        // The result belongs to no stored object, so it is not tied to the first image's source.
        metaData.setStorageObject(null);
        ITINGrid result = metaData.createTINGridFromMetaData(makeContigs, triangulate);

        // xy is handed back to idxToGridVal for each cell in turn and replaced by what it returns.
        IXYPoint xy = null;
        // Holds the values found for one cell. n counts them, so at most one slot per grid is
        // used.
        double[] values = new double[grids.size()];
        for (int i = 0; i < result.getTinPoints().size(); i++) {
            xy = metaData.idxToGridVal(i, xy);
            int n = 0;
            for (ITINGrid g : grids) {
                int idx = ((ITRNMetaData) g.getTINMetaData()).gridValToIdx(xy);
                // An index outside the grid means the cell lies beyond that grid's extent; deleted
                // and NaN cells count as no value.
                if (idx >= 0 && idx < g.getTinPoints().size()) {
                    ITINPoint p = g.getTinPoints().get(idx);
                    if (!p.isDeleted() && !Double.isNaN(p.getZ())) {
                        values[n++] = p.getZ();
                    }
                }
            }
            ITINPoint p = result.getTinPoints().get(i);
            // Example: three grids with values from only two of them give n = 2. Intersection
            // marks the cell NaN and OutOfBounds, while Union combines the two.
            if (n == 0 || (combineOption == TRNCombineOption.Intersection && n < grids.size())) {
                p.setZ(Double.NaN);
                p.setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
            } else {
                p.setZ(combineValues(values, n, action));
                p.setPointStatus(ITINPoint.POINTSTATUS.Active);
            }
        }
        return result;
    }

    /**
     * Requires n of at least 1; callers test n == 0 first. Min and max keep the extreme, Average
     * and AverageButIgnoreZero divide by the count, and Aggregate returns the plain sum. Example:
     * [2, 3, 5] gives 10/3 for Average and 10 for Aggregate.
     */
    private static double combineValues(double[] values, int n, ITINGrid.COINCIDENTPOINTACTION action) {
        double z = values[0];
        int count = 1;
        for (int k = 1; k < n; k++) {
            switch (action) {
                case UseMin:
                    z = Math.min(z, values[k]);
                    break;
                case UseMax:
                    z = Math.max(z, values[k]);
                    break;
                // Example: [0, 4, 6] resets the count at the leading zero, then sums 4 and 6 with
                // count 2, giving 5. [3, 0] skips the zero and gives 3. [0, 0] keeps one zero with
                // count 1, so the division never meets a zero count.
                case AverageButIgnoreZero:
                    // a zero so far counts as no value
                    if (z == 0) {
                        count = 0;
                    }
                    if (values[k] != 0 || count == 0) {
                        z += values[k];
                        count++;
                    }
                    break;
                default: // Average, Aggregate
                    z += values[k];
                    count++;
            }
        }
        if (action == ITINGrid.COINCIDENTPOINTACTION.Average || action == ITINGrid.COINCIDENTPOINTACTION.AverageButIgnoreZero) {
            z /= count;
        }
        return z;
    }

    /**
     * Combination of any grids at the union of their points (each grid interpolated at every
     * point), into an irregular TIN. With Intersection only points inside every grid are kept.
     */
    private ITINGrid combineIrregular(List<ITINGrid> grids, ITINGrid.COINCIDENTPOINTACTION action,
            TRNCombineOption combineOption, boolean makeContigs, boolean triangulate, ICoordinateConversion cc) throws Exception {
        // master points: every active point once
        List<ITINPoint> points = new ArrayList<ITINPoint>();
        // Points are deduplicated by their exact lon,lat text, so the first grid that holds a
        // location supplies its point and tag; a point off by any amount counts as new.
        Set<String> seen = new HashSet<String>();
        for (ITINGrid g : grids) {
            for (ITINPoint p : g.getTinPoints()) {
                if (p.isDeleted() || Double.isNaN(p.getZ())) {
                    continue;
                }
                if (seen.add(p.getLon() + "," + p.getLat())) {
                    // The point keeps its tag (e.g. a gage name), which tools match by name.
                    ITINPoint q = p.clone();
                    // The clone is changed below, so the source grids' points keep their values.
                    points.add(q);
                }
            }
        }
        // Min and max start at values any real value replaces; sums and averages accumulate on
        // zero.
        double initialZ = action == ITINGrid.COINCIDENTPOINTACTION.UseMin ? Double.POSITIVE_INFINITY
                : action == ITINGrid.COINCIDENTPOINTACTION.UseMax ? Double.NEGATIVE_INFINITY : 0.0;
        // Sized for the point count at the default 0.75 load factor: 300 points give a capacity of
        // 401, so filling the map never resizes it.
        Map<ITINPoint, Integer> counts = new HashMap<ITINPoint, Integer>(points.size() * 4 / 3 + 1);
        for (ITINPoint p : points) {
            p.setZ(initialZ);
            counts.put(p, 0);
        }
        // The loop below treats each count as the number of grids that gave the point a value, and
        // z as their accumulated combination. The event keeps the name set in combine, and only
        // its indices change.
        for (int i = 0; i < grids.size(); i++) {
            _statusEvent.setCurrentIndex(i + 1);
            _statusEvent.setMaxIndex(grids.size());
            if (sendStatusEvent(_statusEvent)) {
                return null;
            }
            ITINGrid g = grids.get(i);
            // A given projection is used for every grid; otherwise each grid uses its own storage
            // conversion.
            ICoordinateConversion gcc = cc != null ? cc : g.getTINMetaData().getStorageToLLConverter();
            g.projectTinPointsOntoThisGrid(points, counts, action, gcc);
        }
        List<ITINPoint> kept = new ArrayList<ITINPoint>(points.size());
        for (ITINPoint p : points) {
            int n = counts.get(p);
            // Points no grid covered are dropped, and under Intersection so are those not covered
            // by every grid.
            if (n == 0 || (combineOption == TRNCombineOption.Intersection && n < grids.size())) {
                continue;
            }
            if (action == ITINGrid.COINCIDENTPOINTACTION.Average || action == ITINGrid.COINCIDENTPOINTACTION.AverageButIgnoreZero) {
                // Example: values 2, 4 and 6 from three grids accumulate to 12 with n = 3, giving
                // 4.
                p.setZ(p.getZ() / n);
            }
            kept.add(p);
        }
        // Fewer than three points are rejected even when no triangulation is asked for.
        if (kept.size() < 3) {
            throw new Exception("The TINs to combine have too few points in common");
        }

        TINDataFileHeaderV1V2 header = new TINDataFileHeaderV1V2();
        // The header starts as the first grid's metadata. It is then made an ungridded version 2
        // image with a Trivial storage conversion and no storage object.
        header.copyMetaData(grids.get(0).getTINMetaData());
        header.setMetaDataVersion(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId());
        header.setStorageToLLConverter(new Trivial());
        header.setGridType(ITINGrid.GridType.UnGridded);
        header.setStorageObject(null);
        TINGrid result = new TINGrid();
        result.setTINMetaData(header);
        result.setTinPoints(kept, false, false);
        // A new list, so later changes to the result's mappings leave the first grid's list as it
        // is.
        result.setGageTypeMappings(new ArrayList<>(grids.get(0).getGageTypeMappings()));
        // The mesh is built in Albers equal-area, as TriangulateTin builds its meshes.
        ICoordinateConversion rcc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);
        // Contiguities are built whenever triangulation is asked for, even with makeContigs false.
        if (makeContigs || triangulate) {
            result.makeContigs(rcc);
        }
        if (triangulate) {
            result.triangulate(false, rcc);
        }
        return result;
    }

    /**
     * Adds sign times the value of source at each active point of target: by cell for grids on
     * one lattice, else interpolated. Points source does not cover are left as they are.
     */
    private static void addValuesAtPoints(ITINGrid target, ITINGrid source, double sign) throws Exception {
        // Consistent grids are matched cell by cell as in combineRegularGrids; deleted target
        // points, and source cells that are deleted or NaN, are skipped.
        if (isConsistentGrid(target.getTINMetaData(), source.getTINMetaData())) {
            ITRNMetaData tm = (ITRNMetaData) target.getTINMetaData();
            ITRNMetaData sm = (ITRNMetaData) source.getTINMetaData();
            IXYPoint xy = null;
            for (int i = 0; i < target.getTinPoints().size(); i++) {
                ITINPoint p = target.getTinPoints().get(i);
                if (p.isDeleted()) {
                    continue;
                }
                xy = tm.idxToGridVal(i, xy);
                int idx = sm.gridValToIdx(xy);
                if (idx >= 0 && idx < source.getTinPoints().size()) {
                    ITINPoint s = source.getTinPoints().get(idx);
                    if (!s.isDeleted() && !Double.isNaN(s.getZ())) {
                        p.setZ(p.getZ() + sign * s.getZ());
                    }
                }
            }
        } else {
            // Each value lines up with the target point at the same index, and a NaN leaves that
            // point as it is.
            double[] values = CalRad.valuesAt(source, target.getTinPoints());
            for (int i = 0; i < values.length; i++) {
                ITINPoint p = target.getTinPoints().get(i);
                if (!p.isDeleted() && !Double.isNaN(values[i])) {
                    // A target point that is already NaN stays NaN. Example: sign -1, target 10
                    // and source 4 give 6.
                    p.setZ(p.getZ() + sign * values[i]);
                }
            }
        }
    }
}
