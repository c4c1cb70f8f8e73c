/*
 * Holds and serializes the header of a version-3 rain grid file, a regular X/Y grid whose cells
 * are addressed in cell-centre coordinates while the file stores cell edges. readMetaData parses a
 * fixed sequence of fields from offset 0 and then jumps to the stored title offset. writeMetaData
 * emits the same layout, patches the data block header offset into a placeholder, and leaves the
 * stream at that offset for the data block. Column, row and point counts are always derived from
 * the X/Y range and increments by updateColumnAndRowCounts, which every path that changes the
 * range calls afterwards. createTINGridFromMetaData, gridValToIdx and idxToGridVal all rely on the
 * same row-major order, with x varying fastest.
 */
package org.gartarex.mpvtbase.tin.io;

import hec.heclib.grid.GridInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.TRNGrid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.conversion.Lfm;
import org.gartarex.mpvtutil.interfaces.ILatLonPoint;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.interfaces.ITRNGrid;
import org.gartarex.mpvtutil.interfaces.ITRNMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.interfaces.IXYPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.primitives.XYPoint;
import org.gartarex.mpvtutil.util.ConversionHelper;
import org.gartarex.mpvtutil.util.TriangulateException;
import org.gartarex.mpvtutil.util.UnitConversion;

public class TINDataFileHeaderV3 extends TINDataFileHeaderBase implements ITRNMetaData {

    /**
     * Added to the edge coordinates read from the file and subtracted again on write. For example,
     * a stored minimum x of 10.0 becomes 10.5 in memory and is written back as 10.0.
     */
    public final static double GRIDCELLCENTEROFFSET = 0.5; //in multiples of delta x or y
    public static final int INTEGRAL = 0;
    public static final int FLOATING_POINT = 1;
    public static final int X_ORDER = 0;
    public static final int Y_ORDER = 1;
    public static final int UNSIGNED = 0;
    public static final int SIGNED = 1;
    private short _numDataBlocks; // Number of data blocks
    private int _dataBlockHeaderOffset; // Offset in the file to the data block header
    private short _dataElementType; //INTEGRAL or FLOATING_POINT
    private short _dataElementSignedness; //SIGNED or UNSIGNED
    private short _dataElementLength; // Length of a data element, in bytes
    private float _dataElementScaleFactor; // Scaling factor for data values
    /**
     * Final and mutated in place; it holds cell-centre coordinates with both ends inclusive, so it
     * feeds the column and row counts directly.
     */
    private final MinMaxBox _xyRange;
    private double _xIncrement; // Increment vales for cell size
    private double _yIncrement; // Increment vales for cell size
    private short _dataElementOrder; // Order in which the data is stored
    /**
     * Together with _outOfBoundsValue, rewritten by updateMetaDataFromGrid so that both sentinels
     * lie below the grid's minimum Z.
     */
    private double _missingValue; // Value for "missing" values range
    private double _outOfBoundsValue; // Value for "out of bounds" range
    /**
     * Derived by updateColumnAndRowCounts and not meant to be set on their own; the point count
     * must equal their product.
     */
    protected int _numberOfColumns;
    protected int _numberOfRows;
    /**
     * When true, updateMetaDataFromGrid skips both compact encodings and always selects 8-byte
     * floating point.
     */
    private boolean _forceDoubleOnStore = false;

