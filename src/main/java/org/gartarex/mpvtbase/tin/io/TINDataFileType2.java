/*
 * Reads and writes the same 46-byte point records as the interleaved format, with longitude
 * negated, but all neighbour lists come after the last record instead of after each one. Reading
 * therefore takes two passes. The first pass fills every point and keeps its neighbour count, and
 * the second reads the lists in point order and links the points. Writing mirrors this: it patches
 * the record offset into the V1V2 header, writes all records and then all lists, and returns each
 * point's record index.
 */
package org.gartarex.mpvtbase.tin.io;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.gartarex.mpvtbase.tin.io.modified.ucar.unidata.io.RandomAccessFile;
import org.gartarex.mpvtbase.tin.primitives.TINGrid;
import org.gartarex.mpvtutil.interfaces.ITINGrid;
import org.gartarex.mpvtutil.interfaces.ITINMetaData;
import org.gartarex.mpvtutil.interfaces.ITINPoint;
import org.gartarex.mpvtutil.primitives.TINPoint;
import org.gartarex.mpvtutil.util.ConversionHelper;

public class TINDataFileType2 extends TINDataFileBase {
    @Override
    protected ArrayList<ITINPoint> readTinPoints(RandomAccessFile fileStream, ITINMetaData tinMetaData) throws Exception {
        assert (tinMetaData instanceof TINDataFileHeaderV1V2) : "Error. In TINDataFileType2::ReadTinPoints(). metaData is not an instance of TINDataFileHeaderV1V2";

        // Sized to the header's point count; every neighbour index read later must fall below this
        // count.
        ArrayList<ITINPoint> tinPoints = new ArrayList<>(tinMetaData.getNumpnt());

        // We need to know the intconn count for each point,
        // so hang on to them in this array
        int[] contigCount = new int[tinMetaData.getNumpnt()];

        // First initialize the collection with empty points
        for (int i = 0; i < tinMetaData.getNumpnt(); i++) {
            // Pre-filling lets the second pass look up any neighbour by index, no matter where
            // that point's record appears.
            tinPoints.add(new TINPoint());
        }

        // Seek to head of point records
        fileStream.seek(((TINDataFileHeaderV1V2) tinMetaData).getContourOffset());

        // Populate each point
        for (int i = 0; i < tinPoints.size(); i++) {
            // Each record holds x, y and z as doubles, a neighbour count, an ignored int flag, a
            // 12-byte tag and a short point type.
            double d1 = fileStream.readDouble();
            double d2 = fileStream.readDouble();
            // Longitude is stored negated, so a stored 97.5 becomes -97.5.
            tinPoints.get(i).setLonLat(d1 * -1, d2);

            tinPoints.get(i).setZ(fileStream.readDouble());
            contigCount[i] = fileStream.readInt(); // This line is needed to delay connections
            // ignore the p_report-to-output flag.
            fileStream.readInt();
            byte[] b = fileStream.readBytes(12);
            tinPoints.get(i).setTag(ConversionHelper.stringFromCString(b));
            tinPoints.get(i).setPointType(fileStream.readShort());
        }
        // The connection lists follow all of the point records.

        // Now, loop through and create the connections.
        for (int i = 0; i < tinPoints.size(); i++) {
            // The lists lie back to back in point order with no separators, and a point with count
            // 0 contributes no ints. The stream stays aligned only because every positive count is
            // consumed in full here.
            if (contigCount[i] > 0) {
                // A point can link to at most every other point, so with 10 points a count above 9
                // means the file is corrupt.
                if (contigCount[i] < 0 || contigCount[i] > tinPoints.size() - 1) {
                    // reject counts no valid file can have
                    throw new Exception("TIN file is corrupt/invalid. Intercconnection count is impossible");
                }
                // It's got connections... Get them now.
                int[] contigIndexList = new int[contigCount[i]];
                fileStream.readInt(contigIndexList, 0, contigCount[i]);
                for (int j = 0; j < contigIndexList.length; j++) {
                    // Indices at or past the point count are turned into a descriptive exception
                    // before any lookup into the list.
                    if (contigIndexList[j] >= tinPoints.size()) {
                        throw new Exception("TIN file is corrupt/invalid. Interconnection index is out of range");
                    }
                    // The link between points 3 and 7 is made only while reading point 3's list;
                    // point 7's entry for 3 is skipped.
                    if (contigIndexList[j] > i) // This avoids connecting twice
                    {
                        TINPoint.contigAdd(tinPoints.get(i), tinPoints.get(contigIndexList[j]));
                    }
                }
            } else {
                // No contigs, mark this point as deleted
                tinPoints.get(i).setPointStatus(ITINPoint.POINTSTATUS.DeletedByUser);
            }
        }
        return tinPoints;
    }

