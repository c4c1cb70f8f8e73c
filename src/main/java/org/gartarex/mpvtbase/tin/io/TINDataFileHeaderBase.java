/*
 * Holds the metadata for a TIN mesh file: point and triangle counts, file offsets, the lat/lon and
 * z extents, begin and end times, unit and type strings, gage-type fields and a storage-to-lat/lon
 * converter, plus a grid type and storage object that are kept in memory only. Subclasses supply
 * clone, readMetaData and writeMetaData for one binary layout. The base class sets defaults in its
 * constructor and copies values from another header in copyMetaData. updateMetaDataFromGrid
 * refreshes the counts and extents from a grid, and toString and getMetadataDescription format the
 * fields for display. The range objects are created once and always changed in place, so
 * references handed out by getLatLonRange and getZRange stay current.
 */
package org.gartarex.mpvtbase.tin.io;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Trivial;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Common metadata for TIN headers; concrete subclasses add the on-disk layout and any fields
 * specific to a version.
 */
public abstract class TINDataFileHeaderBase implements ITINMetaData
{
    /**
     * The version signature that subclasses read from and write to the start of the file; toString
     * and getMetadataDescription show it in hex.
     */
    private int _rainFileVersion;
    private int _numpnt;
    private int _numtri;
    /**
     * Byte offsets of the contour and triangle sections; copyMetaData does not copy either of
     * them, so they keep this object's values.
     */
    private int _contourOffset;
    private int _triangleOffset;
    /**
     * Allocated once and only ever mutated, never reassigned, so the objects returned by the
     * getters stay valid after copyMetaData.
     */
    private MinMaxBoxLL _latLonRange = new MinMaxBoxLL();
    private MinMaxRange _zRange = new MinMaxRange();
    /**
     * Both times default to the moment the header was constructed until a read or a setter
     * replaces them.
     */
    private Date _imageBegTime = new Date();
    private Date _imageEndTime = new Date();
    private String _dataType;
    private String _xUnits;
    private String _yUnits;
    private String _zUnits;
    /**
     * Holds the z units as first read, separate from _zUnits, which may later be changed through
     * setZUnits.
     */
    private String _zUnitsOriginal;
    private String _dataOrigin;
    private ITINMetaData.DATATYPECODE _dataTypeCode;
    private double _effectiveGageDistance;
    /**
     * Position in the file where the fixed-size title is stored.
     */
    private int _titleOffset;
    private String _title;
    private int _gageTypeOffset;
    private int _gageTypeCount;
    private short _gageTypeFieldMeaning;
    /**
     * Cloned rather than shared when metadata is copied, so two headers never hold the same
     * converter.
     */
    private ICoordinateConversion _storageToLLConverter;
    // ==============Non Persistent Metadata
    private Object _storageObject;
    /**
     * In-memory grid type; it is not part of the read or written header.
     */
    private ITINGrid.GridType _gridType = ITINGrid.GridType.UnGridded;

    /**
     * Subclasses return a separate header object carrying the same metadata.
     */
    @Override
    public abstract TINDataFileHeaderBase clone();

    /**
     * Fills the fields from the file's header; the implementation decides where to seek and how to
     * validate it.
     */
    public abstract void readMetaData(RandomAccessFile fileStream) throws Exception;

    /**
     * Writes the fields to the file in the same layout that readMetaData expects.
     */
    public abstract void writeMetaData(RandomAccessFile fileStream) throws Exception;

