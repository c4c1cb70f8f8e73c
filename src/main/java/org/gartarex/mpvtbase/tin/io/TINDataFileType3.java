/*
 * Reads and writes a gridded elevation file whose values sit in one or more data blocks. Each
 * block is described by a header of four doubles giving its extent in storage units, plus an int
 * offset to its packed values. readTinPoints walks the consecutive block headers and decodes every
 * value with getDoubleFromByteRange. It places each value in a row-major point list covering the
 * whole grid and passes the value's storage position to the header's converter. Triangles are
 * never stored: readTriangles rebuilds them from the points, and writing emits one block over the
 * full XY range. Only a TRNGrid with a regular XY grid can be written.
 */
package org.gartarex.mpvtbase.tin.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.Swap;
import org.gartarex.mpvtbase.tin.primitives.TRNGrid;
import org.gartarex.mpvtutil.conversion.ICoordinateConversion;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.MinMaxBox;
import org.gartarex.mpvtutil.primitives.TRNPoint;
import org.gartarex.mpvtutil.primitives.Triangle;
import org.gartarex.mpvtutil.util.TriangulateException;

public class TINDataFileType3 extends TINDataFileBase {

    @Override
    protected ArrayList<ITINPoint> readTinPoints(RandomAccessFile fileStream, ITINMetaData tinMetaData) throws Exception {
        assert tinMetaData instanceof TINDataFileHeaderV3 : "Error. In TINDataFileType3::ReadTinPoints(). metaData is not an instance of TINDataFileHeaderV3";
        final TINDataFileHeaderV3 v3Header = (TINDataFileHeaderV3) tinMetaData;
        // Every point is created first so that a slot computed from any block can be set directly;
        // a slot that no block covers keeps its default TRNPoint state.
        ArrayList<ITINPoint> tinPoints = new ArrayList<ITINPoint>(v3Header.getNumpnt());

        // Initialize the collection with all new points. We will populate as we read
        // and move on.
        for (int i = 0; i < v3Header.getNumpnt(); i++) {
            tinPoints.add(new TRNPoint());
        }

        // Block headers lie one after another from this offset, each 36 bytes: four doubles and an
        // int.
        long lastBlockHeader = v3Header.getDataBlockHeaderOffset(); // The data storage block starts at the header

        // Now itterate thru each datablock and fill in the points. We do this in
        // storage units.
        for (int i = 0; i < v3Header.getNumDataBlocks(); i++) {
            double[] d = new double[4];
            final MinMaxBox xyRange = new MinMaxBox(); // xy points in storage units
            fileStream.seek(lastBlockHeader);

            fileStream.readDouble(d, 0, 4);
            // Extents are stored half a unit low, so adding 0.5 before the int casts below rounds
            // them: a stored 9.5 becomes 10. writeTinPoints subtracts the same 0.5.
            xyRange.min().setX(d[0] + .5);
            xyRange.max().setX(d[1] + .5);
            xyRange.min().setY(d[2] + .5);
            xyRange.max().setY(d[3] + .5);

            // Offset of this block's values, read as a 32-bit int. The position just after it is
            // saved next as the start of the following block header, because the code seeks away
            // to the data.
            int dataBlockOffset = fileStream.readInt();

            // this marks the beginning of the next block (for when we go thru the loop
            // again)
            lastBlockHeader = fileStream.getFilePointer();
            int begColBlk = (int) xyRange.min().getX();
            int begRowBlk = (int) xyRange.min().getY();
            // Extent divided by increment, plus one, counts grid points inclusively, and rounding
            // absorbs floating error. For example, minX 10, maxX 109 and increment 1 give 100
            // columns.
            int colsPerBlk = (int) Math.round(((xyRange.max().getX() - xyRange.min().getX()) / v3Header.getXIncrement()) + 1);
            int rowsPerBlk = (int) Math.round(((xyRange.max().getY() - xyRange.min().getY()) / v3Header.getYIncrement()) + 1);

            // Read the whole data block at once
            fileStream.seek(dataBlockOffset);
            // The whole block is read in one call, element length times columns times rows bytes;
            // 4-byte elements in 100 columns by 50 rows take 20000 bytes.
            byte[] b = fileStream.readBytes(v3Header.getDataElementLength() * colsPerBlk * rowsPerBlk);

            int blockIndex;
            int contourIndex;

            ICoordinateConversion cc = v3Header.getStorageToLLConverter();

            for (int curRow = 0; curRow < rowsPerBlk; curRow++) {
                // For each cell, blockIndex finds its bytes within this block. contourIndex finds
                // its slot in the whole-grid list: the global row (block start row plus curRow
                // minus the grid's minimum Y) times _numberOfColumns, plus the global column
                // worked out the same way. For a grid starting at 0 with 200 columns, block start
                // row 50, curRow 2, start column 30 and curCol 5 give 52·200 + 35 = 10435.
                for (int curCol = 0; curCol < colsPerBlk; curCol++) {

                    // The point's index in the block
                    if (v3Header.getDataElementOrder() == 0) {
                        // Element order 0 stores the block column by column; otherwise it is row
                        // by row. With 3 rows, 4 columns and 4-byte elements, row 1 column 2
                        // starts at byte (1 + 2·3)·4 = 28 in column order and at (1·4 + 2)·4 = 24
                        // in row order.
                        blockIndex = (curRow + (curCol * rowsPerBlk)) * v3Header.getDataElementLength();
                    } else {
                        blockIndex = ((curRow * colsPerBlk) + curCol) * v3Header.getDataElementLength();
                    }

                    // This is the point's location in the contour array
                    contourIndex = ((curRow + begRowBlk - ((int) v3Header.getXYRange().min().getY())) * v3Header._numberOfColumns) + curCol + begColBlk
                            - ((int) (v3Header.getXYRange().min().getX()));

                    // grab the element
                    double z = getDoubleFromByteRange(b, blockIndex, v3Header.getDataElementLength(), v3Header.getDataElementType());
                    // Sentinels are compared with the raw stored value, before scaling, and such
                    // points get a status and a NaN elevation. Any other value is divided by the
                    // scale factor, so a stored 1234 with factor 100 becomes 12.34.
                    if (z == v3Header.getMissingValue()) {
                        tinPoints.get(contourIndex).setPointStatus(ITINPoint.POINTSTATUS.Missing);
                        z = Double.NaN;
                    } else if (z == v3Header.getOutOfBoundsValue()) {
                        tinPoints.get(contourIndex).setPointStatus(ITINPoint.POINTSTATUS.OutOfBounds);
                        z = Double.NaN;
                    } else {
                        // In-Bounds Point
                        z = z / (double) v3Header.getDataElementScaleFactor();
                    }

                    // The cell's storage position, block start plus index times increment, is
                    // passed with the point to the header's storage-to-LL converter. This happens
                    // for missing and out-of-bounds cells as well.
                    cc.XYToLL(begColBlk + (curCol * v3Header.getXIncrement()), begRowBlk + (curRow * v3Header.getYIncrement()), tinPoints.get(contourIndex));
                    tinPoints.get(contourIndex).setZ(z);
                    // Every grid point gets point type 0.
                    tinPoints.get(contourIndex).setPointType((short) 0);
                }
            }
        }
        return tinPoints;
    }