    @Override
    protected Map<ITINPoint, Integer> writeTinPoints(RandomAccessFile fileStream, ITINGrid tinGrid) throws Exception {

        // This offset is stored as a 32-bit int. The reader's second pass assumes the lists start
        // right after the last of the numpnt records written from here.
        long fileOffset = fileStream.getFilePointer();

        // store the current position in the header
        fileStream.seek(TINDataFileHeaderV1V2.CONTOUR_OFFSET_LOCATION);
        fileStream.writeInt((int) fileOffset);
        // return to original position
        fileStream.seek(fileOffset);

        List<ITINPoint> tinPoints = tinGrid.getTinPoints();
        // A capacity of 1.5 times the point count stays under the default 0.75 load factor, so the
        // map is never resized while filling.
        Map<ITINPoint, Integer> pointMap = new HashMap<>(tinPoints.size() * 3 / 2);

        // create hashmap so I can convert from point references to integers for
        // output
        for (int i = 0; i < tinPoints.size(); i++) {
            pointMap.put(tinPoints.get(i), i);
        }

        for (int i = 0; i < tinPoints.size(); i++) {
            ITINPoint pnt = tinPoints.get(i);

            // general
            fileStream.writeDouble(pnt.getLon() * -1);
            fileStream.writeDouble(pnt.getLat());
            fileStream.writeDouble(pnt.getZ());
            // This count must equal the number of indices the second loop writes for this point; a
            // count of 0 is read back as a deleted point.
            fileStream.writeInt(pnt.contigCount());
            fileStream.writeInt(0); // "ignore the p_report-to-output flag."
            fileStream.write(ConversionHelper.cStringFromString(pnt.getTag() == null ? "" : pnt.getTag().toString(), 12));
            fileStream.writeShort(pnt.getPointType());
        }

        // now contigs, after all of the point records
        for (int i = 0; i < tinPoints.size(); i++) {
            // Points without neighbours write nothing here, matching the reader, which reads no
            // list for a zero count.
            if (tinPoints.get(i).contigCount() > 0) {
                ArrayList<ITINPoint> contigs = tinPoints.get(i).getContigs();
                for (int j = 0; j < contigs.size(); j++) {

                    // Every neighbour must be in getTinPoints(); otherwise get returns null and
                    // unboxing it throws NullPointerException.
                    int arrayIndex = (int) pointMap.get(contigs.get(j));
                    fileStream.writeInt(arrayIndex);
                }
            }
        }

        // The caller receives the point-to-record-index map, the same numbering used in the
        // neighbour lists.
        return pointMap;
    }

    @Override
    public TINDataFileHeaderBase readTINHeader(RandomAccessFile fileStream) throws Exception {
        // A V1V2 header is produced here, which is what readTinPoints asserts it receives.
        TINDataFileHeaderV1V2 tinHeader = new TINDataFileHeaderV1V2();
        tinHeader.readMetaData(fileStream);
        return tinHeader;
    }

    @Override
    public ITINGrid getTINGrid() {
        // Returns a new, empty TINGrid each call, for the reader to fill.
        return new TINGrid();
    }

}