    /**
     * Setup default initial values for the various metadata fields. These values can be overwritten by a call to
     * readMetaData(), or via direct setter calls
     */
    public TINDataFileHeaderBase()
    {
        // ---get started with some defaults, but expect these to be
        // overwritten by setters, and especially by a call to Read metaData
        _latLonRange.min().setLon(-180);
        _latLonRange.min().setLat(0);
        _latLonRange.max().setLon(0);
        _latLonRange.max().setLat(90);
        // NaN marks the z extent as unknown until it is read from a file or computed from a grid.
        _zRange.setMin(Double.NaN);
        _zRange.setMax(Double.NaN);
        _dataType = "Unknown";
        _xUnits = "Degrees";
        _yUnits = "Degrees";
        _zUnits = "Unknown";
        // At construction the original units equal the current units.
        _zUnitsOriginal = _zUnits;
        _dataOrigin = "Unknown";
        _dataTypeCode = ITINMetaData.DATATYPECODE.UnknownDataType;
        _effectiveGageDistance = 0;
        // Default title position; the V1/V2 reader also falls back to 512 when a file stores a
        // zero title offset.
        _titleOffset = 512;
        _title = "Unknown";
        _gageTypeOffset = 0;
        _gageTypeCount = 0;
        _gageTypeFieldMeaning = 0;
        _storageToLLConverter = new Trivial();
    }

    /**
     * Copies metadata from another header into this one, taking one of two paths depending on the
     * source's runtime type.
     */
    @Override
    public void copyMetaData(ITINMetaData newMetaData)
    {
        // If the source shares this base class, its private fields are copied directly, including
        // the version, the counts, the title offset and the gage-type fields.
        if (newMetaData instanceof TINDataFileHeaderBase) {
            TINDataFileHeaderBase newBaseMetaData = (TINDataFileHeaderBase)newMetaData;
            _rainFileVersion = newBaseMetaData._rainFileVersion;
            // The values are copied into this object's own range, so the two headers do not alias
            // one box.
            _latLonRange.min().setLon(newBaseMetaData._latLonRange.min().getLon());
            _latLonRange.min().setLat(newBaseMetaData._latLonRange.min().getLat());
            _latLonRange.max().setLon(newBaseMetaData._latLonRange.max().getLon());
            _latLonRange.max().setLat(newBaseMetaData._latLonRange.max().getLat());
            _zRange.setMin(newBaseMetaData._zRange.getMin());
            _zRange.setMax(newBaseMetaData._zRange.getMax());
            // New Date objects are built from the millisecond values, so later changes to the
            // source's dates do not reach this header.
            _imageBegTime = new Date(newBaseMetaData._imageBegTime.getTime());
            _imageEndTime = new Date(newBaseMetaData._imageEndTime.getTime());
            _dataType = newBaseMetaData._dataType;
            _xUnits = newBaseMetaData._xUnits;
            _yUnits = newBaseMetaData._yUnits;
            _zUnits = newBaseMetaData._zUnits;
            _zUnitsOriginal = newBaseMetaData._zUnitsOriginal;
            _dataOrigin = newBaseMetaData._dataOrigin;
            _dataTypeCode = newBaseMetaData._dataTypeCode;
            _effectiveGageDistance = newBaseMetaData._effectiveGageDistance;
            _titleOffset = newBaseMetaData._titleOffset;
            _title = newBaseMetaData._title;
            _gageTypeOffset = newBaseMetaData._gageTypeOffset;
            _gageTypeCount = newBaseMetaData._gageTypeCount;
            _gageTypeFieldMeaning = newBaseMetaData._gageTypeFieldMeaning;
            _storageToLLConverter = newBaseMetaData.getStorageToLLConverter().clone();
            _gridType = newBaseMetaData._gridType;
            _numpnt = newBaseMetaData._numpnt;
            _numtri = newBaseMetaData._numtri;
        }
        else {
            _latLonRange.min().setLon(newMetaData.getLatLonRange().min().getLon());
            _latLonRange.min().setLat(newMetaData.getLatLonRange().min().getLat());
            _latLonRange.max().setLon(newMetaData.getLatLonRange().max().getLon());
            _latLonRange.max().setLat(newMetaData.getLatLonRange().max().getLat());
            _zRange.setMin(newMetaData.getZRange().getMin());
            _zRange.setMax(newMetaData.getZRange().getMax());
            _imageBegTime = new Date(newMetaData.getImageBegTime().getTime());
            _imageEndTime = new Date(newMetaData.getImageEndTime().getTime());
            _dataType = newMetaData.getDataType();
            _xUnits = newMetaData.getXUnits();
            _yUnits = newMetaData.getYUnits();
            _zUnits = newMetaData.getZUnits();
            _zUnitsOriginal = newMetaData.getZUnitsOriginal();
            _dataOrigin = newMetaData.getDataOrigin();
            _dataTypeCode = newMetaData.getDataTypeCode();
            _effectiveGageDistance = newMetaData.getEffectiveGageDistance();
            _title = newMetaData.getTitle();
            _storageToLLConverter = newMetaData.getStorageToLLConverter().clone();
            _gridType = newMetaData.getGridType();
        }
    }