    /**
     * Defaults describe a single-block grid of 4-byte signed floats in Y order, with unit
     * increments, 1/40 LFM axes and an Lfm(40.0) converter.
     */
    public TINDataFileHeaderV3() {
        _xyRange = new MinMaxBox();
        setMetaDataVersion(ITinIo.ImageType.RAIN_FILE_VERSION_3.getImageId());
        _numDataBlocks = 1;
        _dataBlockHeaderOffset = 0;
        _dataElementType = (short) FLOATING_POINT;
        _dataElementSignedness = (short) SIGNED;
        _dataElementLength = 4;
        _dataElementScaleFactor = (float) 1.0;
        _xIncrement = 1.0;
        _yIncrement = 1.0;
        _dataElementOrder = (short) Y_ORDER;
        _missingValue = -2.0;
        _outOfBoundsValue = -1.0;
        setXUnits("1/40 LFM");
        setYUnits("1/40 LFM");
        setZUnits("inches");
        setZUnitsOriginal(this.getZUnits());
        setStorageToLLConverter(new Lfm(40.0));
        setGridType(ITINGrid.GridType.RegularXYGrid);
    }

    /**
     * @param gridPathName
     * @param gridInfo
     */
    public TINDataFileHeaderV3(String gridPathName, GridInfo gridInfo) {
        // The defaults come first so that the converter used below already exists.
        this();
        this.setStorageObject(gridPathName);
        this.setZUnits(gridInfo.getDataUnits());
        // The original Z units are fixed to inches, whatever units the grid reports.
        this.setZUnitsOriginal("inches");

        // The lower-left cell gives the minimum corner of the lat/lon range.
        ILatLonPoint llpnt = getStorageToLLConverter().XYToLL(gridInfo.getLowerLeftCellX(), gridInfo.getLowerLeftCellY());
        this.getLatLonRange().min().setLon(llpnt.getLon());
        this.getLatLonRange().min().setLat(llpnt.getLat());

        // The upper-right cell index is the first cell plus the count minus one. llpnt is reused
        // as the output point, which is fine because the minimum values were already copied out.
        llpnt = this.getStorageToLLConverter().XYToLL(gridInfo.getLowerLeftCellX() + gridInfo.getNumberOfCellsX() - 1,
                gridInfo.getLowerLeftCellY() + gridInfo.getNumberOfCellsY() - 1, llpnt);

        this.getLatLonRange().max().setLon(llpnt.getLon());
        this.getLatLonRange().max().setLat(llpnt.getLat());

        // An inclusive range, for example lowerLeftX 100 with 50 cells spans 100..149, which
        // updateColumnAndRowCounts turns back into 50 columns.
        _xyRange.min().setX(gridInfo.getLowerLeftCellX());
        _xyRange.min().setY(gridInfo.getLowerLeftCellY());
        _xyRange.max().setX(gridInfo.getLowerLeftCellX() + gridInfo.getNumberOfCellsX() - 1);
        _xyRange.max().setY(gridInfo.getLowerLeftCellY() + gridInfo.getNumberOfCellsY() - 1);
        updateColumnAndRowCounts();
    }

    @Override
    public void copyMetaData(ITINMetaData src) {

        // Checked only when assertions are enabled; otherwise a source of another type copies just
        // the base fields.
        assert (src instanceof TINDataFileHeaderV3) : "copy derived type error.";
        super.copyMetaData(src);

        if (src instanceof TINDataFileHeaderV3) {
            TINDataFileHeaderV3 srcCast = (TINDataFileHeaderV3) src;
            _numDataBlocks = srcCast._numDataBlocks;
            _dataBlockHeaderOffset = srcCast._dataBlockHeaderOffset;
            _dataElementType = srcCast._dataElementType;
            _dataElementSignedness = srcCast._dataElementSignedness;
            _dataElementLength = srcCast._dataElementLength;
            _dataElementScaleFactor = srcCast._dataElementScaleFactor;
            _xyRange.min().setX(srcCast._xyRange.min().getX());
            _xyRange.min().setY(srcCast._xyRange.min().getY());
            _xyRange.max().setX(srcCast._xyRange.max().getX());
            _xyRange.max().setY(srcCast._xyRange.max().getY());

            _xIncrement = srcCast._xIncrement;
            _yIncrement = srcCast._yIncrement;
            _dataElementOrder = srcCast._dataElementOrder;
            _missingValue = srcCast._missingValue;
            _outOfBoundsValue = srcCast._outOfBoundsValue;
            _numberOfColumns = srcCast._numberOfColumns;
            _numberOfRows = srcCast._numberOfRows;
            // The copy gets a clone of the source's converter instead of the same instance.
            super.setStorageToLLConverter(srcCast.getStorageToLLConverter().clone());
        }

    }

