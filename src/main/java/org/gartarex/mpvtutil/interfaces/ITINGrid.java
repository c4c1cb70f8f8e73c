/*
 * Contract for a triangulated irregular network. It holds a list of ITINPoint values, triangles
 * built by triangulate, contigs built by makeContigs, hull extents in XY and latitude/longitude, a
 * Z range, metadata and gage-type mappings. Most geometry calls accept an optional
 * ICoordinateConversion. Points are removed by marking them with a POINTSTATUS, and undeletePoint
 * can reverse that, so hull extents can be computed with or without deleted points. Editor
 * transactions reach the grid through postTransactionExecute, and a modified flag plus a
 * last-modified time record changes.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.edit.TinEditor;
import org.gartarex.mpvtutil.primitives.GageTypeMapping;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.UnitConversion;

public interface ITINGrid {

    /**
     * How coincident points are combined when projecting points onto a grid: average, aggregate,
     * minimum, maximum, or an average that ignores zero values.
     */
    enum COINCIDENTPOINTACTION {
        Average,
        Aggregate,
        UseMin,
        UseMax,
        AverageButIgnoreZero
    }

    /**
     * Default for the slender-triangle removal ratio; see getExternalSlenderTriangleRatio and
     * setExternalSlenderTriangleRatio.
     */
    double DEFAULTTRIANGLESLENDERNESSREMOVALRATIO = 0;

    /**
     * Grid layout kind of the source points, also carried by ITINMetaData through getGridType and
     * setGridType.
     */
    enum GridType {
        UnGridded,
        IrregularGrid,
        RegularGrid,
        RegularXYGrid,
        EllipticalGrid
    }


    /**
     * Builds the triangles; areTrianglesMade reports whether they exist, and forceTriangulate asks
     * for a rebuild regardless.
     */
    void triangulate(boolean forceTriangulate, ICoordinateConversion optionalConverter) throws Exception;
    double getExternalSlenderTriangleRatio();
    void setExternalSlenderTriangleRatio(double externalSlenderTriangleRatio);
    double computeExternalSlenderTriangleRatio(ICoordinateConversion optionalConverter);
    void makeContigs(ICoordinateConversion optionalConverter) throws Exception;
    /**
     * includeDeletedPoints decides whether points marked deleted still count toward the hull.
     */
    void computeHullExtent(boolean forceRecompute, boolean includeDeletedPoints);
    MinMaxBox getHullExtentXY(ICoordinateConversion optionalConverter);
    MinMaxBoxLL getHullExtentLL();

    MinMaxRange getZRange();

    List<ITINPoint> getTinPoints();
    int getPointIndex(ITINPoint point) throws Exception;
    /**
     * clone chooses whether the list is copied, and recalculateHull whether the hull extents are
     * refreshed after the replacement.
     */
    void setTinPoints(List<ITINPoint> points, boolean clone, boolean recalculateHull) throws Exception ;

    List<Triangle> getTriangles();
    void setTriangles(List<Triangle> triangles, List<Triangle> convertToJavaStructureHere);

    ITINMetaData getTINMetaData();
    void setTINMetaData(ITINMetaData tinMetaData) throws Exception;

    List<GageTypeMapping> getGageTypeMappings();
    void setGageTypeMappings(List<GageTypeMapping> gageTypeMappings);

    /**
     * Copies into an optional pre-built destination grid, with separate flags for points, their
     * tags and triangles.
     */
    ITINGrid clone(ITINGrid destinationPriorInstantiation,
                                      boolean clonePoints,
                                      boolean preserveAnyPointTags,
                                      boolean cloneTriangles,
                                      ICoordinateConversion converter) throws Exception;

    /**
     * Inserts points into this grid, records each old point's new index in the supplied map, and
     * resolves coincident points with the chosen action.
     */
    int projectTinPointsOntoThisGrid(List<ITINPoint> pointsToInsert,
                                     Map<ITINPoint, Integer> oldPointToNewPointIndexLookup,
            COINCIDENTPOINTACTION coincidentPointAction,
                                     ICoordinateConversion optionalConverter) throws Exception;

    int mergeGrid(List<ITINPoint> pointsToInsert, ICoordinateConversion optionalConverter) throws Exception;


    Triangle[] getTriangleForPoints(List<ITINPoint> viaPointList, ICoordinateConversion optionalConverter) throws  Exception;
    /**
     * validateGrid returns an int result, while validateGridQuickCheck gives only a boolean.
     */
    int validateGrid(ICoordinateConversion optionalConverter);
    boolean validateGridQuickCheck(ICoordinateConversion optionalConverter);
    UnitConversion.UNITS getGridZUnits();
    void setGridZUnits(UnitConversion.UNITS gridZUnits);
    ITINPoint getStartingSeedPoint(ILatLonPoint layerPoint) throws Exception;
    /**
     * Finds the triangle enclosing a latitude/longitude point, using a tolerance for the 3D point
     * search.
     */
    Triangle getEnclosingTriangle(ILatLonPoint layerPoint, double threeDPointSearchTolerance, ICoordinateConversion converter);
    boolean areContigsMade();

    boolean areTrianglesMade();

    /**
     * Deletion marks the point with the given POINTSTATUS; undeletion reports success as a
     * boolean; both can recompute extents.
     */
    void deletePoint(ITINPoint point, ITINPoint.POINTSTATUS status, boolean recomputeExtents, ICoordinateConversion optionalConverter) throws Exception;
    boolean undeletePoint(ITINPoint point, boolean recomputeExtents, ICoordinateConversion optionalConverter) throws Exception;

    void setModified(boolean modified);
    boolean getModified();
    Date getLastModifiedTime();

    /**
     * Hook taking the editor, the transaction and how it was executed, the same three values that
     * IStormAnalysisProvider.stormAdjustedByTinEditor receives.
     */
    void postTransactionExecute(TinEditor tinEditor,
                                            TinEditor.TinTxn tinTxn,
                                            TinEditor.TransactionExecutionType transactionExecutionType);

}
