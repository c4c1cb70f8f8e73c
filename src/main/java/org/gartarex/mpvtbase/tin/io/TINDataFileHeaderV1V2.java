/*
 * Reads and writes the fixed binary header of version 1 and version 2 TIN files on top of the base
 * metadata. readMetaData seeks to byte 0, checks the version signature and passes to
 * readMetaDataHelper. The helper reads the counts, offsets, struct sizes, extents, times,
 * fixed-width C strings and gage fields in sequence, then jumps to the title offset. writeMetaData
 * and writeMetaDataHelper emit the same fields in the same order, so any change to one side must
 * be mirrored in the other. clone builds a new header and fills it through copyMetaData, and
 * getCompatibleIOObject hands out a type 2 IO object.
 */
package org.gartarex.mpvtbase.tin.io;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.gartarex.mpvtbase.tin.TinI18n;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITinIo;
import org.gartarex.mpvtutil.util.ConversionHelper;

public class TINDataFileHeaderV1V2 extends TINDataFileHeaderBase
{
    /**
     * Byte sizes of one contour and one triangle record; the reader rejects files that store any
     * other value.
     */
    public static final short CONTOUR_STRUCT_SIZE = 46;         // sizeof(version1 Contour)
    public static final short TRIANGLE_STRUCT_SIZE = 24;        // sizeof(Triangle)
    // ---Location offsets for certain members - used for fast updating of metaData
    public static final long CONTOUR_OFFSET_LOCATION = 12;
    public static final long TRIANGLE_OFFSET_LOCATION = 16;
    public static final long GAGE_TYPE_OFFSET_LOCATION = 156;   // V1V2 specific
    // ---V1V2 specific members
    protected short _contourSize;                               // Required for file versioning
    protected short _triangleSize;                              // Required for file versioning

    /**
     * New headers default to the version 2 signature and the standard record sizes.
     */
    public TINDataFileHeaderV1V2()
    {
        setMetaDataVersion(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId());
        _contourSize = CONTOUR_STRUCT_SIZE;
        _triangleSize = TRIANGLE_STRUCT_SIZE;
        setGridType(ITINGrid.GridType.UnGridded);
    }

    @Override
    public void copyMetaData(ITINMetaData newMetaData)
    {
        // The base fields are copied first; a source that is not V1V2 gets the constant sizes,
        // which the reader accepts when the header is written and read back.
        super.copyMetaData(newMetaData);        // copy the base metaData members
        if (newMetaData instanceof TINDataFileHeaderV1V2) {
            TINDataFileHeaderV1V2 newV1V2MetaData = (TINDataFileHeaderV1V2)newMetaData;
            _contourSize = newV1V2MetaData._contourSize;
            _triangleSize = newV1V2MetaData._triangleSize;
        }
        else {
            _contourSize = CONTOUR_STRUCT_SIZE;
            _triangleSize = TRIANGLE_STRUCT_SIZE;
        }
    }

    @Override
    public TINDataFileHeaderV1V2 clone()
    {
        // Clones through copyMetaData, so the dates and ranges are copied by value and the
        // converter is cloned.
        TINDataFileHeaderV1V2 header = new TINDataFileHeaderV1V2();
        header.copyMetaData(this);
        return header;
    }

    /**
     * As a side effect, a version 1 header is relabelled as version 2 before the type 2 IO object
     * is returned.
     */
    @Override
    public ITinIo getCompatibleIOObject()
    {
        // ---Version 1 metadata is upgraded to version 2, as the returned IO object handles type 2 files
        if (getMetaDataVersion() == ITinIo.ImageType.RAIN_FILE_VERSION_1.getImageId()) {
            setMetaDataVersion(ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId());
        }
        return new TINDataFileType2();
    }

    @Override
    public void readMetaData(RandomAccessFile fileStream) throws Exception
    {
        // The version int is the first field, so reading always starts at byte 0.
        fileStream.seek(0);
        setMetaDataVersion(fileStream.readInt());
        if (getMetaDataVersion() != ITinIo.ImageType.RAIN_FILE_VERSION_1.getImageId() &&
            getMetaDataVersion() != ITinIo.ImageType.RAIN_FILE_VERSION_2.getImageId()) {
            throw new java.io.IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidFileSignatureType1or2"));
        }
        readMetaDataHelper(fileStream);
    }

