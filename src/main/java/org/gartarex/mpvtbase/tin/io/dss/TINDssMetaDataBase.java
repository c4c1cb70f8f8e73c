/*
 * Abstract metadata for a grid held in a DSS record, built over a GridInfo header and a
 * DssDataObject that names the file and path. Column and row counts, offsets and z units are read
 * from the GridInfo at construction. The xy box, lat/lon box, z range and begin/end times are
 * computed lazily on first request and cached in fields, so later setters, updateMetaDataFromGrid
 * and updateColumnAndRowCounts change those cached objects in place. Times are shifted by the
 * default time zone offset when read out of GridInfo and shifted back when written with
 * setGridTimes. The storage-to-lat/lon converter supplied by a subclass feeds getLatLonRange and
 * createTINGridFromMetaData.
 */
package org.gartarex.mpvtbase.tin.io.dss;

import hec.data.Units;
import hec.heclib.grid.GridInfo;
import hec.heclib.util.HecTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.gartarex.mpvtbase.tin.primitives.TRNGrid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.MinMaxBoxLL;
import org.gartarex.mpvtutil.primitives.MinMaxRange;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.DssDataObject;
import org.gartarex.mpvtutil.util.UnitConversion;

/**
 * Subclasses implement clone and getGridInfoCopy, plus the members used here but not defined here,
 * such as getXUnits, getMetaDataVersion and getStorageToLLConverter.
 */
public abstract class TINDssMetaDataBase implements ITRNMetaData {

    /**
     * Current storage location; setStorageObject or copyMetaData may replace it or set it to null.
     */
    protected DssDataObject _dssDataObject = null;
    protected GridInfo _gridInfo = null;
    protected Date _startTime = null;
    protected Date _endTime = null;
    /**
     * Filled at construction and by copyMetaData, but getNumpnt recomputes columns times rows and
     * does not read it.
     */
    protected int _numpnt;
    protected int _numtri = 0;
    protected ITINGrid.GridType _gridType = ITINGrid.GridType.RegularXYGrid;
    protected MinMaxBox _xyRange = null;
    protected MinMaxBoxLL _latLonRange = null;
    protected int _numberOfColumns;
    protected int _numberOfRows;
    protected int _rowOffset;
    protected int _columnOffset;
    protected MinMaxRange _zRange = null;
    /**
     * Storage location given at construction, used by getStorageObject when the current one is
     * null.
     */
    protected final DssDataObject _originalDssDataObject;
    /**
     * Units read from GridInfo at construction; setZUnits changes only the GridInfo units, not
     * this field.
     */
    protected String _zUnitsOriginal = null;
    protected String _title = null;
    
    /**
     * Times and cached boxes stay null here and are derived from the GridInfo on first request;
     * the offsets are the lower-left cell indices.
     */
    public TINDssMetaDataBase(DssDataObject dssDataObject, GridInfo gridInfo) {
        _dssDataObject = dssDataObject;
        _originalDssDataObject = _dssDataObject;
        _gridInfo = gridInfo;
        _zUnitsOriginal = _gridInfo.getDataUnits();
        _numberOfColumns = _gridInfo.getNumberOfCellsX();
        _numberOfRows = _gridInfo.getNumberOfCellsY();
        _columnOffset = _gridInfo.getLowerLeftCellX();
        _rowOffset = _gridInfo.getLowerLeftCellY();
        _numpnt = _numberOfColumns*_numberOfRows;
    }