    @Override
    public TINDataFileHeaderV3 clone() {
        // A default-built header whose fields are then overwritten from this one.
        TINDataFileHeaderV3 header = new TINDataFileHeaderV3();
        header.copyMetaData(this);
        return header;
    }

    @Override
    public ITinIo getCompatibleIOObject() {
        return new TINDataFileType3();
    }

    @Override
    public ITRNGrid createTINGridFromMetaData(boolean makContigs, boolean triangulate) throws Exception {

        // build the whole grid as one block of points
        ArrayList<ITINPoint> gridPoints = new ArrayList<>(_numberOfColumns * _numberOfRows);
        // Points are produced row by row with x varying fastest, the same order as gridValToIdx's
        // row * columns + col. Both loops include the maximum, so x from 10.5 to 12.5 in steps of
        // 1 yields 3 points.
        ICoordinateConversion cc = this.getStorageToLLConverter();
        for (double y = _xyRange.min().getY(); y <= _xyRange.max().getY(); y += _yIncrement) {
            for (double x = _xyRange.min().getX(); x <= _xyRange.max().getX(); x += _xIncrement) {
                ITINPoint p = new TINPoint();
                cc.XYToLL(x, y, p);
                p.setZ(Double.NaN);
                p.setPointStatus(ITINPoint.POINTSTATUS.Active);
                p.setPointType((short) 0);
                gridPoints.add(p);
            }
        }
        TRNGrid grid = new TRNGrid();
        grid.setTINMetaData(this);
        // Passes the counts derived from the range; they must match the number of points the loops
        // produced.
        grid.setTinPoints(gridPoints, _numberOfColumns, _numberOfRows, makContigs, triangulate, cc); // assumes ordering is correct
        grid.setGridZUnits(UnitConversion.UNITS.UnitsFromString(getZUnits()));
        // Statuses are switched only after setTinPoints has used the points as active.
        for (ITINPoint p : gridPoints) {  // the points were prefilled for triangulation; now mark them out of bounds
            p.setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
        }
        return grid;
    }

    @Override
    public void updateMetaDataFromGrid(ITINGrid tinGrid) {
        super.updateMetaDataFromGrid(tinGrid);
        // The grid's metadata must itself be a V3 header, or the cast throws. Note that the
        // force-double flag and the final count update are read from this object.
        TINDataFileHeaderV3 header = (TINDataFileHeaderV3) tinGrid.getTINMetaData();
        header.setNumDataBlocks((short) 1);
        //the following chunk of code allows us to skip values until we get one that fits within the range defined by the oob and missing values we define;
        double d = -1;
        // Walks integer values down from -1 while they stay above the minimum Z. With zMin -3.5
        // the loop sets -1, -2, then -3, so out-of-bounds becomes -3 and missing -4. When zMin is
        // -1 or greater the loop does not run and the previous out-of-bounds value is kept.
        while (d > header.getZRange().getMin()) {
            header.setOutOfBoundsValue(d);
            d = Math.floor(d - 1.0);
        }
        header.setMissingValue(header.getOutOfBoundsValue() - 1.0);

        // The span from the missing sentinel up to the maximum Z decides which encoding is chosen
        // below.
        double delta = header.getZRange().getMax() - header.getMissingValue();
        //we do a little qualification to make sure we can do type coercion and return the max precision we can.
        if (!_forceDoubleOnStore && ((delta == 0) || (delta >= 0.01 && header.getZRange().getMin() > -0.32768 && header.getZRange().getMax() < 0.32767))) {
            header.setDataElementType((short) INTEGRAL);
            header.setDataElementSignedness((short) SIGNED);
            header.setDataElementLength((short) 2);
            header.setDataElementScaleFactor((float) (1.0 / 0.00001));
        } else if (!_forceDoubleOnStore && (!(delta > 0) || (!(delta < 1.1754943508222875E-38)
                && !(header.getZRange().getMin() < 1.401298464324817E-45)
                && !(header.getZRange().getMax() > 3.4028234663852886E38)))) {
            header.setDataElementType((short) FLOATING_POINT);
            header.setDataElementSignedness((short) SIGNED);
            header.setDataElementLength((short) 4);
            header.setDataElementScaleFactor((float) (1.0));
        } else {
            header.setDataElementType((short) FLOATING_POINT);
            header.setDataElementSignedness((short) SIGNED);
            header.setDataElementLength((short) 8);
            header.setDataElementScaleFactor((float) (1.0));
        }
        // Recomputes this header's counts, not those of the grid's header.
        updateColumnAndRowCounts();
    }

