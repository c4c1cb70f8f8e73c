/*
 * Computes, for each shape in one or more map files, how it overlaps a triangulated grid: the raw
 * polygon's area, the area where it meets the triangles, and an area-weighted average Z. The
 * results are then written as a text report. From main, the path runs through parseCommandLine,
 * zip expansion and an Albers Equal Area conversion, then into the file-name overload of
 * getPolygonGeometry. That overload reads the grid and the map files and passes them to the
 * IGeoData overload, which loops over files, shapes and segments, using getTriangleSubset and the
 * per-segment overloads. summarizeData then opens a stream or writer and routes to a format
 * writer. The _cancelTask flag is shared by all loops, and _firstCatch and _gridOk keep one
 * grid-validation result for the whole instance.
 */
package org.gartarex.mpvtbase.tin.spatialUtil;

import hec.map.aishape.AiShapeObject;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.geo.io.GeoDataFactory;
import org.gartarex.mpvtbase.tin.io.TINFactory;
import org.gartarex.mpvtutil.conversion.AlbersEqualArea;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonGeometry;
import org.gartarex.mpvtutil.geometry.PolygonGeometryData;
import org.gartarex.mpvtutil.geometry.PolygonTinOverlapContainer;
import org.gartarex.mpvtutil.geometry.PolygonTriangleIntersectionPoint;
import org.gartarex.mpvtutil.interfaces.IGeoData;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.IProgressEvent;
import org.gartarex.mpvtutil.interfaces.IStatusChangeListener;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.CancellableEvent;
import org.gartarex.mpvtutil.util.DssDataObject;

/**
 * Cancellation is cooperative: cancelTask sets a flag, and the processing loops poll it between
 * files, shapes and segments.
 */
public class BasinComps implements org.gartarex.mpvtutil.interfaces.ITaskCancel {

    /**
     * Event name put on every status event sent while shapes are processed.
     */
    public static final String PROCESSINGPOLYGON = "ProcessingPolygon";
    /**
     * Metadata column keys for the six DSS path parts, read in order by getDSSPath, whose loop
     * uses indexes 0 to 5, so the array must keep six entries.
     */
    public static final String[] DSSPATHPARTSCOLUMNS = {"DSSA", "DSSB", "DSSC",
        "DSSD", "DSSE", "DSSF"};
    private static final double VertexCollisionOffset = 1e-06;
    /**
     * Listeners notified by sendStatusEvent in the order held here; addStatusEventListener removes
     * a listener before adding it, so each appears at most once.
     */
    private final ArrayList<IStatusChangeListener> _statusListeners = new ArrayList<>();
    /**
     * Set by cancelTask or when a listener cancels a status event; no processing method clears it,
     * so later runs on this instance stop at their first check until cancelTask(false) is called.
     */
    private boolean _cancelTask = false;
    /**
     * Grid validation runs at most once per instance, on the first shape that fails; _gridOk keeps
     * that result for every later failure on this instance.
     */
    private boolean _firstCatch = true;
    private boolean _gridOk = true;
    
    /**
     * summarizeData switches on this value to pick one writer method per constant.
     */
    public enum OUTPUTFORMAT {

        tabular, shef, legacy_forecast, csv
    }

    /**
     * Passing true makes running loops stop at their next check; passing false clears the flag so
     * the instance can run again.
     */
    public void cancelTask(boolean cancelTask) {
        _cancelTask = cancelTask;
    }

    public boolean isTaskCancelled() {
        return _cancelTask;
    }