    /**
     * Builds new DssDataObjects from the source's file names and paths rather than sharing the
     * source's objects.
     */
    public TINDssMetaDataBase(TINDssMetaDataBase other) {
        if (other._dssDataObject != null) {
            _dssDataObject = new DssDataObject(other._dssDataObject.getDssFileName(), other._dssDataObject.getDssPath());
        }
        // Keeps the source's relation: if its current and original locations are the same object,
        // the copy's two fields also refer to one object.
        if (other._dssDataObject == other._originalDssDataObject) {
            _originalDssDataObject = _dssDataObject;
        } else {
            _originalDssDataObject = new DssDataObject(other._originalDssDataObject.getDssFileName(), other._originalDssDataObject.getDssPath());            
        }
        // Times are not copied; they stay null and are read again from the copied GridInfo.
        // Calling the source's getters forces its lazy boxes and z range to be built before they
        // are copied.
        _gridInfo = GridInfo.copy(other._gridInfo);
        _zUnitsOriginal = other.getZUnitsOriginal();    
        _numtri = other.getNumtri();
        _gridType = other.getGridType();
        _xyRange = new MinMaxBox(other.getXYRange());
        _latLonRange = new MinMaxBoxLL(other.getLatLonRange());
        _numberOfColumns = other.getNumberOfColumns();
        _numberOfRows = other.getNumberOfRows();
        _columnOffset = other.getColumnOffset();
        _rowOffset = other.getRowOffset();    
        _zRange = new MinMaxRange(other.getZRange());
        _title =  other.getTitle();
    }

    @Override
    public abstract TINDssMetaDataBase clone();
    

    @Override
    public void copyMetaData(ITINMetaData src) {
        // The assert only runs when assertions are enabled; otherwise a wrong type fails at the
        // cast with ClassCastException.
        assert src instanceof TINDssMetaDataBase:"copy derived type error.";
        TINDssMetaDataBase srcCast = (TINDssMetaDataBase) src;
        // Unlike the copy constructor, this shares the source's storage object and leaves the
        // final original location unchanged.
        _dssDataObject =  srcCast._dssDataObject;
        _gridInfo = GridInfo.copy(((TINDssMetaDataBase)src)._gridInfo);
        // Clearing the cached times makes the next getImageBegTime or getImageEndTime read them
        // from the copied GridInfo.
        _startTime = null;
        _endTime = null;
        _zUnitsOriginal = srcCast.getZUnitsOriginal();    
        _numpnt = srcCast.getNumpnt();
        _numtri = srcCast.getNumtri();
        _gridType = srcCast.getGridType();
        _xyRange = new MinMaxBox(srcCast.getXYRange());
        _latLonRange = new MinMaxBoxLL(srcCast.getLatLonRange());
        _numberOfColumns = srcCast.getNumberOfColumns();
        _numberOfRows = srcCast.getNumberOfRows();
        _columnOffset = srcCast.getColumnOffset();
        _rowOffset = srcCast.getRowOffset();    
        _zRange = new MinMaxRange(srcCast.getZRange());
        _title =  srcCast.getTitle();
    }

    /**
     * Writes the current times and cell layout back into GridInfo. The zone offset is added to
     * undo the subtraction made in getImageBegTime and getImageEndTime, and the x increment is
     * narrowed to float as the cell size.
     */
    void updateGridInfoFromMetaData() {
        TimeZone tz = SimpleTimeZone.getDefault();
        // adjust for time zone
        _gridInfo.setGridTimes(new Date(getImageBegTime().getTime() + tz.getOffset(getImageBegTime().getTime())),
                               new Date(getImageEndTime().getTime() + tz.getOffset(getImageEndTime().getTime())));
        _gridInfo.setCellInfo(getColumnOffset(),
                              getRowOffset(),
                              getNumberOfColumns(),
                              getNumberOfRows(),
                              (float) getXIncrement());
    }

    @Override
    public MinMaxBox getXYRange() {
        // Example: column offset 10, 5 columns and increment 2 give min x 20 and max x (10+5-1)*2
        // = 28, the coordinates of the first and last column.
        if (_xyRange == null) {
            IXYPoint ll = new XYPoint(getColumnOffset() * getXIncrement(), getRowOffset() * getYIncrement());
            IXYPoint ur = new XYPoint((getColumnOffset() + getNumberOfColumns() - 1) * getXIncrement(),
                    (getRowOffset() + getNumberOfRows() - 1) * getYIncrement());
            _xyRange = new MinMaxBox(ll, ur);
        }
        return _xyRange;
    }