    @Override
    public void readMetaData(RandomAccessFile fileStream) throws Exception {

        byte[] b;
        // Fields are read in exactly the order writeMetaData writes them, so both methods must
        // change together.
        fileStream.seek(0);
        setMetaDataVersion(fileStream.readInt());
        // Any other leading version id is rejected before further bytes are read.
        if (getMetaDataVersion() != ITinIo.ImageType.RAIN_FILE_VERSION_3.getImageId()) {
            throw new IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidFileSignatureType3"));
        }

        //Start of V3 files
        setNumpnt(fileStream.readInt());
        _numDataBlocks = fileStream.readShort();
        _dataBlockHeaderOffset = fileStream.readInt();
        _dataElementType = fileStream.readShort();
        _dataElementSignedness = fileStream.readShort();
        _dataElementLength = fileStream.readShort();
        _dataElementScaleFactor = fileStream.readFloat();
        // get the lat lon range
        double[] d = new double[6];

        // The six doubles are the negated longitudes in swapped order, then the latitudes, then
        // the Z range. For example, a stored 90, 100 gives a minimum longitude of -100 and a
        // maximum of -90.
        fileStream.readDouble(d, 0, 6);
        getLatLonRange().min().setLon(-1 * d[1]);
        getLatLonRange().max().setLon(-1 * d[0]);
        getLatLonRange().min().setLat(d[2]);
        getLatLonRange().max().setLat(d[3]);
        getZRange().setMin(d[4]);
        getZRange().setMax(d[5]);
        // read the start and end date stamps
        int[] i = new int[4];
        fileStream.readInt(i, 0, 4);
        // Each timestamp is a day count plus seconds from 1900-01-01 in the calendar's default
        // time zone. For example, 1 and 3600 give 1900-01-02 01:00.
        GregorianCalendar c = new GregorianCalendar(1900, 0, 1);
        c.add(Calendar.DAY_OF_MONTH, i[0]);
        c.add(Calendar.SECOND, i[1]);
        setImageBegTime(c.getTime());
        c = new GregorianCalendar(1900, 0, 1);
        c.add(Calendar.DAY_OF_MONTH, i[2]);
        c.add(Calendar.SECOND, i[3]);
        setImageEndTime(c.getTime());
        // read a few strings
        b = fileStream.readBytes(24);
        setDataType(ConversionHelper.stringFromCString(b));
        b = fileStream.readBytes(12);
        setXUnits(ConversionHelper.stringFromCString(b));
        b = fileStream.readBytes(12);
        setYUnits(ConversionHelper.stringFromCString(b));
        b = fileStream.readBytes(12);
        setZUnits(ConversionHelper.stringFromCString(b));
        setZUnitsOriginal(this.getZUnits());
        b = fileStream.readBytes(8);
        setDataOrigin(ConversionHelper.stringFromCString(b));

        // read the data type code
        setDataTypeCode(fileStream.readInt());
        //read the xy range of the grid into a working double array and store it in the base class objects accordingly.
        fileStream.readDouble(d, 0, 4);
        // Converts the stored cell edges to the cell centres used everywhere in memory.
        getXYRange().min().setX(d[0] + GRIDCELLCENTEROFFSET);
        getXYRange().max().setX(d[1] + GRIDCELLCENTEROFFSET);
        getXYRange().min().setY(d[2] + GRIDCELLCENTEROFFSET);
        getXYRange().max().setY(d[3] + GRIDCELLCENTEROFFSET);
        _xIncrement = fileStream.readDouble();
        _yIncrement = fileStream.readDouble();
        // Only unit increments are accepted, and the file is rejected otherwise.
        if (!(_xIncrement == 1 && _yIncrement == 1)) {
            throw new IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidLfm"));
        }
        _dataElementOrder = fileStream.readShort();
        _missingValue = fileStream.readDouble();
        _outOfBoundsValue = fileStream.readDouble();
        setTitleOffset(fileStream.readInt());
        // The title sits at an absolute offset stored in the header and is 132 bytes long.
        fileStream.seek(getTitleOffset());
        b = fileStream.readBytes(132);
        setTitle(ConversionHelper.stringFromCString(b));
        updateColumnAndRowCounts();
        if (getNumpnt() != _numberOfColumns * _numberOfRows) {
            throw new TriangulateException("File xyRange " + _xyRange.toString() + " is inconsistent with the number of points [" + Integer.toString(getNumpnt()) + "]");
        }
        // These base fields have no place in the V3 layout, so they get fixed values. The triangle
        // count is two per cell, so a 3 by 4 grid gives 2 * 3 * 2 = 12.
        setEffectiveGageDistance(-1);
        setNumtri((_numberOfColumns - 1) * (_numberOfRows - 1) * 2);
        setContourOffset(-1);
        setTriangleOffset(-1);
        setGageTypeFieldMeaning((short) 0);
        setGageTypeOffset(0);
        setGageTypeCount(0);
    }