    /**
     * Expects the stream positioned just after the version int, at byte 4; it is protected so that
     * a subclass can reuse the shared layout after reading its own signature.
     */
    protected void readMetaDataHelper(RandomAccessFile fileStream) throws Exception
    {
        setNumpnt(fileStream.readInt());
        setNumtri(fileStream.readInt());
        setContourOffset(fileStream.readInt());
        setTriangleOffset(fileStream.readInt());
        _contourSize = fileStream.readShort();
        if (_contourSize != CONTOUR_STRUCT_SIZE) {
            throw new java.io.IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidContourStructSize", CONTOUR_STRUCT_SIZE));
        }
        _triangleSize = fileStream.readShort();
        if (_triangleSize != TRIANGLE_STRUCT_SIZE) {
            throw new java.io.IOException(TinI18n.getI18n("org.gartarex.mpvtbase.tin.io.base.invalidTriangleStructSize", TRIANGLE_STRUCT_SIZE));
        }
        // The file stores the longitudes negated, max first: stored values 80 and 100 become min
        // lon -100 and max lon -80.
        double[] d = new double[6];
        fileStream.readDouble(d, 0, 6);
        getLatLonRange().min().setLon(d[1] * -1);
        getLatLonRange().max().setLon(d[0] * -1);
        getLatLonRange().min().setLat(d[2]);
        getLatLonRange().max().setLat(d[3]);
        getZRange().setMin(d[4]);
        getZRange().setMax(d[5]);
        // Two pairs of days and seconds counted from the calendar base; for example, i[0]=1 and
        // i[1]=3600 give the base plus one day and one hour, in the default time zone.
        int[] i = new int[4];
        fileStream.readInt(i, 0, 4);
        GregorianCalendar c = new GregorianCalendar(1900, 0, 1); // 01 January 1900
        c.add(Calendar.DATE, i[0]);
        c.add(Calendar.SECOND, i[1]);
        setImageBegTime(c.getTime());
        c = new GregorianCalendar(1900, 0, 1); // 01 January 1900
        c.add(Calendar.DATE, i[2]);
        c.add(Calendar.SECOND, i[3]);
        setImageEndTime(c.getTime());
        // Fixed-width NUL-terminated fields of 24, 12, 12, 12 and 8 bytes, read in this order.
        byte[] b = fileStream.readBytes(24);
        setDataType(ConversionHelper.stringFromCString(b));
        b = fileStream.readBytes(12);
        setXUnits(ConversionHelper.stringFromCString(b));
        b = fileStream.readBytes(12);
        setYUnits(ConversionHelper.stringFromCString(b));
        b = fileStream.readBytes(12);
        setZUnits(ConversionHelper.stringFromCString(b));
        // The units as read become the original units.
        setZUnitsOriginal(getZUnits());
        b = fileStream.readBytes(8);
        setDataOrigin(ConversionHelper.stringFromCString(b));
        setDataTypeCode(fileStream.readInt());
        setEffectiveGageDistance(fileStream.readDouble());
        // ---a zero title offset falls back to the default title location
        setTitleOffset(fileStream.readInt());
        if (getTitleOffset() == 0) {
            setTitleOffset(512);
        }
        // Negative values for the gage-type offset and count are clamped to 0.
        setGageTypeOffset(fileStream.readInt());
        if (getGageTypeOffset() < 0) {
            setGageTypeOffset(0);
        }
        setGageTypeCount(fileStream.readInt());
        if (getGageTypeCount() < 0) {
            setGageTypeCount(0);
        }
        setGageTypeFieldMeaning(fileStream.readShort());
        // ---Read the title from its offset
        fileStream.seek(getTitleOffset());
        b = fileStream.readBytes(132);
        setTitle(ConversionHelper.stringFromCString(b));
    }

    @Override
    public void writeMetaData(RandomAccessFile fileStream) throws Exception
    {
        // The header is always written from byte 0, overwriting any existing signature.
        fileStream.seek(0);
        fileStream.writeInt(getMetaDataVersion());
        writeMetaDataHelper(fileStream);
    }

    /**
     * Writes the fields in exactly the order readMetaDataHelper reads them.
     */
    protected void writeMetaDataHelper(RandomAccessFile fileStream) throws Exception
    {
        fileStream.writeInt(getNumpnt());
        fileStream.writeInt(getNumtri());
        fileStream.writeInt(getContourOffset());
        fileStream.writeInt(getTriangleOffset());
        fileStream.writeShort(getContourSize());
        fileStream.writeShort(getTriangleSize());
        // The inverse of the read mapping: min -100 and max -80 are written as 80 then 100.
        fileStream.writeDouble(getLatLonRange().max().getLon() * -1);
        fileStream.writeDouble(getLatLonRange().min().getLon() * -1);
        fileStream.writeDouble(getLatLonRange().min().getLat());
        fileStream.writeDouble(getLatLonRange().max().getLat());
        fileStream.writeDouble(getZRange().getMin());
        fileStream.writeDouble(getZRange().getMax());
        // Times are stored as days and seconds since 01 January 1900, adjusted by the daylight saving offsets
        GregorianCalendar gbase = new GregorianCalendar(1900, 0, 1);
        GregorianCalendar gt = new GregorianCalendar();
        gt.setTime(getImageBegTime());
        // Seconds since the base after the DST offsets are added; for x=90000, days=1 and
        // secs=3600, as the next two lines compute.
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
        // Now write the fixed length strings and remaining fields
        fileStream.write(ConversionHelper.cStringFromString(getDataType(),24));
        fileStream.write(ConversionHelper.cStringFromString(getXUnits(),12));
        fileStream.write(ConversionHelper.cStringFromString(getYUnits(),12));
        fileStream.write(ConversionHelper.cStringFromString(getZUnits(),12));
        fileStream.write(ConversionHelper.cStringFromString(getDataOrigin(),8));
        // The enum is stored as its integer code, which the reader maps back through
        // setDataTypeCode(int).
        fileStream.writeInt(getDataTypeCode().valueAsInt());
        fileStream.writeDouble(getEffectiveGageDistance());
        fileStream.writeInt(getTitleOffset());
        fileStream.writeInt(getGageTypeOffset());
        fileStream.writeInt(getGageTypeCount());
        fileStream.writeShort(getGageTypeFieldMeaning());
        // The title is written at its own offset, as the reader expects, after the rest of the
        // header.
        fileStream.seek(getTitleOffset());
        fileStream.write(ConversionHelper.cStringFromString(getTitle(),132));
    }

    // ---V1V2 specific methods
    public short getContourSize()
    {
        return _contourSize;
    }

    public short getTriangleSize()
    {
        return _triangleSize;
    }

    /**
     * Appends the V1/V2 record sizes to the base dump.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(super.toString());
        sb.append("\r\n\r\nVersion 1 & 2 specific info: ");
        sb.append("\r\nContour Struct Size on disk (not including contiguities): ").append(_contourSize);
        sb.append("\r\nTriangle Struct Size on disk: ").append(_triangleSize);
        return sb.toString();
    }
}
