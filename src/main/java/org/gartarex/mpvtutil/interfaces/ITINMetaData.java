/*
 * Header describing a TIN grid. It holds the Numpnt and Numtri values, latitude/longitude and Z
 * ranges, and image begin and end times. It also holds X, Y and Z units, with an original Z unit
 * kept apart, plus data origin and type, gage distance, title and grid type. It can copy into
 * another instance, clone polymorphically, refresh from an ITINGrid, and return a matching ITinIo.
 * A storage-to-latitude/longitude converter and an opaque storage object travel with it.
 */
package org.gartarex.mpvtutil.interfaces;

import java.util.Date;
import java.util.Map;

import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.util.UnitConversion;

public interface ITINMetaData {
    void copyMetaData(ITINMetaData convertToJavaStructureHere);

    // return types defines polymorphic clones
    ITINMetaData clone();

    /**
     * Returns the ITinIo paired with this metadata type.
     */
    ITinIo getCompatibleIOObject();

    int getMetaDataVersion();

    void setMetaDataVersion(int version);

    int getNumpnt();
    void setNumpnt(int value);

    int getNumtri();
    void setNumtri(int value);

    MinMaxBoxLL getLatLonRange();

    MinMaxRange getZRange();

    Date getImageBegTime();
    void setImageBegTime(Date value);

    Date getImageEndTime();
    void setImageEndTime(Date value);

    String getDataType();
    void setDataType(String value);

    String getXUnits();
    void setXUnits(String value);

    String getYUnits();
    void setYUnits(String value);

    String getZUnits();
    void setZUnits(String value);

    String getZUnitsOriginal();
    void setZUnitsOriginal(String value);

    String getDataOrigin();
    void setDataOrigin(String value);

    /**
     * Numeric data-type codes; each constant stores its int, and valueFromInt maps an int back to
     * a constant.
     */
    enum DATATYPECODE {
        UnknownDataType(0),
        RainfallData(1),
        UncalibratedRaderData(2),
        CalibratedRaderData(3),
        RadarRainfallDifferenceData(4);

        private DATATYPECODE(int value) {
            _datatype = value;
        }

        /**
         * The initial 0 is always overwritten, because the constructor assigns the value after
         * field initialization.
         */
        private int _datatype = 0;

        public int valueAsInt() {
            return _datatype;
        }

        /**
         * Codes 1 to 4 map to their constants, and anything else, including 0 and negatives, gives
         * UnknownDataType. For example, valueFromInt(7).valueAsInt() returns 0, not 7.
         */
        public static DATATYPECODE valueFromInt(int datatypecode) {
            switch (datatypecode) {
                case 1:
                    return RainfallData;
                case 2:
                    return UncalibratedRaderData;
                case 3:
                    return CalibratedRaderData;
                case 4:
                    return RadarRainfallDifferenceData;
                default:
                    return UnknownDataType;
            }

        }
    }

    DATATYPECODE getDataTypeCode();
    void setDataTypeCode(DATATYPECODE value);
    /**
     * Accepts the code either as the enum or as its raw int.
     */
    void setDataTypeCode(int value);

    double getEffectiveGageDistance();
    void setEffectiveGageDistance(double value);
    UnitConversion.UNITS getEffectiveGageDistanceUnits();
    void setEffectiveGageDistanceUnits(UnitConversion.UNITS units);

    String getTitle();

    void setTitle(String title);

    int getGageTypeCount();
    void setGageTypeCount(int value);
    /**
     * Refreshes this header's values from a grid.
     */
    void updateMetaDataFromGrid(ITINGrid sourceGrid);

    ICoordinateConversion getStorageToLLConverter();

    void setStorageToLLConverter(ICoordinateConversion storageToLLConverter);

    Object getStorageObject();
    void setStorageObject(Object storageObject);

    ITINGrid.GridType getGridType();

    void setGridType(ITINGrid.GridType gridType);

    Map<String, String> getMetadataDescription();
}