    @Override
    public void writeMetaData(RandomAccessFile fileStream) throws IOException, TriangulateException {
        long dataBlockOffsetFilePointer;

        // Block count and order are forced to these values whatever the fields held before.
        _numDataBlocks = 1;

        _dataElementOrder = (short) Y_ORDER;

        // Counts and point count are refreshed from the current range before anything is written.
        updateColumnAndRowCounts();

        if (getNumpnt() != _numberOfColumns * _numberOfRows) {
            throw new TriangulateException("File xyRange " + _xyRange.toString() + " is inconsistent with the number of points [" + Integer.toString(getNumpnt()) + "]");
        }

        fileStream.seek(0);
        fileStream.writeInt(getMetaDataVersion());
        fileStream.writeInt(getNumpnt());
        fileStream.writeShort((int) _numDataBlocks);

        // Remembers where the data block offset belongs. The -9999 below is a placeholder that is
        // overwritten once the header length is known.
        dataBlockOffsetFilePointer = fileStream.getFilePointer();
        fileStream.writeInt(-9999);
        fileStream.writeShort((int) _dataElementType);
        fileStream.writeShort((int) _dataElementSignedness);
        fileStream.writeShort((int) _dataElementLength);
        fileStream.writeFloat(_dataElementScaleFactor);
        // Longitudes are negated and swapped, mirroring readMetaData.
        fileStream.writeDouble(getLatLonRange().max().getLon() * -1);
        fileStream.writeDouble(getLatLonRange().min().getLon() * -1);
        fileStream.writeDouble(getLatLonRange().min().getLat());
        fileStream.writeDouble(getLatLonRange().max().getLat());
        fileStream.writeDouble(getZRange().getMin());
        fileStream.writeDouble(getZRange().getMax());
        GregorianCalendar gbase = new GregorianCalendar(1900, 0, 1);
        GregorianCalendar gt = new GregorianCalendar();
        gt.setTime(getImageBegTime());

        // Seconds since 1900-01-01, with each calendar's DST offset added so that the split into
        // days and seconds ignores daylight time. For example, 90061 seconds gives day 1 and
        // second 3661.
        long x = (gt.getTimeInMillis() + gt.get(Calendar.DST_OFFSET) - gbase.getTimeInMillis() - gbase.get(Calendar.DST_OFFSET)) / 1000;
        int days = (int) (x / 86400);
        int secs = (int) (x % 86400);
        fileStream.writeInt(days);
        fileStream.writeInt(secs);

        gt.setTime(getImageEndTime());
        x = (gt.getTimeInMillis() + gt.get(Calendar.DST_OFFSET) - gbase.getTimeInMillis() - gbase.get(Calendar.DST_OFFSET)) / 1000;
        days = (int) (x / 86400);
        secs = (int) (x % 86400);
        fileStream.writeInt(days);
        fileStream.writeInt(secs);

        // The string widths must match the byte counts readMetaData reads.
        fileStream.write(ConversionHelper.cStringFromString(getDataType(), 24));
        fileStream.write(ConversionHelper.cStringFromString(getXUnits(), 12));
        fileStream.write(ConversionHelper.cStringFromString(getYUnits(), 12));
        fileStream.write(ConversionHelper.cStringFromString(getZUnits(), 12));
        fileStream.write(ConversionHelper.cStringFromString(getDataOrigin(), 8));
        fileStream.writeInt(getDataTypeCode().valueAsInt());
        // Converts the in-memory cell centres back to the stored edges.
        fileStream.writeDouble(_xyRange.min().getX() - GRIDCELLCENTEROFFSET);
        fileStream.writeDouble(_xyRange.max().getX() - GRIDCELLCENTEROFFSET);
        fileStream.writeDouble(_xyRange.min().getY() - GRIDCELLCENTEROFFSET);
        fileStream.writeDouble(_xyRange.max().getY() - GRIDCELLCENTEROFFSET);
        fileStream.writeDouble(_xIncrement);
        fileStream.writeDouble(_yIncrement);
        fileStream.writeShort((int) _dataElementOrder);
        fileStream.writeDouble(_missingValue);
        fileStream.writeDouble(_outOfBoundsValue);
        // The offset points just past the 4-byte offset field itself, so the title follows
        // immediately.
        setTitleOffset((int) fileStream.getFilePointer() + 4);
        fileStream.writeInt(getTitleOffset());
        fileStream.write(ConversionHelper.cStringFromString(getTitle(), 132));
        // record the data block header offset and position the stream there
        _dataBlockHeaderOffset = (int) fileStream.getFilePointer();
        fileStream.seek(dataBlockOffsetFilePointer);
        fileStream.writeInt(_dataBlockHeaderOffset);
        fileStream.seek(_dataBlockHeaderOffset);
    }