    /**
     * Decodes one value of len bytes at start. A dataType of 0 reads the 4- and 8-byte widths as
     * integers, and any other dataType reads them as floating point. A 1-byte value is a signed
     * Java byte, so a stored 255 reads as -1. Widths other than 1, 2, 4 or 8 return NaN.
     */
    private double getDoubleFromByteRange(byte[] b, int start, int len, int dataType) {
        double z = Double.NaN;
        switch (len) {
            case 1:
                z = b[start];
                break;
            case 2: // int16
                z = Swap.swapShort(b, start);
                break;
            case 4:
                if (dataType == 0) // Integer
                    z = Swap.swapInt(b, start);
                else // Float
                    z = Swap.swapFloat(b, start);
                break;
            case 8:
                if (dataType == 0) // Long
                    z = Swap.swapLong(b, start);
                else // Double
                    z = Swap.swapDouble(b, start);
                break;
        }
        return z;

    }

    @Override
    protected List<Triangle> readTriangles(RandomAccessFile tinFileStream, ITINGrid tinGrid) throws Exception {
        // The triangles are not read from the file; we regenerate them here.
        tinGrid.triangulate(false, tinGrid.getTINMetaData().getStorageToLLConverter());
        return tinGrid.getTriangles();
    }

    @Override
    public TINDataFileHeaderBase readTINHeader(RandomAccessFile fileStream) throws Exception, TriangulateException {
        // A V3 header is produced here, which is what readTinPoints asserts it receives.
        TINDataFileHeaderV3 tinHeader = new TINDataFileHeaderV3();
        tinHeader.readMetaData(fileStream);

        return tinHeader;
    }