    /**
     * Writes into the grid's own metadata object, which need not be this header, so that its
     * counts and extents match the grid's current contents.
     */
    @Override
    public void updateMetaDataFromGrid(ITINGrid tinGrid)
    {
        // ---make sure the meta data metaData is an instance of what this class inherits from
        assert tinGrid.getTINMetaData() instanceof TINDataFileHeaderBase : "Error. In TINDataFileBase::UpdateTinHeaderInfo(). Grid metaData is not an instance of TiINDataFileHeaderBase";
        // Called first so that getHullExtentLL reflects the current points before it is copied.
        tinGrid.computeHullExtent(true, false);
        // ---update the metaData fields to reflect the current points array
        tinGrid.getTINMetaData().setNumpnt(tinGrid.getTinPoints().size());
        tinGrid.getTINMetaData().setNumtri(tinGrid.getTriangles().size());
        ((TINDataFileHeaderBase)tinGrid.getTINMetaData()).setGageTypeCount(tinGrid.getGageTypeMappings().size());
        // The hull extent is copied value by value into the existing range object rather than
        // replacing it.
        tinGrid.getTINMetaData().getLatLonRange().min().setLon(tinGrid.getHullExtentLL().min().getLon());
        tinGrid.getTINMetaData().getLatLonRange().min().setLat(tinGrid.getHullExtentLL().min().getLat());
        tinGrid.getTINMetaData().getLatLonRange().max().setLon(tinGrid.getHullExtentLL().max().getLon());
        tinGrid.getTINMetaData().getLatLonRange().max().setLat(tinGrid.getHullExtentLL().max().getLat());
        tinGrid.getTINMetaData().getZRange().setMin(tinGrid.getZRange().getMin());
        tinGrid.getTINMetaData().getZRange().setMax(tinGrid.getZRange().getMax());
    }

    public int getMetaDataVersion()
    {
        return _rainFileVersion;
    }

    @Override
    public void setMetaDataVersion(int rainFileVersion)
    {
        _rainFileVersion = rainFileVersion;
    }

    @Override
    public int getNumpnt()
    {
        return _numpnt;
    }

    @Override
    public void setNumpnt(int numpnt)
    {
        _numpnt = numpnt;
    }

    @Override
    public int getNumtri()
    {
        return _numtri;
    }

    @Override
    public void setNumtri(int numtri)
    {
        _numtri = numtri;
    }

    /**
     * Returns the live range object; callers and readers change the extent through it.
     */
    @Override
    public MinMaxBoxLL getLatLonRange()
    {
        return _latLonRange;
    }

    @Override
    public MinMaxRange getZRange()
    {
        return _zRange;
    }

    /**
     * Returns the stored Date itself, and the setter stores the caller's object, so both sides
     * share it.
     */
    @Override
    public Date getImageBegTime()
    {
        return _imageBegTime;
    }

    @Override
    public void setImageBegTime(Date imageBegTime)
    {
        _imageBegTime = imageBegTime;
    }

    @Override
    public Date getImageEndTime()
    {
        return _imageEndTime;
    }

    @Override
    public void setImageEndTime(Date imageEndTime)
    {
        _imageEndTime = imageEndTime;
    }