    @Override
    public double getXIncrement() {
        // Both increments come from the single GridInfo cell size, so they are equal unless a
        // subclass overrides them.
        return _gridInfo.getCellSize();
    }

    @Override
    public double getYIncrement() {
        return _gridInfo.getCellSize();
    }

    @Override
    public double getMissingValue() {
        // Missing and out-of-bounds values are the same GridInfo no-data value, so callers cannot
        // tell them apart by value.
        return GridInfo.getGridNodataValue();
    }

    public double getOutOfBoundsValue() {
        return GridInfo.getGridNodataValue();  
    }

    @Override
    public int getNumberOfColumns() {
        return _numberOfColumns;
    }

    @Override
    public int getNumberOfRows() {
        return _numberOfRows;
    }

    @Override
    public int getColumnOffset() {
        return _columnOffset;
    }

    @Override
    public int getRowOffset() {
        return _rowOffset;
    }

    @Override
    public void updateColumnAndRowCounts() {
        // Adding 0.5*signum before truncating rounds half away from zero: min x -7.6 with
        // increment 2 gives -3.8-0.5 = -4.3, so offset -4, while min x 7.6 gives offset 4.
        _columnOffset = (int) (0.5 * Math.signum(getXYRange().min().getX()) + getXYRange().min().getX() / getXIncrement());
        _rowOffset = (int) (0.5 * Math.signum(getXYRange().min().getY()) + getXYRange().min().getY() / getYIncrement());
        // Adding 1.5 before truncating gives round(span/increment)+1 nodes: a span of 9.8 with
        // increment 2 gives 4.9+1.5 = 6.4, so 6 columns.
        _numberOfColumns = (int) (1.5 + (getXYRange().max().getX() - getXYRange().min().getX()) / getXIncrement());
        _numberOfRows = (int) (1.5 + (getXYRange().max().getY() - getXYRange().min().getY()) / getYIncrement());
        // The getXYRange calls above ensure _xyRange is non-null. Counts are taken from the old
        // box before its corners are snapped here.
        _xyRange.min().setX(_columnOffset * getXIncrement());
        _xyRange.min().setY(_rowOffset * getYIncrement());
        // make the maximum conform to an even multiple
        _xyRange.max().setX(_xyRange.min().getX() + (getNumberOfColumns() - 1) * getXIncrement());
        _xyRange.max().setY(_xyRange.min().getY() + (getNumberOfRows() - 1) * getYIncrement());
    }

    @Override
    public int gridValToIdx(IXYPoint pnt) throws Exception {        
        // this function always references the grid from a natural origin (0, 0)
        MinMaxBox xyRange = getXYRange();
        // Adding 0.5 before truncating rounds to the nearest column for points at or above the box
        // minimum: x 25 with min 20 and increment 2 gives 2.5+0.5 = 3.
        int col = (int) (0.5 + (pnt.getX() - xyRange.min().getX()) / getXIncrement());
        int row = (int) (0.5 + (pnt.getY() - xyRange.min().getY()) / getYIncrement());
        // check points against range values for non-rectangular data
        if (col < 0 || row < 0 || col > getNumberOfColumns() - 1 || row > getNumberOfRows() - 1) {
            return -1;
        }
        // Row-major index with the bottom row first: 5 columns, row 2 and column 3 give index 13.
        int idx  = row * getNumberOfColumns() + col;
        if ( idx >= getNumpnt()) {
            return -1;
        }
        return idx;
    }
    

    @Override
    public IXYPoint idxToGridVal(int idx, IXYPoint p) throws Exception {
         // Out-of-range indices throw here instead of returning -1 as gridValToIdx does.
         if ( idx < 0 || idx >= getNumpnt() ) {
             throw new Exception("array index " + Integer.toString(idx) + " is out of range for this grid " );
        }
        // A point passed by the caller is overwritten and returned; otherwise a new one is
        // returned.
        if (p == null){
            p = new XYPoint();
        }
        // this function always references the grid from a natural origin (0,0)
        double x = (getColumnOffset() + idx % getNumberOfColumns()) * getXIncrement();
        // Inverse of gridValToIdx, built from the offsets: with 5 columns and column offset 10,
        // index 13 gives x = (10+3)*increment and y = (row offset+2)*increment.
        double y = (getRowOffset() + idx / getNumberOfColumns()) * getYIncrement();
        p.setX(x);
        p.setY(y);
        return p;
    }