    @Override
    final public void updateColumnAndRowCounts() {
        // Adding 1.01 before truncation counts both inclusive ends and absorbs rounding error. A
        // span of 10.5..59.5 with increment 1 gives 49 + 1.01, which truncates to 50, and a span
        // computed as 48.9999999 still gives 50.
        _numberOfColumns = (int) (1.01 + ((getXYRange().max().getX() - getXYRange().min().getX()) / getXIncrement()));
        _numberOfRows = (int) (1.01 + ((getXYRange().max().getY() - getXYRange().min().getY()) / getYIncrement()));
        setNumpnt(_numberOfColumns * _numberOfRows);
    }

    /**
     * @return the _forceDoubleOnStore
     */
    public boolean isForceDoubleOnStore() {
        // Consulted only by updateMetaDataFromGrid.
        return _forceDoubleOnStore;
    }

    /**
     * @param forceDoubleOnStore the _forceDoubleOnStore to set
     */
    public void setForceDoubleOnStore(boolean forceDoubleOnStore) {
        this._forceDoubleOnStore = forceDoubleOnStore;
    }

    /**
     * @return the _dataElementType
     */
    public short getDataElementType() {
        return _dataElementType;
    }

    /**
     * @param dataElementType the _dataElementType to set
     */
    public void setDataElementType(short dataElementType) {
        this._dataElementType = dataElementType;
    }