    @Override
    public String getDataType()
    {
        return _dataType;
    }

    @Override
    public void setDataType(String dataType)
    {
        _dataType = dataType;
    }

    @Override
    public String getXUnits()
    {
        return _xUnits;
    }

    public void setXUnits(String xUnits)
    {
        _xUnits = xUnits;
    }

    @Override
    public String getYUnits()
    {
        return _yUnits;
    }

    public void setYUnits(String yUnits)
    {
        _yUnits = yUnits;
    }

    @Override
    public String getZUnits()
    {
        return _zUnits;
    }

    @Override
    public void setZUnits(String zUnits)
    {
        _zUnits = zUnits;
    }

    @Override
    public String getZUnitsOriginal()
    {
        return _zUnitsOriginal;
    }

    public void setZUnitsOriginal(String zUnitsOriginal)
    {
        _zUnitsOriginal = zUnitsOriginal;
    }

    @Override
    public String getDataOrigin()
    {
        return _dataOrigin;
    }

    @Override
    public void setDataOrigin(String dataOrigin)
    {
        _dataOrigin = dataOrigin;
    }

    @Override
    public ITINMetaData.DATATYPECODE getDataTypeCode()
    {
        return _dataTypeCode;
    }

    @Override
    public void setDataTypeCode(ITINMetaData.DATATYPECODE dataTypeCode)
    {
        _dataTypeCode = dataTypeCode;
    }

    @Override
    public double getEffectiveGageDistance()
    {
        return _effectiveGageDistance;
    }

    public void setEffectiveGageDistance(double effectiveGageDistance)
    {
        _effectiveGageDistance = effectiveGageDistance;
    }

    @Override
    public String getTitle()
    {
        return _title;
    }

    @Override
    public void setTitle(String title)
    {
        _title = title;
    }

    @Override
    public int getGageTypeCount()
    {
        return _gageTypeCount;
    }

    public void setGageTypeCount(int gageTypeCount)
    {
        _gageTypeCount = gageTypeCount;
    }

    public short getGageTypeFieldMeaning()
    {
        return _gageTypeFieldMeaning;
    }

    public void setGageTypeFieldMeaning(short gageTypeFieldMeaning)
    {
        _gageTypeFieldMeaning = gageTypeFieldMeaning;
    }

    public int getContourOffset()
    {
        return _contourOffset;
    }

    public void setContourOffset(int contourOffset)
    {
        _contourOffset = contourOffset;
    }

    public int getTriangleOffset()
    {
        return _triangleOffset;
    }

    public void setTriangleOffset(int triangleOffset)
    {
        _triangleOffset = triangleOffset;
    }

    public int getTitleOffset()
    {
        return _titleOffset;
    }

    public void setTitleOffset(int titleOffset)
    {
        _titleOffset = titleOffset;
    }

    public int getGageTypeOffset()
    {
        return _gageTypeOffset;
    }

    public void setGageTypeOffset(int gageTypeOffset)
    {
        _gageTypeOffset = gageTypeOffset;
    }

    public UnitConversion.UNITS getEffectiveGageDistanceUnits()
    {
        throw new UnsupportedOperationException("Method not implemented");
    }

    /**
     * Integer form used when reading a file; the raw code is mapped to the enum through
     * valueFromInt.
     */
    public void setDataTypeCode(int dataTypeCode)
    {
        _dataTypeCode = ITINMetaData.DATATYPECODE.valueFromInt(dataTypeCode);
    }

    public void setEffectiveGageDistanceUnits(UnitConversion.UNITS effectiveGageDistanceUnits)
    {
        throw new UnsupportedOperationException("Method not implemented");
    }

    // ---non-persistent metadata
    @Override
    public ICoordinateConversion getStorageToLLConverter()
    {
        return _storageToLLConverter;
    }

    public void setStorageToLLConverter(ICoordinateConversion storageToLLConverter)
    {
        _storageToLLConverter = storageToLLConverter;
    }