    public void run() {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    /**
     * Main driver method. 
     *
     * @param polygonFileNames names of the polygon files to process
     * @param tinIdentifier identifier of the TIN grid
     * @param polygonTrianglePntIdxXref Triangle index->polygon data index translation map, may be null
     * @param cc coordinate system, must be an AlbersEqualArea
     * @param excludeNonPolygonData
     * true indicates ignore all shapes that are NOT of polygon shape type (ie polygon, polylines, points).
     * false indicates the shapes types are to be ignored and ALL shape data (ie polygon, polylines, points) will be
     * used as if it were a polygon. 
     * @return overlap results, including entries for files that could not be read, or null if cancelled
     * @throws Exception
     */
    public List<PolygonTinOverlapContainer> getPolygonGeometry(final List<String> polygonFileNames, Object tinIdentifier, 
            Map<Integer, Integer> polygonTrianglePntIdxXref, ICoordinateConversion cc, boolean excludeNonPolygonData) throws Exception {
        // The conversion type is checked before the grid is read, so a wrong conversion fails
        // without any file I/O; the public overloads repeat the check because they can be called
        // directly.
        if (!(cc instanceof AlbersEqualArea)) {
            throw new Exception("Coordinate system for basin average must be an AlbersEqualArea coordinate system or a derivative of it");
        }
        // The grid is read once and shared by every file, and it is read before the loop because
        // error entries for unreadable files take their dates and Z units from it.
        ITINGrid tinGrid = TINFactory.readTINObject(null, true, true, tinIdentifier);
        List<IGeoData> polygonFiles = new ArrayList<>();
        List<PolygonTinOverlapContainer> unrecognizedInputFilesList = new ArrayList<>();
        // Each name becomes either a readable IGeoData or an error entry; a cancel breaks out and
        // leaves the remaining names unread and unreported.
        for (String polygonFileName : polygonFileNames) {
            IGeoData geoData = null;
            String message = null;
            try {
                if (_cancelTask) {
                    break;
                }
                Thread.sleep(0);
                geoData = GeoDataFactory.getGeoDataProcessor(polygonFileName);
                polygonFiles.add(geoData);
            } catch (InterruptedException ex) {
                throw ex;
            } catch (Exception ex) {
                // If the factory returns null without throwing, message stays null, but the file
                // is still reported below as an error.
                message = ex.getMessage();
            }
            //unreadable files are reported with an error entry
            if (geoData == null) {
                PolygonTinOverlapContainer emptyContainer = new PolygonTinOverlapContainer();
                emptyContainer.setMapIdentifier(polygonFileName);
                emptyContainer.setStartDate(tinGrid.getTINMetaData().getImageBegTime());
                emptyContainer.setEndDate(tinGrid.getTINMetaData().getImageEndTime());
                emptyContainer.setZUnits(tinGrid.getGridZUnits());
                emptyContainer.setMessage(message);
                emptyContainer.setErrorsEncountered(true);
                unrecognizedInputFilesList.add(emptyContainer);
            }
        }

        // When cancelled, null is returned and the error entries are dropped; otherwise the
        // entries for unreadable files are added after the computed results, at the end of the
        // list.
        if (_cancelTask == false) {
            // The inner overload returns its partly filled list even when it is cancelled mid-way,
            // so a cancel during the shape loop still reaches the addAll below and yields partial
            // results.
            List<PolygonTinOverlapContainer> polygonTinOverlapContainerList = getPolygonGeometry(polygonFiles, tinGrid, polygonTrianglePntIdxXref, cc, excludeNonPolygonData);
            if (polygonTinOverlapContainerList != null) {
                polygonTinOverlapContainerList.addAll(unrecognizedInputFilesList);
                return polygonTinOverlapContainerList;
            }
        }
        return null;
    }

    /**
     * Computes the polygon/TIN overlap for every shape of every polygon file.
     *
     * @param polygonFiles
     * @param tinGrid
     * @param cc is the coordinate system that is used for the raw polygon geometry data
     * @return
     * @throws java.lang.Exception
     */
    public List<PolygonTinOverlapContainer> getPolygonGeometry(final List<IGeoData> polygonFiles, final ITINGrid tinGrid, 
            Map<Integer, Integer> polygonTrianglePntIdxXref, ICoordinateConversion cc, boolean excludeNonPolygonData) throws Exception {
        // Same conversion check as the file-name overload, since this overload is public.
        if (!(cc instanceof AlbersEqualArea)) {
            throw new Exception("Coordinate system for basin average must be an AlbersEqualArea coordinate system or a derivative of it");
        }
        // Holds one entry per processed shape, including failed shapes, plus one error entry for
        // each file that produced none.
        List<PolygonTinOverlapContainer> polygonTinOverlapContainerList = new ArrayList<>();
        long maxPolygonsePerShapefile = 0;
        long maxSegmentsPerPolygon = 0;
        try {
            // One event object is reused for every notification, and its counters are changed in
            // place before each send, so a listener that keeps values must copy them.
            PolygonComputationEvent statusEvent = new PolygonComputationEvent(this);
            statusEvent.setEventName(PROCESSINGPOLYGON);
            statusEvent.setTotalFiles(polygonFiles.size());
            statusEvent.setCurrentFileObject(0);
            // Carried across files so that getTriangleSubset can clear and refill the same list
            // instead of allocating a new one for each file.
            List<Triangle> trianglesInRange = null;
            //loop over polygonFiles
            for (IGeoData geoData : polygonFiles) {
                // The file counter is 1-based: while the first of three files is processed,
                // listeners see 1 of 3.
                statusEvent.setCurrentFileObject(statusEvent.getCurrentFileObject() + 1);
                statusEvent.setCurrentFileObjectIdentifier(geoData.getMapName());
                // Clears the polygon counter and name for the new file; this setter also zeroes
                // the segment counter.
                statusEvent.setCurrentPolygonWithinFile(0, null);
                // Becomes true once any container for this file is added; the outer finally adds a
                // "No Polygons" error entry when it stays false.
                boolean foundPolygons = false;
                try {
                    // A cancel before the file starts returns the results so far; the outer
                    // finally still frees the file's memory and adds no "No Polygons" entry
                    // because the flag is set.
                    if (_cancelTask) {
                        return polygonTinOverlapContainerList;
                    }
                    Thread.sleep(0);
                    List<AiShapeObject> shapes = geoData.getShapesRaw();
                    // Reused for every segment: convertRawShapeToLL takes this list and returns
                    // the list to use next.
                    List<ILatLonPoint> pointList = new ArrayList<>();
                    statusEvent.setTotalPolygonsWithinCurrentFile(shapes.size());

                    //this will attempt to reuse any already created list object
                    trianglesInRange = getTriangleSubset(tinGrid, geoData, trianglesInRange, cc);

                    maxPolygonsePerShapefile = (shapes.size() > maxPolygonsePerShapefile) ? shapes.size() : maxPolygonsePerShapefile;
                    List<PolygonTinOverlapContainer> multiSegmentPolygonAccumulator;
                    // The loop condition also checks the cancel flag, so no new shape starts after
                    // a cancel.
                    for (int shapeNumber = 0; shapeNumber < shapes.size() && !_cancelTask; shapeNumber++) {
                        Thread.sleep(0);
                        PolygonTinOverlapContainer polygonTinOverlapContainer = null;
                        try {
                            //skip shapes that are not polygons when requested
                            if (excludeNonPolygonData) {
                                // Skipped shapes add no container and do not advance the polygon
                                // counter, so the counter counts only processed shapes.
                                if (geoData.getShapeType(shapes.get(shapeNumber)) != IGeoData.SHAPETYPE.polygon) {
                                    continue;
                                }

                            }
                            Map<String, Object> segmentMetaData = geoData.getSegmentMetaData(shapes.get(shapeNumber));
                            //get the polygon name
                            Object o = org.gartarex.mpvtutil.util.GeoDataHelper.getMapObjectLocationName(segmentMetaData);

                            // Moves the 1-based polygon counter on and resets the segment counter
                            // to 0 before listeners are told.
                            statusEvent.setCurrentPolygonWithinFile(statusEvent.getCurrentPolygonWithinFile() + 1, (o == null) ? null : o.toString());
                            // A listener's cancel is copied into _cancelTask so the outer loops
                            // and callers also stop; the container is still null here, so the
                            // finally adds nothing for this shape.
                            if (sendStatusEvent(statusEvent)) {
                                _cancelTask = true;
                                return polygonTinOverlapContainerList;
                            }
                            // Created before the segments so that a single-segment shape can have
                            // its metadata filled in and then receive the geometry directly
                            // through the call at 210.
                            polygonTinOverlapContainer = new PolygonTinOverlapContainer();
                            polygonTinOverlapContainer.setMapIdentifier(geoData.getMapIdentifier());
                            polygonTinOverlapContainer.setMapObjectId(shapeNumber);
                            polygonTinOverlapContainer.setPolygonMetaData(segmentMetaData);
                            // Dates are copied only when grid metadata exists.
                            if (tinGrid.getTINMetaData() != null) {
                                polygonTinOverlapContainer.setStartDate(tinGrid.getTINMetaData().getImageBegTime());
                                polygonTinOverlapContainer.setEndDate(tinGrid.getTINMetaData().getImageEndTime());
                            }
                            
                            polygonTinOverlapContainer.setCoordinateSystemUsed(cc);
                            polygonTinOverlapContainer.setZUnits(tinGrid.getGridZUnits());
                            // With zero segments, or with no segment longer than three points, the
                            // accumulator stays empty and get(0) below throws; that exception is
                            // caught and recorded as an error on this container.
                            int polygonSegmentCount = geoData.getShapeSegmentCount(shapes.get(shapeNumber));
                            
                            maxSegmentsPerPolygon = (polygonSegmentCount > maxSegmentsPerPolygon) ? polygonSegmentCount : maxSegmentsPerPolygon;

                            // A fresh accumulator for each shape keeps segment results from
                            // carrying over to the next shape.
                            multiSegmentPolygonAccumulator = new ArrayList<>();
                            //deal with one or more segments
                            for (int segNum = 0; segNum < polygonSegmentCount; segNum++) {
                                //announce the segment being processed
                                statusEvent.setCurrentSegmentWithingPolygon(segNum + 1);
                                // Cancelling at a segment announcement stops just as it does at a
                                // polygon announcement, adding nothing for the current shape.
                                if (sendStatusEvent(statusEvent)) {
                                    _cancelTask = true;
                                    return polygonTinOverlapContainerList;
                                }
                                // Converts one segment of the shape to lat/lon points, reusing
                                // pointList.
                                pointList = geoData.convertRawShapeToLL(shapes.get(shapeNumber), segNum, pointList, true);
                                // A segment needs more than three points to be used: a four-point
                                // list is processed and a three-point list is dropped.
                                if (pointList != null && pointList.size() > 3) {

                                    // For multi-segment shapes null is passed, so each segment
                                    // fills its own new container; a single-segment shape passes
                                    // its own container so the metadata set above is kept.
                                    PolygonTinOverlapContainer ptoc = getPolygonGeometry(pointList, tinGrid, trianglesInRange, polygonTrianglePntIdxXref,
                                            (polygonSegmentCount > 1) ? null : polygonTinOverlapContainer, cc);
                                    multiSegmentPolygonAccumulator.add(ptoc);
                                }
                            }
                            // Two or more usable segments are merged into the shape's container;
                            // otherwise the one segment's result is used as is.
                            if (multiSegmentPolygonAccumulator.size() > 1) {
                                polygonTinOverlapContainer.setMessage("Polygon is a multi-segment polygon.");
                                // New geometry objects take the merged values so that no segment's
                                // own data is overwritten; the segments' data are also kept in the
                                // segment lists.
                                polygonTinOverlapContainer.setTinPolyUnionGeometryData(new PolygonGeometryData());
                                polygonTinOverlapContainer.setRawPolygonGeometryData(new PolygonGeometryData());
                                //will set the boolean flag polygonIsAMultiSegmentPolygon on both raw and tinpol..
                                polygonTinOverlapContainer.getTinPolyUnionGeometryData().setMultiSegmentPolygon(true);
                                polygonTinOverlapContainer.getRawPolygonGeometryData().setMultiSegmentPolygon(true);
                                //get total area, get wtd avg Z and compute wtd centroidX/Y for raw geometry data
                                //intersected data will have a sign applied to the total areas.

                                double totalArea = 0;
                                double avgZ = 0;
                                double cx = 0;
                                double cy = 0;

                                // Raw areas are summed as returned, signs included, so a segment
                                // with a negative area reduces the total; for example, 10 and -2
                                // give 8.
                                for (PolygonTinOverlapContainer ptoc : multiSegmentPolygonAccumulator) {
                                    totalArea += ptoc.getRawPolygonGeometryData().getArea();
                                    polygonTinOverlapContainer.getRawPolygonGeometrySegmentData().add(ptoc.getRawPolygonGeometryData());
                                }
                                // Each segment is weighted by its area over the signed total: with
                                // areas 10 and -2 and Z values 5 and 3, avgZ = 5*10/8 + 3*(-2)/8 =
                                // 6.25 - 0.75 = 5.5; a zero total makes these divisions produce
                                // NaN or infinity.
                                for (PolygonTinOverlapContainer ptoc : multiSegmentPolygonAccumulator) {
                                    avgZ += ptoc.getRawPolygonGeometryData().getAvgZ() * ptoc.getRawPolygonGeometryData().getArea() / totalArea;
                                    cx += ptoc.getRawPolygonGeometryData().getCentroidX() * ptoc.getRawPolygonGeometryData().getArea() / totalArea;
                                    cy += ptoc.getRawPolygonGeometryData().getCentroidY() * ptoc.getRawPolygonGeometryData().getArea() / totalArea;
                                }
                                polygonTinOverlapContainer.getRawPolygonGeometryData().setArea(totalArea);
                                polygonTinOverlapContainer.getRawPolygonGeometryData().setAvgZ(avgZ);
                                polygonTinOverlapContainer.getRawPolygonGeometryData().setCentroidX(cx);
                                polygonTinOverlapContainer.getRawPolygonGeometryData().setCentroidY(cy);

                                // Resets the accumulators for the intersected-area pass.
                                totalArea = 0;
                                avgZ = 0;
                                cx = 0;
                                cy = 0;
                                for (int i = 0; i < multiSegmentPolygonAccumulator.size(); i++) {
                                    // Each intersected area takes the sign of its raw segment's
                                    // area, so it is subtracted where the raw area is negative;
                                    // for example, intersected areas 9 and 2 with raw signs + and
                                    // - give 7.
                                    totalArea += multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getArea() * Math.signum(multiSegmentPolygonAccumulator.get(i).getRawPolygonGeometryData().getArea());
                                    polygonTinOverlapContainer.getTinPolyUnionGeometrySegmentData().add(multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData());
                                }
                                for (int i = 0; i < multiSegmentPolygonAccumulator.size(); i++) {
                                    // Same weighting as the raw pass, but using the signed
                                    // intersected areas over the signed intersected total.
                                    double areaSign = Math.signum(multiSegmentPolygonAccumulator.get(i).getRawPolygonGeometryData().getArea());
                                    avgZ += multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getAvgZ()
                                            * (multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getArea() * areaSign) / totalArea;
                                    cx += multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getCentroidX()
                                            * (multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getArea() * areaSign) / totalArea;
                                    cy += multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getCentroidY()
                                            * (multiSegmentPolygonAccumulator.get(i).getTinPolyUnionGeometryData().getArea() * areaSign) / totalArea;
                                }
                                polygonTinOverlapContainer.getTinPolyUnionGeometryData().setArea(totalArea);
                                polygonTinOverlapContainer.getTinPolyUnionGeometryData().setAvgZ(avgZ);
                                polygonTinOverlapContainer.getTinPolyUnionGeometryData().setCentroidX(cx);
                                polygonTinOverlapContainer.getTinPolyUnionGeometryData().setCentroidY(cy);
                            } else {
                                //single segment: use its result directly
                                polygonTinOverlapContainer = multiSegmentPolygonAccumulator.get(0);
                                // The area is made positive so the report gets the same value
                                // whichever way the segment's ring is wound.
                                polygonTinOverlapContainer.getRawPolygonGeometryData().setArea(Math.abs(polygonTinOverlapContainer.getRawPolygonGeometryData().getArea()));
                            }
                        } catch (InterruptedException ex) {
                            // Interrupts abort the run; every other failure is recorded on this
                            // shape and the loop continues.
                            throw ex;
                        } catch (Exception ex) {
                            // The container is null when the failure happened before it was
                            // created, such as while reading segment metadata; a fallback entry
                            // with object id -1 is built so the failure is still listed.
                            if (polygonTinOverlapContainer == null) {
                                polygonTinOverlapContainer = new PolygonTinOverlapContainer();
                                polygonTinOverlapContainer.setMapIdentifier(geoData.getMapIdentifier());
                                polygonTinOverlapContainer.setStartDate(tinGrid.getTINMetaData().getImageBegTime());
                                polygonTinOverlapContainer.setEndDate(tinGrid.getTINMetaData().getImageEndTime());
                                polygonTinOverlapContainer.setMapObjectId(-1);
                            }
                            polygonTinOverlapContainer.setMessage(ex.getMessage());
                            polygonTinOverlapContainer.setErrorsEncountered(true);
                            //if we are getting an error - try and validate that the tin is internally consistent
                            if (_firstCatch) {
                                _firstCatch = false;
                                _gridOk = tinGrid.validateGridQuickCheck(cc);
                            }

                            // While the stored check is false, every failed shape's exception
                            // message is replaced by the grid error message.
                            if (!_gridOk) {
                                polygonTinOverlapContainer.setMessage("Error. Triangulated TIN is in error (at least " + _gridOk + " invalid intersections detected) and needs to be re-triangulated. Cannot compute the average for this area.");
                            }

                        } finally {
                            // Runs after success, error, continue and cancel alike, but adds an
                            // entry only when a container exists, so skipped shapes and shapes
                            // cancelled before creation leave no entry.
                            if (polygonTinOverlapContainer != null) {
                                polygonTinOverlapContainerList.add(polygonTinOverlapContainer);
                                foundPolygons = true;
                            }
                        }
                    }
                } finally {
                    // Runs on normal completion, on a cancel return and on exceptions from reading
                    // the file's shapes; the placeholder entry is added only when nothing was
                    // added and the task was not cancelled.
                    if (!foundPolygons) {
                        if (!_cancelTask) {
                            PolygonTinOverlapContainer polygonTinOverlapContainer = new PolygonTinOverlapContainer();
                            polygonTinOverlapContainer.setMapIdentifier(geoData.getMapIdentifier());
                            polygonTinOverlapContainer.setMapObjectId(-1);
                            polygonTinOverlapContainer.setStartDate(tinGrid.getTINMetaData().getImageBegTime());
                            polygonTinOverlapContainer.setEndDate(tinGrid.getTINMetaData().getImageEndTime());
                            polygonTinOverlapContainer.setMessage("No Polygons contained in file object " + geoData.getMapName());
                            polygonTinOverlapContainer.setErrorsEncountered(true);
                            polygonTinOverlapContainerList.add(polygonTinOverlapContainer);
                        }
                    }
                    //release memory held by the map data

                    geoData.minimizeMemoryFootprint();
                }
            }
        } catch (Throwable e) {
            throw e;
        }


        return polygonTinOverlapContainerList;
    }
    /**
     * Collects the triangles whose bounding box overlaps the map extents, so a triangle that holds
     * a basin or crosses its edge is kept even with every vertex outside.
     * @param tinGrid
     * @param geoData
     * @param trianglesInRange list to reuse, may be null
     * @param cc
     * @return
     * @throws Exception 
     */
    private List<Triangle> getTriangleSubset(ITINGrid tinGrid, IGeoData geoData, List<Triangle> trianglesInRange, ICoordinateConversion cc) throws Exception {

        // The map extents are projected with the same conversion as the triangle vertices below,
        // so both boxes are compared in one XY space.
        MinMaxBox mapExtentsXY = geoData.getMapExtentsXY(cc);
        if (trianglesInRange == null) {
            trianglesInRange = new ArrayList<>();
        }
        //begin brute force identification sequence
        trianglesInRange.clear();
        // Every triangle of the grid is tested, so the cost per file grows linearly with the
        // grid's triangle count.
        for (Triangle t : tinGrid.getTriangles()) {
            // Box of the triangle's three projected vertices.
            MinMaxBox triangleXY = new MinMaxBox();
            for (int i = 0; i < 3; i++) {
                IXYPoint tp = t.getPoint(i).getXY(cc);
                triangleXY.expand(tp.getX(), tp.getY());
            }
            //testing for the triangle's box overlapping the map's box
            if ((mapExtentsXY.min().getX() <= triangleXY.max().getX() && triangleXY.min().getX() <= mapExtentsXY.max().getX())
                    && (mapExtentsXY.min().getY() <= triangleXY.max().getY() && triangleXY.min().getY() <= mapExtentsXY.max().getY())) {
                trianglesInRange.add(t);
            }
        }
        return trianglesInRange;
    }

    /**
     * Returns a PolygonOverlap info fragment - it should be later tagged with metadata if deemed appropriate.
     *
     * @param polygon provided in lat/lon coordinate system
     * @param tinGrid
     * @param cc Coordinate system conversion object used for the computation
     * @return
     * @throws Exception
     */
    public PolygonTinOverlapContainer getPolygonGeometry(List<ILatLonPoint> polygon, ITINGrid tinGrid, List<Triangle> trianglesInRange, Map<Integer, Integer> polygonTrianglePntIdxXref, ICoordinateConversion cc) throws Exception {
        PolygonTinOverlapContainer polygonTinOverlapContainer = null;
        polygonTinOverlapContainer = new PolygonTinOverlapContainer();
        // Fills the dates, conversion and Z units that the private overload does not set, then
        // hands the container to it for the geometry.
        polygonTinOverlapContainer.setStartDate(tinGrid.getTINMetaData().getImageBegTime());
        polygonTinOverlapContainer.setEndDate(tinGrid.getTINMetaData().getImageEndTime());
        polygonTinOverlapContainer.setCoordinateSystemUsed(cc);
        polygonTinOverlapContainer.setZUnits(tinGrid.getGridZUnits());
        return getPolygonGeometry(polygon, tinGrid, trianglesInRange, polygonTrianglePntIdxXref, polygonTinOverlapContainer, cc);
    }

    /**
     * Computes overlap geometry and fills overlapInfo
     *
     * @param polygon
     * @param tinGrid
     * @param trianglesInRange
     * @param overlapInfo
     * @return
     * @throws Exception
     */
    private PolygonTinOverlapContainer getPolygonGeometry(List<ILatLonPoint> polygon, ITINGrid tinGrid, List<Triangle> trianglesInRange, Map<Integer, Integer> polygonTrianglePntIdxXref, PolygonTinOverlapContainer overlapInfo, ICoordinateConversion cc) throws Exception {
        // Checked here too, because every public path into the geometry reaches this method.
        if (!(cc instanceof AlbersEqualArea)) {
            throw new Exception("Coordinate system for basin average must be an AlbersEqualArea coordinate system or a derivative of it");
        }
        //a new container is created when none is supplied
        if (overlapInfo == null) {
            overlapInfo = new PolygonTinOverlapContainer();
        }
        List<PolygonTriangleIntersectionPoint> intersectingPolygon = null;
        // When this returns null, the container is returned without any geometry data set.
        intersectingPolygon = org.gartarex.mpvtutil.geometry.IntersectingPolygon.makeIntersectingPolygon(polygon, tinGrid, null, trianglesInRange, polygonTrianglePntIdxXref, cc);

        if (intersectingPolygon != null) {

            // The intersection points and the conversion are used both for the union with the grid
            // and for the raw polygon's own geometry.
            PolygonGeometry p = new PolygonGeometry(intersectingPolygon, cc);
            //PolygonGeometryData is always computed in albers equal area currently!!
            PolygonGeometryData tinPolyUnionGeometryData = p.computePolygonTinUnion(tinGrid);
            // The union centroid is cleared to NaN, so merging segments at 256 to 258 also yields
            // NaN for the combined union centroid.
            tinPolyUnionGeometryData.setCentroidX(Double.NaN);
            tinPolyUnionGeometryData.setCentroidY(Double.NaN);
            overlapInfo.setTinPolyUnionGeometryData(tinPolyUnionGeometryData);
            // Raw geometry describes the polygon alone, without the grid; its area is the
            // reference for the area checks in the tabular report.
            overlapInfo.setRawPolygonGeometryData(p.getPolygonGeometry());
        }
        return overlapInfo;
    }

    /**
     * Facade method that routes the polygonData to the proper handler
     *
     * @param outputFile null will reflect output to stdout
     * @param outputFormat
     * @param outputData
     */
    public void summarizeData(String outputFile, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, OUTPUTFORMAT outputFormat, List<PolygonTinOverlapContainer> outputData) throws Exception {
        // Output goes to standard output unless a file name is given.
        PrintStream stream = null;
        boolean closeOutputStream = false;
        stream = System.out;
        try {
            if (outputFile != null) {
                // The file is created or truncated, and it is closed in the finally only when it
                // was opened here, so System.out stays open.
                stream = new PrintStream(outputFile);
                closeOutputStream = true;
            }
            this.summarizeData(stream, unitFamily, outputFormat, outputData);
        } finally {
            if (closeOutputStream) {
                stream.close();
            }
        }

    }

    /**
     * Facade method that routes the polygonData to the proper handler
     *
     * @param stream
     * @param outputFormat
     * @param outputData
     * @throws java.lang.Exception
     */
    public void summarizeData(PrintStream stream, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, OUTPUTFORMAT outputFormat, List<PolygonTinOverlapContainer> outputData) throws Exception {
        // Auto-flush is on, so println, printf and format push text to the stream; print output
        // is flushed at the end. The writer itself is never closed here.
        PrintWriter writer = new PrintWriter(stream, true);
        // Wraps the stream so that every format writer can work on a PrintWriter.
        summarizeData(writer, unitFamily, outputFormat, outputData);
        writer.flush();
    }

    /**
     * Facade method that routes the polygonData to the proper handler
     *
     * @param writer
     * @param outputFormat
     * @param outputData
     */
    public void summarizeData(PrintWriter writer, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, OUTPUTFORMAT outputFormat, List<PolygonTinOverlapContainer> outputData) throws Exception {
        // There is no default branch; a null format makes the enum switch throw a
        // NullPointerException.
        switch (outputFormat) {
            case tabular:
                summarizeData_tabular(writer, unitFamily, outputData);
                break;
            case shef:
                summarizeData_shef(writer, unitFamily, outputData);
                break;
            case legacy_forecast:
                summarizeData_legacy_forecast(writer, unitFamily, outputData);
                break;
            case csv:
                summarizeData__csv(writer, unitFamily, outputData);
                break;
        }
    }

    private void summarizeData_tabular(PrintWriter writer, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, List<PolygonTinOverlapContainer> outputData) throws Exception {
        // Starts empty, so the first entry with a non-null map identifier always begins a new file
        // group.
        String lastPolygonSourceBase = "";
        int polygonIdentifierForCurrentFile = 0;
        StringBuilder polygonLabel = new StringBuilder();
        // Date pattern for the report header, such as a day, a month abbreviation, a four-digit
        // year, then hours and minutes.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyyyy HHmm");
        // The units stay unknown when unitFamily is neither metric nor english, and the NaN
        // volumeMultiplier then selects the header without a volume column.
        org.gartarex.mpvtutil.util.UnitConversion.UNITS outputZUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.unknown;
        org.gartarex.mpvtutil.util.UnitConversion.UNITS outputXYUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.unknown;
        double volumeMultiplier = Double.NaN;
        String volumeUnits = "";
        // Depth in mm times area in km^2 gives 0.001 m * 1,000,000 m^2 = 1000 m^3, hence the
        // multiplier 1000.
        if (unitFamily == org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.metric) {
            outputZUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.millimeters;
            outputXYUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.kilometers;
            volumeMultiplier = 1000;
            volumeUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.meters + "^3";
        } else if (unitFamily == org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.english) {
            outputZUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.inches;
            outputXYUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.miles;
            //in * sq mi -> ac-ft (640 acres per sq mi, 12 in per ft)
            volumeMultiplier = 53.333333333333336;
            volumeUnits = "ac-ft";
        }
        writer.println(";_________________________________________________________________________________________________________");
        try {
            // The first entry's dates head the whole report; the empty catch skips this line when
            // the list is empty or a date cannot be formatted.
            writer.printf(";Duration: %s - %s", sdf.format(outputData.get(0).getStartDate()), sdf.format(outputData.get(0).getEndDate()));
            writer.println();
        } catch (Exception e) {
        }
        // A NaN multiplier means no known unit family, so the header omits the volume column.
        if (Double.isNaN(volumeMultiplier)) {
            writer.println(";                       Intersected   Polygon      Area     Add'l");
            writer.println(";Basin          Avg Depth      Area      Area     Delta      Info");
            writer.printf(";              %10s%10s%10s%10s", "(" + outputZUnits.getUnitsAbbrev() + ")", "(sq " + outputXYUnits.getUnitsAbbrev() + ")", "(sq " + outputXYUnits.getUnitsAbbrev() + ")", "(sq " + outputXYUnits.getUnitsAbbrev() + ")");
            writer.println();
            writer.println(";_________________________________________________________________________________________________________");

        } else {
            writer.println(";                       Intersected   Polygon      Area               Add'l");
            writer.println(";Basin          Avg Depth      Area      Area     Delta    Volume     Info");
            writer.printf(";              %10s%10s%10s%10s%10s", "(" + outputZUnits.getUnitsAbbrev() + ")", "(sq " + outputXYUnits.getUnitsAbbrev() + ")", "(sq " + outputXYUnits.getUnitsAbbrev() + ")", "(sq " + outputXYUnits.getUnitsAbbrev() + ")", "(" + volumeUnits + ")");
            writer.println();
            writer.println(";___________________________________________________________________________________________________________________");
        }

        //find the widest DSS path to size the path column
        int dssPathLengthMax = 0;

        // The first pass only sizes the path column; an entry whose path cannot be built is
        // flagged as an error, so the second pass prints it as an error row.
        for (PolygonTinOverlapContainer polygonData : outputData) {
            try {
                String dssPath = DssDataObject.makePath(polygonData.getDssPath(false, 0L));
                if (dssPath != null) {
                    dssPathLengthMax = Math.max(dssPathLengthMax, dssPath.length());
                }

            } catch (Exception e) {
                polygonData.setMessage("Error making DSS path from shapefile metadata. Errors was :" + e.getMessage());
                polygonData.setErrorsEncountered(true);
            }
        }
        for (PolygonTinOverlapContainer polygonData : outputData) {
            String polygonName = getPolygonName(polygonData);
            polygonLabel.setLength(0);
            // A new map identifier restarts the per-file counter: identifiers A, A, B give
            // counters 1, 2, 1; an entry with a null identifier continues the previous group's
            // count.
            if (polygonData.getMapIdentifier() != null && !lastPolygonSourceBase.equalsIgnoreCase(polygonData.getMapIdentifier().toString())) {
                lastPolygonSourceBase = polygonData.getMapIdentifier().toString();
                polygonIdentifierForCurrentFile = 0;
            }

            // Counts every entry, error rows included, so the numbers in labels match positions
            // within the group.
            polygonIdentifierForCurrentFile++;

            if (polygonData.isErrorsEncountered()) {
                //shapefilename::ObjectId. Error Message= 
                //or list out polygonMetaData Name
                String polygonIdentifier = (polygonName == null) ? Integer.toString(polygonIdentifierForCurrentFile) : polygonName;
                if (polygonData.getPolygonMetaData() != null) {
                    Object polygonId = org.gartarex.mpvtutil.util.GeoDataHelper.getMapObjectLocationName(polygonData.getPolygonMetaData());
                    if (polygonId != null && polygonId instanceof String) {
                        polygonIdentifier = (String) polygonId;
                    }

                }
                // Error rows begin with ';', like the header lines.
                writer.printf(";Map Identifier: %s   Polygon Identifier: %s. Error Message: %s", lastPolygonSourceBase, polygonIdentifier, (polygonData.getMessage() == null) ? "none" : polygonData.getMessage());
                writer.println();
            } else {
                // The map header is printed only when this entry is first in its group; if that
                // entry was an error row, its line already named the map.
                if (polygonIdentifierForCurrentFile == 1) {
                    writer.printf(";Map Identifier: %s", lastPolygonSourceBase);
                    writer.println();
                }

                // Converts the average depth from the grid's Z units to the output depth unit.
                double avgZ = org.gartarex.mpvtutil.util.UnitConversion.unitConvert(polygonData.getTinPolyUnionGeometryData().getAvgZ(), polygonData.getZUnits(), outputZUnits);
                // Factor for one coordinate length unit in output units, squared below because
                // areas are lengths squared: meters to kilometers gives 0.001, so 1,000,000 m^2
                // becomes 1 km^2.
                double areaConv = org.gartarex.mpvtutil.util.UnitConversion.unitConvert(1, polygonData.getCoordinateSystemUsed().getUnitTranslation(), outputXYUnits);
                double unionedArea = polygonData.getTinPolyUnionGeometryData().getArea() * areaConv * areaConv;
                double polygonArea = polygonData.getRawPolygonGeometryData().getArea() * areaConv * areaConv;
                // Volume uses the depth before the rescaling on the next line, times the
                // intersected area.
                double volume = avgZ * unionedArea * volumeMultiplier;
                // Spreads the intersected average over the whole polygon: depth 2 over an
                // intersected area of 9 with a polygon area of 10 gives 1.8; the ratio uses
                // unconverted areas, so units cancel.
                avgZ = avgZ * (polygonData.getTinPolyUnionGeometryData().getArea() / polygonData.getRawPolygonGeometryData().getArea());
                if (polygonName != null) {
                    polygonLabel.append(polygonName);
                } else {
                    polygonLabel.append(lastPolygonSourceBase).append(":").append(polygonIdentifierForCurrentFile);
                }
                // %-15.15s pads or cuts the label to exactly 15 characters to keep the columns
                // aligned.
                writer.printf("%-15.15s%10.2f%10.2f", polygonLabel, avgZ, unionedArea);
                // Area columns appear only when the areas differ noticeably: with a polygon of
                // 100, an intersected area of 99.95 (0.05%) leaves them blank, while 99.8 (0.2%)
                // prints them.
                if (((unionedArea - polygonArea) / polygonArea < -0.005) ||//0.5% negative error or 
                        (Math.abs(unionedArea - polygonArea) / polygonArea > 0.001)) {//0.1% either way
                    writer.printf("%10.2f%10.2f", polygonArea, polygonArea - unionedArea);
                } else {
                    // Twenty spaces stand in for the two 10-wide area columns so that later
                    // columns stay aligned.
                    writer.print("                    ");
                }
                if (Double.isNaN(volumeMultiplier)) {
                    writer.print("          ");
                } else {
                    // Volume is rounded to a whole number for the 10-wide integer column.
                    writer.printf("%10d", Math.round(volume));
                }
                String dssPath = DssDataObject.makePath(polygonData.getDssPath(false, 0L));
                // The column width comes from the widest path found in the first pass, so all rows
                // line up.
                String format = "     %-" + Integer.toString(dssPathLengthMax) + "s     ";
                // A path made only of separators is printed as blank padding.
                if (dssPath == null || dssPath.equals("///////")) {
                    writer.printf(format, "");
                } else {
                    writer.printf(format, dssPath);
                }

                // Only the first matching warning is written; the complex-polygon warning wins,
                // but only when the areas differ by more than 1e-7.
                if (polygonData.getTinPolyUnionGeometryData().getComplexPolygonDetected() == Boolean.TRUE &&
                        Math.abs(unionedArea - polygonArea) > 0.0000001) {
                    writer.printf(";WARNING: %s is a complex/winding/overlapping polygon.", polygonLabel);
                } else if ((unionedArea - polygonArea) / polygonArea < -0.005) {
                    writer.printf(";WARNING: %s polygon is at least partially outside of the TIN.", polygonLabel);
                } else if (Math.abs(unionedArea - polygonArea) / polygonArea > 0.001) {
                    writer.printf(";WARNING: %s has an area that intersects the TIN that is greater than the polygon itself. Possible winding polygon or computation convergence error.", polygonLabel);
                }
                // The info note follows any warning on the same row.
                if (polygonData.getTinPolyUnionGeometryData().isMultiSegmentPolygon()) {
                    writer.printf(";INFO: %s is a multi-segment polygon.", polygonLabel);
                }
                writer.println();
            }
        }

    }

    private void summarizeData_shef(PrintWriter writer, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, List<PolygonTinOverlapContainer> outputData) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Writes PA/DA records in the legacy forecast format.
     *
     * @param writer
     * @param unitFamily
     * @param outputData
     */
    private void summarizeData_legacy_forecast(PrintWriter writer, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, List<PolygonTinOverlapContainer> outputData) {
        // The legacy records use a two-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMMyy HHmm");
        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        // A PA record is written only when the path changes between consecutive entries: three
        // entries with the same path give one PA line followed by three DA lines.
        String lastPath = "";
        org.gartarex.mpvtutil.util.UnitConversion.UNITS outputZUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.unknown;
        if (unitFamily == org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.metric) {
            outputZUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.millimeters;
        } else if (unitFamily == org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.english) {
            outputZUnits = org.gartarex.mpvtutil.util.UnitConversion.UNITS.inches;
        }
        for (PolygonTinOverlapContainer polygonData : outputData) {
            sb.setLength(0);
            String[] dssPath = polygonData.getDssPath(false, -1);
            // A path counts as defined when its first or second part is non-empty.
            boolean pathDefined = (dssPath[0].length() > 0 || dssPath[1].length() > 0);

            sb2.setLength(0);
            // Builds a path of the form /A/B/C/D/E/F/ from the parts, with a trailing slash added
            // after the loop.
            for (int i = 0; i < dssPath.length; i++) {
                sb2.append("/").append(dssPath[i]);
            }
            sb2.append("/");
            if (!sb2.toString().equals(lastPath)) {
                lastPath = sb2.toString();
                // An undefined path turns the PA line into a comment with "C " and adds a note
                // naming the location.
                if (!pathDefined) {
                    sb.append("C ");
                }
                sb.append("PA ").append(sb2.toString());
                if (!pathDefined) {
                    sb.append("  **no path for ");
                    Object o = org.gartarex.mpvtutil.util.GeoDataHelper.getMapObjectLocationName(polygonData.getPolygonMetaData());
                    if (o != null) {
                        sb.append(o.toString().trim());
                    }
                }
                // Records end with CRLF on every platform.
                sb.append("\r\n");
            }
            //comment out the line if no path or no intersected data exists
            if (!pathDefined || polygonData.getTinPolyUnionGeometryData() == null) {
                sb.append("C ");
            }

            sb.append("DA ").append(sdf.format(polygonData.getStartDate())).append(" ").append(sdf.format(polygonData.getEndDate()));
            // Without intersected data, the container's message is written instead of a value.
            if (polygonData.getTinPolyUnionGeometryData() == null) {
                sb.append("  **").append(polygonData.getMessage()).append("\r\n");
            } else {
                // The value is written 8 wide with two decimals, right after the end date.
                sb.append(String.format("%8.2f", polygonData.getTinPolyUnionGeometryData().getAvgZ())).append("\r\n");
            }
            // Each entry's PA and DA text is built whole, then written at once.
            writer.print(sb.toString());
        }

    }

    private void summarizeData__csv(PrintWriter writer, org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY unitFamily, List<PolygonTinOverlapContainer> outputData) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Returns the metadata location name only when it is a String, and null for a missing
     * container, missing metadata or any other type.
     */
    private String getPolygonName(PolygonTinOverlapContainer polygonTinOverlapContainer) {
        String polygonName = null;
        if (polygonTinOverlapContainer != null) {
            if (polygonTinOverlapContainer.getPolygonMetaData() != null) {
                Object polygonId = org.gartarex.mpvtutil.util.GeoDataHelper.getMapObjectLocationName(polygonTinOverlapContainer.getPolygonMetaData());
                if (polygonId != null && polygonId instanceof String) {
                    polygonName = (String) polygonId;
                }
            }
        }
        return polygonName;
    }

    /**
     * Builds /A/B/C/D/E/F/ from the six metadata columns and drops the whole path if any part is
     * missing or not a String.
     */
    private String getDSSPath(PolygonTinOverlapContainer polygonData) {
        StringBuilder dssPath = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            Object o = polygonData.getPolygonMetaData().get(DSSPATHPARTSCOLUMNS[i]);
            if (o != null && o instanceof String) {
                dssPath.append('/').append((String) o);
            } else {
                //the whole path is dropped if one piece is missing
                dssPath.setLength(0);
                break;

            }
        }
        //if the DSSA-DSSF values are missing, fall back to the ID column
        if (dssPath.length() == 0) {
            Object polygonId = polygonData.getPolygonMetaData().get("ID");
            String[] parsedPolygonNameParts = null;
            if (polygonId != null && polygonId instanceof String) {
                parsedPolygonNameParts = ((String) polygonId).split("\\s", 2);
                dssPath.append(parsedPolygonNameParts[1].trim());
            }
        } else {
            //add trailing foreslash
            dssPath.append('/');
        }
        return dssPath.toString();
    }

