/*
 * Contract for a map layer of shapes whose media is a shapefile, either plain or inside a zip.
 * Shapes come out raw, and extents come in three frames: raw coordinates, latitude/longitude, and
 * XY through a converter passed on each call. A converter for the raw data can also be set and
 * read. Most extent and point queries have a twin that takes an instance of their own return type
 * as clearExistingDataToHere. Per-segment metadata maps feed the duration lookups, and the default
 * column names reuse the DSS path-part labels.
 */
package org.gartarex.mpvtutil.interfaces;

import hec.map.aishape.AiShapeObject;

import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;

public interface IGeoData {

    /**
     * Geometry kinds that getShapeType can report, with unknown as the fallback value.
     */
    enum SHAPETYPE
    {
        unknown,
        point,
        line,
        polygon
    }

    /**
     * Where the shapes are stored: a plain shapefile or one inside a zip archive.
     */
    enum MEDIATYPE
    {
        shapefile,
        shapefileInZip
    }

    /**
     * The six DSS path parts, A through F, that setDssPathPart assigns on an
     * IPolygonTinOverlapContainer.
     */
    enum DSSPATHPART
    {
        DSSA,
        DSSB,
        DSSC,
        DSSD,
        DSSE,
        DSSF
    }

    /**
     * Default segment-metadata column names; the duration column shares the DSSE label of
     * DSSPATHPART.
     */
    String DEFAULTDURATIONCOLUMNNAME = "DSSE";
    String DEFAULTATTRIBUTETYPECOLUMNCOLUMNNAME = "TYPE";
    /**
     * Several candidate location column names, one of which is the DSSB path-part label.
     */
    String[] DEFAULTLOCATIONCOLUMNNAMES = {"NAME", "LOCATION", "ID", "DSSB"};

    List<AiShapeObject> getShapesRaw() throws  Exception;

    SHAPETYPE getShapeType(Object shape) throws  Exception;

    int getShapeSegmentCount(Object shape);

    MinMaxBox getMapExtentsRaw() throws  Exception;

    MinMaxBox getMapExtentsRaw(MinMaxBox clearExistingDataToHere) throws  Exception;

    MinMaxBox getShapeExtentsRaw(Object shapeIdentifier) throws  Exception;

    MinMaxBox getShapeExtentsRaw(Object shapeIdentifier, MinMaxBox clearExistingDataToHere) throws  Exception;

    void setRawDataCoordinateConverter(ICoordinateConversion converter);

    ICoordinateConversion getRawDataCoordinateConverter();

    MinMaxBoxLL getMapExtentsLL() throws  Exception;

    MinMaxBoxLL getMapExtentsLL(MinMaxBoxLL clearExistingDataToHere) throws  Exception;

    MinMaxBoxLL getShapeExtentsLL(Object shape) throws  Exception;

    MinMaxBoxLL getShapeExtentsLL(Object shape, MinMaxBoxLL clearExistingDataToHere) throws  Exception;

    MinMaxBox getMapExtentsXY(ICoordinateConversion converter) throws  Exception;

    MinMaxBox getMapExtentsXY(ICoordinateConversion converter, MinMaxBox clearExistingDataToHere) throws  Exception;

    MinMaxBox getShapeExtentsXY(ICoordinateConversion converter, Object shape) throws  Exception;

    MinMaxBox getShapeExtentsXY(ICoordinateConversion converter, Object shape,MinMaxBox clearExistingDataToHere) throws  Exception;

    /**
     * Converts one segment of a shape to latitude/longitude points; the flag decides whether the
     * start and end points of multipart segments are included.
     */
    List<ILatLonPoint> convertRawShapeToLL(Object shape, int segmentIndex, List<ILatLonPoint> clearExistingDataToHere, boolean includeMultipartSegmentsStartEndPoint) throws Exception ;

    /**
     * Nested lists of latitude/longitude points covering the layer's shapes, built with the same
     * multipart flag.
     */
    List<List<ILatLonPoint>> getShapesLL(boolean includeMultipartSegmentsStartEndPoint) throws  Exception;

    /**
     * Raw-to-latitude/longitude point conversion takes either an IXYPoint or a bare x and y, and
     * each form has a variant that receives an existing ILatLonPoint.
     */
    ILatLonPoint ConvertRawPointToLL(IXYPoint point) throws Exception;
    ILatLonPoint ConvertRawPointToLL(IXYPoint point, ILatLonPoint clearExistingDataToHere) throws Exception;

    ILatLonPoint ConvertRawPointToLL(double x, double y) throws Exception;
    ILatLonPoint ConvertRawPointToLL(double x, double y, ILatLonPoint clearExistingDataToHere) throws Exception;

    Map<String,Object> getSegmentMetaData(Object shape) throws  Exception;

    void minimizeMemoryFootprint();

    Object getMapIdentifier();

    String getMapName();

    Object getMapContainer();

    String getMapContainerDisplayName();

    void setMapContainer(Object mapContainer);

    String getMapMetaDataAttributeTypeName();

    void setMapMetaDataAttributeTypeName(String columnLabel);

    String getMapDefaultAttributeType();

    void setMapDefaultAttributeType(String mapDefaultAttributeType);

    MEDIATYPE getMediaType();

    void setMediaType(MEDIATYPE mediaType);

    /**
     * Declared to return IGeoData rather than Object, so callers need no cast.
     */
    IGeoData clone();

    boolean isActive();

    void setActive(boolean active);

    /**
     * Duration bounds in milliseconds, reported for the layer as a whole.
     */
    long getMinimumDefinedDurationMs(boolean includeUnDurationDefinedFromObject);

    long getMaximumDefinedDurationMs();

    /**
     * Reads a duration from one segment's metadata map, in the same form that getSegmentMetaData
     * returns.
     */
    long getDurationFromMetaData(Map<String,Object> segmentMetaData);

    /**
     * Looser equality test kept separate from equals; what it relaxes is up to the implementation.
     */
    boolean equalsLaxCheck(Object obj);


}