    @Override
    public ITRNGrid createTINGridFromMetaData(boolean makContigs, boolean triangulate) throws Exception {
        // build an array of points all with z = NaN incrementing by the grid spacing and covering the extent rows and columns
        ArrayList<ITINPoint> gridPoints = new ArrayList<ITINPoint>(getNumberOfColumns() * getNumberOfRows());
        // The converter writes the lat/lon of each storage node straight into the new point.
        ICoordinateConversion cc = getStorageToLLConverter();
        // Nodes are added row by row from the bottom, columns within each row, so list position
        // matches the index used by idxToGridVal.
        for (int y = getRowOffset(); y < getRowOffset() + getNumberOfRows(); y++) {
            for (int x = getColumnOffset(); x < getColumnOffset() + getNumberOfColumns(); x++) {
                ITINPoint p = new TINPoint();
                cc.XYToLL(x * getXIncrement(), y * getXIncrement(), p);
                p.setZ(Double.NaN);
                p.setPointStatus(ITINPoint.POINTSTATUS.Active);
                p.setPointType((short) 0);
                gridPoints.add(p);
            }
        }
        TRNGrid grid = new TRNGrid();
        grid.setTINMetaData(this);
        // Points are Active while the grid takes them, with optional contiguity building and
        // triangulation. Only afterwards are they all set OutOfBounds, so the returned grid starts
        // with every node out of bounds and with z NaN.
        grid.setTinPoints(gridPoints, getNumberOfColumns(), getNumberOfRows(), makContigs, triangulate, cc);
        grid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(getZUnits()));
        for (ITINPoint p : gridPoints) {
            p.setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
        }
        return grid;
    }
    
    @Override
    public int getNumpnt() {
        // Always derived from the counts, so setNumpnt has no effect.
        return getNumberOfColumns() * getNumberOfRows();
    }

    @Override
    public void setNumpnt(int numpnt) {
        // do nothing because we calculate this
    }

    @Override
    public int getNumtri() {
        return _numtri;
    }

    @Override
    public void setNumtri(int numtri) {
        _numtri = numtri;
    }

    @Override
    public MinMaxBoxLL getLatLonRange() {
        // Built once from the converted min and max xy corners; later calls return the same
        // object, which updateMetaDataFromGrid edits in place.
        if (_latLonRange == null) {
            ICoordinateConversion cc = getStorageToLLConverter();
            MinMaxBox mmb = getXYRange();
            _latLonRange = new MinMaxBoxLL();
            ILatLonPoint ll = mmb.min().getLatLon(cc);
            _latLonRange.min().setLonLat(ll.getLon(), ll.getLat());
            // The lat/lon object from the min corner is reused for the max corner after its values
            // have been copied out.
            ll = mmb.max().getLatLon(cc, ll);
            _latLonRange.max().setLonLat(ll.getLon(), ll.getLat());
        }
        return _latLonRange;
    }

    @Override
    public MinMaxRange getZRange() {
        if (_zRange == null) {
            // Taken once from the GridInfo data limits and then kept; updateMetaDataFromGrid later
            // overwrites it from the grid.
            _zRange = new MinMaxRange(_gridInfo.getMinDataValue(), _gridInfo.getMaxDataValue());
        }
        return _zRange;
    }

    @Override
    public Date getImageBegTime() {
          try {
            if (_startTime == null) {
            HecTime ht = new HecTime();
            ht.set(_gridInfo.getStartTime());
            Date d = new Date(ht.getTimeInMillis());
            // The HecTime millis are shifted back by the default zone's offset at that instant.
            // Any failure returns null and leaves the field unset, so the next call tries again.
            _startTime = new Date(d.getTime() - SimpleTimeZone.getDefault().getOffset(d.getTime()));
            }
            return _startTime;
        } catch (Exception exception) {
            return null;
        }
    }

    @Override
    public void setImageBegTime(Date imageBegTime) {
        // Stores a copy, then rewrites both GridInfo times; the end time is read from GridInfo
        // first if it is not cached.
        _startTime = new Date(imageBegTime.getTime());
        TimeZone tz = SimpleTimeZone.getDefault();
        _gridInfo.setGridTimes(new Date(getImageBegTime().getTime() + tz.getOffset(getImageBegTime().getTime())),
                               new Date(getImageEndTime().getTime() + tz.getOffset(getImageEndTime().getTime())));
    }

    @Override
    public Date getImageEndTime() {
        try {
            if (_endTime == null) {
            HecTime ht = new HecTime();
            ht.set(_gridInfo.getEndTime());
            Date d = new Date(ht.getTimeInMillis());
            _endTime = new Date(d.getTime() - SimpleTimeZone.getDefault().getOffset(d.getTime()));
            }
            return _endTime;
        } catch (Exception exception) {
            return null;
        }
    }

    @Override
    public void setImageEndTime(Date imageEndTime) {
        // Mirrors setImageBegTime; the begin time is read from GridInfo first if it is not cached.
        _endTime = new Date(imageEndTime.getTime());
        TimeZone tz = SimpleTimeZone.getDefault();
        _gridInfo.setGridTimes(new Date(getImageBegTime().getTime() + tz.getOffset(getImageBegTime().getTime())),
                               new Date(getImageEndTime().getTime() + tz.getOffset(getImageEndTime().getTime())));
    }

    @Override
    public String getDataType() {
        // Data type, origin and type code are fixed values, and their setters ignore their input.
        return ITINMetaData.DATATYPECODE.UnknownDataType.toString();
    }

    @Override
    public void setDataType(String dataType) {
        // do nothing
    }

    @Override
    public String getZUnits() {
        // Read directly from GridInfo, so setZUnits takes effect at once.
        return _gridInfo.getDataUnits();
    }

    @Override
    public void setZUnits(String zUnits) {
        // The stored unit is the library's best match for the string, so getZUnits may not return
        // the exact text passed in.
        _gridInfo.setDataUnits(Units.getBestMatch(zUnits));
    }

    @Override
    public String getZUnitsOriginal() {
        return _zUnitsOriginal;
    }

    public void setZUnitsOriginal(String zUnitsOriginal) {
        _zUnitsOriginal = zUnitsOriginal;
    }

    @Override
    public String getDataOrigin() {
        return "UNKNOWN";
    }

    @Override
    public void setDataOrigin(String dataOrigin) {
        //do nothing
    }

    @Override
    public ITINMetaData.DATATYPECODE getDataTypeCode() {
        return ITINMetaData.DATATYPECODE.UnknownDataType;
    }

    @Override
    public void setDataTypeCode(ITINMetaData.DATATYPECODE dataTypeCode) {
        //DO nothing
    }

    public void setDataTypeCode(int dataTypeCode) {
        // do nothing
    }

    @Override
    public double getEffectiveGageDistance() {
        // A fixed -1; the setter ignores its input and the units accessors throw
        // UnsupportedOperationException.
        return -1;
    }
    
    public void setEffectiveGageDistance(double effectiveGageDistance) {
    }
    
    public UnitConversion.UNITS getEffectiveGageDistanceUnits(){
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public void setEffectiveGageDistanceUnits(UnitConversion.UNITS effectiveGageDistanceUnits) {
       throw new UnsupportedOperationException("Not supported yet."); 
    }    

    @Override
    public String getTitle() {
        // Without a set title, the storage object's text is used, which carries a path rebuilt for
        // the current times.
        if (_title == null) {
        return getStorageObject().toString();
        }
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public int getGageTypeCount() {
        return 0;
    }

    public void setGageTypeCount(int gageTypeCount) {
        // do nothing
    }

    @Override
    public void updateMetaDataFromGrid(ITINGrid tinGrid) {
        // The hull extent must be computed first because the lat/lon values copied below come from
        // it.
        tinGrid.computeHullExtent(true, false);
        // Counts go to the grid's own metadata; when that is this object, setNumpnt has no effect.
        tinGrid.getTINMetaData().setNumpnt(tinGrid.getTinPoints().size());
        tinGrid.getTINMetaData().setNumtri(tinGrid.getTriangles().size());
        // getLatLonRange and getZRange build their caches if needed, and those caches are then
        // changed in place.
        getLatLonRange().min().setLon(tinGrid.getHullExtentLL().min().getLon());
        getLatLonRange().min().setLat(tinGrid.getHullExtentLL().min().getLat());
        getLatLonRange().max().setLon(tinGrid.getHullExtentLL().max().getLon());
        getLatLonRange().max().setLat(tinGrid.getHullExtentLL().max().getLat());
        getZRange().setMin(tinGrid.getZRange().getMin());
        getZRange().setMax(tinGrid.getZRange().getMax());
        // Counts and offsets are recomputed from the cached xy box, which this method does not
        // update from the grid.
        updateColumnAndRowCounts();
    }

    @Override
    public void setStorageObject(Object obj) {
        // Any object that is not a DssDataObject fails the cast; null makes getStorageObject fall
        // back to the original location.
        _dssDataObject = (DssDataObject) obj;
    }

    @Override
    public Object getStorageObject() {
        // the returned path reflects the dates of the object
        if (_dssDataObject == null){
            // A new object is built on every call, with the path rewritten for the current begin
            // and end times; the stored object keeps its own path.
            return new DssDataObject(_originalDssDataObject.getDssFileName(), DssDataObject.createDssPathForDates( _originalDssDataObject.getDssPath(),  getImageBegTime(), getImageEndTime()));
        } else {
            return new DssDataObject(_dssDataObject.getDssFileName(), DssDataObject.createDssPathForDates( _dssDataObject.getDssPath(),  getImageBegTime(), getImageEndTime()));
       
        }
    }
    
    @Override
    public ITINGrid.GridType getGridType() {
        return _gridType;
    }

    @Override
    public void setGridType(ITINGrid.GridType gridType) {
        _gridType = gridType;
    }
    
    
    public abstract GridInfo getGridInfoCopy();

    public Map<String, String> getMetadataDescription() {
        // LinkedHashMap keeps insertion order, so entries come out in the order they are put here.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("Read/Write Location", getStorageObject()==null?"":getStorageObject().toString());
        map.put("Title", getTitle());
        map.put("Data Origin", getDataOrigin());
        // The version is shown in hex with a 0x prefix.
        map.put("Version", "0x" + Integer.toHexString(getMetaDataVersion()));
        map.put("Data Type", getDataType());
        map.put("Type Code", getDataTypeCode().toString());
        map.put("X-Y Storage Units", getXUnits());
        map.put("Grid Type", getGridType().toString());
        // Dates are formatted with the JVM default zone and locale.
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy HHmm");
        map.put("Start Time", sdf.format(getImageBegTime()));
        map.put("End Time", sdf.format(getImageEndTime()));
        map.put("Longitude Range",Double.toString(getLatLonRange().min().getLon()) + " - " + Double.toString(getLatLonRange().max().getLon()));
        map.put("Latitude Range", Double.toString(getLatLonRange().min().getLat()) + " - " + Double.toString(getLatLonRange().max().getLat()));
        map.put("Z Range", Double.toString(getZRange().getMin()) + " - " + Double.toString(getZRange().getMax()) + " " + getZUnits());
        map.put("Storage Converter", getStorageToLLConverter().toString());
        map.put("Mesh Point Count", Integer.toString(getNumpnt()));
        map.put("Mesh Triangle Count", Integer.toString(getNumtri()));
        map.put("Effective Gage Distance", Double.toString(getEffectiveGageDistance()));
        return map;
    } 
}