    /**
     * @return the _dataElementSignedness
     */
    public short getDataElementSignedness() {
        return _dataElementSignedness;
    }

    /**
     * @param dataElementSignedness the _dataElementSignedness to set
     */
    public void setDataElementSignedness(short dataElementSignedness) {
        this._dataElementSignedness = dataElementSignedness;
    }

    /**
     * @return the _dataElementLength
     */
    public short getDataElementLength() {
        return _dataElementLength;
    }

    /**
     * @param dataElementLength the _dataElementLength to set
     */
    public void setDataElementLength(short dataElementLength) {
        this._dataElementLength = dataElementLength;
    }

    /**
     * @return the _dataElementScaleFactor
     */
    public float getDataElementScaleFactor() {
        return _dataElementScaleFactor;
    }

    /**
     * @param dataElementScaleFactor the _dataElementScaleFactor to set
     */
    public void setDataElementScaleFactor(float dataElementScaleFactor) {
        this._dataElementScaleFactor = dataElementScaleFactor;
    }

    /**
     * @return the _xyRange
     */
    @Override
    public MinMaxBox getXYRange() {
        return _xyRange;
    }

    /**
     * @return the _xIncrement
     */
    @Override
    public double getXIncrement() {
        return _xIncrement;
    }

    /**
     * @param xIncrement the _xIncrement to set
     */
    public void setXIncrement(double xIncrement) {
        // Counts are not refreshed here; call updateColumnAndRowCounts after changing an increment
        // or the range.
        this._xIncrement = xIncrement;
    }

    /**
     * @return the _yIncrement
     */
    @Override
    public double getYIncrement() {
        return _yIncrement;
    }

    /**
     * @param yIncrement the _yIncrement to set
     */
    public void setYIncrement(double yIncrement) {
        this._yIncrement = yIncrement;
    }

    /**
     * @return the _dataElementOrder
     */
    public short getDataElementOrder() {
        return _dataElementOrder;
    }

    /**
     * @param dataElementOrder the _dataElementOrder to set
     */
    public void setDataElementOrder(short dataElementOrder) {
        this._dataElementOrder = dataElementOrder;
    }

    /**
     * @return the _missingValue
     */
    @Override
    public double getMissingValue() {
        return _missingValue;
    }

    /**
     * @param missingValue the _missingValue to set
     */
    public void setMissingValue(double missingValue) {
        this._missingValue = missingValue;
    }

    /**
     * @return the _outOfBoundsValue
     */
    public double getOutOfBoundsValue() {
        return _outOfBoundsValue;
    }

    /**
     * @param outOfBoundsValue the _outOfBoundsValue to set
     */
    public void setOutOfBoundsValue(double outOfBoundsValue) {
        this._outOfBoundsValue = outOfBoundsValue;
    }

    /**
     * @return the _numDataBlocks
     */
    public short getNumDataBlocks() {
        return _numDataBlocks;
    }

    /**
     * @param numDataBlocks the _numDataBlocks to set
     */
    public void setNumDataBlocks(short numDataBlocks) {
        this._numDataBlocks = numDataBlocks;
    }

    /**
     * @return the _dataBlockHeaderOffset
     */
    public int getDataBlockHeaderOffset() {
        // Set only by readMetaData, by writeMetaData and by copying.
        return _dataBlockHeaderOffset;
    }