    @Override
    protected Map<ITINPoint, Integer> writeTinPoints(RandomAccessFile fileStream, ITINGrid tinGrid) throws Exception {

        // Only regular rectangular grids can be written.

        if (!(tinGrid instanceof TRNGrid && tinGrid.getTINMetaData().getGridType() == ITINGrid.GridType.RegularXYGrid)) {
            // Any other grid, including a TRNGrid of another grid type, is refused before anything
            // is written.
            throw new Exception("The data cannot be written as a gridded dataset.");

        }

        // The header supplies the block offset, extents, sentinels, scale factor and element
        // format for everything written below.
        TINDataFileHeaderV3 v3Header = (TINDataFileHeaderV3) tinGrid.getTINMetaData();

        assert (tinGrid.getTinPoints().size() == (v3Header._numberOfColumns * v3Header._numberOfRows)) : "The number of TIN points don't match the row/column count";

        // One block header is written at the header's block offset, so the written file holds a
        // single block covering the whole XY range.
        fileStream.seek(v3Header.getDataBlockHeaderOffset());

        // The block extents are written in storage units, shifted by half a unit.

        fileStream.writeDouble(v3Header.getXYRange().min().getX() - 0.5);
        // Subtracting 0.5 mirrors the reader's +0.5, so a grid minimum of 10 is stored as 9.5 and
        // read back as 10.
        fileStream.writeDouble(v3Header.getXYRange().max().getX() - 0.5);
        fileStream.writeDouble(v3Header.getXYRange().min().getY() - 0.5);
        fileStream.writeDouble(v3Header.getXYRange().max().getY() - 0.5);
        // The data block offset is written as a 32 bit integer.

        int dataOffset = (int) fileStream.getFilePointer() + 4;
        // The data start right after this 4-byte int, so the stored offset is the position before
        // writing it plus 4. For a block header at 1000, the extents end at 1032 and the data
        // start at 1036.
        fileStream.writeInt(dataOffset);

        // Data Block is ready. Time to write to file.
        for (int i = 0; i < tinGrid.getTinPoints().size(); i++) {
            // Values are written in point-list order, one element each in the header's storage
            // format; narrowing casts drop the fraction, so a scaled 1234.9 is stored as 1234 in a
            // short or int.
            ITINPoint p = tinGrid.getTinPoints().get(i);
            double z = p.getZ();
            // Out-of-bounds points get that sentinel, and every other non-Active status, such as
            // Missing or DeletedByUser, gets the missing value. Active heights are multiplied by
            // the scale factor, reversing the reader's division, so 12.34 with factor 100 is
            // stored as 1234.
            if (p.getPointStatus() == ITINPoint.POINTSTATUS.OutOfBounds) {
                z = v3Header.getOutOfBoundsValue();
            } else if (p.getPointStatus() != ITINPoint.POINTSTATUS.Active) {
                z = v3Header.getMissingValue();
            } else {
                z = z * v3Header.getDataElementScaleFactor();
            }

            // Write the value in the header's storage format.

            if (v3Header.getDataElementLength() == 8 && v3Header.getDataElementType() == 1) // Double
                fileStream.writeDouble(z);
            else if (v3Header.getDataElementLength() == 4 && v3Header.getDataElementType() == 1) // Float
                fileStream.writeFloat((float) z);
            else if (v3Header.getDataElementLength() == 2 && v3Header.getDataElementType() == 0) // Short Int
                fileStream.writeShort((short) z);
            else if (v3Header.getDataElementLength() == 4 && v3Header.getDataElementType() == 0) // Int
                fileStream.writeInt((int) z);
            else if (v3Header.getDataElementLength() == 1) // Byte
                fileStream.write(new byte[] { (byte) z });
        }

        // No point map is returned, since nothing else written by this class refers to point
        // indices.
        return null;

    }

    /**
     * Writes nothing; readTriangles regenerates the triangles from the points when the file is
     * loaded.
     */
    @Override
    protected void writeTriangles(RandomAccessFile fileStream, ITINGrid tinGrid, Map<ITINPoint, Integer> pointMap) throws IOException {
        // do nothing.
    }

    /**
     * Writes nothing for gage type mappings.
     */
    @Override
    protected void writeGageTypeMappings(RandomAccessFile fileStream, ITINGrid tinGrid) throws IOException {
        // do nothing.
    }

    @Override
    public ITINGrid getTINGrid() {
        // Returns a new TRNGrid, the grid class that writeTinPoints requires, so a grid read
        // through this class keeps that type.
        return new TRNGrid();
    }
}
