/*
 * Property bag describing one map polygon's overlap with a TIN. It holds identifiers, DSS path
 * parts, an error flag and message, polygon metadata, Z units, a start and end date, and the
 * coordinate conversion used. Geometry is kept twice, as the raw polygon and as its union with the
 * TIN, each as a whole plus a list of segments. It offers only getters and setters, so no call
 * order is imposed.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.geometry.PolygonGeometryData;
import org.gartarex.mpvtutil.util.UnitConversion;

public interface IPolygonTinOverlapContainer {
    Object getMapIdentifier();
    void setMapIdentifier(Object value);

    int getMapObjectId();
    void setMapObjectId(int value);

    /**
     * Path parts come back as a String array; both arguments concern the duration part, with the
     * interval given in milliseconds.
     */
    String[] getDssPath(boolean includeDuration, long constantIntervalInMs);
    /**
     * Sets one path part, chosen by an IGeoData.DSSPATHPART value from DSSA to DSSF.
     */
    void setDssPathPart(IGeoData.DSSPATHPART dsspathpart, String value);

    boolean isErrorsEncountered();
    void setErrorsEncountered(boolean value);

    String getMessage();
    void setMessage(String value);

    Map<String,Object> getPolygonMetaData();
    void setPolygonMetaData(Map<String,Object> value);

    UnitConversion.UNITS getZUnits();
    void setZUnits(UnitConversion.UNITS value);

    PolygonGeometryData getRawPolygonGeometryData();
    void setRawPolygonGeometryData(PolygonGeometryData value);

    List<PolygonGeometryData> getRawPolygonGeometrySegmentData();
    void setRawPolygonGeometrySegmentData(List<PolygonGeometryData> value);

    PolygonGeometryData getTinPolyUnionGeometryData();
    void setTinPolyUnionGeometryData(PolygonGeometryData value);

    List<PolygonGeometryData> getTinPolyUnionGeometrySegmentData();
    void setTinPolyUnionGeometrySegmentData(List<PolygonGeometryData> value);

    ICoordinateConversion getCoordinateSystemUsed();
    void setCoordinateSystemUsed(ICoordinateConversion value);

    Date getStartDate();
    void setStartDate(Date value);

    Date getEndDate();
    void setEndDate(Date value);

}