    /**
     * @return the _numberOfColumns
     */
    @Override
    public int getNumberOfColumns() {
        return _numberOfColumns;
    }

    /**
     * @return the _numberOfRows
     */
    @Override
    public int getNumberOfRows() {
        return _numberOfRows;
    }

    @Override
    public int getColumnOffset() {
        // Truncates the cell-centre minimum, so a minimum x of 10.5 gives 10.
        return (int) getXYRange().min().getX();
    }

    @Override
    public int getRowOffset() {
        return (int) getXYRange().min().getY();
    }

    @Override
    public int gridValToIdx(IXYPoint pnt) throws Exception {
        MinMaxBox xyRange = this.getXYRange();
        // Rounds to the nearest cell and returns -1 for anything outside the grid. With a minimum
        // of (10.5, 20.5) and 50 columns, the point (12.4, 21.6) gives column round(1.9) = 2 and
        // row round(1.1) = 1, so index 52.
        long col = Math.round((pnt.getX() - xyRange.min().getX()) / this.getXIncrement());
        long row = Math.round((pnt.getY() - xyRange.min().getY()) / this.getYIncrement());
        if (col < 0 || row < 0 || col > (this.getNumberOfColumns() - 1) || row > (this.getNumberOfRows() - 1)) {
            return -1;  // this is outside the data array space.
        }
        long idx = (row * this.getNumberOfColumns()) + col;
        // A second guard that compares the index with the stored point count.
        if (idx >= this.getNumpnt()) {
            return -1;
        }
        return (int) idx;
    }

    @Override
    public IXYPoint idxToGridVal(int idx, IXYPoint p) throws Exception {
        if (idx < 0 || idx > this.getNumpnt()) {
            throw new Exception("array index " + Integer.toString(idx) + " is out of range for this grid ");
        }
        // When no point is supplied, a new XYPoint is allocated and returned.
        if (p == null) {
            p = new XYPoint();
        }
        // Adds the truncated offsets to the column and row, then multiplies by the increments.
        // With index 52, 50 columns and a minimum of (10.5, 20.5), the result is (12, 21).
        double x = this.getColumnOffset() + (idx % this.getNumberOfColumns());
        x = x * getXIncrement();

        double y = this.getRowOffset() + (idx / this.getNumberOfColumns());
        y = y * getYIncrement();

        p.setX(x);
        p.setY(y);
        return p;
    }

    @Override
    public String toString() {
        // Appends the V3 fields after the base text using CRLF line breaks. Any element type other
        // than INTEGRAL is labelled floating point, and any order other than X_ORDER is labelled Y
        // major.
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\r\n\r\nVersion 3 specific info: ");
        sb.append("\r\nData Block Count: ").append(_numDataBlocks);
        sb.append("\r\nData Block Header Offset: ").append(_dataBlockHeaderOffset);
        sb.append("\r\nData Element Type: ").append(_dataElementType).append(_dataElementType == INTEGRAL ? " (integer)" : " (floating point)");
        sb.append("\r\nData Element Signedness: ").append(_dataElementSignedness).append(_dataElementSignedness == UNSIGNED ? " (unsigned)" : " (signed)");
        sb.append("\r\nData Element Length: ").append(_dataElementLength);
        sb.append("\r\nData Element Scale Factor: ").append(_dataElementScaleFactor);
        sb.append("\r\nData Range: ").append(_xyRange.toString());
        sb.append("\r\nX Data Increment: ").append(_xIncrement);
        sb.append("\r\nY Data Increment: ").append(_yIncrement);
        sb.append("\r\nData Element Order: ").append(_dataElementOrder).append(_dataElementOrder == X_ORDER ? " (X Major)" : " (Y Major)");
        sb.append("\r\nData Missing Value Sentinal: ").append(_missingValue);
        sb.append("\r\nData Out Of Bounds Sentinal: ").append(_outOfBoundsValue);
        return sb.toString();
    }
}