    @Override
    public Object getStorageObject()
    {
        return _storageObject;
    }

    @Override
    public void setStorageObject(Object storageObject)
    {
        _storageObject = storageObject;
    }

    @Override
    public ITINGrid.GridType getGridType()
    {
        return _gridType;
    }

    @Override
    public void setGridType(ITINGrid.GridType gridType)
    {
        _gridType = gridType;
    }

    /**
     * Builds a multi-line dump separated by CRLF; the version is shown in hex, so 255 prints as
     * 0xff, and the times print as milliseconds since the Java epoch.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n\r\nBase info: ");
        sb.append("\r\nTitle: ").append(_title);
        sb.append("\r\nRainFileVersion: 0x").append(Integer.toHexString(_rainFileVersion));
        sb.append("\r\nPoint Count (includes deleted points): ").append(_numpnt);
        sb.append("\r\nTriangle Count: ").append(_numtri);
        sb.append("\r\nSpatial Extent: ").append(_latLonRange.toString());
        sb.append("\r\nMeasuement Extent: ").append(_zRange.toString());
        sb.append("\r\nStart Time: ").append(_imageBegTime.getTime());
        sb.append("\r\nEnd Time: ").append(_imageEndTime.getTime());
        sb.append("\r\nDate Type: ").append(_dataType);
        sb.append("\r\nX Units: ").append(_xUnits);
        sb.append("\r\nY Units: ").append(_yUnits);
        sb.append("\r\nMeasurement Units: ").append(_zUnits);
        sb.append("\r\nOriginal Measurement Units: ").append(_zUnitsOriginal);
        sb.append("\r\nDate Origin: ").append(_dataOrigin);
        sb.append("\r\nDate Type Code: ").append(_dataTypeCode);
        sb.append("\r\nDate Type: ").append(_dataType);
        sb.append("\r\nEffective Gage Distance (for edge triangles): ").append(_effectiveGageDistance);
        sb.append("\r\nGage Type Count: ").append(_gageTypeCount);
        return sb.toString();
    }

    /**
     * Returns labelled display strings; the LinkedHashMap keeps the entries in the order they are
     * inserted.
     */
    public Map<String, String> getMetadataDescription()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // A missing storage object shows as an empty string instead of calling toString on null.
        map.put("Read/Write Location", (getStorageObject() == null) ? "" : getStorageObject().toString());
        map.put("Title", getTitle());
        map.put("Data Origin", getDataOrigin());
        map.put("Version", "0x" + Integer.toHexString(getMetaDataVersion()));
        map.put("Data Type", getDataType());
        map.put("Type Code", getDataTypeCode().toString());
        map.put("X-Y Storage Units", getXUnits());
        map.put("Grid Type", getGridType().toString());
        // A new formatter is made on each call, using the default locale and time zone: two-digit
        // day, abbreviated month, four-digit year, then hours and minutes with no separator.
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HHmm");
        map.put("Start Time", sdf.format(getImageBegTime()));
        map.put("End Time", sdf.format(getImageEndTime()));
        // Each range is shown as "min - max"; a z extent that is still unknown prints as NaN -
        // NaN.
        map.put("Longitude Range", Double.toString(getLatLonRange().min().getLon()) + " - " +
                Double.toString(getLatLonRange().max().getLon()));
        map.put("Latitude Range", Double.toString(getLatLonRange().min().getLat()) + " - " +
                Double.toString(getLatLonRange().max().getLat()));
        // The z units are appended after the range.
        map.put("Z Range", Double.toString(getZRange().getMin()) + " - " +
                Double.toString(getZRange().getMax()) + " " + getZUnits());
        map.put("Storage Converter", getStorageToLLConverter().toString());
        map.put("Mesh Point Count", Integer.toString(getNumpnt()));
        map.put("Mesh Triangle Count", Integer.toString(getNumtri()));
        map.put("Effective Gage Distance", Double.toString(getEffectiveGageDistance()));
        return map;
    }
}