    /**
     * Removing first prevents duplicates; re-adding a listener moves it to the end of the
     * notification order.
     */
    public void addStatusEventListener(IStatusChangeListener newListener) {
        removeStatusEventListener(newListener);
        _statusListeners.add(newListener);
    }

    public void removeStatusEventListener(IStatusChangeListener newListener) {
        _statusListeners.remove(newListener);
    }

    /**
     * Listeners are called in order, and the first one that cancels stops the others from being
     * notified; true tells the caller to cancel.
     */
    private boolean sendStatusEvent(CancellableEvent event) {
        for (IStatusChangeListener listener : _statusListeners) {
            listener.StatusChanged(event);
            if (event.isCancelled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Processes setup item parameters and executes a basin polygon area calculation
     *
     * @param args from cmdline
     */
    public static void main(String[] args) throws Exception {
        try {
            BasinComps basinComps = new BasinComps();
            // A null result means help was printed and nothing should run.
            BasinCompsCommandArgResults cmdArgs = basinComps.parseCommandLine(args);
            //help was requested and printed
            if (cmdArgs == null) {
                return;
            }
            //unzip any zipfiles in the arg list
            String tempdir = System.getProperty("java.io.tmpdir");
            // Each archive is replaced in place by the identifiers of the maps it contains, and i
            // is stepped back so the inserted entries are checked too; because every entry is
            // inserted at i+1, [a.zip, b.shp] with a.zip holding x then y becomes [y, x, b.shp].
            for (int i = 0; i < cmdArgs._filesToProcess.size(); i++) {
                if (cmdArgs._filesToProcess.get(i).toLowerCase().endsWith(".zip")) {
                    List<IGeoData> expandedList = GeoDataFactory.getGeoDataProcessors(cmdArgs._filesToProcess.get(i), null, tempdir, GeoDataFactory.FILEOVERWRITEOPTION.ifpartialgroupexists, true);
                    for (IGeoData g : expandedList) {
                        cmdArgs._filesToProcess.add(i + 1, (String) g.getMapIdentifier());
                    }
                    //clean up the list at the point
                    cmdArgs._filesToProcess.remove(i);
                    i--;
                }
            }
            ICoordinateConversion cc;
            // The english family sets the projected length unit to feet, otherwise meters; this
            // unit feeds the area conversion in the tabular report.
            if (cmdArgs._outputFamily == org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.english) {
                cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Feet);
            } else {
                cc = new AlbersEqualArea(ICoordinateConversion.UNITTRANSLATION.Meters);
            }

            //gather output data
            List<PolygonTinOverlapContainer> outputData = basinComps.getPolygonGeometry(cmdArgs._filesToProcess, cmdArgs._tinFile, null, cc, !cmdArgs._includePolylines);
            // The format is always tabular here, since no command-line option changes it.
            basinComps.summarizeData(cmdArgs._outputFile, cmdArgs._outputFamily, cmdArgs._outputFormat, outputData);

        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Process command line, collect command line parameters
     *
     * @param args from cmdline
     */
    private BasinCompsCommandArgResults parseCommandLine(String[] args) throws Exception {
        // Defaults: english units, tabular format, polylines excluded, output to standard output.
        BasinCompsCommandArgResults commandArgResults = new BasinCompsCommandArgResults();

        //place filename params in order and keep track
        for (int i = 0; i < args.length; i++) {
            if (args[i].charAt(0) == '-') {
                switch (args[i].charAt(1)) {
                    case 'R':
                    case 'r':
                        // A value is taken either from the next argument ("-r file", which
                        // consumes that argument) or from the text after the option letter
                        // ("-rfile").
                        if (args[i].length() == 2) {
                            i++;
                            commandArgResults._tinFile = args[i];
                        } else {
                            commandArgResults._tinFile = args[i].substring(2);

                        }
                        break;
                    case 'O':
                    case 'o':
                        if (args[i].length() == 2) {
                            i++;
                            commandArgResults._outputFile = args[i];
                        } else {
                            commandArgResults._outputFile = args[i].substring(2);

                        }
                        break;
                    case 'P':
                    case 'p':
                        commandArgResults._includePolylines = true;
                        break;
                    case 'X':
                    case 'x':
                        //accepted but has no effect
                        break;
                    case 'u':
                    case 'U':
                        String s;
                        if (args[i].length() == 2) {
                            i++;
                            s = args[i];
                        } else {
                            s = args[i].substring(2);
                        }
                        // Only the first letter is checked, so "-um", "-u metric" and "-uM" all
                        // select metric.
                        s = s.toLowerCase();
                        if (s.startsWith("m")) {
                            commandArgResults._outputFamily = org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.metric;
                        } else if (s.startsWith("e")) {
                            commandArgResults._outputFamily = org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.english;
                        } else {
                            throw new Exception("The output units type [" + s + "] specified with the -u option is not recognized.");
                        }
                        break;
                    case 'H':
                    case 'h':
                    // Help prints usage and returns null at once, ignoring any remaining
                    // arguments.
                    case '?':
                        usage(args);
                        return null;
                    default:
                        throw new Exception("[" + args[i] + "] option not recognized. Processing aborted. Use -? for help");

                }
            } else {
                // Arguments that are not options are files to process, kept in command-line order.
                commandArgResults._filesToProcess.add(args[i]);
            }
        }

        return commandArgResults;
    }

    /**
     * Usage text is written to standard error, so standard output stays free for report output.
     */
    private void usage(String[] args) {
        StringBuilder sb = new StringBuilder();
        sb.append("\nUsage:\n\n");
        sb.append(this.getClass().getSimpleName());
        sb.append(" arg1 arg2...argn -r rainfallFile [-o outputFile] [-p] [-x] [-um]");
        sb.append("\n\nWhere arg1-n are filenames or filemasks (e.g. *.shp) of the files you wish compute averages for.");
        sb.append("\n-r is used to specify the rainfall/radar file to use");
        sb.append("\n-o is used to specify an output filename. This is optional and output will go to stdout if not specified.");
        sb.append("\n-p is used to include polyline data and use it as polygons. The default is to exclude non-polygon data.");
        sb.append("\n-x is used exclude units validation of the rainfallFile. The default is to require standard measurement units such ");
        sb.append("\n   as FEET, INCHES, METERS, MM");
        sb.append("\n-um specifies to output depths in mm, area in km^2, and volume in meters^3. The default is english units (in, mi^2, and ac-ft resp.)");
        sb.append("\n\n Arguments shown in brackets are optional.");
        sb.append("\n\n Note:  this program may utilize a significant amount of memory depening on datasets specified.");
        sb.append("\n   The jvm may require the option -Xmx512m or -Xmx1024m to operate.");
        System.err.println(sb.toString());

    }

    /**
     * Holds the parsed settings; every field starts at the default used when its option is absent.
     */
    private class BasinCompsCommandArgResults {

        public String _tinFile = null;
        public String _outputFile = null;
        public boolean _includePolylines = false;
        public org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY _outputFamily = org.gartarex.mpvtutil.util.UnitConversion.UNITFAMILY.english;
        public List<String> _filesToProcess = new ArrayList<>();
        OUTPUTFORMAT _outputFormat = OUTPUTFORMAT.tabular;
    }

    /**
     * Progress event whose counters are updated in place by the shape loop; progress is measured
     * in files.
     */
    public class PolygonComputationEvent extends CancellableEvent implements IProgressEvent {

        private String _eventName;
        private int _currentFileObject = 0;
        private int _currentPolygonWithinFile = 0;
        private String _currentPolygonNameWithinFile;
        private int _currentSegmentWithingPolygon = 0;
        private int _totalFiles = 0;
        private int _totalPolygonsWithinCurrentFile = 0;
        private Object _currentFileObjectIdentifier = null;

        public PolygonComputationEvent(Object source) {
            super(source);


        }

        @Override
        public String getEventName() {
            return _eventName;
        }

        private void setEventName(String eventName) {
            this._eventName = eventName;
        }

        public int getCurrentFileObject() {
            return _currentFileObject;
        }

        private void setCurrentFileObject(int currentFileObject) {
            this._currentFileObject = currentFileObject;
        }

        public int getCurrentPolygonWithinFile() {
            return _currentPolygonWithinFile;
        }

        /**
         * Setting the polygon also resets the segment counter to 0 and maps a null name to an
         * empty string.
         */
        private void setCurrentPolygonWithinFile(int currentPolygonWithinFile, String currentPolygonNameWithinFile) {
            this._currentPolygonWithinFile = currentPolygonWithinFile;
            this._currentPolygonNameWithinFile = (currentPolygonNameWithinFile == null) ? "" : currentPolygonNameWithinFile;
            this._currentSegmentWithingPolygon = 0;
        }

        public String getCurrentPolygonNameWithinFile() {
            return _currentPolygonNameWithinFile;
        }

        public void setCurrentPolygonNameWithinFile(String currentPolygonNameWithinFile) {
            this._currentPolygonNameWithinFile = currentPolygonNameWithinFile;
        }

        public int getCurrentSegmentWithingPolygon() {
            return _currentSegmentWithingPolygon;
        }

        public void setCurrentSegmentWithingPolygon(int currentSegmentWithingPolygon) {
            this._currentSegmentWithingPolygon = currentSegmentWithingPolygon;
        }

        public int getTotalFiles() {
            return _totalFiles;
        }

        private void setTotalFiles(int totalFiles) {
            this._totalFiles = totalFiles;
        }

        public int getTotalPolygonsWithinCurrentFile() {
            return _totalPolygonsWithinCurrentFile;
        }

        private void setTotalPolygonsWithinCurrentFile(int totalPolygonsWithinCurrentFile) {
            this._totalPolygonsWithinCurrentFile = totalPolygonsWithinCurrentFile;
        }

        public Object getCurrentFileObjectIdentifier() {
            return _currentFileObjectIdentifier;
        }

        private void setCurrentFileObjectIdentifier(Object currentFileObjectIdentifier) {
            this._currentFileObjectIdentifier = currentFileObjectIdentifier;
        }

        /**
         * Progress index and maximum are the file counter and file total, not polygon counts.
         */
        public int getCurrentIndex() {
            return getCurrentFileObject();
        }

        public int getMaxIndex() {
            return getTotalFiles();
        }

        /**
         * A message looks like "ProcessingPolygon: basins.shp Upper(3) seg: 2", and the segment
         * part appears only for segments after the first.
         */
        @Override
        public String getProgressMessageToDisplay() {
            StringBuilder sb = new StringBuilder();
            sb.append(getEventName()).append(": ").append(getCurrentFileObjectIdentifier()).append(" ").append(getCurrentPolygonNameWithinFile()).append("(").append(getCurrentPolygonWithinFile()).append(")");
            if (getCurrentSegmentWithingPolygon() > 1) {
                sb.append(" seg: ").append(getCurrentSegmentWithingPolygon());
            }
            return sb.toString();
        }
    }
}
